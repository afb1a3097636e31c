/*
 * Lists bound external devices in swipeable rows, each showing the room number and device id, the
 * template name, and an unbind button. The unbind button gets a listener holding the row's swipe
 * layout and position. On click, that listener closes the swipe menu and passes the clicked view
 * and the position to the registered callback. addDatas replaces the list and refreshes it; the
 * adapter has no removal method of its own.
 */
package com.config.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.config.R;
import com.config.model.ExtDevice;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;

import java.util.ArrayList;
import java.util.List;

public class ExtDeviceAdt extends android.widget.BaseAdapter {

    private List<ExtDevice> mExtDeviceList = new ArrayList<>();
    private Context mContext;
    private OnUnbindClickInter mOnUnbindClickInter;

    public ExtDeviceAdt(Context context) {
        this.mContext = context;
    }

    public void addDatas(List<ExtDevice> extDevices) {
        mExtDeviceList.clear();
        mExtDeviceList.addAll(extDevices);
        notifyDataSetChanged();
    }

    /**
     * The callback is read at click time, so setting it after rows are shown still takes effect.
     */
    public void setOnUnbindClickInter(OnUnbindClickInter onUnbindClickInter) {
        mOnUnbindClickInter = onUnbindClickInter;
    }

    public interface OnUnbindClickInter {
        void onUnbind(View view, int position);
    }

    private class OnUnbindListener implements View.OnClickListener {
        private View mView;
        private int mPosition;

        public OnUnbindListener(View view, int position) {
            mView = view;
            mPosition = position;
        }

        @Override
        public void onClick(View view) {
            if (mOnUnbindClickInter != null) {
                if (mView instanceof SwipeMenuLayout) {
                    ((SwipeMenuLayout) mView).quickClose();
                }
                // This passes the clicked unbind view rather than the swipe layout, so the
                // callback receives the button itself.
                mOnUnbindClickInter.onUnbind(view, mPosition);
            }
        }
    }

    @Override
    public int getCount() {
        return mExtDeviceList.size();
    }

    @Override
    public Object getItem(int position) {
        return mExtDeviceList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_ext_device, null);
            viewHolder.swipeMenuLayout = convertView.findViewById(R.id.swipe);
            viewHolder.tvUnbind = convertView.findViewById(R.id.tv_unbind);
            viewHolder.tvName = convertView.findViewById(R.id.tv_name);
            viewHolder.tvModel = convertView.findViewById(R.id.tv_model);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        ExtDevice extDevice = mExtDeviceList.get(position);
        // The row title is the room number followed by the device id in parentheses.
        viewHolder.tvName.setText(extDevice.getRoomNo() + "(" + extDevice.getDeviceId() + ")");
        viewHolder.tvModel.setText(extDevice.getTemplateName());
        // A fresh listener on each bind keeps the position in step with recycled rows.
        viewHolder.tvUnbind.setOnClickListener(new OnUnbindListener(viewHolder.swipeMenuLayout, position));
        return convertView;
    }

    class ViewHolder {
        private SwipeMenuLayout swipeMenuLayout;
        private TextView tvName;
        private TextView tvModel;
        private TextView tvUnbind;
    }
}
