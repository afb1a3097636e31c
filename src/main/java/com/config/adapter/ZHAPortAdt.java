/*
 * Shows a list of ZHAPort entries, each row with a port label and a tag name. addAll replaces the
 * whole list, and modify renames one entry's tag before redrawing.
 */
package com.config.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.config.R;
import com.config.model.ZHAPort;

import java.util.ArrayList;
import java.util.List;

public class ZHAPortAdt extends android.widget.BaseAdapter {
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private List<ZHAPort> mZHAPortList = new ArrayList<ZHAPort>();

    public ZHAPortAdt(Context context) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    public void addAll(List<ZHAPort> list) {
        mZHAPortList.clear();
        mZHAPortList.addAll(list);

        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own list rather than a copy, so changes made by the caller show after
     * the next refresh.
     */
    public List<ZHAPort> getZHAPortList(){
        return mZHAPortList;
    }

    /**
     * Sets the tag name of the entry at position; the position must be within getCount or the get
     * call throws.
     */
    public void modify(int position, String tagName){
        mZHAPortList.get(position).setTagName(tagName);

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mZHAPortList.size();
    }

    @Override
    public Object getItem(int position) {
        return mZHAPortList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        View v = null;
        // A new row is inflated only when there is no view to recycle; otherwise the cached holder
        // is reused.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            v = mLayoutInflater.inflate(R.layout.listitem_zha_port, null);
            viewHolder.txtPort = v.findViewById(R.id.txtPort);
            viewHolder.txtTagName = v.findViewById(R.id.txtTagName);
            v.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();

            v = convertView;
        }

        ZHAPort zhaPort = mZHAPortList.get(position);

        // The port number is shown after a fixed label prefix.
        viewHolder.txtPort.setText("端口：" + zhaPort.getPort());
        viewHolder.txtTagName.setText(zhaPort.getTagName());

        return v;
    }

    class ViewHolder {
        private TextView txtPort;
        private TextView txtTagName;
    }
}
