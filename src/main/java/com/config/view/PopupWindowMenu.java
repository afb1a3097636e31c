/*
 * Popup menu whose content is a single list of icon-and-name rows. Callers fill it with addItems,
 * set a click listener and call show with an anchor; a click passes the row position and its
 * ItemData to the listener and then closes the popup. The setters return the menu itself for
 * chaining.
 */
package com.config.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.config.R;

import java.util.ArrayList;
import java.util.List;

public class PopupWindowMenu extends PopupWindow {

    private ItemAdapter mItemAdapter;
    private OnPopItemClickListener mOnPopItemClickListener;

    public PopupWindowMenu(Context context) {
        super(context);

        ListViewAdaptWidth listView = new ListViewAdaptWidth(context);

        this.setContentView(listView);
        // Touches outside the popup are delivered to it; the solid background comes from the
        // colorBg resource.
        this.setOutsideTouchable(true);
        ColorDrawable dw = new ColorDrawable(context.getResources().getColor(R.color.colorBg));
        this.setBackgroundDrawable(dw);

        mItemAdapter = new ItemAdapter(context);

        listView.setAdapter(mItemAdapter);

        // With no listener set a click does nothing and the popup stays open; dismiss runs only
        // after the listener returns.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            if (mOnPopItemClickListener != null) {
                ItemData itemData = (ItemData) mItemAdapter.getItem(position);
                mOnPopItemClickListener.onItemClick(position, itemData);
                dismiss();
            }
        });

    }


    /**
     * Replaces the current rows rather than appending, since the adapter clears its list before
     * adding.
     */
    public PopupWindowMenu addItems(List<ItemData> itemDataList) {
        mItemAdapter.addDatas(itemDataList);
        return this;
    }

    public PopupWindowMenu setOnPopItemClickListener(OnPopItemClickListener onPopItemClickListener) {
        this.mOnPopItemClickListener = onPopItemClickListener;
        return this;
    }

    /**
     * Does nothing if already showing, so repeated calls do not stack; the x offset of the
     * anchor's width shifts the popup right by that width.
     */
    public void show(View anchor) {
        if (!isShowing()) {
            showAsDropDown(anchor, anchor.getWidth(), 0, Gravity.BOTTOM);
        }
    }

    public interface OnPopItemClickListener {

        void onItemClick(int pos, ItemData itemData);

    }


    private class ItemAdapter extends BaseAdapter {

        public Context mContext;
        private List<ItemData> mItemDataList = new ArrayList<>();

        public ItemAdapter(Context context) {
            mContext = context;
        }

        public void addDatas(List<ItemData> itemDataList) {
            mItemDataList.clear();
            mItemDataList.addAll(itemDataList);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mItemDataList.size();
        }

        @Override
        public Object getItem(int position) {
            return mItemDataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Rows are inflated only when no recycled view is offered; the ViewHolder kept in the
            // tag avoids repeated findViewById calls on reuse.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_popmenu, null);
                holder.ivIcon = convertView.findViewById(R.id.iv_popitem_icon);
                holder.tvName = convertView.findViewById(R.id.tv_popitem_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            ItemData itemData = mItemDataList.get(position);
            // An icon of 0 means none, so the image is hidden with GONE; the other branch makes a
            // recycled row's image visible again.
            if (itemData.icon != 0) {
                holder.ivIcon.setVisibility(View.VISIBLE);
                holder.ivIcon.setImageResource(itemData.icon);
            } else {
                holder.ivIcon.setVisibility(View.GONE);
            }
            holder.tvName.setText(itemData.name);
            return convertView;
        }

        class ViewHolder {

            private ImageView ivIcon;
            private TextView tvName;
        }


    }

    /**
     * icon holds a drawable resource id, with 0 meaning no icon.
     */
    public static class ItemData {

        public int icon;
        public String name;

        public ItemData(int icon, String name) {
            this.icon = icon;
            this.name = name;
        }
    }


}
