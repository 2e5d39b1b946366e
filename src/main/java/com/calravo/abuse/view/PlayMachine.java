/*
 * Plays voice clips. downloadAndPlay either plays a file already on disk or downloads it; a
 * finished download only notifies its listener and does not start playback. Speex clips go through
 * the SpeexDecoder and other clips through a MediaPlayer. Unless the clip is a recording, a
 * bundled tip sound plays first, and its completion callback starts the real clip. The single
 * instance holds the current file, url and record flag, and the listener fields are called without
 * null checks, so they must be set before playing or downloading.
 */
package com.calravo.abuse.view;

import android.content.Context;
import android.media.MediaPlayer;

import com.calravo.abuse.MyApplication;
import com.calravo.abuse.R;
import com.calravo.abuse.util.CacheUtils;
import com.calravo.abuse.util.FileUtil;
import com.calravo.abuse.util.LogUtil;
import com.calravo.abuse.util.NetworkUtil;
import com.gauss.speex.encode.SpeexDecoder;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.HttpHandler;

public class PlayMachine implements MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnPreparedListener, SpeexDecoder.OnCompletionSpeexListener,
		SpeexDecoder.OnErrorSpeexListener {
	protected static final String TAG = "PlayMachine";
	private OnPlayCompletionListener mOnPlayCompletionListener;
	private OnDownLoadListener mOnDownLoadCompletionListener;
	private OnPlayErrorListener mOnPlayErrorListener;
	private Context context;
	private FinalHttp fh;
	private File file;
	private boolean record;
	private String url;
	public static PlayMachine instance;
	private HttpHandler<File> fileHandler;
	public MediaPlayer mediaPlayer;
	public SpeexDecoder speexdec;
	private MediaPlayer firstPlay;
	/**
	 * True while the tip sound plays. It tells onCompletionSpeex to go on to the real clip instead
	 * of reporting completion.
	 */
	private boolean isPlayTip;

	private PlayMachine(Context context) {
		this.context = context;
		fh = new FinalHttp();
		speexdec = SpeexDecoder.getInstance(context);
		speexdec.setOnCompletionSpeexListener(this);
		speexdec.setOnErrorSpeexListener(this);
	}

	/**
	 * Not synchronized. The context from the first call is kept for the life of the instance.
	 */
	public static PlayMachine getInstance(Context context) {
		if (instance == null) {
			instance = new PlayMachine(context);
		}
		return instance;
	}

	public void setOnPlayCompletionListener(OnPlayCompletionListener listener) {
		mOnPlayCompletionListener = listener;
	}

	public void setOnDownLoadCompletionListener(OnDownLoadListener listener) {
		mOnDownLoadCompletionListener = listener;
	}

	public void setOnPlayErrorListener(OnPlayErrorListener listener) {
		mOnPlayErrorListener = listener;
	}

	// 下载文件并播放
	public void downloadAndPlay(File file, String url, boolean record) {
		LogUtil.i(TAG, "downloadAndPlay");
		this.file = file;
		this.url = url;
		this.record = record;
		if (file.exists()) {
			LogUtil.i(TAG, "downloadAndPlay---PLAY");
			// stopPlayer sets speexdec to null, so it is fetched again here before playing.
			if (speexdec == null) {
				speexdec = SpeexDecoder.getInstance(context);
			}
			play();
		} else {
			LogUtil.i(TAG, "downloadAndPlay---download");
			if (NetworkUtil.isAvailable(context) && !record) {
				download();
			}
		}
	}

	private synchronized void play() {
		
		if (record) {
			// Setting url to "voice.spx" makes playReal's ".spx" check send a recording to the
			// Speex decoder, whatever its original url was.
			url = "voice.spx";
			playReal();
		} else {
			playTipVoice();
		}
	}

	private void playTipVoice() {
		// The tip sound is copied from the raw resource into the user cache only once and reused
		// after that. If the copy fails, nothing plays and no listener is told.
		File tipFile = new File(CacheUtils.getUserCache(context), "voice.spx");
		if (!tipFile.exists()) {
			InputStream stream = context.getResources().openRawResource(
					R.raw.voice);
			try {
				FileUtil
						.save(stream, tipFile.getAbsolutePath(), true);
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
		}
		if (speexdec != null) {
			isPlayTip = true;
			speexdec.setPath(tipFile);
			speexdec.startPlay();
		}
	}

	private void playReal() {

		// The player is chosen by the url alone. A url containing ".spx" goes to Speex; "a.mp3",
		// for example, goes to MediaPlayer. This matches the extension generateFile gives the
		// cached file.
		if (url.contains(".spx")) {
			LogUtil.i(TAG, "play----spx");
			if (speexdec != null) {
				speexdec.setPath(file);
				speexdec.startPlay();

			}
		} else {
			// The previous player is reset and released first, so at most one MediaPlayer is held
			// at a time.
			if (mediaPlayer != null) {
				mediaPlayer.reset();
				mediaPlayer.release();
				mediaPlayer = null;
			}
			try {
				mediaPlayer = new MediaPlayer();
				mediaPlayer.setOnPreparedListener(PlayMachine.this);
				mediaPlayer.setOnCompletionListener(PlayMachine.this);
				mediaPlayer.setOnErrorListener(PlayMachine.this);
				mediaPlayer.setDataSource("file://"
						+ file.getAbsolutePath());
				// Preparation runs asynchronously, and onPrepared starts playback. Only an
				// IOException reaches the play-error listener; the other exceptions are just
				// logged.
				mediaPlayer.prepareAsync();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				mOnPlayErrorListener.onPlayError();
			}
		}
	}

	/**
	 * Returns null for a null url. Otherwise the name is a hash of the url plus ".spx" or ".mp3",
	 * placed in the external cache directory, so the same url always maps to the same file and a
	 * later call finds it already on disk.
	 */
	public File generateFile(String url) {
		File file = null;
		if (url == null) {
			return file;
		}
		HashCodeFileNameGenerator nameGenerator = new HashCodeFileNameGenerator();
		String name = nameGenerator.generate(url);
		if (url.contains(".spx")) {

			file = new File(CacheUtils.getExternalCacheDir(context),
					name + ".spx");
		} else {
			file = new File(CacheUtils.getExternalCacheDir(context),
					name + ".mp3");
		}
		return file;
	}

	public interface OnPlayCompletionListener {
		public void onPlayComplete();
	}

	public interface OnDownLoadListener {
		public void onDownLoadComplete();
		public void onDownLoadError();
	}

	public interface OnPlayErrorListener {
		public void onPlayError();
	}

	@Override
	public void onCompletionSpeex() {
		LogUtil.i(TAG, "onCompletionSpeex");
		if (isPlayTip) {
			// The flag is cleared before playReal, so the real clip's completion is reported to
			// the listener instead of looping.
			isPlayTip = false;
			playReal();
		} else {
			mOnPlayCompletionListener.onPlayComplete();
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mp.start();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		mOnPlayCompletionListener.onPlayComplete();

	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		switch (what) {
		case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
			LogUtil.i(TAG, "onError---MEDIA_ERROR_SERVER_DIED");
			break;
		case MediaPlayer.MEDIA_ERROR_UNKNOWN:
			LogUtil.i(TAG, "onError---MEDIA_ERROR_UNKNOWN");
			break;
		case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
			LogUtil.i(TAG, "onError---MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK");
			break;
		}
		// Returning false makes MediaPlayer call onCompletion as well, so a playback error reaches
		// the completion listener, not the error listener.
		return false;
	}

	private void download() {
		try {
			// createNewFile returns false when the file already exists; then no download starts
			// and no listener is called.
			if (file.createNewFile()) {
				// A final local is captured because a later downloadAndPlay call may replace the
				// file field before this callback runs.
				final File target = file;
				fileHandler = fh.download(url, target.getAbsolutePath(), true,
						new AjaxCallBack<File>() {

							@Override
							public void onLoading(long count, long current) {
								LogUtil.i(TAG, "onLoading--");
							}

							@Override
							public void onSuccess(File t) {
								LogUtil.i(TAG, "onSuccess--"
										+ t.getAbsoluteFile().toString());
								LogUtil.i(TAG, "onSuccess--");
								mOnDownLoadCompletionListener
										.onDownLoadComplete();
							}

							@Override
							public void onStart() {
								super.onStart();
								LogUtil.i(TAG, "onStart--");
							}

							@Override
							public void onFailure(Throwable t, int errorNo,
									String strMsg) {
								super.onFailure(t, errorNo, strMsg);
								// The partial or empty file is deleted so that a later call does
								// not treat it as a cached clip.
								target.delete();
								mOnDownLoadCompletionListener.onDownLoadError();
							}
						});
			}
		} catch (IOException e) {
			LogUtil.i(TAG, "IOException--" + e.getMessage());

			e.printStackTrace();
		}
	}

	/**
	 * 暂停播放
	 */
	public void pause() {
		if (speexdec != null) {
			speexdec.pause();
		}
		if (mediaPlayer != null) {
			mediaPlayer.pause();
		}
	}

	public void stopPlayer() {
		// Besides setting the application's not-loop flag, this drops both players. Unlike pause,
		// it leaves speexdec null until downloadAndPlay fetches it again.
		MyApplication.getInstance().setNot_loop(true);
		if (speexdec != null) {
			speexdec.stop();
			speexdec = null;
		}
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	@Override
	public void onErrorSpeex() {
		// A Speex decoding error is reported through the play-error listener.
		mOnPlayErrorListener.onPlayError();
	}
}
