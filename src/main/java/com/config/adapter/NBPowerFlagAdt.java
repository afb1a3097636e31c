/*
 * Lists devices with two power buttons and, for some device types, a brightness panel. Each user
 * action changes the Device object in place and passes it to the OnActionItemClick callback.
 * addDatas fills the list sorted by MAC, and getView binds each row. Because rows are recycled,
 * getView clears panel visibility and swatch selection before applying the current device's state.
 * The power buttons also use the shared isConfig flags to pick the single device whose panel is
 * open, and each button or swatch click is followed by a redraw.
 */
package com.config.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.config.R;
import com.garronex.enumeration.DeviceType;
import com.garronex.model.Device;

import java.util.ArrayList;
import java.util.List;

public class NBPowerFlagAdt extends android.widget.BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    private List<Device> mDeviceList = new ArrayList<>();
    /**
     * This callback is optional: each path that sends a change checks it for null, so without it
     * the Device is still changed but nothing is sent on.
     */
    private OnActionItemClick mOnActionItemClick;

    public NBPowerFlagAdt(Context mContext) {
        super();
        this.mContext = mContext;
        mInflater = LayoutInflater.from(mContext);
    }

    public void addDatas(List<Device> datas) {
        mDeviceList.clear();

        for (Device device : datas) {
            // Each stored entry is whatever reset() returns for the given device.
            mDeviceList.add(device.reset());
        }

        // Rows are ordered by getDeviceMac ascending; the sorted result is a new list that
        // replaces mDeviceList.
        mDeviceList = Stream.of(mDeviceList).sortBy(Device::getDeviceMac).collect(Collectors.toList());
        notifyDataSetChanged();
    }

    public void setOnActionItemClick(OnActionItemClick onActionItemClick) {
        this.mOnActionItemClick = onActionItemClick;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (null == convertView) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.listitem_nb_device, null);

            holder.tvName = convertView.findViewById(R.id.tv_device_name);
            holder.tvAction1 = convertView.findViewById(R.id.tv_action1);
            holder.tvAction2 = convertView.findViewById(R.id.tv_action2);
            holder.rlTGDK = convertView.findViewById(R.id.rl_tgdk);
            holder.llTSDK = convertView.findViewById(R.id.ll_tsdk);
            holder.sbTSDK = convertView.findViewById(R.id.sb_tsdk);
            holder.sbTGDK = convertView.findViewById(R.id.sb_tgdk);
            holder.mLlWhite = convertView.findViewById(R.id.ll_white);
            holder.mLlBlue = convertView.findViewById(R.id.ll_blue);
            holder.mLlGreen = convertView.findViewById(R.id.ll_green);
            holder.mLlRed = convertView.findViewById(R.id.ll_red);
            holder.mLlYellow = convertView.findViewById(R.id.ll_yellow);
            holder.mLlPurple = convertView.findViewById(R.id.ll_purple);
            holder.mLlCyan = convertView.findViewById(R.id.ll_cyan);

            holder.mIvWhite = convertView.findViewById(R.id.iv_white);
            holder.mIvBlue = convertView.findViewById(R.id.iv_blue);
            holder.mIvGreen = convertView.findViewById(R.id.iv_green);
            holder.mIvRed = convertView.findViewById(R.id.iv_red);
            holder.mIvYellow = convertView.findViewById(R.id.iv_yellow);
            holder.mIvPurple = convertView.findViewById(R.id.iv_purple);
            holder.mIvCyan = convertView.findViewById(R.id.iv_cyan);

            holder.mTvLight = convertView.findViewById(R.id.tv_light);
            holder.mTvTSLight = convertView.findViewById(R.id.tv_ts_light);

            // Both buttons are made visible once, at inflate time, and nothing in this adapter
            // hides them later.
            holder.tvAction1.setVisibility(View.VISIBLE);
            holder.tvAction2.setVisibility(View.VISIBLE);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Device device = mDeviceList.get(position);

        // Listeners are recreated on every bind and hold the Device itself, so a recycled row acts
        // on the device it currently shows.
        holder.tvAction1.setOnClickListener(new ActionClickListener(device));
        holder.tvAction2.setOnClickListener(new ActionClickListener(device));

        // These numbers are the rgb codes that the switch below maps back to swatches: white 0,
        // green 1, cyan 2, yellow 3, purple 4, red 5, blue 6.
        holder.mLlWhite.setOnClickListener(new ColorClickListener(0, device));
        holder.mLlBlue.setOnClickListener(new ColorClickListener(6, device));
        holder.mLlGreen.setOnClickListener(new ColorClickListener(1, device));
        holder.mLlRed.setOnClickListener(new ColorClickListener(5, device));
        holder.mLlYellow.setOnClickListener(new ColorClickListener(3, device));
        holder.mLlPurple.setOnClickListener(new ColorClickListener(4, device));
        holder.mLlCyan.setOnClickListener(new ColorClickListener(2, device));

        // The listener is set before setProgress below, so the programmatic change also runs
        // onProgressChanged and refreshes the label. Binding sends nothing, because only
        // onStopTrackingTouch writes to the device.
        holder.sbTSDK.setOnSeekBarChangeListener(new SeekbarChangeListener(holder, device));
        holder.sbTGDK.setOnSeekBarChangeListener(new SeekbarTGChangeListener(holder, device));

        holder.tvAction1.setText("开");
        holder.tvAction2.setText("关");

        holder.tvName.setText(device.getDeviceName());

        // Flag 0 selects the second button and 1 selects the first. Any other value, such as the 2
        // set by the CL toggle, leaves both unselected. Both buttons are cleared first because the
        // row may be recycled.
        int powerFlag = device.getPowerFlag();
        holder.tvAction1.setSelected(false);
        holder.tvAction2.setSelected(false);
        if (0 == powerFlag) {
            holder.tvAction2.setSelected(true);
        } else if (1 == powerFlag) {
            holder.tvAction1.setSelected(true);
        }

        String type = device.getType();
        int isConfig = device.getIsConfig();
        // Both panels are hidden first so that a recycled row from another device type does not
        // keep one open.
        resetVisibility(holder);
        if (DeviceType.JZS_TS.value.equalsIgnoreCase(type)) {
            // The TS panel opens only while this device has isConfig set by its first button in
            // ActionClickListener.
            if (isConfig != 0) {
                holder.llTSDK.setVisibility(View.VISIBLE);
            }

            int light = device.getLight();
            holder.sbTSDK.setProgress(light);
            holder.mTvTSLight.setText(light + "");

            // Exactly one swatch is selected and the seekbar is tinted to match it; an rgb outside
            // 0 to 6 selects no swatch.
            resetColor(holder);
            switch (device.getRgb()) {
                case 0:
                    holder.mIvWhite.setSelected(true);
                    holder.sbTSDK.setProgressDrawable(mContext.getDrawable(R.drawable.sb_progress_white));
                    holder.sbTSDK.setThumb(mContext.getDrawable(R.drawable.sb_thumb_white));
                    break;
                case 1:
                    holder.mIvGreen.setSelected(true);
                    holder.sbTSDK.setProgressDrawable(mContext.getDrawable(R.drawable.sb_progress_green));
                    holder.sbTSDK.setThumb(mContext.getDrawable(R.drawable.sb_thumb_green));
                    break;
                case 2:
                    holder.mIvCyan.setSelected(true);
                    holder.sbTSDK.setProgressDrawable(mContext.getDrawable(R.drawable.sb_progress_cycan));
                    holder.sbTSDK.setThumb(mContext.getDrawable(R.drawable.sb_thumb_cycan));
                    break;
                case 3:
                    holder.mIvYellow.setSelected(true);
                    holder.sbTSDK.setProgressDrawable(mContext.getDrawable(R.drawable.sb_progress_yellow));
                    holder.sbTSDK.setThumb(mContext.getDrawable(R.drawable.sb_thumb_yellow));
                    break;
                case 4:
                    holder.mIvPurple.setSelected(true);
                    holder.sbTSDK.setProgressDrawable(mContext.getDrawable(R.drawable.sb_progress_purple));
                    holder.sbTSDK.setThumb(mContext.getDrawable(R.drawable.sb_thumb_purple));
                    break;
                case 5:
                    holder.mIvRed.setSelected(true);
                    holder.sbTSDK.setProgressDrawable(mContext.getDrawable(R.drawable.sb_progress_red));
                    holder.sbTSDK.setThumb(mContext.getDrawable(R.drawable.sb_thumb_red));
                    break;
                case 6:
                    holder.mIvBlue.setSelected(true);
                    holder.sbTSDK.setProgressDrawable(mContext.getDrawable(R.drawable.sb_progress_blue));
                    holder.sbTSDK.setThumb(mContext.getDrawable(R.drawable.sb_thumb_blue));
                    break;
            }

        }

        // TG and TGMB share one panel that shows brightness only, with no colour swatches.
        if (DeviceType.JZS_TG.value.equalsIgnoreCase(type)
                || DeviceType.JZS_TGMB.value.equalsIgnoreCase(type)) {
            if (isConfig != 0) {
                holder.rlTGDK.setVisibility(View.VISIBLE);
            }

            int light = device.getLight();
            holder.sbTGDK.setProgress(light);
            holder.mTvLight.setText(light + "");
        }

        return convertView;
    }

    private class ViewHolder {
        private TextView tvName;
        private TextView tvAction1;
        private TextView tvAction2;
        private RelativeLayout rlTGDK;
        private LinearLayout llTSDK;

        private LinearLayout mLlWhite;
        private LinearLayout mLlBlue;
        private LinearLayout mLlGreen;
        private LinearLayout mLlRed;
        private LinearLayout mLlYellow;
        private LinearLayout mLlPurple;
        private LinearLayout mLlCyan;

        private ImageView mIvWhite;
        private ImageView mIvBlue;
        private ImageView mIvGreen;
        private ImageView mIvRed;
        private ImageView mIvYellow;
        private ImageView mIvPurple;
        private ImageView mIvCyan;

        private SeekBar sbTGDK;
        private SeekBar sbTSDK;
        private TextView mTvTSLight;
        private TextView mTvLight;
    }

    private void resetColor(ViewHolder holder) {
        holder.mIvWhite.setSelected(false);
        holder.mIvBlue.setSelected(false);
        holder.mIvGreen.setSelected(false);
        holder.mIvRed.setSelected(false);
        holder.mIvYellow.setSelected(false);
        holder.mIvPurple.setSelected(false);
        holder.mIvCyan.setSelected(false);
    }

    public class ActionClickListener implements View.OnClickListener {

        private Device device;

        public ActionClickListener(Device device) {
            this.device = device;
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            String type = device.getType();

            // isConfig is cleared on every device first, so at most one device has a panel open
            // after the click.
            resetDeviceConfig();

            if ((DeviceType.JZS_TG.value.equalsIgnoreCase(type))
                    || (DeviceType.JZS_TGMB.value.equalsIgnoreCase(type))
                    || (DeviceType.JZS_TS.value.equalsIgnoreCase(type))
                    ) {
                // For the three panel types, the first button opens this device's panel and any
                // other view closes it; only the two action buttons carry this listener.
                if (R.id.tv_action1 == id) {
                    device.setIsConfig(1);
                } else {
                    device.setIsConfig(0);
                }
            }


            // For the three CL types, pressing a button again moves the flag to 2 instead of
            // repeating it. Flag 1 plus the first button gives 2, flag 2 plus the first gives 1,
            // and flag 0 plus the second gives 2. Other types are set straight to 1 or 0.
            if (R.id.tv_action1 == id) {
                if (DeviceType.JZS_DJ_CL.value.equalsIgnoreCase(type)
                        || DeviceType.JZS_CL.value.equalsIgnoreCase(type)
                        || DeviceType.JZS_VESDA_CL.value.equalsIgnoreCase(type)) {
                    device.setPowerFlag(1 == device.getPowerFlag() ? 2 : 1);
                } else {
                    device.setPowerFlag(1);
                }
            } else {
                if (DeviceType.JZS_DJ_CL.value.equalsIgnoreCase(type)
                        || DeviceType.JZS_CL.value.equalsIgnoreCase(type)
                        || DeviceType.JZS_VESDA_CL.value.equalsIgnoreCase(type)) {
                    device.setPowerFlag(0 == device.getPowerFlag() ? 2 : 0);
                } else {
                    device.setPowerFlag(0);
                }
            }

            // All rows are redrawn so the new flag, and any panel closed on another device, show
            // before the callback runs.
            notifyDataSetChanged();

            if (null != mOnActionItemClick) {
                mOnActionItemClick.onActionItem(device);
            }

        }

    }

    private void resetVisibility(ViewHolder holder) {
        holder.llTSDK.setVisibility(View.GONE);
        holder.rlTGDK.setVisibility(View.GONE);
    }

    /**
     * Changes every device in the list, not only the rows currently on screen.
     */
    private void resetDeviceConfig() {
        for (Device device : mDeviceList) {
            device.setIsConfig(0);
        }
    }

    public class SeekbarChangeListener implements SeekBar.OnSeekBarChangeListener {

        /**
         * Holder of the row that bound this listener; only its TS light label is touched.
         */
        private ViewHolder viewHolder;
        private Device device;

        public SeekbarChangeListener(ViewHolder viewHolder, Device device) {
            this.viewHolder = viewHolder;
            this.device = device;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Runs for drags and for programmatic setProgress alike, so the label follows the bar
            // without changing the device.
            viewHolder.mTvTSLight.setText(progress + "");
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // The light value and the callback change only when a drag ends, so one drag sends one
            // update. No redraw is needed because the bar already shows the value.
            int progress = seekBar.getProgress();
            device.setLight(progress);

            if (null != mOnActionItemClick) {
                mOnActionItemClick.onActionItem(device);
            }
        }

    }


    public class SeekbarTGChangeListener implements SeekBar.OnSeekBarChangeListener {

        private ViewHolder viewHolder;
        private Device device;

        public SeekbarTGChangeListener(ViewHolder viewHolder, Device device) {
            this.viewHolder = viewHolder;
            this.device = device;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Same as the TS listener, but it updates the TG panel's label.
            viewHolder.mTvLight.setText(progress + "");
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            int progress = seekBar.getProgress();
            device.setLight(progress);

            if (null != mOnActionItemClick) {
                mOnActionItemClick.onActionItem(device);
            }
        }

    }


    public class ColorClickListener implements View.OnClickListener {
        private int rgb;
        private Device device;

        public ColorClickListener(int rgb, Device device) {
            this.rgb = rgb;
            this.device = device;
        }

        @Override
        public void onClick(View v) {
            // Stores the swatch code, then redraws so the swatch selection and seekbar tint are
            // rebuilt from it before the callback sees the device.
            device.setRgb(rgb);
            notifyDataSetChanged();

            if (null != mOnActionItemClick) {
                mOnActionItemClick.onActionItem(device);
            }
        }
    }

    /**
     * Receives the changed Device after a power button, a swatch click or the end of a seekbar
     * drag.
     */
    public interface OnActionItemClick {
        void onActionItem(Device device);
    }
}
