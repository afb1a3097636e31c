/*
 * Feeds a wheel picker with province names from a list of Province objects and maps between wheel
 * indexes and names. The constructor and addDatas both replace the list, and neither of them
 * notifies the wheel.
 */
package com.config.adapter;

import com.annimon.stream.Stream;
import com.config.model.Province;
import com.contrarywind.adapter.WheelAdapter;

import java.util.ArrayList;
import java.util.List;

public class ProvincePickerAdt implements WheelAdapter<String> {

	private List<Province> mProvinceList = new ArrayList<>();

	public ProvincePickerAdt(List<Province> datas) {
		mProvinceList.clear();
		mProvinceList.addAll(datas);
	}

	public void addDatas(List<Province> datas) {
		mProvinceList.clear();
		mProvinceList.addAll(datas);
	}

	@Override
	public int getItemsCount() {
		return mProvinceList.size();
	}

	@Override
	public String getItem(int index) {
		getItemData(index);
		return mProvinceList.get(index).getAreaName();
	}

	@Override
	public int indexOf(String o) {
		// Names are matched ignoring case and the first hit's index is returned; when no name
		// matches, the Optional's get throws.
		Province first = Stream.of(mProvinceList).filter(data -> data.getAreaName().equalsIgnoreCase(o)).findFirst().get();
		return mProvinceList.indexOf(first);
	}

	public Province getItemData(int index) {
		return mProvinceList.get(index);
	}
}
