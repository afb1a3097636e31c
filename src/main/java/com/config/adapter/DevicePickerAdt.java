/*
 * Generic wheel adapter that shows items of any type from its own copy of the given list. indexOf
 * finds an item by equals and returns -1 when it is absent.
 */
package com.config.adapter;

import com.contrarywind.adapter.WheelAdapter;

import java.util.ArrayList;
import java.util.List;

public class DevicePickerAdt<T> implements WheelAdapter<T> {

    public List<T> mDeviceList;

    public DevicePickerAdt(List<T> list) {
        mDeviceList = new ArrayList<>();
        this.mDeviceList.clear();
        this.mDeviceList.addAll(list);
    }

    @Override
    public int getItemsCount() {
        return mDeviceList.size();
    }

    @Override
    public T getItem(int position) {
        return mDeviceList.get(position);

    }

    @Override
    public int indexOf(T o) {
        return mDeviceList.indexOf(o);
    }
}
