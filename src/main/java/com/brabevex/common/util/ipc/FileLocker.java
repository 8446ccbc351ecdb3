package com.brabevex.common.util.ipc;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Timer;
import java.util.TimerTask;

import lombok.Getter;

/**
 * FileLocker class provides a way to lock a file for exclusive access.
 */
class FileLocker {

	@Getter
	private final Path file;
	private RandomAccessFile raf;
	private FileLock lock;

	public FileLocker(final Path file) {
		this.file = file;
	}

	/**
	 * Creates the lock file and locks it, waiting a limited time for the lock to succeed
	 * @param timeout the timeout in millis
	 */
	public final void lockWithTimeout(final long timeout) throws IOException {
		// If the file already exists, it is reused. This class never deletes it.
		open();
		Timer timer = new Timer();
		// The timer interrupts the waiting thread after timeout. Because FileChannel is
		// interruptible, lock() then throws ClosedByInterruptException and the channel is closed.
		timer.schedule(new InterruptTask(Thread.currentThread()), timeout);
		try {
			lock = raf.getChannel().lock();
		} finally {
			// Cancelling stops a pending interrupt. If the interrupt has already fired, the
			// thread's interrupt status stays set.
			timer.cancel();
		}
	}

	/**
	 * Creates the lock file and tries to lock it without waiting
	 * @return true if lock acquired
	 */
	public final boolean tryAcquire() throws IOException {
		open();
		lock = raf.getChannel().tryLock();
		if(lock == null) {
			// A failed attempt leaves no open handle, so isLocked and release stay consistent.
			raf.close();
			raf = null;
		}
		return lock != null;
	}

	/**
	 * Releases the file lock
	 */
	public final void release() throws IOException {
		if(lock != null) {
			lock.release();
			lock = null;
		}
		if(raf != null) {
			raf.close();
			raf = null;
		}
	}

	/**
	 * Checks if the file is locked
	 * @return true if lock acquired
	 */
	public final boolean isLocked() {
		return lock != null;
	}

	private static final class InterruptTask extends TimerTask {
		private final Thread target;

		InterruptTask(final Thread target) {
			this.target = target;
		}

		@Override
        public final void run() {
			target.interrupt();
		}
	}

	private void open() throws IOException {
		try {
			// Creating the file and ignoring "already exists" lets several processes race to
			// create it without failing.
			Files.createFile(file);
		} catch (FileAlreadyExistsException ignored) {
			//ignore
		}
		raf = new RandomAccessFile(file.toFile(), "rw");
	}
}
