package com.brabevex.common.util.ipc;

import com.brabevex.common.javafx.logic.exception.CtFxException;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.nio.channels.OverlappingFileLockException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.UUID;

import lombok.extern.slf4j.Slf4j;

/**
 * Mailbox in a folder, owned by one process at a time through a lock file. The owner polls the
 * folder for messages; any other process can leave messages there.
 *
 * @param <T> type of the messages
 */
@Slf4j
public final class MessageBox<T extends Serializable> {

	private static final String MESSAGE_SUFFIX = ".msg";

	private final Path dir;
	private final Class<T> type;
	private final int pollMillis;
	private final FileLocker locker;
	private volatile Thread poller;

	public MessageBox(String dir, Class<T> type, int pollMillis) {
		this.dir = Path.of(dir);
		this.type = type;
		this.pollMillis = pollMillis;
		this.locker = new FileLocker(this.dir.resolve("lock"));
	}

	/**
	 * Takes ownership of the mailbox and hands each incoming message to the listener.
	 *
	 * @return false when another process owns it
	 */
	public synchronized boolean grab(Listener listener) throws IOException, CtFxException {
		if (!Files.isDirectory(dir)) {
			throw new CtFxException("Message box folder does not exist: " + dir);
		}
		try {
			if (!locker.tryAcquire()) {
				return false;
			}
		} catch (OverlappingFileLockException e) {
			// the lock is held by this same process
			locker.release();
			return false;
		}
		final Thread thread = new Thread(() -> poll(listener), "message-box");
		thread.setDaemon(true);
		poller = thread;
		thread.start();
		return true;
	}

	/**
	 * Leaves a message for the owner and waits a few poll intervals for it to be taken.
	 */
	public void sendMessage(T message) throws InterruptedException {
		final Path target = dir.resolve(UUID.randomUUID() + MESSAGE_SUFFIX);
		try {
			final Path temp = Files.createTempFile(dir, "out", ".tmp");
			try (OutputStream out = Files.newOutputStream(temp); ObjectOutputStream objects = new ObjectOutputStream(out)) {
				objects.writeObject(message);
			}
			Files.move(temp, target, StandardCopyOption.ATOMIC_MOVE);
		} catch (IOException e) {
			throw new IllegalStateException("Could not leave a message in " + dir, e);
		}
		for (int i = 0; i < 5 && Files.exists(target); i++) {
			Thread.sleep(pollMillis);
		}
	}

	/**
	 * Stops polling and gives up ownership; a second call does nothing.
	 */
	public synchronized void release() {
		final Thread thread = poller;
		poller = null;
		if (thread != null) {
			thread.interrupt();
		}
		try {
			locker.release();
		} catch (IOException e) {
			log.warn("Could not release the message box lock", e);
		}
	}

	private void poll(Listener listener) {
		while (poller == Thread.currentThread()) {
			try (DirectoryStream<Path> messages = Files.newDirectoryStream(dir, "*" + MESSAGE_SUFFIX)) {
				for (Path file : messages) {
					receive(file, listener);
				}
				Thread.sleep(pollMillis);
			} catch (InterruptedException e) {
				return;
			} catch (IOException e) {
				listener.onError(e);
				try {
					Thread.sleep(pollMillis);
				} catch (InterruptedException ie) {
					return;
				}
			}
		}
	}

	private void receive(Path file, Listener listener) {
		try {
			final Object message;
			try (InputStream in = Files.newInputStream(file); ObjectInputStream objects = new ObjectInputStream(in)) {
				// Only the message type and the classes it extends, or arrays of them, are built; a
				// file of any other class is refused before anything in it is made.
				objects.setObjectInputFilter(info -> {
					Class<?> serialClass = info.serialClass();
					while (serialClass != null && serialClass.isArray()) {
						serialClass = serialClass.getComponentType();
					}
					return serialClass == null || serialClass.isAssignableFrom(type)
							? ObjectInputFilter.Status.UNDECIDED : ObjectInputFilter.Status.REJECTED;
				});
				message = objects.readObject();
			}
			if (type.isInstance(message)) {
				listener.onMessage(message);
			} else {
				listener.onError(new IOException("Unexpected message of type " + message.getClass().getName()));
			}
		} catch (IOException | ClassNotFoundException e) {
			listener.onError(e);
		} finally {
			try {
				Files.deleteIfExists(file);
			} catch (IOException e) {
				listener.onError(e);
			}
		}
	}

	/**
	 * Receives what arrives in the mailbox.
	 */
	public interface Listener {
		void onError(Exception exception);

		void onMessage(Object message);
	}
}
