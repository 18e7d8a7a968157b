package com.ads.overlay;

/**
 * Receives the result of a piece of work. A subclass begins its work through start() or
 * execute(), overriding one of the two; each one calls the other.
 */
abstract class ResultCallback<T> {

	public abstract void onResult(T result);

	public void start() {
		execute();
	}

	public void execute() {
		start();
	}
}
