package com.norrivio.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/** What the tests share: starting screens, their clicks, waiting for worker threads and the stand-in. */
final class App {
	private App() {
	}

	static <T extends Activity> T start(Class<T> screen) {
		return Robolectric.buildActivity(screen).setup().get();
	}

	/** Starts the screen with the intent that another screen sent it. */
	static <T extends Activity> T start(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The screen that the activity started last, or null. */
	static String next(Activity activity) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		return intent == null ? null : intent.getComponent().getClassName();
	}

	/** The intent that from started last, checked for its screen. */
	static Intent opened(Activity from, Class<?> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static void click(Activity activity, int id) {
		assertTrue(activity.findViewById(id).performClick());
	}

	/** Runs the main looper until the condition holds (worker threads post their replies to it). */
	static void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.nanoTime() + 15_000_000_000L;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.nanoTime() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(50);
		}
	}

	/** The stand-in's address; waits until it answers (the build starts it next to the tests). */
	static String backend() throws Exception {
		String url = System.getProperty("backend.url");
		URL u = new URL(url);
		long end = System.nanoTime() + 30_000_000_000L;
		while (true) {
			try (Socket s = new Socket(u.getHost(), u.getPort())) {
				return url;
			} catch (java.io.IOException e) {
				if (System.nanoTime() > end) {
					throw e;
				}
				Thread.sleep(100);
			}
		}
	}

	/** An address where nothing listens: the server cannot be reached. */
	static String nowhere() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return "http://127.0.0.1:" + s.getLocalPort();
		}
	}

	/** The last SMS code that the stand-in's gateway sent to the phone. */
	static String smsCode(String phone) throws Exception {
		List<String> lines = Files.readAllLines(Paths.get(System.getProperty("sms.outbox")), StandardCharsets.UTF_8);
		String code = null;
		for (String line : lines) {
			String[] parts = line.trim().split(" ");
			if (parts[0].equals(phone)) {
				code = parts[1];
			}
		}
		return code;
	}

	/**
	 * Plan's and Plans' banners step with SystemClock.sleep(5000), which the host only adds to its
	 * clock: the loop would flood the main looper. Here it sleeps as on a phone (robolectric.properties
	 * names it for every test).
	 */
	@Implements(SystemClock.class)
	public static class RealSleep extends ShadowPausedSystemClock {
		@Implementation
		protected static void sleep(long ms) {
			try {
				Thread.sleep(ms);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}
}
