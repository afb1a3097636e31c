// Stand-in for com.contrarywind's WheelAdapter, written for this app: the items a WheelView shows.
package com.contrarywind.adapter;

/**
 * Items of a picker wheel. The wheel shows each item by its toString().
 */
public interface WheelAdapter<T> {

    /**
     * Number of items on the wheel.
     */
    int getItemsCount();

    /**
     * The item at the given index, 0 to getItemsCount() - 1.
     */
    T getItem(int index);

    /**
     * Index of the given item, or -1 when absent.
     */
    int indexOf(T o);
}
