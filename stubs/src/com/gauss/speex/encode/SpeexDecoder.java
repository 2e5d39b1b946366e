/*
 * Stand-in for the Speex decoder, which no registry serves. It plays the file as the recorder
 * wrote it (8 kHz mono 16-bit, no codec) through AudioTrack, on the route the app stores as
 * audio_mode (in call: earpiece; normal: speaker), then reports completion, or an error when the
 * file can't be read. stop() ends playback without a report. Callbacks come on the main thread.
 */
package com.gauss.speex.encode;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;

import com.gauss.recorder.SpeexRecorder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class SpeexDecoder {
	private static SpeexDecoder instance;
	private final Handler main = new Handler(Looper.getMainLooper());
	private Context context;
	private OnCompletionSpeexListener completionListener;
	private OnErrorSpeexListener errorListener;
	private File file;
	private volatile Thread player;
	private AudioTrack track;

	public static synchronized SpeexDecoder getInstance(Context context) {
		if (instance == null) {
			instance = new SpeexDecoder();
		}
		instance.context = context.getApplicationContext();
		return instance;
	}

	public void setOnCompletionSpeexListener(OnCompletionSpeexListener listener) {
		completionListener = listener;
	}

	public void setOnErrorSpeexListener(OnErrorSpeexListener listener) {
		errorListener = listener;
	}

	public void setPath(File file) {
		this.file = file;
	}

	public synchronized void startPlay() {
		stop();
		int mode = context.getSharedPreferences("love_sp", Context.MODE_PRIVATE).getInt(
				"audio_mode", AudioManager.MODE_IN_COMMUNICATION);
		AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		audio.setMode(mode);
		audio.setSpeakerphoneOn(mode == AudioManager.MODE_NORMAL);
		int stream = mode == AudioManager.MODE_NORMAL ? AudioManager.STREAM_MUSIC
				: AudioManager.STREAM_VOICE_CALL;
		int size = AudioTrack.getMinBufferSize(SpeexRecorder.SAMPLE_RATE,
				AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
		final AudioTrack track = new AudioTrack(stream, SpeexRecorder.SAMPLE_RATE,
				AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, size,
				AudioTrack.MODE_STREAM);
		final File source = file;
		this.track = track;
		player = new Thread(new Runnable() {
			@Override
			public void run() {
				boolean completed = false;
				try {
					FileInputStream in = new FileInputStream(source);
					byte[] buffer = new byte[1024];
					track.play();
					for (int n; player == Thread.currentThread() && (n = in.read(buffer)) != -1;) {
						track.write(buffer, 0, n);
					}
					in.close();
					completed = player == Thread.currentThread();
				} catch (IOException e) {
					if (player == Thread.currentThread()) {
						report(false);
					}
				} finally {
					track.release();
				}
				if (completed) {
					report(true);
				}
			}
		});
		player.start();
	}

	private void report(final boolean completed) {
		final Thread reporting = player;
		main.post(new Runnable() {
			@Override
			public void run() {
				if (reporting != player) {
					return;
				}
				player = null;
				if (completed) {
					completionListener.onCompletionSpeex();
				} else {
					errorListener.onErrorSpeex();
				}
			}
		});
	}

	public synchronized void pause() {
		try {
			if (track != null) {
				track.pause();
			}
		} catch (IllegalStateException e) {
			// already released: it played to its end
		}
	}

	public synchronized void stop() {
		player = null;
		try {
			if (track != null) {
				track.stop();
			}
		} catch (IllegalStateException e) {
			// already released: it played to its end
		}
		track = null;
	}

	public interface OnCompletionSpeexListener {
		void onCompletionSpeex();
	}

	public interface OnErrorSpeexListener {
		void onErrorSpeex();
	}
}
