/*
 * Three-level cascading picker with province, city and county wheels side by side, each filled by
 * its own adapter. Choosing a province rebuilds the city and county wheels, choosing a city
 * rebuilds only the county wheel, and choosing a county rebuilds nothing; after each choice the
 * listener receives the current trio. The province list copied in addDatas is what the rebuild
 * methods index into.
 */
package com.config.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.config.adapter.CityPickerAdt;
import com.config.adapter.CountyPickerAdt;
import com.config.adapter.ProvincePickerAdt;
import com.config.model.City;
import com.config.model.County;
import com.config.model.Province;
import com.contrarywind.view.WheelView;

import java.util.ArrayList;
import java.util.List;

public class AddressPickerView extends LinearLayout {

    private WheelView mProvinceWheelView;
    private WheelView mCityWheelView;
    private WheelView mCountyWheelView;
    private List<Province> mProvinceList = new ArrayList<>();
    private ProvincePickerAdt mProvincePickerAdt;
    private CityPickerAdt mCityPickerAdt;
    private CountyPickerAdt mCountyPickerAdt;
    private OnPickerListener mOnPickerListener;

    public AddressPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // All three wheels take the view's own attributes, so layout styling applies to each;
        // setCyclic(false) stops each list from wrapping from its last item back to the first.
        mProvinceWheelView = new WheelView(context, attrs);
        mCityWheelView = new WheelView(context, attrs);
        mCountyWheelView = new WheelView(context, attrs);

        mProvinceWheelView.setCyclic(false);
        mCityWheelView.setCyclic(false);
        mCountyWheelView.setCyclic(false);

