/*
 * Shows a plain list of strings, one name per row in a single text view, refreshed whenever
 * addDatas replaces the list.
 */
package com.config.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.config.R;

import java.util.ArrayList;
import java.util.List;

public class NBHWAdt extends BaseAdapter {

    private List<String> mHWList = new ArrayList<>();
    private Context mContext;
    private LayoutInflater mInflater;

    public NBHWAdt(Context context) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
    }

    /**
     * Copies the given entries into the adapter's own list, so later changes to the caller's list
     * show only after another addDatas call.
     */
    public void addDatas(List<String> list) {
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

    /**
     * Ids are positions, so they change whenever the list is replaced.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // The row is inflated once and its TextView kept in the tag; recycled rows only get new
        // text.
        if (view == null) {
            holder = new ViewHolder();
            view = mInflater.inflate(R.layout.listitem_nb_hw, null);
            holder.tvName = view.findViewById(R.id.tv_name);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        String hwName = mHWList.get(position);
        holder.tvName.setText(hwName);
        return view;
    }

    private class ViewHolder {

        private TextView tvName;
    }
}
