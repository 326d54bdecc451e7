package com.js.autochangers.util;

/**
 * A background thread that can be asked to stop; run() is expected to check for the request.
 */
public abstract class WorkerBase extends Thread {

	public abstract void cancel();
}