        // One shared LayoutParams with weight 1 gives the three wheels equal shares of the space.
        LinearLayout.LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);
        addView(mProvinceWheelView, params);
        addView(mCityWheelView, params);
        addView(mCountyWheelView, params);

        mProvinceWheelView.setOnItemSelectedListener((index) -> {
            onItemSelectedProvince(index);
        });
        // The city and county handlers read the outer wheels' current items at event time, so they
        // index the same lists the inner adapters were built from.
        mCityWheelView.setOnItemSelectedListener((index) -> {
            onItemSelectedCity(mProvinceWheelView.getCurrentItem(), index);
        });
        mCountyWheelView.setOnItemSelectedListener((index) -> {
            onItemSelectedCounty(mProvinceWheelView.getCurrentItem(), mCityWheelView.getCurrentItem(), index);
        });

    }


    /**
     * Copies the given provinces; an empty list returns before any adapter is set, so the wheels
     * keep whatever they showed. Otherwise the inner wheels are filled for the province wheel's
     * current item.
     */
    public void addDatas(List<Province> provinceList) {
        mProvinceList.clear();
        mProvinceList.addAll(provinceList);
        if(mProvinceList.isEmpty()){
            return;
        }
        mProvincePickerAdt = new ProvincePickerAdt(provinceList);
        mProvinceWheelView.setAdapter(mProvincePickerAdt);

        doCityCounty(mProvinceWheelView.getCurrentItem());
    }


    public void setOnPickerListener(OnPickerListener onPickerListener) {
        mOnPickerListener = onPickerListener;
    }

    /**
     * Each getter returns null while its adapter is absent or empty, as after a province with no
     * cities or a city with no counties.
     */
    public Province getCurrentProvince() {
        if (mProvincePickerAdt != null && mProvincePickerAdt.getItemsCount() != 0) {
            return mProvincePickerAdt.getItemData(mProvinceWheelView.getCurrentItem());
        }
        return null;
    }

    public City getCurrentCity() {
        if (mCityPickerAdt != null && mCityPickerAdt.getItemsCount() != 0) {
            return mCityPickerAdt.getItemData(mCityWheelView.getCurrentItem());
        }
        return null;
    }

    public County getCurrentCounty() {

        if (mCountyPickerAdt != null && mCountyPickerAdt.getItemsCount() != 0) {
            return mCountyPickerAdt.getItemData(mCountyWheelView.getCurrentItem());
        }

        return null;
    }


    /**
     * Takes the province from the wheel's current item. The city wheel is reset to 0 and the
     * county wheel to the first city's counties. A province with no cities, or a first city with
     * no counties, empties the inner wheels it has none for.
     */
    private void doCityCounty(int provinceSel) {

        if(mProvinceList.isEmpty()){
            return;
        }
        Province province = mProvinceList.get(mProvinceWheelView.getCurrentItem());
        List<City> cities = province.getCities();
        if(cities.isEmpty()){
            // The assignment inside the argument both clears the field and passes null to the
            // wheel, so the city and county getters return null afterwards.
            mCityWheelView.setAdapter(mCityPickerAdt = null);
            mCountyWheelView.setAdapter(mCountyPickerAdt = null);
            return;
        }

        mCityPickerAdt = new CityPickerAdt(cities);
        mCityWheelView.setAdapter(mCityPickerAdt);

        // The city wheel is moved to 0 before the counties of cities.get(0) load, so both wheels
        // refer to the same city.
        mCityWheelView.setCurrentItem(0);
        City city = cities.get(0);
        List<County> counties = city.getCounties();
        if(counties.isEmpty()){
            mCountyWheelView.setAdapter(mCountyPickerAdt = null);
            return;
        }

        mCountyPickerAdt = new CountyPickerAdt(counties);
        mCountyWheelView.setAdapter(mCountyPickerAdt);
        mCountyWheelView.setCurrentItem(0);
    }

    /**
     * Rebuilds only the county wheel for the chosen city and resets it to the first entry. An
     * empty county list empties the wheel.
     */
    private void doCounty(int provinceSel, int citySel) {

        // Guards against a province index beyond the copied list; a province without cities leaves
        // the county wheel untouched.
        if(mProvinceList.isEmpty() || provinceSel >= mProvinceList.size()){
            return;
        }
        Province province = mProvinceList.get(provinceSel);
        List<City> cities = province.getCities();
        if(cities.isEmpty()){
            return;
        }
        City city = cities.get(citySel);

        List<County> counties = city.getCounties();
        if(counties.isEmpty()){
            mCountyWheelView.setAdapter(mCountyPickerAdt = null);
            return;
        }
        mCountyPickerAdt = new CountyPickerAdt(counties);
        mCountyWheelView.setAdapter(mCountyPickerAdt);
        mCountyWheelView.setCurrentItem(0);
    }

    private void onItemSelectedProvince(int pos) {

        // Rebuilding first means the inner adapters already belong to the new province, so entry 0
        // of each matches the reset wheels; either may be null when that level is empty.
        doCityCounty(pos);

        if (mOnPickerListener != null) {
            Province province = mProvincePickerAdt.getItemData(pos);
            City city = null;
            if(mCityPickerAdt != null && mCityPickerAdt.getItemsCount() > 0){
               city = mCityPickerAdt.getItemData(0);
            }
            County county = null;
            if(mCountyPickerAdt != null && mCountyPickerAdt.getItemsCount() > 0){
                county = mCountyPickerAdt.getItemData(0);
            }
            mOnPickerListener.onPicker(province, city, county);

        }
    }

    private void onItemSelectedCity(int provinceIndex, int cityIndex) {

        doCounty(provinceIndex, cityIndex);

        if (mOnPickerListener != null) {
            Province province = mProvincePickerAdt.getItemData(provinceIndex);
            City city = null;
            if(mCityPickerAdt != null && mCityPickerAdt.getItemsCount() > 0){
                city = mCityPickerAdt.getItemData(cityIndex);
            }
            County county = null;
            if(mCountyPickerAdt != null && mCountyPickerAdt.getItemsCount() > 0){
                // County 0 is reported because doCounty has just reset the county wheel to its
                // first entry.
                county = mCountyPickerAdt.getItemData(0);
            }
            mOnPickerListener.onPicker(province, city, county);

        }
    }

    /**
     * Only reports the selection; nothing is rebuilt because the county is the innermost level.
     */
    private void onItemSelectedCounty(int provinceIndex, int cityIndex, int countyIndex) {

        if (mOnPickerListener != null) {
            Province province = mProvincePickerAdt.getItemData(provinceIndex);
            City city = null;
            if(mCityPickerAdt != null && mCityPickerAdt.getItemsCount() > 0){
                city = mCityPickerAdt.getItemData(cityIndex);
            }
            County county = null;
            if(mCountyPickerAdt != null && mCountyPickerAdt.getItemsCount() > 0){
                county = mCountyPickerAdt.getItemData(countyIndex);
            }
            mOnPickerListener.onPicker(province, city, county);

        }
    }

    /**
     * City or county arrives as null when that level has no entries.
     */
    public interface OnPickerListener {

        void onPicker(Province province, City city, County county);

    }


}
