package com.gm.mpvi.utils;

/**
 * Callback for asynchronous loads
 */
public interface AsyncLoadCallback<T> {
	/**
	 * Called when the load fails.
	 */
	abstract public void onError(Exception e);
	/**
	 * Called with the loaded result.
	 */
	abstract public void onLoad(T result);
}
