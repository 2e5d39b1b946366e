package com.calravo.abuse;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calravo.abuse.service.MyService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/**
 * The start: runs the app under Robolectric (its host here) against the stub server, launching
 * it from the launcher twice (a first start, then a later one), lets time pass, and prints each
 * screen it reaches with the texts shown on it. The property stub.data names another data folder.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		String data = System.getProperty("stub.data");
		StubServer server = StubServer.start(data == null ? null : new File(data));
		try {
			Application app = RuntimeEnvironment.getApplication();
			shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MyService.class),
					Robolectric.buildService(MyService.class).create().get().onBind(null));
			for (String launch : new String[] { "first start", "later start" }) {
				System.out.println("== " + launch);
				Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
				while (intent != null) {
					Activity screen = Robolectric.buildActivity(
							Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
							.setup().visible().get();
					passTime(4000);
					System.out.println("-- " + screen.getClass().getSimpleName());
					if (print(screen.getWindow().getDecorView()) == 0) {
						System.out.println("   (nothing shown)");
					}
					intent = shadowOf(app).getNextStartedActivity();
				}
			}
		} finally {
			server.stop();
		}
	}

	/** Lets the time pass on the main thread while background work runs for real. */
	private static void passTime(long millis) throws InterruptedException {
		for (long passed = 0; passed < millis; passed += 50) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
		}
	}

	/** Prints the texts of the view and its children that are on the screen; returns how many. */
	private static int print(View view) {
		int printed = 0;
		if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
			return printed;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("   " + ((TextView) view).getText());
			printed++;
		} else if (view instanceof ImageView && view.getContentDescription() != null) {
			System.out.println("   [" + view.getContentDescription() + "]");
			printed++;
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printed += print(((ViewGroup) view).getChildAt(i));
			}
		}
		return printed;
	}
}
