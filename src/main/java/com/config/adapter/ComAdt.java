/*
 * Generic swipeable list adapter that shows each item by its toString() and offers two actions per
 * row: tapping the row body and tapping delete. Both taps go through one listener type tagged with
 * an action number. That listener closes the row's swipe menu and passes the swipe layout, action
 * number, position and item to the registered callback. addDatas replaces the data and remove
 * drops an item by equality, and each is followed by a refresh.
 */
package com.config.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.config.R;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;

import java.util.ArrayList;
import java.util.List;

public class ComAdt<T> extends android.widget.BaseAdapter {

    private List<T> mComModel = new ArrayList<>();
    private Context mContext;
    private OnActionClickInter mOnActionClickInter;

    public ComAdt(Context context) {
        this.mContext = context;
    }

    public void addDatas(List<T> items) {
        mComModel.clear();
        mComModel.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Uses equals, so only the first equal item is removed. An item not in the list leaves it
     * unchanged, but the list still refreshes.
     */
    public void remove(T model) {
        mComModel.remove(model);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mComModel.size();
    }

    @Override
    public T getItem(int i) {
        return mComModel.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_com, null);
            viewHolder.swipeMenuLayout = convertView.findViewById(R.id.swipe);
            viewHolder.llItem = convertView.findViewById(R.id.ll_item);
            viewHolder.tvName = convertView.findViewById(R.id.tv_name);
            viewHolder.tvDelete = convertView.findViewById(R.id.tv_delete);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final T obj = mComModel.get(i);
        viewHolder.tvName.setText(obj.toString());
        // Action 1 is a tap on the row body and action 2 a tap on delete; the callback tells them
        // apart by this number.
        viewHolder.llItem.setOnClickListener(new OnActionListener(viewHolder.swipeMenuLayout, 1, i, obj));
        viewHolder.tvDelete.setOnClickListener(new OnActionListener(viewHolder.swipeMenuLayout, 2, i, obj));
        return convertView;
    }

    public void setOnActionClickInter(OnActionClickInter onActionClickInter) {
        mOnActionClickInter = onActionClickInter;
    }

    /**
     * Receives the swipe layout, the action number (1 for the row, 2 for delete), the position at
     * bind time and the item shown in that row.
     */
    public interface OnActionClickInter<T> {
        void onItemClick(View view, int actionIndex,  int position, T t);
    }

    private class OnActionListener implements View.OnClickListener {
        private int mActionNo;
        private View mView;
        private int mPosition;
        private T mData;

        public OnActionListener(View view, int actionNo, int position, T data) {
            mView = view;
            mActionNo = actionNo;
            mPosition = position;
            mData = data;
        }

        @Override
        public void onClick(View view) {
            // With no callback set, taps do nothing and the swipe menu stays as it is.
            if (mOnActionClickInter != null) {
                if (mView instanceof SwipeMenuLayout) {
                    ((SwipeMenuLayout) mView).quickClose();
                }
                mOnActionClickInter.onItemClick(mView, mActionNo, mPosition, mData);
            }
        }
    }

    class ViewHolder {
        SwipeMenuLayout swipeMenuLayout;
        LinearLayout llItem;
        TextView tvName;
        TextView tvDelete;
    }
}
