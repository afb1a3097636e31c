/*
 * Shows room numbers in a ListView, one text row per Room. addDatas replaces the whole list and
 * redraws, and getView recycles rows through a ViewHolder kept in the view's tag. On rebind only
 * the text is reset, since it is the single field a row shows.
 */
package com.config.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.config.R;
import com.config.model.Room;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName NBRoomAdt
 */
public class NBRoomAdt extends android.widget.BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    private List<Room> mRoomList = new ArrayList<>();

    public NBRoomAdt(Context mContext) {
        super();
        this.mContext = mContext;
        mInflater = LayoutInflater.from(mContext);
    }

    /**
     * The elements are copied into the adapter's own list, so later changes to the caller's list
     * are not seen until addDatas runs again.
     */
    public void addDatas(List<Room> datas) {
        mRoomList.clear();
        mRoomList.addAll(datas);
        notifyDataSetChanged();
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
    public View getView(int i, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (null == convertView) {
            holder = new ViewHolder();
            // The row is inflated with no parent, so the layout parameters on the root element in
            // the XML are not applied.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_nb_room, null);

            holder.tvName = convertView.findViewById(R.id.tv_name);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Room room = mRoomList.get(i);
        holder.tvName.setText(room.getRoomNo());

        return convertView;
    }

    private class ViewHolder {
        private TextView tvName;
    }
}
