/*
 * Base for Robolectric app tests. Before each test it starts a stub server with its default data,
 * answers binds to MyService, clears static app state and advances the clock; after each test it
 * stops the server. The helpers let real background threads run while the paused main looper is
 * stepped, wait for conditions, drive dialogs and activities, fake connectivity and collect shown
 * texts.
 */
package com.calravo.abuse;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calravo.abuse.service.MyService;
import com.calravo.abuse.util.MyConstant;
import com.calravo.abuse.view.PlayMachine;
import com.umeng.update.UmengUpdateAgent;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** The app under Robolectric against a fresh stub server with the sample data. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected StubServer server;
	protected Application app;
	protected SharedPreferences prefs;

	@Before
	public void startApp() throws Exception {
		server = StubServer.start(null);
		app = RuntimeEnvironment.getApplication();
		prefs = app.getSharedPreferences(MyConstant.PER_FILE, Context.MODE_PRIVATE);
		// Binds to MyService get the binder of a service instance built and created here.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MyService.class),
				Robolectric.buildService(MyService.class).create().get().onBind(null));
		// These statics outlive a test in the same process, so they are reset to keep tests
		// independent.
		PlayMachine.instance = null;
		UmengUpdateAgent.setUpdateListener(null);
		UmengUpdateAgent.setUpdateAutoPopup(true);
		// the app's clock starts near zero here; its "too fast" checks expect a real date
		ShadowSystemClock.advanceBy(Duration.ofHours(1));
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Lets time pass on the main thread while background work runs for real. */
	protected static void passTime(long millis) {
		// Sleeps 20 ms, then advances the main looper by the same 20 ms, so delayed main-thread
		// work keeps pace with the real time background threads see. A millis of 0 runs no step;
		// 10 runs one.
		for (long passed = 0; passed < millis; passed += 20) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
		}
	}

	/**
	 * Idles the main looper before each check so posted work is seen. Fails after 750 tries with
	 * 20 ms of passTime between them, at least fifteen seconds.
	 */
	protected static void waitFor(String what, BooleanSupplier condition) {
		for (int i = 0; i < 750; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			passTime(20);
		}
		fail("timed out waiting for " + what);
	}

	/** Clicks a button of the latest alert dialog. */
	protected static void answer(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// Idles so that work posted by the click runs before the caller checks the result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().visible().get();
	}

	protected Intent nextStarted() {
		return shadowOf(app).getNextStartedActivity();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected void setNetwork(int type) {
		ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A negative type means no active network; any other value gives a connected network of
		// that ConnectivityManager type.
		shadowOf(manager).setActiveNetworkInfo(type < 0 ? null
				: ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
						NetworkInfo.State.CONNECTED));
	}

	/** The texts shown inside the view. */
	protected static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		// isShown also needs every ancestor visible, so text inside a hidden group is skipped even
		// though the group is still walked.
		if (view.isShown() && view instanceof TextView) {
			texts.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}
}
