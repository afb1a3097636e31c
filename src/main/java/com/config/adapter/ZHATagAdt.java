/*
 * Shows a list of Tag entries as single text rows holding each tag's name. addAll swaps in a new
 * set of tags, and the BaseAdapter methods read positions straight from that list, with the
 * position used as the item id.
 */
package com.config.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.config.R;
import com.config.model.Tag;

import java.util.ArrayList;
import java.util.List;

public class ZHATagAdt extends android.widget.BaseAdapter {
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private List<Tag> mTagList = new ArrayList<>();

    public ZHATagAdt(Context context) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    /**
     * Copies the given items into the adapter's own list after clearing it, so later changes to
     * the argument do not reach the adapter.
     */
    public void addAll(List<Tag> list) {
        mTagList.clear();
        mTagList.addAll(list);

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mTagList.size();
    }

    @Override
    public Object getItem(int i) {
        return mTagList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;
        View v = null;
        // Inflates a row only when none can be recycled, and caches the name view in the tag for
        // later binds.
        if(convertView == null){
            viewHolder = new ViewHolder();
            v = mLayoutInflater.inflate(R.layout.listitem_zha_tag, null);
            viewHolder.txtName = v.findViewById(R.id.txtName);
            v.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)convertView.getTag();

            v = convertView;
        }

        Tag tag = mTagList.get(i);

        // Each row shows the tag's name and nothing else.
        viewHolder.txtName.setText(tag.getTagName());

        return v;
    }


    class ViewHolder{
        private TextView txtName;
    }
}
