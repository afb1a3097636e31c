/*
 * Feeds a wheel picker with county area names from its own copy of a list of County objects.
 * addDatas swaps in a new list. getItemData returns the County at a wheel index, so a caller can
 * turn the wheel's selection back into the full record.
 */
package com.config.adapter;

import com.annimon.stream.Stream;
import com.config.model.County;
import com.contrarywind.adapter.WheelAdapter;

import java.util.ArrayList;
import java.util.List;

public class CountyPickerAdt implements WheelAdapter<String> {

    private List<County> mCountyList = new ArrayList<>();

    public CountyPickerAdt(List<County> list) {
        this.mCountyList.clear();
        this.mCountyList.addAll(list);
    }

    public void addDatas(List<County> countyList) {
        mCountyList.clear();
        mCountyList.addAll(countyList);
    }

    @Override
    public int getItemsCount() {
        return mCountyList.size();
    }

    @Override
    public String getItem(int position) {
        getItemData(position);
        return mCountyList.get(position).getAreaName();
    }

    @Override
    public int indexOf(String o) {
        // Case-insensitive name match, first hit wins. If nothing matches, indexOf(null) returns
        // -1.
        County county = Stream.of(mCountyList).filter(e -> e.getAreaName().equalsIgnoreCase(o)).findFirst().orElse(null);
        return mCountyList.indexOf(county);
    }

    /**
     * Positions outside 0 to size minus one throw, the same as in getItem.
     */
    public County getItemData(int position) {
        return mCountyList.get(position);
    }
}
