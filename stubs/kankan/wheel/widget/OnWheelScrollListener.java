// Stand-in for android-wheel's kankan.wheel.widget.OnWheelScrollListener (served by no registry).
package kankan.wheel.widget;

/**
 * Told when the user starts dragging the wheel and when it has settled.
 */
public interface OnWheelScrollListener {
	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
