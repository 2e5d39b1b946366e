/*
 * Replacement for afinal's FinalHttp, which no registry serves: download() fetches the url into
 * the target file off the main thread (resuming after what the file holds when asked), with the
 * callbacks on the main thread.
 */
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.HttpHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Runs each download on a new worker thread. Unlike afinal's handle, the returned HttpHandler is a
 * new empty object with no link to that worker, so it cannot stop the download.
 */
public class FinalHttp {
	private final Handler main = new Handler(Looper.getMainLooper());

	public HttpHandler<File> download(final String url, final String target, final boolean isResume,
			final AjaxCallBack<File> callBack) {
		Thread worker = new Thread(new Runnable() {
			@Override
			public void run() {
				post(new Runnable() {
					@Override
					public void run() {
						callBack.onStart();
					}
				});
				final File file = new File(target);
				try {
					long done = isResume ? file.length() : 0;
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					connection.setConnectTimeout(15000);
					connection.setReadTimeout(15000);
					if (done > 0) {
						connection.setRequestProperty("Range", "bytes=" + done + "-");
					}
					int code = connection.getResponseCode();
					if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
						throw new IOException("HTTP " + code);
					}
					boolean append = code == HttpURLConnection.HTTP_PARTIAL;
					final long total = (append ? done : 0) + connection.getContentLength();
					long current = append ? done : 0;
					InputStream in = connection.getInputStream();
					FileOutputStream out = new FileOutputStream(file, append);
					byte[] buffer = new byte[4096];
					for (int n; (n = in.read(buffer)) != -1;) {
						out.write(buffer, 0, n);
						current += n;
						final long loaded = current;
						post(new Runnable() {
							@Override
							public void run() {
								callBack.onLoading(total, loaded);
							}
						});
					}
					out.close();
					in.close();
					post(new Runnable() {
						@Override
						public void run() {
							callBack.onSuccess(file);
						}
					});
				} catch (final IOException e) {
					post(new Runnable() {
						@Override
						public void run() {
							callBack.onFailure(e, 0, e.getMessage());
						}
					});
				}
			}
		});
		worker.start();
		return new HttpHandler<File>();
	}

	private void post(Runnable runnable) {
		main.post(runnable);
	}
}
