// Stand-in for android-wheel's kankan.wheel.widget.OnWheelChangedListener (served by no registry).
package kankan.wheel.widget;

/**
 * Told each time the wheel's current item changes, by code or by the user's drag.
 */
public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
