/*
 * Robolectric tests of the launch path: the launcher intent opens the splash screen, which opens
 * the guide on a first start and home after a delay on later starts; the guide's pager moves its
 * dots and leads to home by the start button or by a drag past the last page.
 */
package com.calravo.abuse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calravo.abuse.ui.GuideActivity;
import com.calravo.abuse.ui.HomeActivity;
import com.calravo.abuse.ui.SplashActivity;
import com.calravo.abuse.view.ReViewPager;

import org.junit.Test;

import java.time.Duration;

public class LaunchTest extends AppTestBase {

	/**
	 * Checks that the manifest's launcher activity is the splash screen, then starts it with that
	 * same intent.
	 */
	private SplashActivity launch() {
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());
		return start(SplashActivity.class, launcher);
	}

	/**
	 * Gives the resource id the dot's drawable was created from, for comparison with R.drawable
	 * ids.
	 */
	private static int dot(GuideActivity guide, int id) {
		return shadowOf(((ImageView) guide.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void firstStartOpensTheGuideLaterStartsTheSplashThenHome() {
		launch();
		assertEquals(GuideActivity.class.getName(), nextStarted().getComponent().getClassName());
		SplashActivity splash = launch();
		assertEquals(1, ((ViewGroup) splash.findViewById(android.R.id.content)).getChildCount());
		// Idling 2900 ms starts nothing and 200 ms more starts home, so the delay falls between
		// 2900 and 3100 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
		assertNull(nextStarted());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void guidePagesMoveTheDotAndTheStartButtonOpensHome() {
		GuideActivity guide = start(GuideActivity.class, new Intent());
		ReViewPager pager = guide.findViewById(R.id.awesomepager);
		// Items count from 0, so item 2 selects the third dot and the first dot goes back to
		// plain.
		pager.setCurrentItem(2);
		assertEquals(R.drawable.tech_flag_sel, dot(guide, R.id.iv_index3));
		assertEquals(R.drawable.tech_flag, dot(guide, R.id.iv_index1));
		pager.setCurrentItem(3);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, guide.findViewById(R.id.ll_index).getVisibility());
		guide.findViewById(R.id.btn_start).performClick();
		assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(guide.isFinishing());
	}

	@Test
	public void draggingPastTheLastGuidePageOpensHome() {
		GuideActivity guide = start(GuideActivity.class, new Intent());
		ReViewPager pager = guide.findViewById(R.id.awesomepager);
		long now = SystemClock.uptimeMillis();
		// On the first page, a down and an up with no move between them open nothing.
		pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 200, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 50, 200, 0));
		assertNull(nextStarted());
		pager.setCurrentItem(3);
		// On the last page, the same leftward drag with a move step opens home.
		pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 200, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 150, 200, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 50, 200, 0));
		assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
	}
}
