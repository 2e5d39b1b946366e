/*
 * Robolectric tests of the settings screen against the StubServer and the ShareSDK Platform class.
 * They cover the version and sign-in lines, QQ sign-in and Weibo binding, log-out, the audio route
 * and its effect on voice playback in the detail screen, feedback, each update-check outcome, and
 * clearing the image caches. Sign-in state is read from and seeded into the shared preferences.
 */
package com.calravo.abuse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.calravo.abuse.ui.DetailActivity;
import com.calravo.abuse.ui.SetActivity;
import com.calravo.abuse.vo.Content;
import com.umeng.fb.ConversationActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

import stubserver.StubServer;

public class SetTest extends AppTestBase {

	private static String text(SetActivity set, int id) {
		return ((TextView) set.findViewById(id)).getText().toString();
	}

	/**
	 * Gives the resource id the icon's drawable was created from, for comparison with R.drawable
	 * ids.
	 */
	private static int drawable(SetActivity set, int id) {
		return shadowOf(((ImageView) set.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void showsTheVersionLine() {
		SetActivity set = start(SetActivity.class, new Intent());
		assertEquals("骂骂V1.0", text(set, R.id.tv_version));
		assertEquals("未登录", text(set, R.id.tv_set_qq));
		assertFalse(set.findViewById(R.id.tv_set_logout).isShown());
	}

	@Test
	public void qqSignsInWeiboBindsAndUnbinds() {
		SetActivity set = start(SetActivity.class, new Intent());
		set.findViewById(R.id.rl_set_qq).performClick();
		waitFor("the QQ sign-in", () -> set.findViewById(R.id.tv_set_logout).isShown());
		assertEquals("QQ账号(QQ小骂)", text(set, R.id.tv_set_login_qq));
		// Once signed in, the QQ row stops taking clicks.
		assertFalse(set.findViewById(R.id.rl_set_qq).isClickable());
		set.findViewById(R.id.rl_set_sina).performClick();
		waitFor("the Weibo binding", () -> "取消绑定".equals(text(set, R.id.tv_set_sina)));
		// The Weibo name ends in the last four digits of a random id, so only its start is
		// checked.
		assertTrue(text(set, R.id.tv_set_login_sina).startsWith("新浪微博(SinaWeibo用户"));
		// Clicking the bound Weibo row again asks to unbind; the positive answer restores the
		// plain labels.
		set.findViewById(R.id.rl_set_sina).performClick();
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("绑定", text(set, R.id.tv_set_sina));
		assertEquals("新浪微博", text(set, R.id.tv_set_login_sina));
	}

	@Test
	public void logOutClearsTheSignIn() {
		// Seeds the preferences as a signed-in account so that log-out has something to clear.
		prefs.edit().putBoolean("Logined", true).putString("uid", "1").putInt("logintype", 6)
				.putString("openid", "x").putString("qq_name", "QQ小骂").commit();
		SetActivity set = start(SetActivity.class, new Intent());
		set.findViewById(R.id.tv_set_logout).performClick();
		answer(DialogInterface.BUTTON_POSITIVE);
		assertFalse(prefs.getBoolean("Logined", true));
		assertFalse(prefs.contains("uid") || prefs.contains("openid"));
		assertEquals("未登录", text(set, R.id.tv_set_qq));
		assertEquals("未登录", text(set, R.id.tv_set_sina));
		assertFalse(set.findViewById(R.id.tv_set_logout).isShown());
	}

	@Test
	public void audioRouteTogglesAndTheNextVoicePlaysOnIt() {
		SetActivity set = start(SetActivity.class, new Intent());
		assertEquals(R.drawable.close_audio, drawable(set, R.id.iv_set_audio_mode));
		// This click stores MODE_NORMAL under audio_mode; the second click, at the end, stores
		// MODE_IN_COMMUNICATION.
		set.findViewById(R.id.rl_set_audio).performClick();
		assertEquals(R.drawable.open_audio, drawable(set, R.id.iv_set_audio_mode));
		assertEquals(AudioManager.MODE_NORMAL, prefs.getInt("audio_mode", -1));
		Content content = new Content();
		// nid 101 must exist in the server data for the detail screen to fill its title.
		content.setNid(101);
		DetailActivity detail = start(DetailActivity.class, new Intent().putExtra("content", content));
		waitFor("the article", () -> ((TextView) detail.findViewById(R.id.tv_detail_title)).length() > 0);
		detail.findViewById(R.id.rl_cool_play).performClick();
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// A voice played after the switch must use normal mode with the speakerphone on.
		waitFor("the speaker", () -> audio.getMode() == AudioManager.MODE_NORMAL && audio.isSpeakerphoneOn());
		set.findViewById(R.id.rl_set_audio).performClick();
		assertEquals(AudioManager.MODE_IN_COMMUNICATION, prefs.getInt("audio_mode", -1));
	}

	@Test
	public void feedbackOpensItsScreen() {
		SetActivity set = start(SetActivity.class, new Intent());
		set.findViewById(R.id.rl_set_suggestion).performClick();
		assertEquals(ConversationActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void updateCheckReportsEachOutcome() throws Exception {
		SetActivity set = start(SetActivity.class, new Intent());
		set.findViewById(R.id.rl_set_check).performClick();
		waitFor("no wifi", () -> "没有wifi连接， 只在wifi下更新".equals(toast()));
		setNetwork(ConnectivityManager.TYPE_WIFI);
		set.findViewById(R.id.rl_set_check).performClick();
		waitFor("the update", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("发现新版本 1.1", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		// With version_code 1 the server no longer reports an update, so the app's own version
		// code is at least 1.
		server.latest.put("version_code", 1);
		set.findViewById(R.id.rl_set_check).performClick();
		waitFor("the latest", () -> "当前是最新版本".equals(toast()));
		// Stopping the server yields the timeout toast; the server is started again from the
		// sample so the test ends with a running server.
		server.stop();
		set.findViewById(R.id.rl_set_check).performClick();
		waitFor("no answer", () -> "链接超时,请检查网络".equals(toast()));
		server = StubServer.start(null);
	}

	@Test
	public void clearCacheEmptiesTheImageCaches() throws Exception {
		MyImageLoader loader = MyApplication.getInstance().getLoader();
		// The disc cache maps the thumbnail URL to a file; writing bytes there and putting a
		// bitmap in memory gives the clear something to remove.
		File cached = loader.getDiscCache().get("http://content.example/files/thumb1.png");
		Files.write(cached.toPath(), new byte[] { 1, 2, 3 });
		loader.getMemoryCache().put("thumb", Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888));
		SetActivity set = start(SetActivity.class, new Intent());
		set.findViewById(R.id.rl_set_clear).performClick();
		waitFor("the notice", () -> "缓存清除成功".equals(toast()));
		assertFalse(cached.exists());
		assertTrue(loader.getMemoryCache().keys().isEmpty());
	}
}
