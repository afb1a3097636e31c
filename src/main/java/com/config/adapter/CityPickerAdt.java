/*
 * Feeds a wheel picker with city area names from its own copy of a list of City objects. addDatas
 * replaces that copy. getItemData returns the full City behind a shown name, so a caller can map a
 * selected wheel index back to its record.
 */
package com.config.adapter;

import com.annimon.stream.Stream;
import com.config.model.City;
import com.contrarywind.adapter.WheelAdapter;

import java.util.ArrayList;
import java.util.List;

public class CityPickerAdt implements WheelAdapter<String> {

    private List<City> mCityList = new ArrayList<>();

    public CityPickerAdt(List<City> list) {
        this.mCityList.clear();
        this.mCityList.addAll(list);
    }

    public void addDatas(List<City> cityList) {
        mCityList.clear();
        mCityList.addAll(cityList);
    }

    @Override
    public int getItemsCount() {
        return mCityList.size();
    }

    @Override
    public String getItem(int position) {
        getItemData(position);
        return mCityList.get(position).getAreaName();
    }

    @Override
    public int indexOf(String o) {
        // Compares names ignoring case and takes the first match. If no city matches, indexOf(null)
        // returns -1.
        City city = Stream.of(mCityList).filter(e -> e.getAreaName().equalsIgnoreCase(o)).findFirst().orElse(null);
        return mCityList.indexOf(city);
    }

    /**
     * Throws for any position outside 0 to size minus one, as getItem does.
     */
    public City getItemData(int position) {
        return mCityList.get(position);
    }
}
