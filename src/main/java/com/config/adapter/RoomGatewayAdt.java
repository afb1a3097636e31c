/*
 * Feeds an AdapterView with one row per room, showing the room number, a colored status dot and a
 * device count. The dot and count come only from the room's first gateway config. addDatas
 * replaces the whole backing list and redraws, and getView reuses row views through a ViewHolder
 * kept in each view's tag.
 */
package com.config.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.config.R;
import com.config.model.RoomGateway;
import com.config.model.RoomGatewayCfg;

import java.util.ArrayList;
import java.util.List;

public class RoomGatewayAdt extends android.widget.BaseAdapter {

    private Context mContext;
    /**
     * The adapter owns this list; addDatas copies callers' items into it rather than keeping their
     * list.
     */
    private List<RoomGateway> mRoomGatewayList = new ArrayList<>();

    public RoomGatewayAdt(Context context) {
        this.mContext = context;
    }

    /**
     * Replaces rather than appends: the list is cleared before copying, so passing an empty list
     * empties the view.
     */
    public void addDatas(List<RoomGateway> datas) {
        this.mRoomGatewayList.clear();
        this.mRoomGatewayList.addAll(datas);

        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mRoomGatewayList.size();
    }

    @Override
    public Object getItem(int position) {
        return mRoomGatewayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id points at a different room after addDatas reorders the
        // data.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // A fresh view gets a holder stored in its tag once; recycled views reuse it and skip the
        // findViewById lookups.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_room_gateway, null);
            holder.ivIcon = convertView.findViewById(R.id.iv_icon);
            holder.tvRoomNo = convertView.findViewById(R.id.tv_room_no);
            holder.tvDeviceNum = convertView.findViewById(R.id.tv_room_device_num);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        RoomGateway roomGateway = mRoomGatewayList.get(position);

        List<RoomGatewayCfg> roomGatewayCfgList = roomGateway.getGateways();
        // A room with no gateway config gets a gray dot and a blank count.
        if (roomGatewayCfgList == null || roomGatewayCfgList.size() == 0) {
            holder.ivIcon.setImageResource(R.drawable.circle_point_gray);
            holder.tvDeviceNum.setText("");
        } else {
            RoomGatewayCfg roomGatewayCfg = roomGatewayCfgList.get(0);

            // Status "1", in any case, shows green; anything else, including null, shows red.
            int resId = "1".equalsIgnoreCase(roomGatewayCfg.getOnLineStatus()) ? R.drawable.circle_point_green : R.drawable.circle_point_red;
            holder.ivIcon.setImageResource(resId);

            String deviceNum = "";
            if (1 == roomGatewayCfg.getProductLine() && 0 != roomGatewayCfg.getOnlineDeviceNums()) {
                deviceNum += roomGatewayCfg.getOnlineDeviceNums() + "/";
            }
            if (0 != roomGatewayCfg.getDeviceNums()) {
                deviceNum = "(" + deviceNum;
                deviceNum += roomGatewayCfg.getDeviceNums();
                deviceNum += ")";
            }

            holder.tvDeviceNum.setText(deviceNum);
        }

        // The room number is set on every row, including the gray no-config case.
        holder.tvRoomNo.setText(roomGateway.getRoomNo());

        return convertView;
    }

    class ViewHolder {

        //图片控件
        private ImageView ivIcon;

        //房间编号
        private TextView tvRoomNo;

        //设备数量
        private TextView tvDeviceNum;
    }
}
