package com.gm.mpvi.views.widget.adapters;

import android.content.Context;

/**
 * Supplies the items of a WheelView from an array. Each item is shown as its toString() text, so
 * the context is not needed to build the rows.
 * 
 * @param <T>
 *            the type of the items
 */
public class ArrayWheelAdapter<T> {

	private final T[] items;

	/**
	 * Creates an adapter over the given items. The array is used as it is, not copied.
	 * 
	 * @param context
	 *            the context of the wheel (not used)
	 * @param items
	 *            the items, in wheel order
	 */
	public ArrayWheelAdapter(Context context, T[] items) {
		this.items = items;
	}

	/**
	 * @return the number of items
	 */
	public int getItemsCount() {
		return items == null ? 0 : items.length;
	}

	/**
	 * Returns the text shown for an item.
	 * 
	 * @param index
	 *            the index of the item
	 * @return its text; "" for a null item or an index out of range
	 */
	public CharSequence getItemText(int index) {
		if (index < 0 || index >= getItemsCount() || items[index] == null) {
			return "";
		}
		return items[index].toString();
	}
}
