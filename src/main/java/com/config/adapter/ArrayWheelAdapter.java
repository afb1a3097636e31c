/*
 * Supplies a fixed list of strings to a wheel picker. It holds its own copy of the list, so later
 * changes to the caller's list do not reach the wheel.
 */
package com.config.adapter;

import com.contrarywind.adapter.WheelAdapter;

import java.util.ArrayList;
import java.util.List;

public class ArrayWheelAdapter implements WheelAdapter<String> {

    private List<String> mList = new ArrayList<>();

    public ArrayWheelAdapter(List<String> list) {
        mList.clear();
        this.mList.addAll(list);
    }

    @Override
    public int getItemsCount() {
        return mList.size();
    }

    @Override
    public String getItem(int index) {
        return mList.get(index);
    }

    @Override
    public int indexOf(String o) {
        return mList.indexOf(o);
    }
}
