/*
 * Runs two MessageBox instances on one temporary folder within a single process to check the
 * mailbox protocol. Only one instance can own the box at a time. A message sent by the other
 * reaches the owner's listener, and ownership passes on after release. A message file holding a
 * class other than the box's type is reported as an error. Arrivals happen on the poller thread,
 * so the tests wait on latches with five-second limits.
 */
package com.brabevex.common.util.ipc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InvalidClassException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MessageBoxTest {

	@Test
	@SuppressWarnings({"rawtypes", "unchecked"})
	void secondInstanceHandsMessageToOwnerAndTakesOverAfterRelease(@TempDir Path dir) throws Exception {
		CountDownLatch received = new CountDownLatch(1);
		AtomicReference<Object> message = new AtomicReference<>();
		MessageBox.Listener listener = new MessageBox.Listener() {
			@Override
			public void onError(Exception exception) {
			}

			@Override
			public void onMessage(Object m) {
				message.set(m);
				received.countDown();
			}
		};
		// A 20 ms poll keeps the test quick. sendMessage waits at most five intervals, about 100
		// ms, for the owner to take the file, and the latch covers anything slower.
		MessageBox<ArrayList> a = new MessageBox<>(dir.toString(), ArrayList.class, 20);
		MessageBox<ArrayList> b = new MessageBox<>(dir.toString(), ArrayList.class, 20);
		try {
			assertTrue(a.grab(listener));
			// b cannot grab the box while a holds the lock file in the same folder.
			assertFalse(b.grab(listener));

			ArrayList<String> args = new ArrayList<>(List.of("--open", "cluster.json"));
			b.sendMessage(args);
			assertTrue(received.await(5, TimeUnit.SECONDS), "owner did not receive the message");
			assertEquals(args, message.get());

			a.release();
			assertTrue(b.grab(listener));
		} finally {
			// release does nothing on a second call, so a, already released above, can be released
			// again here.
			a.release();
			b.release();
		}
	}

	@Test
	@SuppressWarnings("rawtypes")
	void fileOfAnotherClassIsRefusedBeforeItIsBuilt(@TempDir Path dir) throws Exception {
		CountDownLatch failed = new CountDownLatch(1);
		AtomicReference<Exception> error = new AtomicReference<>();
		MessageBox<ArrayList> box = new MessageBox<>(dir.toString(), ArrayList.class, 20);
		try {
			assertTrue(box.grab(new MessageBox.Listener() {
				@Override
				public void onError(Exception exception) {
					error.set(exception);
					failed.countDown();
				}

				@Override
				public void onMessage(Object m) {
				}
			}));
			// The object is written under a .tmp name and moved to .msg afterwards. The poller
			// lists only *.msg files, so it never reads the file half written.
			Path temp = dir.resolve("other.tmp");
			try (OutputStream out = Files.newOutputStream(temp); ObjectOutputStream objects = new ObjectOutputStream(out)) {
				objects.writeObject(new HashMap<String, String>());
			}
			Files.move(temp, dir.resolve("other.msg"));
			assertTrue(failed.await(5, TimeUnit.SECONDS), "the file was not reported");
			// HashMap is not a supertype of ArrayList, so the box's input filter rejects it.
			// ObjectInputStream then throws InvalidClassException, and receive hands that to
			// onError.
			assertInstanceOf(InvalidClassException.class, error.get());
		} finally {
			box.release();
		}
	}
}
