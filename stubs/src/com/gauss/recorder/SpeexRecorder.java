/*
 * Stand-in for the Speex recorder, which no registry serves. It records the microphone through
 * AudioRecord (8 kHz mono 16-bit) into the file, uncompressed: there is no Speex codec here.
 * run() waits for setRecording(true) and records until setRecording(false).
 */
package com.gauss.recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.FileOutputStream;
import java.io.IOException;

public class SpeexRecorder implements Runnable {
	public static final int SAMPLE_RATE = 8000;
	private final String path;
	private final Object mutex = new Object();
	private volatile boolean recording;

	public SpeexRecorder(String path) {
		this.path = path;
	}

	public void setRecording(boolean recording) {
		synchronized (mutex) {
			this.recording = recording;
			mutex.notifyAll();
		}
	}

	@Override
	public void run() {
		synchronized (mutex) {
			while (!recording) {
				try {
					mutex.wait();
				} catch (InterruptedException e) {
					return;
				}
			}
		}
		int size = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
		byte[] buffer = new byte[size];
		try {
			FileOutputStream out = new FileOutputStream(path);
			record.startRecording();
			while (recording) {
				int n = record.read(buffer, 0, buffer.length);
				if (n > 0) {
					out.write(buffer, 0, n);
				} else {
					Thread.sleep(20);
				}
			}
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} finally {
			record.stop();
			record.release();
		}
	}
}
