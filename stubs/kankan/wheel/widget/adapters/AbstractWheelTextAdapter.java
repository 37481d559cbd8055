// Stand-in for android-wheel's kankan.wheel.widget.adapters.AbstractWheelTextAdapter (served by no
// registry).
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A wheel adapter whose items show text: either a plain TextView made here
 * ({@link #TEXT_VIEW_ITEM_RESOURCE}) or a layout inflated from {@code itemResource}, whose text
 * view is {@code itemTextResource} (or the layout itself when that is {@link #NO_RESOURCE}).
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {
	/** Item resource meaning: make a plain TextView. */
	private static final int TEXT_VIEW_ITEM_RESOURCE = -1;
	/** Resource meaning: none. */
	protected static final int NO_RESOURCE = 0;

	private static final int DEFAULT_TEXT_COLOR = 0xFF101010;
	private static final int DEFAULT_TEXT_SIZE = 24;

	private final Context context;
	private final LayoutInflater inflater;
	private final int itemResourceId;
	private int itemTextResourceId;
	private int textSize = DEFAULT_TEXT_SIZE;

	/** Items are plain TextViews. */
	protected AbstractWheelTextAdapter(Context context) {
		this(context, TEXT_VIEW_ITEM_RESOURCE, NO_RESOURCE);
	}

	protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.itemResourceId = itemResource;
		this.itemTextResourceId = itemTextResource;
	}

	/** The text size, in sp, of plain TextView items. */
	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	/** The id of the text view inside the item layout. */
	public void setItemTextResource(int itemTextResourceId) {
		this.itemTextResourceId = itemTextResourceId;
	}

	/** The text of item {@code index}. */
	protected abstract CharSequence getItemText(int index);

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		if (index < 0 || index >= getItemsCount())
			return null;
		if (convertView == null)
			convertView = newView(itemResourceId, parent);
		TextView textView = textView(convertView, itemTextResourceId);
		if (textView != null) {
			CharSequence text = getItemText(index);
			textView.setText(text != null ? text : "");
			if (itemResourceId == TEXT_VIEW_ITEM_RESOURCE)
				configureTextView(textView);
		}
		return convertView;
	}

	/** The look of plain TextView items. */
	private void configureTextView(TextView view) {
		view.setTextColor(DEFAULT_TEXT_COLOR);
		view.setGravity(Gravity.CENTER);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		view.setLines(1);
		view.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
	}

	private View newView(int resource, ViewGroup parent) {
		switch (resource) {
		case NO_RESOURCE:
			return null;
		case TEXT_VIEW_ITEM_RESOURCE:
			return new TextView(context);
		default:
			return inflater.inflate(resource, parent, false);
		}
	}

	private TextView textView(View view, int textResource) {
		if (view == null)
			return null;
		if (textResource == NO_RESOURCE)
			return view instanceof TextView ? (TextView) view : null;
		return (TextView) view.findViewById(textResource);
	}
}
