// Stand-in for android-wheel's kankan.wheel.widget.adapters.ArrayWheelAdapter (served by no registry).
package kankan.wheel.widget.adapters;

import android.content.Context;

/**
 * A wheel adapter over an array; each item shows its element's text in a plain TextView.
 */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {
	private final T[] items;

	public ArrayWheelAdapter(Context context, T[] items) {
		super(context);
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	protected CharSequence getItemText(int index) {
		T item = items[index];
		if (item instanceof CharSequence)
			return (CharSequence) item;
		return item.toString();
	}
}
