/*
 * Uses two MessageBox instances on the same directory. The first grab wins, the second loses and
 * hands its message to the owner's listener, and once the owner releases, the other can grab. A
 * latch lets the test thread wait for the onMessage callback, which may arrive on another thread.
 */
package com.brabevex.common.util.ipc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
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
		// Both boxes share one directory, which makes them compete for ownership.
		MessageBox<ArrayList> a = new MessageBox<>(dir.toString(), ArrayList.class, 20);
		MessageBox<ArrayList> b = new MessageBox<>(dir.toString(), ArrayList.class, 20);
		try {
			assertTrue(a.grab(listener));
			// b cannot take over while a holds the directory.
			assertFalse(b.grab(listener));

			ArrayList<String> args = new ArrayList<>(List.of("--open", "cluster.json"));
			// Sent by b, which does not own the directory, and delivered to a's listener.
			b.sendMessage(args);
			assertTrue(received.await(5, TimeUnit.SECONDS), "owner did not receive the message");
			assertEquals(args, message.get());

			a.release();
			// After a releases, b can grab.
			assertTrue(b.grab(listener));
		} finally {
			// Both boxes are released even when an assertion fails; a had already been released
			// above, so release runs on it twice.
			a.release();
			b.release();
		}
	}
}
