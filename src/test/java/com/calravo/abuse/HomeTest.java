/*
 * Robolectric tests of the home article list against a StubServer, whose in-memory articles each
 * test reads or edits through the inherited server field. Helpers start the screen, read its rows
 * and fake pull gestures. Counts are written as articles plus 2, for the two rows the list holds
 * besides the articles. Tests that stop the server start a new one from the sample data and
 * reassign the field.
 */
package com.calravo.abuse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calravo.abuse.ui.HomeActivity;
import com.calravo.abuse.ui.SplashActivity;
import com.calravo.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.TimerTask;

import stubserver.StubServer;

public class HomeTest extends AppTestBase {

	private static ListView list(HomeActivity home) {
		return ((PullToRefreshListView) home.findViewById(R.id.pull_refresh_list)).getRefreshableView();
	}

	/**
	 * More than two rows means at least one article has arrived.
	 */
	private HomeActivity loadedHome() {
		HomeActivity home = start(HomeActivity.class, new Intent());
		waitFor("the list", () -> list(home).getCount() > 2);
		return home;
	}

	/**
	 * Child 0 is an extra row, so child 1 is the top article.
	 */
	private static String firstTitle(HomeActivity home) {
		return texts(list(home).getChildAt(1)).get(0);
	}

	/**
	 * Fakes a drag at x 100 as down, a halfway move, a move to toY and up, all at one timestamp;
	 * 50 to 400 passes 225 and pulls down, while 400 to 50 pulls up.
	 */
	private static void pull(HomeActivity home, float fromY, float toY) {
		View view = home.findViewById(R.id.pull_refresh_list);
		long now = SystemClock.uptimeMillis();
		for (float[] step : new float[][] { { MotionEvent.ACTION_DOWN, fromY }, { MotionEvent.ACTION_MOVE, (fromY + toY) / 2 },
				{ MotionEvent.ACTION_MOVE, toY }, { MotionEvent.ACTION_UP, toY } }) {
			view.dispatchTouchEvent(MotionEvent.obtain(now, now, (int) step[0], 100, step[1], 0));
		}
	}

	private static String croutons(HomeActivity home) {
		return texts(home.findViewById(R.id.alternate_view_group)).toString();
	}

	/**
	 * Index 0 keeps the list newest first; showtime is in seconds like the server's, and the empty
	 * talks array gives a count of 0.
	 */
	private void publishNewArticle() {
		server.articles.add(0, new JSONObject().fluentPut("nid", 200).fluentPut("title", "刚刚发生的新鲜事")
				.fluentPut("from", "骂骂新闻").fluentPut("showtime", System.currentTimeMillis() / 1000)
				.fluentPut("talks", new JSONArray()));
	}

	@Test
	public void listShowsTheServersArticles() {
		HomeActivity home = loadedHome();
		assertEquals(10 + 2, list(home).getCount());
		List<String> row = texts(list(home).getChildAt(1));
		assertEquals("地铁早高峰又挤掉了一只鞋", row.get(0));
		assertEquals("3吐槽", row.get(1));
		// Ending in 前 rather than reading 刚刚 means the sample article is at least a minute old.
		assertTrue(row.get(2).startsWith("骂骂新闻 ") && row.get(2).endsWith("前"));
	}

	@Test
	public void refusedListShowsTheServersMessage() {
		server.closed = "系统维护中";
		HomeActivity home = start(HomeActivity.class, new Intent());
		waitFor("the notice", () -> "系统维护中".equals(toast()));
		// Zero, not 2: after a refused first load the list holds no rows at all.
		assertEquals(0, list(home).getCount());
	}

	@Test
	public void pullDownPutsNewerOnTopAndPullUpAppendsOlder() {
		HomeActivity home = loadedHome();
		publishNewArticle();
		pull(home, 50, 400);
		waitFor("the newer article", () -> list(home).getCount() == 11 + 2);
		assertEquals("刚刚发生的新鲜事", firstTitle(home));
		// Scrolling to row 11 puts the pull-up at the end, so it asks for the page older than the
		// last article.
		list(home).setSelection(11);
		passTime(100);
		pull(home, 400, 50);
		// Thirteen means the sample holds only two articles older than the first page.
		waitFor("the older articles", () -> list(home).getCount() == 13 + 2);
	}

