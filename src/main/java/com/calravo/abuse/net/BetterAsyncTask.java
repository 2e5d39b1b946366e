/*
 * Runs before on the UI thread, then doCheckedInBackground on a worker, then exactly one of after
 * or handleError back on the UI thread. The three AsyncTask hooks are final, so subclasses plug in
 * only through those four methods or through a callable set before execute.
 */
package com.calravo.abuse.net;

import android.content.Context;
import android.os.AsyncTask;

/**
 * AsyncTask that keeps its context and hands it to each step. An exception thrown in the
 * background goes to {@link #handleError} instead of {@link #after}.
 */
public abstract class BetterAsyncTask<ParameterType, ProgressType, ReturnType> extends
		AsyncTask<ParameterType, ProgressType, ReturnType> {
	private final Context context;
	private BetterAsyncTaskCallable<ParameterType, ProgressType, ReturnType> callable;
	private Exception error;

	public BetterAsyncTask(Context context) {
		this.context = context;
	}

	public void setCallable(BetterAsyncTaskCallable<ParameterType, ProgressType, ReturnType> callable) {
		this.callable = callable;
	}

	@Override
	protected final void onPreExecute() {
		before(context);
	}

	@Override
	protected final ReturnType doInBackground(ParameterType... params) {
		try {
			return doCheckedInBackground(context, params);
		} catch (Exception e) {
			// The exception is stored and null is returned. onPostExecute runs after this, sees
			// error set and calls handleError.
			error = e;
			return null;
		}
	}

	@Override
	protected final void onPostExecute(ReturnType result) {
		if (error != null) {
			handleError(context, error);
		} else {
			after(context, result);
		}
	}

	protected void before(Context context) {
	}

	protected ReturnType doCheckedInBackground(Context context, ParameterType... params)
			throws Exception {
		// Unless a subclass overrides this, the work comes from the callable. With no callable set
		// the result is null, and after receives null.
		return callable == null ? null : callable.call(this);
	}

	protected abstract void after(Context context, ReturnType result);

	protected abstract void handleError(Context context, Exception e);
}
