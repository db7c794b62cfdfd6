/*
 * execute starts a new thread on each call and runs doInBackground there. It then posts succeeded
 * or failed to a Handler on the main looper, so both callbacks run on the main thread after
 * execute has returned.
 */
package com.tencent.android.common.task;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Runs doInBackground on a thread of its own, then succeeded with its result, or failed with what
 * it threw, on the main thread.
 */
public abstract class Task<Result, Progress> {
	protected final Context mContext;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public Task(Context context) {
		mContext = context;
	}

	protected abstract Result doInBackground() throws Exception;

	protected void succeeded(Result result) {
	}

	protected void failed(Throwable cause) {
	}

	public void execute() {
		new Thread() {
			@Override
			public void run() {
				try {
					final Result result = doInBackground();
					mHandler.post(new Runnable() {
						public void run() {
							succeeded(result);
						}
					});
				} catch (final Throwable cause) {
					mHandler.post(new Runnable() {
						public void run() {
							failed(cause);
						}
					});
				}
			}
		}.start();
	}
}