	@Test
	public void pullingOfflineSaysTheNetworkIsWeak() {
		HomeActivity home = loadedHome();
		setNetwork(-1);
		pull(home, 50, 400);
		waitFor("the crouton", () -> croutons(home).contains("网络有点不给力哟，不如检查一下"));
		assertEquals(12, list(home).getCount());
	}

	@Test
	public void offlineListShowsTheErrorViewThatRetries() {
		setNetwork(-1);
		HomeActivity home = start(HomeActivity.class, new Intent());
		View error = home.findViewById(R.id.home_net_error);
		assertTrue(error.isShown());
		assertFalse(home.findViewById(R.id.pull_refresh_list).isShown());
		setNetwork(ConnectivityManager.TYPE_WIFI);
		error.performClick();
		waitFor("the list", () -> list(home).getCount() > 2);
		assertFalse(error.isShown());
	}

	@Test
	public void losingTheNetworkShowsACrouton() {
		HomeActivity home = loadedHome();
		setNetwork(-1);
		// The crouton follows the connectivity broadcast, which is sent here by hand after the
		// network is switched off.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitFor("the crouton", () -> croutons(home).contains(app.getString(R.string.net_not_work)));
	}

	@Test
	public void failedLoadsEndTheRefreshAndEachPullLoadsAgain() throws Exception {
		server.stop();
		HomeActivity home = start(HomeActivity.class, new Intent());
		waitFor("the failed first load", () -> "服务器正在维修，请稍后再来".equals(toast()));
		// start(null) reloads the sample and drops earlier edits; reassigning the field lets later
		// steps reach the running instance.
		server = StubServer.start(null);
		pull(home, 50, 400);
		waitFor("the list", () -> list(home).getCount() == 10 + 2);
		server.stop();
		// Clearing toasts keeps the wait below from matching the first failure's identical
		// message.
		ShadowToast.reset();
		pull(home, 50, 400);
		waitFor("the failed refresh", () -> "服务器正在维修，请稍后再来".equals(toast()));
		server = StubServer.start(null);
		publishNewArticle();
		pull(home, 50, 400);
		waitFor("the newer article", () -> list(home).getCount() == 11 + 2);
	}

	@Test
	public void failingHostIsSwitchedByTheHostsConfig() {
		// The saved host points nowhere, so the screen must fetch the hosts config over HTTPS and
		// move to the host it names.
		prefs.edit().putString("target_url", "http://gone.example").commit();
		HomeActivity home = start(HomeActivity.class, new Intent());
		waitFor("the list from the new host", () -> list(home).getCount() > 2);
		assertEquals("http://content.example", prefs.getString("target_url", null));
		assertEquals("https://config.example/android/hosts.html", prefs.getString("source_url", null));
	}

	@Test
	public void failingHostWithoutConfigSaysTheServerIsDown() {
		prefs.edit().putString("target_url", "http://gone.example").commit();
		// Without hosts the stub answers the config with 404, which leaves no other host to try.
		server.hosts = null;
		start(HomeActivity.class, new Intent());
		waitFor("the notice", () -> "服务器正在维修，请稍后再来".equals(toast()));
	}

	@Test
	public void reminderShowsHowManyArticlesAreNew() throws Exception {
		HomeActivity home = loadedHome();
		publishNewArticle();
		// Running the private timer task by reflection fires the new-article check at once; the
		// stub counts articles newer than the given showtime, here 1.
		java.lang.reflect.Field task = HomeActivity.class.getDeclaredField("timerTask");
		task.setAccessible(true);
		((TimerTask) task.get(home)).run();
		waitFor("the reminder", () -> croutons(home).contains("1篇新文章驾到，刷新获取吧"));
	}

	@Test
	public void backAsksAndYesFinishesEveryActivity() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		HomeActivity home = loadedHome();
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(home.isFinishing());
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(home.isFinishing());
		assertTrue(splash.isFinishing());
	}
}
