/*
 * Measures wall time in milliseconds from System.nanoTime, and its totals can also be added to or
 * set by hand.
 */
package timing;

import java.util.Locale;

public class Stopwatch {

	public long startNanos;
	public float elapsedMs;
	public float lastElapsedMs;

	public Stopwatch() {
		startNanos = System.nanoTime();
		elapsedMs = 0;
		lastElapsedMs = 0;
		// The watch starts on creation, so calling stop() alone gives the time since construction.
		start();
	}

	public static String formatTime(float t, int precision) {
		return String.format(Locale.US, "%." + precision + "f", t);
	}

	public void add(float milliseconds) {
		elapsedMs += milliseconds;
	}

	public void add(Stopwatch l) {
		elapsedMs += l.getElapsed();
	}

	public void throwOutElapsed(String info) {
		stop();
		System.out.println(info + ":" + formatTime(elapsedMs, 0) + " ms");
	}

	// Stores the milliseconds passed since start()
	public void stop() {
		// stop replaces elapsedMs rather than adding to it, so earlier add amounts are lost; for
		// example, 2,500,000 ns becomes 2.5 ms.
		elapsedMs = System.nanoTime() - startNanos;
		elapsedMs /= 1000000;
	}

	public float getElapsed() {
		return elapsedMs;
	}

	public void reset() {
		// Keeps the finished total for toString before clearing it.
		lastElapsedMs = elapsedMs;
		elapsedMs = 0;
	}

	public void setElapsed(float elapsed) {
		this.elapsedMs = elapsed;
	}

	public void start() {
		startNanos = System.nanoTime();
	}

	@Override
	public String toString() {
		return formatTime(lastElapsedMs, 0) + " ms";
	}
}
