/*
 * Tests the networking layer on its own. A throwaway local server with scripted status codes
 * checks DataHandler's retry and recorded error code, and BetterAsyncTask runs once failing and
 * once succeeding to show which callback gets each outcome.
 */
package com.calravo.abuse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.calravo.abuse.net.BetterAsyncTask;
import com.calravo.abuse.net.DataHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class NetTest extends AppTestBase {

	/** Answers with the given codes in turn. */
	private static HttpServer answering(AtomicInteger calls, int... codes) throws IOException {
		// Bound to port 8765 and reached as localhost; each test stops it in finally so the port
		// is free again.
		HttpServer flaky = HttpServer.create(new InetSocketAddress("127.0.0.1", 8765), 0);
		flaky.createContext("/", exchange -> {
			// The call count picks the code, so the codes are served in order, one per request.
			int call = calls.getAndIncrement();
			byte[] body = "{\"status\":0}".getBytes();
			exchange.sendResponseHeaders(codes[call], body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		flaky.start();
		return flaky;
	}

	@Test
	public void dataHandlerRetriesOnceThenRecordsTheCode() throws Exception {
		AtomicInteger calls = new AtomicInteger();
		// 503 then 200 lets the first request succeed on its single retry; 404 then 404 makes the
		// second fail twice, ending at 4 calls.
		HttpServer flaky = answering(calls, 503, 200, 404, 404);
		try {
			DataHandler handler = new DataHandler(app);
			assertEquals("{\"status\":0}", handler.getDataByJson("http://localhost:8765/a", "{}", false));
			assertEquals(2, calls.get());
			assertNull(handler.getDataByJson("http://localhost:8765/a", "{}", false));
			assertEquals(4, calls.get());
			assertEquals(404, MyApplication.getInstance().getResponseErrorCode());
		} finally {
			flaky.stop(0);
		}
	}

	@Test
	public void backgroundExceptionReachesHandleErrorNotAfter() {
		List<Object> seen = new ArrayList<Object>();
		// The failing run comes first, and each wait holds until its callback has added an entry,
		// so the order in seen is fixed.
		for (boolean fail : new boolean[] { true, false }) {
			BetterAsyncTask<Void, Void, String> task = new BetterAsyncTask<Void, Void, String>(app) {
				@Override
				protected void after(Context context, String result) {
					seen.add("after " + result);
				}

				@Override
				protected void handleError(Context context, Exception e) {
					seen.add("error " + e.getMessage());
				}
			};
			task.setCallable(t -> {
				if (fail) {
					throw new IllegalStateException("broken");
				}
				return "done";
			});
			task.execute();
			waitFor("the task", () -> seen.size() == (fail ? 1 : 2));
		}
		assertEquals("[error broken, after done]", seen.toString());
	}
}
