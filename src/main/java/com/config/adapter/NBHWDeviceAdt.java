/*
 * Lists Infrared entries, showing each entry's hwName in one text view per row; addDatas replaces
 * the whole list and refreshes.
 */
package com.config.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.config.R;
import com.garronex.model.Infrared;

import java.util.ArrayList;
import java.util.List;

public class NBHWDeviceAdt extends BaseAdapter {

    private List<Infrared> mHWList = new ArrayList<>();
    private Context mContext;
    private LayoutInflater mInflater;

    public NBHWDeviceAdt(Context context) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
    }

    /**
     * Only the list is new; the Infrared objects are shared with the caller, so edits to them show
     * after the next refresh.
     */
    public void addDatas(List<Infrared> list) {
        mHWList.clear();
        mHWList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mHWList.size();
    }

    @Override
    public Object getItem(int position) {
        return mHWList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // The row is inflated once and its TextView kept in the tag; recycled rows only get new
        // text.
        if (view == null) {
            holder = new ViewHolder();
            view = mInflater.inflate(R.layout.listitem_nb_hwdevice, null);
            holder.tvName = view.findViewById(R.id.tv_name);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        Infrared hw = mHWList.get(position);
        holder.tvName.setText(hw.getHwName());
        return view;
    }

    private class ViewHolder {

        private TextView tvName;
    }
}
