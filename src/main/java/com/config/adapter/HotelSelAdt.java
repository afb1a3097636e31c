/*
 * Shows hotels in a list, each row with the hotel's name and a check box, and keeps a separate
 * list of the hotels the user has picked. The caller supplies rows through addDatas, toggles a
 * hotel through modifyData and reads the picks back with getSelHotel. Each change redraws the
 * list, so getView can re-tick every box from the selected list.
 */
package com.config.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.config.R;
import com.config.model.Hotel;

import java.util.ArrayList;
import java.util.List;

public class HotelSelAdt extends BaseAdapter {

    private List<Hotel> mHotelList = new ArrayList<>();
    private List<Hotel> mSelectedHotelList = new ArrayList<>();
    private Context mContext;

    public HotelSelAdt(Context context) {
        this.mContext = context;
    }

    public void addDatas(List<Hotel> hotelList){
        // The caller's list is kept as is, not copied, so later changes to it show up on the next
        // redraw.
        this.mHotelList = hotelList;

        notifyDataSetChanged();
    }

    public List<Hotel> getSelHotel(){
        // Returns the live selection list, so edits by the caller change what the rows show.
        return mSelectedHotelList;
    }

    public void modifyData(Hotel hotel){
        // Membership and removal go by Hotel.equals, so a second call with an equal hotel
        // unselects it.
        if(mSelectedHotelList.contains(hotel)){
            mSelectedHotelList.remove(hotel);
        }else {
            mSelectedHotelList.add(hotel);
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mHotelList.size();
    }

    @Override
    public Hotel getItem(int position) {
        return mHotelList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.listitem_hotel_sel, null);
            viewHolder.tvName = convertView.findViewById(R.id.tv_name);
            viewHolder.checkBox = convertView.findViewById(R.id.checkbox);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Hotel hotel = mHotelList.get(position);
        viewHolder.tvName.setText(hotel.getHotelName());

        viewHolder.checkBox.setChecked(mSelectedHotelList.contains(hotel));

        return convertView;
    }

    private static class ViewHolder {
        public TextView tvName;
        public CheckBox checkBox;
    }
}
