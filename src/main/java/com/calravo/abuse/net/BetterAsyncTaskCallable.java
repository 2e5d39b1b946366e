package com.calravo.abuse.net;

public interface BetterAsyncTaskCallable<ParameterType, ProgressType, ReturnType> {

	/**
	 * Runs the background work of the given task.
	 * @param task The task this method is called in.
	 * @return Return the result.
	 * @throws Exception Any exception.
	 */
	ReturnType call(BetterAsyncTask<ParameterType, ProgressType, ReturnType> task) throws Exception;
}
