/*
 * Drives DetailActivity against the stub server: opening an article from the home list, playing
 * its talks and best talk, recording and sending a talk, sign-in and sharing. A Speaker collects
 * every byte written to audio tracks. It can block the player past a byte count, so a test can act
 * while a known playback is under way. Recordings come from a fake source that returns constant
 * bytes. Most tests open the first row through openFromHome, then wait for toasts, texts or played
 * bytes.
 */
package com.calravo.abuse;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.calravo.abuse.ui.DetailActivity;
import com.calravo.abuse.ui.HomeActivity;
import com.calravo.abuse.view.PlayMachine;
import com.calravo.abuse.vo.Content;
import com.calravo.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class DetailTest extends AppTestBase {
	/**
	 * The openid given to a banned user added to the server in refusedSignInClearsIt.
	 */
	private static final String QQ_OPENID = "qq.7D754020BA921134D4E21E0F3F9F64DF";
	private HomeActivity home;
	private Intent opened;
	private Speaker speaker;

	/** Keeps what the app plays; past holdAt bytes the player waits until released. */
	private static class Speaker implements ShadowAudioTrack.OnAudioDataWrittenListener {
		final ByteArrayOutputStream played = new ByteArrayOutputStream();
		final CountDownLatch release = new CountDownLatch(1);
		final int holdAt;

		Speaker(int holdAt) {
			this.holdAt = holdAt;
		}

		@Override
		public void onAudioDataWritten(AudioTrack track, byte[] data, AudioFormat format) {
			// Writes come from the player's thread while tests read from the main thread, so every
			// access to played locks on it.
			synchronized (played) {
				played.write(data, 0, data.length);
			}
			try {
				// Once more than holdAt bytes have been played, each further write blocks up to
				// ten seconds until release opens. holdAt 0 blocks from the first write on;
				// Integer.MAX_VALUE never blocks.
				if (played() > holdAt) {
					release.await(10, TimeUnit.SECONDS);
				}
			} catch (InterruptedException e) {
				// Restores the interrupt flag so the player's thread still sees the interruption.
				Thread.currentThread().interrupt();
			}
		}

		int played() {
			synchronized (played) {
				return played.size();
			}
		}
	}

	private Speaker listen(int holdAt) {
		speaker = new Speaker(holdAt);
		// Also stored in the speaker field, so stopListening can release it even when a test keeps
		// its own local reference.
		ShadowAudioTrack.addAudioDataListener(speaker);
		return speaker;
	}

	@After
	public void stopListening() {
		if (speaker != null) {
			// Releases a blocked writer before removing the listener, so a player held by this
			// test does not wait out its ten seconds into the next test.
			speaker.release.countDown();
			ShadowAudioTrack.removeAudioDataListener(speaker);
		}
	}

	private static byte[] bytes(String path) throws IOException {
		return Files.readAllBytes(Paths.get(path));
	}

	private static byte[] voice(String name) throws IOException {
		// The served talk audio, compared byte for byte with what was played.
		return bytes("stubs/server/data/files/" + name);
	}

	private static byte[] join(byte[]... parts) throws IOException {
		ByteArrayOutputStream all = new ByteArrayOutputStream();
		for (byte[] part : parts) {
			all.write(part);
		}
		return all.toByteArray();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void touch(View view, int action) {
		long now = SystemClock.uptimeMillis();
		// One event at (10, 10), dispatched so the view's own touch handling runs.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, 10, 0));
	}

	private DetailActivity openFromHome(int row) {
		home = start(HomeActivity.class, new Intent());
		ListView list = ((PullToRefreshListView) home.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		// The count includes the header and footer, so more than two means at least one article
		// has arrived.
		waitFor("the list", () -> list.getCount() > 2);
		// Position 1 is the first article, because the pull header takes position 0.
		list.performItemClick(null, row, row);
		opened = nextStarted();
		DetailActivity detail = start(DetailActivity.class, opened);
		waitFor("the article", () -> text(detail, R.id.tv_detail_title).length() > 0);
		return detail;
	}

	private DetailActivity recorded() {
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
				try {
					// Each read waits 10 ms and fills 160 bytes with 7, giving a steady stream of
					// one known value.
					Thread.sleep(10);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				Arrays.fill(data, offset, offset + 160, (byte) 7);
				return 160;
			}
		});
		DetailActivity detail = openFromHome(1);
		View record = detail.findViewById(R.id.ll_record);
		touch(record, MotionEvent.ACTION_DOWN);
		// About 2.5 seconds of holding; the record time label is expected to read 3 after release.
		passTime(2500);
		touch(record, MotionEvent.ACTION_UP);
		assertEquals("3“", text(detail, R.id.tv_record_time));
		// Gives background work a second after release before callers use the recording.
		passTime(1000);
		return detail;
	}

	@Test
	public void detailShowsTheArticleAndBackHandsItsCountToHome() {
		// Adds a fourth talk, so the detail reports four and the home row shows the new count once
		// the result arrives.
		server.articles.get(0).getJSONArray("talks").add(new JSONObject().fluentPut("uid", "2")
				.fluentPut("tucaourl", "http://content.example/files/voice1.spx").fluentPut("showtime", 1797400000));
		DetailActivity detail = openFromHome(1);
		assertEquals("地铁早高峰又挤掉了一只鞋", text(detail, R.id.tv_detail_title));
		assertEquals("4个吐槽", text(detail, R.id.tv_detail_talknum));
		assertEquals(1, ((android.view.ViewGroup) detail.findViewById(R.id.ll_detail_img)).getChildCount());
		assertEquals("路人甲", text(detail, R.id.tv_cool_username));
		assertEquals("正在播放1/4条吐槽", text(detail, R.id.tv_tucao_tip));
		detail.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(detail.isFinishing());
		// The result intent is handed to home here; the two activities are built separately, so no
		// result reaches it otherwise.
		shadowOf(home).receiveResult(opened, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
		ListView list = ((PullToRefreshListView) home.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		waitFor("the new count", () -> texts(list).contains("4吐槽"));
	}

	@Test
	public void beforeTheArticleLoadsShareOffersNothingAndBackCloses() {
		// With the server stopped the article never loads, so the share dialog opens without its
		// grid.
		server.stop();
		Content content = new Content();
		content.setNid(1);
		DetailActivity detail = start(DetailActivity.class, new Intent().putExtra("content", content));
		passTime(500);
		detail.findViewById(R.id.iv_set).performClick();
		assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.gv_share));
		detail.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(detail.isFinishing());
	}

	@Test
	public void unknownArticleShowsTheServersMessage() {
		Content content = new Content();
		content.setNid(999);
		start(DetailActivity.class, new Intent().putExtra("content", content));
		waitFor("the message", () -> "文章不存在或已删除".equals(toast()));
	}

	/** Plays the first article's talks to their end; the speaker keeps what was played. */
	private DetailActivity playAllTalks() {
		// Never holds, so the whole playback is collected.
		listen(Integer.MAX_VALUE);
		DetailActivity detail = openFromHome(1);
		detail.findViewById(R.id.rl_machine_play).performClick();
		waitFor("the end", () -> "所有吐槽都吐完了".equals(toast()));
		return detail;
	}

	@Test
	public void talksPlayInTurnEachAfterTheTipVoice() throws IOException {
		DetailActivity detail = playAllTalks();
		byte[] tip = bytes("res/raw/voice.spx");
		// The three talks of the sample article, each preceded by the raw tip voice.
		assertArrayEquals(join(tip, voice("voice1.spx"), tip, voice("voice2.spx"), tip, voice("voice3.spx")),
				speaker.played.toByteArray());
		assertEquals("正在播放3/3条吐槽", text(detail, R.id.tv_tucao_tip));
		int ended = speaker.played();
		// After the last talk ends, pressing play again replays it.
		detail.findViewById(R.id.rl_machine_play).performClick();
		waitFor("the last talk again", () -> speaker.played() > ended);
	}

	@Test
	public void failedDownloadSkipsToTheNextTalk() throws IOException {
		// The second talk now points at a file the server lacks, so only the first and third are
		// heard, and no local file is left for it.
		server.articles.get(0).getJSONArray("talks").getJSONObject(1).put("tucaourl", "http://content.example/files/gone.spx");
		playAllTalks();
		byte[] tip = bytes("res/raw/voice.spx");
		assertArrayEquals(join(tip, voice("voice1.spx"), tip, voice("voice3.spx")), speaker.played.toByteArray());
		assertFalse(PlayMachine.instance.generateFile("http://content.example/files/gone.spx").exists());
	}

	@Test
	public void nextWithinThreeSecondsIsRefused() {
		// Holds the player on its first write, so the first talk is still playing when next is
		// pressed.
		listen(0);
		DetailActivity detail = openFromHome(1);
		detail.findViewById(R.id.iv_play_machine_next).performClick();
		shadowOf(getMainLooper()).idle();
		assertEquals("正在播放2/3条吐槽", text(detail, R.id.tv_tucao_tip));
		// Pressed again without any time passing on the clock, so it is refused and the tip stays
		// at the second talk.
		detail.findViewById(R.id.iv_play_machine_next).performClick();
		assertEquals("操作过快", toast());
		assertEquals("正在播放2/3条吐槽", text(detail, R.id.tv_tucao_tip));
	}

	@Test
	public void bestTalkPlaysAndASecondTapStopsIt() throws IOException {
		byte[] tip = bytes("res/raw/voice.spx");
		// Holds once more than the tip voice has been played, catching the best talk just after it
		// starts.
		Speaker speaker = listen(tip.length);
		DetailActivity detail = openFromHome(1);
		detail.findViewById(R.id.rl_cool_play).performClick();
		waitFor("the best talk", () -> speaker.played() > tip.length);
		detail.findViewById(R.id.rl_cool_play).performClick();
		// The writer is released only after the stop, so the bytes played stay short of the tip
		// plus the whole talk.
		speaker.release.countDown();
		passTime(500);
		byte[] played = speaker.played.toByteArray();
		assertTrue(played.length < tip.length + voice("voice2.spx").length);
		// What was played is a prefix of the tip followed by voice2, the best talk's audio.
		assertArrayEquals(Arrays.copyOf(join(tip, voice("voice2.spx")), played.length), played);
		ImageView cool = (ImageView) detail.findViewById(R.id.iv_cool_play);
		assertEquals(R.drawable.detail_jing_play, shadowOf(cool.getDrawable()).getCreatedFromResId());
		detail.findViewById(R.id.rl_cool_play).performClick();
		// A third tap plays the best talk to its end, when the icon returns to the play drawable.
		waitFor("the best talk's end", () -> speaker.played() > played.length
				&& shadowOf(cool.getDrawable()).getCreatedFromResId() == R.drawable.detail_jing_play);
		int ended = speaker.played();
		detail.findViewById(R.id.rl_cool_play).performClick();
		waitFor("the best talk again", () -> speaker.played() > ended);
	}

	@Test
	public void screenOffStopsThePlayback() throws IOException {
		int tip = bytes("res/raw/voice.spx").length;
		// Holds just after the tip, so the first talk is mid-play when the screen turns off.
		Speaker speaker = listen(tip);
		DetailActivity detail = openFromHome(1);
		detail.findViewById(R.id.rl_machine_play).performClick();
		waitFor("the first talk", () -> speaker.played() > tip);
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		passTime(100);
		speaker.release.countDown();
		passTime(1000);
		// Less than the tip plus the whole first talk, and no end-of-talks toast, so playback
		// stopped early.
		assertTrue(speaker.played() < tip + voice("voice1.spx").length);
		assertNull(toast());
	}

	@Test
	public void recordedTalkIsSentAndTheDetailReloadsWithIt() {
		// uid 1 is a user the stub server accepts, unlike the 77 used in
		// sendingIsRefusedForAnUnknownUserAndOffline.
		prefs.edit().putBoolean("Logined", true).putString("uid", "1").commit();
		DetailActivity detail = recorded();
		Speaker speaker = listen(Integer.MAX_VALUE);
		// Clicking the record area after a recording plays the recording back.
		detail.findViewById(R.id.ll_record).performClick();
		waitFor("the recording played back", () -> speaker.played() > 0 && detail.findViewById(R.id.iv_play).isShown()
				&& shadowOf(((ImageView) detail.findViewById(R.id.iv_play)).getDrawable()).getCreatedFromResId() == R.drawable.play);
		byte[] played = speaker.played.toByteArray();
		// More than a hundred reads of 160 bytes, every byte the 7 the fake source supplied.
		assertTrue(played.length > 160 * 100);
		byte[] recording = new byte[played.length];
		Arrays.fill(recording, (byte) 7);
		assertArrayEquals(recording, played);
		detail.findViewById(R.id.ll_record).performClick();
		waitFor("the recording again", () -> speaker.played() > played.length);
		detail.findViewById(R.id.tv_concern_talk).performClick();
		waitFor("the upload", () -> "成功吐槽".equals(toast()));
		waitFor("the reloaded detail", () -> "正在播放1/4条吐槽".equals(text(detail, R.id.tv_tucao_tip)));
		assertEquals("4个吐槽", text(detail, R.id.tv_detail_talknum));
		// The server stored the new talk with the 3 seconds shown after recording.
		assertEquals(3, server.articles.get(0).getJSONArray("talks").getJSONObject(3).getIntValue("saytime"));
	}

	@Test
	public void leavingAndReturningDropsTheRecording() {
		prefs.edit().putBoolean("Logined", true).putString("uid", "1").commit();
		DetailActivity detail = recorded();
		assertTrue(detail.findViewById(R.id.iv_play).isShown());
		new Instrumentation().callActivityOnPause(detail);
		new Instrumentation().callActivityOnResume(detail);
		assertFalse(detail.findViewById(R.id.iv_play).isShown());
	}

	@Test
	public void sendingIsRefusedForAnUnknownUserAndOffline() {
		// uid 77 is refused by the server. Offline, the refusal toast appears at once without
		// waiting, and the article keeps its three talks.
		prefs.edit().putBoolean("Logined", true).putString("uid", "77").commit();
		DetailActivity detail = recorded();
		detail.findViewById(R.id.tv_concern_talk).performClick();
		waitFor("the refusal", () -> "吐槽失败，请重试".equals(toast()));
		setNetwork(-1);
		detail.findViewById(R.id.tv_concern_talk).performClick();
		assertEquals("网络不给力，请检查一下", toast());
		assertEquals(3, server.articles.get(0).getJSONArray("talks").size());
	}

	@Test
	public void tooShortRecordingIsDropped() {
		prefs.edit().putBoolean("Logined", true).putString("uid", "1").commit();
		DetailActivity detail = openFromHome(1);
		View record = detail.findViewById(R.id.ll_record);
		touch(record, MotionEvent.ACTION_DOWN);
		// Pressing opens the recording dialog; releasing after 0.3 s is too short, so the dialog
		// closes and a tip is shown instead.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		passTime(300);
		touch(record, MotionEvent.ACTION_UP);
		assertEquals("录制时间太短了", text(detail, R.id.tv_detail_tip));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	private void signIn(DetailActivity detail, int button) {
		// With no sign-in, pressing record opens the sign-in dialog; the chosen button must close
		// it.
		touch(detail.findViewById(R.id.ll_record), MotionEvent.ACTION_DOWN);
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(button).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void signInWithQqOrWeiboFromTheDetail() {
		DetailActivity detail = openFromHome(1);
		signIn(detail, R.id.iv_login_qq);
		waitFor("the QQ sign-in", () -> "登录成功".equals(toast()));
		assertEquals("QQ小骂", prefs.getString("qq_name", null));
		assertEquals(6, prefs.getInt("logintype", 0));
		assertEquals("1002", prefs.getString("uid", null));
		// Signs out so that the next press of record asks for sign-in again.
		prefs.edit().clear().commit();
		passTime(2100);
		signIn(detail, R.id.iv_login_sina);
		waitFor("the Weibo sign-in", () -> prefs.getInt("logintype", 0) == 8);
		assertEquals("1003", prefs.getString("uid", null));
		assertTrue(prefs.getBoolean("Logined", false));
	}

	@Test
	public void refusedSignInClearsIt() {
		// A banned user with the openid the QQ sign-in yields, so the server refuses it and the
		// app clears its saved sign-in.
		server.users.add(new JSONObject().fluentPut("uid", "9").fluentPut("openid", QQ_OPENID).fluentPut("banned", true));
		DetailActivity detail = openFromHome(1);
		signIn(detail, R.id.iv_login_qq);
		waitFor("the refusal", () -> "登录失败,请稍后重试".equals(toast()));
		assertNull(prefs.getString("openid", null));
		assertFalse(prefs.getBoolean("Logined", true));
	}

	@Test
	public void shareDialogReachesEachPlatform() {
		prefs.edit().putBoolean("Logined", true).putString("uid", "1").commit();
		DetailActivity detail = openFromHome(1);
		String[] expected = { "story: 骂骂", "SinaWeibo shares", "Wechat shares", "WechatMoments shares", "QQ shares",
				"ShortMessage shares" };
		// Each of the six grid items must carry the share_strs label at its position, and clicking
		// it must close the dialog and log a line starting with the expected text.
		for (int i = 0; i < 6; i++) {
			detail.findViewById(R.id.iv_set).performClick();
			Dialog dialog = ShadowDialog.getLatestDialog();
			GridView grid = dialog.findViewById(R.id.gv_share);
			assertEquals(detail.getResources().getStringArray(R.array.share_strs)[i], grid.getAdapter().getItem(i));
			grid.performItemClick(null, i, i);
			assertFalse(dialog.isShowing());
			// Copied to a local because the lambda needs an effectively final value, which i is
			// not.
			String target = expected[i];
			waitFor(target, () -> ShadowLog.getLogs().stream().anyMatch(log -> log.msg.startsWith(target)));
		}
		detail.findViewById(R.id.iv_set).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel_share).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
