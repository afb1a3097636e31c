/*
 * Feeds a wheel picker with device names from its own copy of a Device list. getItemDevice returns
 * the Device behind a wheel index, so a selection can be mapped back to its device.
 */
package com.config.adapter;

import com.contrarywind.adapter.WheelAdapter;
import com.garronex.model.Device;

import java.util.ArrayList;
import java.util.List;

public class HWPickerAdt implements WheelAdapter<String> {

    private List<Device> mDeviceList = new ArrayList<>();

    public HWPickerAdt(List<Device> list) {
        this.mDeviceList.clear();
        this.mDeviceList.addAll(list);
    }

    @Override
    public int getItemsCount() {
        return mDeviceList.size();
    }

    @Override
    public String getItem(int position) {
        getItemDevice(position);
        return mDeviceList.get(position).getDeviceName();
    }

    @Override
    public int indexOf(String o) {
        // items are shown by device name, so look the name up
        for (int i = 0; i < mDeviceList.size(); i++) {
            String name = mDeviceList.get(i).getDeviceName();
            // The comparison handles null: a device with a null name matches a null query. The
            // first match wins, so duplicate names resolve to the lowest index.
            if (name == null ? o == null : name.equals(o)) {
                return i;
            }
        }
        return -1;
    }

    public Device getItemDevice(int position) {
        return mDeviceList.get(position);
    }
}
