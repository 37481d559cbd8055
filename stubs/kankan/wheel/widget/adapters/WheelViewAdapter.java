// Stand-in for android-wheel's kankan.wheel.widget.adapters.WheelViewAdapter (served by no registry).
package kankan.wheel.widget.adapters;

import android.view.View;
import android.view.ViewGroup;

/**
 * The items a WheelView shows. The wheel asks again at every draw, so a list that grows later
 * shows up on the next draw.
 */
public interface WheelViewAdapter {
	int getItemsCount();

	/** The view of item {@code index} (0 <= index < count), reusing convertView when given. */
	View getItem(int index, View convertView, ViewGroup parent);
}
