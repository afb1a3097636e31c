/*
 * Lists devices, each row with a name, a test link and a check box that marks the device for
 * configuration. Two lists are kept: the shown devices from addDatas and the chosen ones from
 * addConfigDatas, matched by MAC address ignoring case. Ticking or unticking a box adds or removes
 * that device in the chosen list, which getConfigList hands back. Clicks on the name or the test
 * text go to the OnClickActionInter callback with an action number. addConfigDatas does not
 * redraw, so rows already on screen show the new choices only after the next redraw.
 */
package com.config.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.config.R;
import com.core.utils.LogUtil;
import com.garronex.model.Device;

import java.util.ArrayList;
import java.util.List;

public class NB24JAdapter extends BaseAdapter {

    private List<Device> mDeviceList = new ArrayList<>();
    private List<Device> mDeviceConfigList = new ArrayList<>();

    private Context mContext;
    private LayoutInflater mInflater;
    private OnClickActionInter mOnClickActionInter;

    public NB24JAdapter(Context context){
        this.mContext = context;
        this.mInflater = LayoutInflater.from(mContext);
    }

    public void addDatas(List<Device> deviceList){
        mDeviceList.clear();
        // Copies into the adapter's own list, so the caller's list can change later without
        // affecting the rows.
        mDeviceList.addAll(deviceList);

        notifyDataSetChanged();
    }

    public void addConfigDatas(List<Device> deviceList){
        mDeviceConfigList.clear();
        mDeviceConfigList.addAll(deviceList);

        LogUtil.Log("aaaaaaaaa:"+mDeviceConfigList.size());
    }

    public List<Device> getConfigList(){
        // This is the live list that the check boxes edit, not a copy.
        return mDeviceConfigList;
    }

    public void setOnClickActionInter(OnClickActionInter onClickActionInter){
        this.mOnClickActionInter = onClickActionInter;
    }

    @Override
    public int getCount() {
        return mDeviceList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDeviceList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if(convertView == null){
            viewHolder = new ViewHolder();

            convertView = mInflater.inflate(R.layout.listitem_24j, null);

            viewHolder.cbConfig = convertView.findViewById(R.id.cb_config);
            viewHolder.tvName = convertView.findViewById(R.id.tv_name);
            viewHolder.tvTest = convertView.findViewById(R.id.tv_test);

            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final Device device = mDeviceList.get(position);

        viewHolder.tvName.setText(device.getDeviceName());

        // Set before setConfig, since setChecked there fires this listener; a recycled row would
        // otherwise add or remove the device it showed before. Firing it here changes nothing, as
        // the box only mirrors the config list.
        viewHolder.cbConfig.setOnCheckedChangeListener(new OnCheckListener(viewHolder, device));

        // Action 1 is a tap on the test text and 2 a tap on the name; the callback tells them
        // apart by this number.
        viewHolder.tvTest.setOnClickListener(new OnClickActionListener(1, device));
        viewHolder.tvName.setOnClickListener(new OnClickActionListener(2, device));

        setConfig(device, viewHolder);

        return convertView;
    }

    private void setConfig(Device device, ViewHolder viewHolder){
        boolean hasInConfig = false;
        // Example: a config entry with MAC aa:bb:cc matches a row whose device reports AA:BB:CC,
        // so that box is ticked.
        for(Device configDevice : mDeviceConfigList){
            if(device.getDeviceMac().equalsIgnoreCase(configDevice.getDeviceMac())){
                hasInConfig = true;
                break;
            }
        }

        if(hasInConfig){
            viewHolder.cbConfig.setChecked(true);
        }else{
            viewHolder.cbConfig.setChecked(false);
        }
    }

    private class OnCheckListener implements CompoundButton.OnCheckedChangeListener {

        private ViewHolder viewHolder;
        private Device device;
        public OnCheckListener(ViewHolder viewHolder, Device device){
            this.viewHolder = viewHolder;
            this.device = device;
        }

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isCheck) {
            if(isCheck){
                addConfigData(device);
            }else{
                removeConfigData(device);
            }
        }
    }

    private void addConfigData(Device device){
        boolean hasInConfig = false;
        // Scans for an equal MAC so a device is never listed twice, even when setConfig re-ticks a
        // box already in the list.
        for(Device configDevice : mDeviceConfigList){
            if(device.getDeviceMac().equalsIgnoreCase(configDevice.getDeviceMac())){
                hasInConfig = true;
            }
        }

        if(!hasInConfig){
            mDeviceConfigList.add(device);
        }
    }

    private void removeConfigData(Device device){
        for(Device configDevice : mDeviceConfigList){
            if(device.getDeviceMac().equalsIgnoreCase(configDevice.getDeviceMac())){
                mDeviceConfigList.remove(configDevice);
                // Stopping right after the removal keeps the for-each loop from reading the
                // changed list, which would throw ConcurrentModificationException; only the first
                // match is removed.
                break;
            }
        }
    }

    private class OnClickActionListener implements View.OnClickListener{

        private int actionNo;
        private Device device;

        public OnClickActionListener(int actionNo, Device device){
            this.actionNo = actionNo;
            this.device = device;
        }

        @Override
        public void onClick(View view) {
            // With no callback set, taps do nothing.
            if(NB24JAdapter.this.mOnClickActionInter != null){
                // The cast holds because both views given this listener are TextViews.
                NB24JAdapter.this.mOnClickActionInter.OnClickAction((TextView)view, actionNo, device);
            }
        }
    }

    private class ViewHolder{
        private CheckBox cbConfig;
        private TextView tvName;
        private TextView tvTest;
    }

    public interface OnClickActionInter{
        void OnClickAction(TextView tv, int actionNo, Device device);
    }
}
