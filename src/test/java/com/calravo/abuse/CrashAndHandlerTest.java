/*
 * Checks two app utilities. An uncaught exception on a background thread must reach the stub
 * server as a crash report carrying the app version and then reach the default handler set before
 * the app. MyHandler must give each message to every registered callback in registration order,
 * with a removed callback getting no further messages.
 */
package com.calravo.abuse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.calravo.abuse.util.MyHandler;

import org.junit.BeforeClass;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CrashAndHandlerTest extends AppTestBase {
	private static final List<Throwable> defaultHandled = new ArrayList<Throwable>();

	/** Runs before the application is made, so that its crash reporter hands on to this. */
	@BeforeClass
	public static void installDefaultHandler() {
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> defaultHandled.add(e));
	}

	@Test
	public void uncaughtExceptionIsReportedThenHandedOn() throws Exception {
		Thread crashing = new Thread(() -> {
			throw new IllegalStateException("boom");
		});
		crashing.start();
		// join returns only after the thread's uncaught-exception handling has run, since that
		// happens as part of the thread ending.
		crashing.join();
		Map<String, String> report = server.crashReports.stream()
				.filter(r -> r.get("error").startsWith("java.lang.IllegalStateException: boom")).findFirst().get();
		assertEquals("1.0", report.get("version"));
		assertTrue(defaultHandled.stream().anyMatch(e -> "boom".equals(e.getMessage())));
	}

	@Test
	public void myHandlerGivesEachMessageToEveryCallbackInOrder() {
		List<String> seen = new ArrayList<String>();
		MyHandler.HandlerCallBack first = msg -> seen.add("first " + msg.what);
		MyHandler.HandlerCallBack second = msg -> seen.add("second " + msg.what);
		MyHandler handler = MyHandler.getInstance();
		handler.addListener(first);
		handler.addListener(second);
		handler.sendEmptyMessage(1);
		handler.sendEmptyMessage(2);
		// Messages wait on the paused main looper; this idle delivers both before the second
		// callback is removed, so only the first sees message 3.
		shadowOf(Looper.getMainLooper()).idle();
		handler.removeListener(second);
		handler.sendEmptyMessage(3);
		shadowOf(Looper.getMainLooper()).idle();
		handler.removeListener(first);
		assertEquals("[first 1, second 1, first 2, second 2, first 3]", seen.toString());
	}
}
