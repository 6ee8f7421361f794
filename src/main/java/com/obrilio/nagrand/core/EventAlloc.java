package com.obrilio.nagrand.core;

/**
 * 本地回调
 * <p>
 * Handed to native methods; the engine calls back call(Object[]) with boxed values of the
 * classes named by params() (JNI names, see EventUtils), or call() when it has none.
 */
public class EventAlloc {

	public String[] params() {
		return new String[0];
	}

	public void call(Object[] values) {
	}

	public void call() {
	}
}
