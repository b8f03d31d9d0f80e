package com.lannelix.facehr.timewheel;

/**
 * The items a WheelView shows, taken from a String array.
 */
public class StrericWheelAdapter {

	private String[] items;

	public StrericWheelAdapter(String[] items) {
		this.items = items;
	}

	public int getItemsCount() {
		return items.length;
	}

	public String getItem(int index) {
		return items[index];
	}
}
