/*
 * Shows a log of device reports with the newest at the top, each row giving an action word and the
 * report's time. Reports arrive one at a time through addData, which prepends them and redraws.
 * getView then maps the report's device type and value to a word such as someone present or door
 * open, and it reuses row views through a holder kept in the view's tag.
 */
package com.config.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.config.R;
import com.garronex.enumeration.DeviceType;
import com.garronex.model.AABBReport;

import java.util.ArrayList;
import java.util.List;

public class LogAdt extends BaseAdapter {

    private List<AABBReport> mAABBReportList = new ArrayList<>();
    private Context mContext;
    private LayoutInflater mInflater;

    public LogAdt(Context context){
        this.mContext = context;
        this.mInflater = LayoutInflater.from(mContext);
    }

    public void addData(AABBReport aabbReport){
        // Inserting at index 0 puts each new report above the older ones, so position 0 is always
        // the latest.
        mAABBReportList.add(0, aabbReport);

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mAABBReportList.size();
    }

    @Override
    public Object getItem(int position) {
        return mAABBReportList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The holder saved on first inflation spares the findViewById lookups when the list
        // recycles a row.
        ViewHolder viewHolder = null;
        if(convertView == null){
            viewHolder = new ViewHolder();

            convertView = mInflater.inflate(R.layout.listitem_log, null);

            viewHolder.tvAction = convertView.findViewById(R.id.tv_action);
            viewHolder.tvTime = convertView.findViewById(R.id.tv_time);

            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)convertView.getTag();
        }

        AABBReport aabbReport = mAABBReportList.get(position);

        int value = aabbReport.getValue();
        String type = aabbReport.getType();
        // Value 0 gives "无人" (nobody) for JZS_RTZF, JZS_RTHW and JZS_RADAR, and "关门" (door closed)
        // for JZS_MC. Any nonzero value gives "有人" and "开门" instead. Types match ignoring case. A
        // null type, or any other type, shows no action text.
        viewHolder.tvAction.setText("");
        if(value == 0){
            if(DeviceType.JZS_RTZF.value.equalsIgnoreCase(type)
                    || DeviceType.JZS_RTHW.value.equalsIgnoreCase(type)
                    || DeviceType.JZS_RADAR.value.equalsIgnoreCase(type)){
                viewHolder.tvAction.setText("无人");
            }

            if(DeviceType.JZS_MC.value.equalsIgnoreCase(type)){
                viewHolder.tvAction.setText("关门");
            }
        }else {
            if(DeviceType.JZS_RTZF.value.equalsIgnoreCase(type)
                    || DeviceType.JZS_RTHW.value.equalsIgnoreCase(type)
                    || DeviceType.JZS_RADAR.value.equalsIgnoreCase(type)){
                viewHolder.tvAction.setText("有人");
            }

            if(DeviceType.JZS_MC.value.equalsIgnoreCase(type)){
                viewHolder.tvAction.setText("开门");
            }
        }

        // The time is shown exactly as the report stores it, with no formatting here.
        viewHolder.tvTime.setText(aabbReport.getTime());

        return convertView;
    }

    private class ViewHolder{
        private TextView tvAction;
        private TextView tvTime;
    }
}
