/*
 * Shows rooms in a list with one text row per room, showing its room number. The adapter keeps the
 * list passed to its constructor instead of a copy, so the caller owns that list and must call
 * notifyDataSetChanged after changing it.
 */
package com.config.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.config.R;
import com.config.model.Room;

import java.util.List;

public class ZHARoomAdt extends android.widget.BaseAdapter {
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private List<Room> mRoomList;

    /**
     * Stores the given list by reference; getCount, getItem and getView all read from it directly.
     */
    public ZHARoomAdt(Context context ,List<Room> list) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        mRoomList = list;
    }

    @Override
    public int getCount() {
        return mRoomList.size();
    }

    @Override
    public Object getItem(int i) {
        return mRoomList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;
        View v = null;
        // Reuses convertView and its cached holder when the list passes one in, and otherwise
        // inflates a new row.
        if(convertView == null){
            viewHolder = new ViewHolder();
            v = mLayoutInflater.inflate(R.layout.listitem_zha_room,null);
            viewHolder.tvName = v.findViewById(R.id.tv_name);
            v.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)convertView.getTag();
            v = convertView;
        }
        Room room = mRoomList.get(i);
        // Each row shows only the room number.
        viewHolder.tvName.setText(room.getRoomNo());
        return v;
    }

    class ViewHolder{
        private TextView tvName;
    }
}
