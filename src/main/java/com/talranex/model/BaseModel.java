package com.talranex.model;

import android.os.Handler;

import java.util.HashMap;
import java.util.Map;

/**
 * A service model: screens register their handler under a key, and replies for that key are
 * posted to it.
 */
public class BaseModel {
	private final Map<String, Handler> mHandlers = new HashMap<String, Handler>();

	/**
	 * A second register with the same key replaces the first handler.
	 */
	public synchronized void register(String key, Handler handler) {
		mHandlers.put(key, handler);
	}

	public synchronized void unregister(String key) {
		mHandlers.remove(key);
	}

	/**
	 * Null for a key that was never registered or was removed; ModelWorker then sends nothing.
	 */
	public synchronized Handler getHandler(String key) {
		return mHandlers.get(key);
	}
}
