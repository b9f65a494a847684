/*
 * Callback that receives a new position through onMoved or a new size through onResized, both as
 * integers.
 */
package listener;

public interface SwapListener {
	public void onMoved(int X, int y);

	public void onResized(int W, int H);
}
