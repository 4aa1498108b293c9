package com.fenridex.retailer.suppport.city;

/**
 * Supplies the item count, item texts and longest item length for a WheelView. getItem may return
 * null.
 */
public interface WheelAdapter {
	/**
	 * Gets items count
	 * @return the count of wheel items
	 */
	public int getItemsCount();

	/**
     * Gets items max length
     * @return the max length of wheel items
     */
	public int getMaximumLength();
	
	/**
	 * Gets a wheel item by index.
	 * @param index the item index
	 * @return the wheel item text or null
	 */
	public String getItem(int index);
	
}
