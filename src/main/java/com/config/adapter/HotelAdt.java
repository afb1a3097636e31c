/*
 * Shows a read-only list of hotels by name in recycled rows; addDatas replaces the data and
 * refreshes the list. getHotelList exposes the adapter's own list, so a caller can read hotels by
 * the same positions the rows use.
 */
package com.config.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.config.R;
import com.config.model.Hotel;

import java.util.ArrayList;
import java.util.List;

public class HotelAdt extends android.widget.BaseAdapter {

    private List<Hotel> mHotelList = new ArrayList<>();
    private Context mContext;

    public HotelAdt(Context context) {
        this.mContext = context;
    }

    public void addDatas(List<Hotel> hotels) {
        mHotelList.clear();
        mHotelList.addAll(hotels);
        notifyDataSetChanged();
    }

    /**
     * Returns the live backing list, not a copy. Changing it directly bypasses
     * notifyDataSetChanged, so the rows will not refresh on their own.
     */
    public List<Hotel> getHotelList() {
        return mHotelList;
    }

    @Override
    public int getCount() {
        return mHotelList.size();
    }

    @Override
    public Object getItem(int i) {
        return mHotelList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.listitem_hotel, null);
            viewHolder.tvName = view.findViewById(R.id.tv_name);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // Row positions map straight into this list, so getItem(i) and this entry are the same
        // Hotel.
        final Hotel hotel = mHotelList.get(i);
        viewHolder.tvName.setText(hotel.getHotelName());
        return view;
    }

    class ViewHolder {
        private TextView tvName;
    }
}
