package com.norratro.utils.android;

import android.os.AsyncTask;

/**
 * AsyncTask whose executeTask runs on the thread pool, so a task that waits for another one (a
 * purchase waiting for its result) does not hold up the rest.
 */
public abstract class BaseAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

	public final AsyncTask<Params, Progress, Result> executeTask(Params... params) {
		// Plain execute() runs tasks one at a time on a serial executor; this pool lets them
		// overlap.
		return executeOnExecutor(THREAD_POOL_EXECUTOR, params);
	}
}
