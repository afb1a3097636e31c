/*
 * Backs an Android list in which each row shows one Device with on, off and reverse buttons, plus,
 * for certain device types, a brightness, colour or music panel. Row clicks only come through
 * child-view listeners: ActionClickListener, ColorClickListener, MusicClickListener and the three
 * seek-bar listeners change the Device objects held in mDeviceList directly and then redraw
 * through notifyDataSetChanged. getView reads the same fields (action, isConfig, light, rgb,
 * volume, music) back into the row. An action of -1 means "not chosen", and getConfigList gathers
 * the devices that have any other action. mSingleSel switches the whole adapter between two
 * layouts, and in single-select mode a click on one device clears the actions of the others.
 */
package com.config.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.config.R;
import com.garronex.enumeration.DeviceType;
import com.garronex.model.Device;
import com.garronex.model.Infrared;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no copies of device state: every listener writes into the same Device instances that
 * getView and getConfigList read, so each change appears on the next redraw.
 */
public class NBDeviceAdt extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * addDatas replaces this with a new sorted list, while addControlData and the listeners change
     * it in place.
     */
    private List<Device> mDeviceList = new ArrayList<Device>();
    private OnActionItemClick mOnActionItemClick;
    /**
     * Default true. It picks the single-select button set and music layout in setAction and
     * getView, and it makes an action click clear the other devices.
     */
    private boolean mSingleSel = true;
    /**
     * Only setAction reads this, and only for JZS_24J rows in multi-select mode: 1 shows the first
     * button, 2 the second, any other value neither.
     */
    private int mSceneType = 0;

    public NBDeviceAdt(Context context) {
        this.mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    /**
     * Clears the current rows, adds device.reset() for each input, then sorts the result by MAC
     * with the annimon Stream API. Because collect builds a new list, mDeviceList stops being the
     * list that was filled in the loop.
     */
    public void addDatas(List<Device> devices){
        mDeviceList.clear();
        for (Device device : devices) {
            mDeviceList.add(device.reset());
        }

        mDeviceList = Stream.of(mDeviceList).sortBy(Device::getDeviceMac).collect(Collectors.toList());
        notifyDataSetChanged();
    }

    public void setSceneType(int type){
        this.mSceneType = type;
    }

    public void setSingleSel(boolean singleSel){
        this.mSingleSel = singleSel;
    }

    public void setOnActionItemClick(OnActionItemClick actionItemClick){
        this.mOnActionItemClick = actionItemClick;
    }

    /**
     * Merges incoming control records into the rows by MAC, ignoring case. Each match takes the
     * row's name and infrared list, gets isConfig 0, and takes over the row's index. The loop
     * scans a snapshot taken before any replacement, so lookups compare against the rows as they
     * stood when the call began. set never changes the size, so indices in the snapshot and the
     * live list stay aligned. A control with no matching MAC is dropped, and if two rows share a
     * MAC both are replaced by the same control object.
     */
    public void addControlData(List<Device> controlList){
        List<Device> deviceList = new ArrayList<>(mDeviceList);
        for (Device control : controlList) {
           for(int i = 0; i < deviceList.size(); i++){
               Device device = deviceList.get(i);
               // The null check covers only the row's MAC; the control's MAC is dereferenced
               // directly.
               if(null != device.getDeviceMac() && control.getDeviceMac().equalsIgnoreCase(device.getDeviceMac())){
                   control.setDeviceName(device.getDeviceName());
                   control.setInfraredList(device.getInfraredList());
                   control.setIsConfig(0); //新添加的未配置
                   mDeviceList.set(i, control);
               }
           }
        }
        notifyDataSetChanged();
    }

    /**
     * Returns every device whose action is not -1, in list order, except that JZS_QD devices with
     * childType 1 go to the front. Because each of those is inserted at index 0, several of them
     * end up in reverse order: rows A(QD,1), B, C(QD,1) give [C, A, B].
     */
    public List<Device> getConfigList(){
        List<Device> configList = new ArrayList<>();
        for (Device device : mDeviceList) {
            int action = device.getAction();
            String type = device.getType();
            int childType = device.getChildType();
            if(-1 == action){
                continue;
            }
            if(DeviceType.JZS_QD.value.equalsIgnoreCase(type) && 1 == childType){
                configList.add(0, device);
            }else {
                configList.add(device);
            }
        }
        return configList;
    }

    /**
     * Handles the three action buttons. actionNo 1 asks for action 1, 2 asks for action 0, and any
     * other value asks for action 2. Pressing the button whose value is already set clears the
     * action to -1, so each button toggles its own value.
     */
    public class ActionClickListener implements View.OnClickListener{
        private Device device;
        private int actionNo;
        public ActionClickListener(int actionNo, Device device){
            this.actionNo = actionNo;
            this.device = device;
        }

        @Override
        public void onClick(View v) {
            // JZS_HW and JZS_RTZF devices must have at least one Infrared entry whose type is "1"
            // before any action is taken. Otherwise a toast is shown and nothing on the device or
            // in the list changes.
            String type = device.getType();

            if(DeviceType.JZS_HW.value.equalsIgnoreCase(type) ||
                    DeviceType.JZS_RTZF.value.equalsIgnoreCase(type)){
                List<Infrared> infraredList = device.getInfraredList();
                if(null == infraredList || infraredList.isEmpty()){
                    Toast.makeText(mContext, "请绑定空调设备", Toast.LENGTH_SHORT).show();
                    return;
                }
                boolean isFind = false;
                for (Infrared infrared : infraredList) {
                    if("1".equalsIgnoreCase(infrared.getType())){
                        isFind = true;
                        break;
                    }
                }
                if(!isFind){
                    Toast.makeText(mContext, "请绑定空调设备", Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            if(mSingleSel){ //如果是单选模式，则其余设备取消选中
                // Runs before the device's own action is read, but resetDeviceAction skips devices
                // with the same MAC, so this device keeps its current action.
                resetDeviceAction(device);
            }
            int action = device.getAction(); //-1未选中, 0关, 1开, 2反转

            if(DeviceType.JZS_TG.value.equalsIgnoreCase(type) ||
                    DeviceType.JZS_TGMB.value.equalsIgnoreCase(type) ||
                    DeviceType.JZS_TS.value.equalsIgnoreCase(type) ||
                    DeviceType.JZS_MUSIC.value.equalsIgnoreCase(type)){ //调光灯调色灯初始默认为配置模式
                // For dimmer, colour and music types, isConfig nonzero opens that type's panel in
                // getView. On the first click, with isConfig 0, every device's flag is cleared,
                // this one is set to 1, and the panel opens. If the device already had an action,
                // that click only opens the panel and returns, so the action is not toggled and
                // the callback is not fired.
                int isConfig = device.getIsConfig();
                if(0 == isConfig){
                    resetDeviceConfig();
                    device.setIsConfig(1);
                    if(-1 != action){
                        notifyDataSetChanged();
                        return;
                    }
                }
            }else {
                // Other types close any open panel on every device, because they have no panel of
                // their own to show.
                resetDeviceConfig();
            }

            // Example: action is 0 (off) and the on button (actionNo 1) is pressed, so action
            // becomes 1. Pressing on again gives 1 == action and clears it to -1.
            if(1 == actionNo){
                if(1 == action){
                    device.setAction(-1);
                }else {
                    device.setAction(1);
                }
            }else if(2 == actionNo){
                if(action == 0){
                    device.setAction(-1);
                }else {
                    device.setAction(0);
                }
            }else {
                if(2 == action){
                    device.setAction(-1);
                }else {
                    device.setAction(2);
                }
            }

            // The listener is told only after the list has been redrawn, and only on the paths
            // that changed the action.
            notifyDataSetChanged();
            if(null != mOnActionItemClick){
                mOnActionItemClick.onActionItem(device);
            }
        }
    }

    /**
     * Drives the colour-light brightness bar. The text beside it follows every progress change,
     * but the device's light value is written only when the user lifts the thumb.
     */
    public class SeekbarChangeListener implements SeekBar.OnSeekBarChangeListener{
        private ViewHolder viewHolder;
        private Device device;
        public SeekbarChangeListener(ViewHolder viewHolder, Device device){
            this.viewHolder = viewHolder;
            this.device = device;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            viewHolder.mTvTSLight.setText(progress + "");
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            int progress = seekBar.getProgress();
            // Writes the same light field as SeekbarTGChangeListener. Each device shows only one
            // of the two bars, decided by its type in getView.
            device.setLight(progress);
        }
    }

    /**
     * Dimmer brightness bar: same pattern as the colour-light listener, but it updates mTvLight.
     */
    public class SeekbarTGChangeListener implements SeekBar.OnSeekBarChangeListener{
        private ViewHolder viewHolder;
        private Device device;
        public SeekbarTGChangeListener(ViewHolder viewHolder, Device device){
            this.viewHolder = viewHolder;
            this.device = device;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            viewHolder.mTvLight.setText(progress + "");
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            int progress = seekBar.getProgress();
            device.setLight(progress);
        }
    }

    /**
     * Music volume bar, shown only in multi-select mode. The label is updated live, and the
     * device's volume is stored when touch ends.
     */
    public class SeekbarMusicChangeListener implements SeekBar.OnSeekBarChangeListener{
        private ViewHolder viewHolder;
        private Device device;
        public SeekbarMusicChangeListener(ViewHolder viewHolder, Device device){
            this.viewHolder = viewHolder;
            this.device = device;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            viewHolder.mTvVolume.setText(progress + "");
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            int progress = seekBar.getProgress();
            device.setVolume(progress);
        }
    }

    /**
     * Stores the colour code bound to the tapped swatch in getView, then redraws so that the
     * swatch and the seek-bar drawables follow. No listener callback is fired.
     */
    public class ColorClickListener implements View.OnClickListener{
        private Device device;
        private int rgb;
        public ColorClickListener(int rgb, Device device){
            this.rgb = rgb;
            this.device = device;
        }

        @Override
        public void onClick(View v) {
            device.setRgb(rgb);
            notifyDataSetChanged();
        }
    }

    /**
     * The same six music views do two different jobs. In single-select mode the tap is stored as
     * the device's action. Otherwise it is stored as the device's music choice. The change is
     * redrawn but is not reported through OnActionItemClick.
     */
    public class MusicClickListener implements View.OnClickListener{
        private Device device;
        private int musicIndex;
        public MusicClickListener(int musicIndex, Device device){
            this.device = device;
            this.musicIndex = musicIndex;
        }

        @Override
        public void onClick(View v) {
            if(mSingleSel){
                // Remaps 1 to 2 and 2 to 9, and leaves 3 to 6 as they are, so a music action never
                // takes value 1, which means "on" from tvAction1. initMusicAction reads 2 and 9
                // back to the first two music views. Example: tapping the second view (musicIndex
                // 2) stores action 9.
                int index = musicIndex;
                if(1 == index){
                    index = 2;
                }else if(2 == index){
                    index = 9;
                }
                device.setAction(index);
            }else {
                device.setMusic(musicIndex);
            }
            notifyDataSetChanged();
        }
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

    /**
     * False for every row, so the list itself takes no row clicks and all input comes through the
     * child views' listeners.
     */
    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Uses the ViewHolder pattern: lookups run once when a row is inflated, and recycled rows
        // get their holder back from the view tag.
        if(null == convertView){
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.listitem_nb_device, parent, false);
            viewHolder.tvName = convertView.findViewById(R.id.tv_device_name);
            viewHolder.tvAction1 = convertView.findViewById(R.id.tv_action1);
            viewHolder.tvAction2 = convertView.findViewById(R.id.tv_action2);
            viewHolder.tvAction3 = convertView.findViewById(R.id.tv_action3);
            viewHolder.rlTGDK = convertView.findViewById(R.id.rl_tgdk);
            viewHolder.llTSDK = convertView.findViewById(R.id.ll_tsdk);
            viewHolder.llMusic = convertView.findViewById(R.id.ll_music);
            viewHolder.rlMusicVolume = convertView.findViewById(R.id.rl_music_volume);
            viewHolder.sbTSDK = convertView.findViewById(R.id.sb_tsdk);
            viewHolder.sbTGDK = convertView.findViewById(R.id.sb_tgdk);
            viewHolder.sbMusic = convertView.findViewById(R.id.sb_music_volue);
            viewHolder.mLlWhite = convertView.findViewById(R.id.ll_white);
            viewHolder.mLlBlue = convertView.findViewById(R.id.ll_blue);
            viewHolder.mLlGreen = convertView.findViewById(R.id.ll_green);
            viewHolder.mLlRed = convertView.findViewById(R.id.ll_red);
            viewHolder.mLlYellow = convertView.findViewById(R.id.ll_yellow);
            viewHolder.mLlPurple = convertView.findViewById(R.id.ll_purple);
            viewHolder.mLlCyan = convertView.findViewById(R.id.ll_cyan);
            viewHolder.mIvWhite = convertView.findViewById(R.id.iv_white);
            viewHolder.mIvBlue = convertView.findViewById(R.id.iv_blue);
            viewHolder.mIvGreen = convertView.findViewById(R.id.iv_green);
            viewHolder.mIvRed = convertView.findViewById(R.id.iv_red);
            viewHolder.mIvYellow = convertView.findViewById(R.id.iv_yellow);
            viewHolder.mIvPurple = convertView.findViewById(R.id.iv_purple);
            viewHolder.mIvCyan = convertView.findViewById(R.id.iv_cyan);
            viewHolder.mTvLight = convertView.findViewById(R.id.tv_light);
            viewHolder.mTvTSLight = convertView.findViewById(R.id.tv_ts_light);
            viewHolder.mTvVolume = convertView.findViewById(R.id.tv_music_volume);
            viewHolder.mTvWelcome = convertView.findViewById(R.id.tv_welcome);
            viewHolder.mTvRomantic = convertView.findViewById(R.id.tv_romantic);
            viewHolder.mTvDynamic = convertView.findViewById(R.id.tv_dynamic);
            viewHolder.mTvRead = convertView.findViewById(R.id.tv_read);
            viewHolder.mTvCozy = convertView.findViewById(R.id.tv_cozy);
            viewHolder.mTvBed = convertView.findViewById(R.id.tv_bed);

            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Listeners are created again on every bind because a recycled row may have shown a
        // different device. Each new listener is bound to the device at this position.
        Device device = mDeviceList.get(position);
        viewHolder.tvAction1.setOnClickListener(new ActionClickListener(1, device));
        viewHolder.tvAction2.setOnClickListener(new ActionClickListener(2, device));
        viewHolder.tvAction3.setOnClickListener(new ActionClickListener(3, device));
        // The numbers bound to the swatches are the rgb codes that the switch further down maps
        // back to the same swatches, such as white 0 and blue 6.
        viewHolder.mLlWhite.setOnClickListener(new ColorClickListener(0, device));
        viewHolder.mLlBlue.setOnClickListener(new ColorClickListener(6, device));
        viewHolder.mLlGreen.setOnClickListener(new ColorClickListener(1, device));
        viewHolder.mLlRed.setOnClickListener(new ColorClickListener(5, device));
        viewHolder.mLlYellow.setOnClickListener(new ColorClickListener(3, device));
        viewHolder.mLlPurple.setOnClickListener(new ColorClickListener(4, device));
        viewHolder.mLlCyan.setOnClickListener(new ColorClickListener(2, device));
        viewHolder.mTvWelcome.setOnClickListener(new MusicClickListener(1, device));
        viewHolder.mTvDynamic.setOnClickListener(new MusicClickListener(2, device));
        viewHolder.mTvRomantic.setOnClickListener(new MusicClickListener(3, device));
        viewHolder.mTvRead.setOnClickListener(new MusicClickListener(4, device));
        viewHolder.mTvCozy.setOnClickListener(new MusicClickListener(5, device));
        viewHolder.mTvBed.setOnClickListener(new MusicClickListener(6, device));
        // These listeners are attached before the setProgress calls below, so those calls can also
        // run onProgressChanged and update the labels.
        viewHolder.sbTSDK.setOnSeekBarChangeListener(new SeekbarChangeListener(viewHolder, device));
        viewHolder.sbTGDK.setOnSeekBarChangeListener(new SeekbarTGChangeListener(viewHolder, device));
        viewHolder.sbMusic.setOnSeekBarChangeListener(new SeekbarMusicChangeListener(viewHolder, device));
        viewHolder.tvName.setText(device.getDeviceName());
        // setAction clears all button selection and visibility first, so the selection below
        // starts from a blank row.
        setAction(device, viewHolder);

        // Overrides the name set just above for JZS_QDMB rows with childType 1 by adding a fixed
        // suffix.
        if(DeviceType.JZS_QDMB.value.equalsIgnoreCase(device.getType()) && 1 == device.getChildType()){
            viewHolder.tvName.setText(device.getDeviceName() + "背景灯");
        }

        int action = device.getAction();
        int isConfig = device.getIsConfig();
        String type = device.getType();
        // Maps action to a button: 0 selects off, 1 selects on, 2 selects reverse. An action of
        // -1, or a music code such as 9, selects none.
        if(0 == action){
            viewHolder.tvAction2.setSelected(true);
        }else if(1 == action){
            viewHolder.tvAction1.setSelected(true);
        }else if(2 == action){
            viewHolder.tvAction3.setSelected(true);
        }

        // Hides all three panels first, so a recycled row never keeps a panel from the device it
        // showed before. Each type then shows only its own panel, and only when isConfig is
        // nonzero.
        resetVisibility(viewHolder);

        if(DeviceType.JZS_TS.value.equalsIgnoreCase(type)){
            if(0 != isConfig){
                viewHolder.llTSDK.setVisibility(View.VISIBLE);
            }

            // Light and colour are bound even while the panel is hidden, so they are already
            // correct when the panel opens.
            int light = device.getLight();
            viewHolder.sbTSDK.setProgress(light);
            viewHolder.mTvTSLight.setText(light + "");
            resetColor(viewHolder);
            int rgb = device.getRgb();
            // There is no default case: an rgb outside 0 to 6 selects no swatch and leaves the
            // seek bar drawables as they were.
            switch (rgb){
                case 0:
                    viewHolder.mIvWhite.setSelected(true);
                    viewHolder.sbTSDK.setProgressDrawable(mContext.getDrawable(R.drawable.sb_progress_white));
                    viewHolder.sbTSDK.setThumb(mContext.getDrawable(R.drawable.sb_thumb_white));
                    break;
                case 6:
                    viewHolder.mIvBlue.setSelected(true);
                    viewHolder.sbTSDK.setProgressDrawable(mContext.getDrawable(R.drawable.sb_progress_blue));
                    viewHolder.sbTSDK.setThumb(mContext.getDrawable(R.drawable.sb_thumb_blue));
                    break;
                case 1:
                    viewHolder.mIvGreen.setSelected(true);
                    viewHolder.sbTSDK.setProgressDrawable(mContext.getDrawable(R.drawable.sb_progress_green));
                    viewHolder.sbTSDK.setThumb(mContext.getDrawable(R.drawable.sb_thumb_green));
                    break;
                case 5:
                    viewHolder.mIvRed.setSelected(true);
                    viewHolder.sbTSDK.setProgressDrawable(mContext.getDrawable(R.drawable.sb_progress_red));
                    viewHolder.sbTSDK.setThumb(mContext.getDrawable(R.drawable.sb_thumb_red));
                    break;
                case 3:
                    viewHolder.mIvYellow.setSelected(true);
                    viewHolder.sbTSDK.setProgressDrawable(mContext.getDrawable(R.drawable.sb_progress_yellow));
                    viewHolder.sbTSDK.setThumb(mContext.getDrawable(R.drawable.sb_thumb_yellow));
                    break;
                case 4:
                    viewHolder.mIvPurple.setSelected(true);
                    viewHolder.sbTSDK.setProgressDrawable(mContext.getDrawable(R.drawable.sb_progress_purple));
                    viewHolder.sbTSDK.setThumb(mContext.getDrawable(R.drawable.sb_thumb_purple));
                    break;
                case 2:
                    viewHolder.mIvCyan.setSelected(true);
                    viewHolder.sbTSDK.setProgressDrawable(mContext.getDrawable(R.drawable.sb_progress_cycan));
                    viewHolder.sbTSDK.setThumb(mContext.getDrawable(R.drawable.sb_thumb_cycan));
                    break;
            }
        }

        if(DeviceType.JZS_TG.value.equalsIgnoreCase(type) ||
                DeviceType.JZS_TGMB.value.equalsIgnoreCase(type)){

            if(0 != isConfig){
                viewHolder.rlTGDK.setVisibility(View.VISIBLE);
            }

            int light = device.getLight();
            viewHolder.sbTGDK.setProgress(light);
            viewHolder.mTvLight.setText(light + "");
        }

        if(DeviceType.JZS_MUSIC.value.equalsIgnoreCase(type)){
            if(0 != isConfig){
                viewHolder.llMusic.setVisibility(View.VISIBLE);
            }

            // In single-select mode the earlier action selection is cleared, because music devices
            // use different action codes. For example, action 2 means the first music view here,
            // not reverse.
            if(mSingleSel){
                resetAction(viewHolder);
                initMusicAction(viewHolder, device);
            }else {
                initMusic(viewHolder, device);
            }
        }
        return convertView;
    }

    /**
     * Single-select music layout: hides the volume bar, relabels the six views as playback
     * controls, and marks whichever view or on/off button matches the device's action code.
     */
    private void initMusicAction(ViewHolder viewHolder, Device device) {
        resetMusicAction(viewHolder);
        viewHolder.rlMusicVolume.setVisibility(View.GONE);
        int action = device.getAction();
        switch (action){
            case 1:
                viewHolder.tvAction1.setSelected(true);
                break;
            case 0:
                viewHolder.tvAction2.setSelected(true);
                break;
            case 2:
                viewHolder.mTvWelcome.setSelected(true);
                break;
            case 9:
                viewHolder.mTvDynamic.setSelected(true);
                break;
            case 3:
                viewHolder.mTvRomantic.setSelected(true);
                break;
            case 4:
                viewHolder.mTvRead.setSelected(true);
                break;
            case 5:
                viewHolder.mTvCozy.setSelected(true);
                break;
            case 6:
                viewHolder.mTvBed.setSelected(true);
                break;
        }
    }

    /**
     * Multi-select music layout: shows the volume bar, fills it from the device, relabels the six
     * views as scene names, and marks the one matching getMusic, where 1 to 6 follow the order of
     * the views.
     */
    private void initMusic(ViewHolder viewHolder, Device device) {
        resetMusic(viewHolder);
        viewHolder.rlMusicVolume.setVisibility(View.VISIBLE);
        int volume = device.getVolume();
        viewHolder.sbMusic.setProgress(volume);
        viewHolder.mTvVolume.setText(volume + "");
        int music = device.getMusic();
        switch (music){
            case 1:
                viewHolder.mTvWelcome.setSelected(true);
                break;
            case 2:
                viewHolder.mTvDynamic.setSelected(true);
                break;
            case 3:
                viewHolder.mTvRomantic.setSelected(true);
                break;
            case 4:
                viewHolder.mTvRead.setSelected(true);
                break;
            case 5:
                viewHolder.mTvCozy.setSelected(true);
                break;
            case 6:
                viewHolder.mTvBed.setSelected(true);
                break;
        }
    }

    /**
     * 初始化动作button
     * @param viewHolder
     */
    private void resetAction(ViewHolder viewHolder) {
        viewHolder.tvAction1.setSelected(false);
        viewHolder.tvAction2.setSelected(false);
        viewHolder.tvAction3.setSelected(false);
    }

    /**
     * Decides which action buttons appear. Every button is hidden and relabelled with the default
     * on, off and reverse text first, and each branch then shows only what applies. A type that
     * matches none of the branches gets no buttons.
     */
    private void setAction(Device device, ViewHolder viewHolder) {
        String type = device.getType();
        resetAction(viewHolder);
        viewHolder.tvAction1.setVisibility(View.GONE);
        viewHolder.tvAction2.setVisibility(View.GONE);
        viewHolder.tvAction3.setVisibility(View.GONE);
        viewHolder.tvAction1.setText("开");
        viewHolder.tvAction2.setText("关");
        viewHolder.tvAction3.setText("反转");

        // Multi-select mode: JZS_24J shows one button, chosen by mSceneType, and every other type
        // shows on and off.
        if(!mSingleSel){
            if(DeviceType.JZS_24J.value.equalsIgnoreCase(type)){
                if(1 == mSceneType){
                    viewHolder.tvAction1.setVisibility(View.VISIBLE);
                }else if(2 == mSceneType){
                    viewHolder.tvAction2.setVisibility(View.VISIBLE);
                }
            }else {
                viewHolder.tvAction1.setVisibility(View.VISIBLE);
                viewHolder.tvAction2.setVisibility(View.VISIBLE);
            }
        }else {
            // Single-select mode has three groups. The first shows only reverse. The second shows
            // on and off. The third shows only on. JZS_MX rows are split between the first and
            // third groups by comparing the device name with a fixed string.
            if (DeviceType.JZS_DK.value.equalsIgnoreCase(type) || DeviceType.JZS_TG.value.equalsIgnoreCase(type) ||
                    DeviceType.JZS_TGMB.value.equalsIgnoreCase(type) || DeviceType.JZS_TS.value.equalsIgnoreCase(type) ||
                    (DeviceType.JZS_MX.value.equalsIgnoreCase(type) && !"稍后".equalsIgnoreCase(device.getDeviceName()))) {
                viewHolder.tvAction3.setVisibility(View.VISIBLE);
            } else if (DeviceType.JZS_CL.value.equalsIgnoreCase(type) || DeviceType.JZS_VESDA_CL.value.equalsIgnoreCase(type) ||
                    DeviceType.JZS_DJ_CL.value.equalsIgnoreCase(type) || DeviceType.JZS_HW.value.equalsIgnoreCase(type) ||
                    DeviceType.JZS_RTZF.value.equalsIgnoreCase(type) || DeviceType.JZS_MUSIC.value.equalsIgnoreCase(type) ||
                    DeviceType.JZS_WK.value.equalsIgnoreCase(type) || DeviceType.JZS_ZHWG.value.equalsIgnoreCase(type) ||
                    (DeviceType.JZS_QDMB.value.equalsIgnoreCase(type) && 1 == device.getChildType())) {
                viewHolder.tvAction1.setVisibility(View.VISIBLE);
                viewHolder.tvAction2.setVisibility(View.VISIBLE);
            } else if (DeviceType.JZS_MS.value.equalsIgnoreCase(type) ||
                    (DeviceType.JZS_MX.value.equalsIgnoreCase(type) && "稍后".equalsIgnoreCase(device.getDeviceName()))) {
                viewHolder.tvAction1.setVisibility(View.VISIBLE);
                viewHolder.tvAction2.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Clears all seven colour swatches, so that only the one chosen by the rgb switch stays
     * selected.
     */
    private void resetColor(ViewHolder viewHolder) {
        viewHolder.mIvWhite.setSelected(false);
        viewHolder.mIvBlue.setSelected(false);
        viewHolder.mIvGreen.setSelected(false);
        viewHolder.mIvRed.setSelected(false);
        viewHolder.mIvYellow.setSelected(false);
        viewHolder.mIvPurple.setSelected(false);
        viewHolder.mIvCyan.setSelected(false);
    }

    /**
     * Single-select captions for the six music views, used as playback controls; every view is
     * also deselected.
     */
    private void resetMusicAction(ViewHolder viewHolder) {
        viewHolder.mTvWelcome.setText("播放/暂停");
        viewHolder.mTvDynamic.setText("SD卡/蓝牙");
        viewHolder.mTvRomantic.setText("音量加");
        viewHolder.mTvRead.setText("音量减");
        viewHolder.mTvCozy.setText("上一首");
        viewHolder.mTvBed.setText("下一首");
        viewHolder.mTvWelcome.setSelected(false);
        viewHolder.mTvDynamic.setSelected(false);
        viewHolder.mTvRomantic.setSelected(false);
        viewHolder.mTvRead.setSelected(false);
        viewHolder.mTvCozy.setSelected(false);
        viewHolder.mTvBed.setSelected(false);
    }

    /**
     * Multi-select captions for the same six views, used as scene names; every view is also
     * deselected.
     */
    private void resetMusic(ViewHolder viewHolder) {
        viewHolder.mTvWelcome.setText("欢迎");
        viewHolder.mTvDynamic.setText("拔卡");
        viewHolder.mTvRomantic.setText("浪漫");
        viewHolder.mTvRead.setText("阅读");
        viewHolder.mTvCozy.setText("温馨");
        viewHolder.mTvBed.setText("起床");
        viewHolder.mTvWelcome.setSelected(false);
        viewHolder.mTvDynamic.setSelected(false);
        viewHolder.mTvRomantic.setSelected(false);
        viewHolder.mTvRead.setSelected(false);
        viewHolder.mTvCozy.setSelected(false);
        viewHolder.mTvBed.setSelected(false);
    }

    private void resetVisibility(ViewHolder viewHolder) {
        viewHolder.llTSDK.setVisibility(View.GONE);
        viewHolder.rlTGDK.setVisibility(View.GONE);
        viewHolder.llMusic.setVisibility(View.GONE);
    }

    /**
     * Caches a row's child views once at inflation and is stored as the row's tag. It holds no
     * device state, so it is safe to reuse across positions.
     */
    private static class ViewHolder{
        private TextView tvName;
        private TextView tvAction1;
        private TextView tvAction2;
        private TextView tvAction3;
        private RelativeLayout rlTGDK;
        private LinearLayout llTSDK;
        private LinearLayout llMusic;
        private RelativeLayout rlMusicVolume;
        private SeekBar sbTSDK;
        private SeekBar sbTGDK;
        private SeekBar sbMusic;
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
        private TextView mTvLight;
        private TextView mTvTSLight;
        private TextView mTvVolume;
        private TextView mTvWelcome;
        private TextView mTvDynamic;
        private TextView mTvRomantic;
        private TextView mTvRead;
        private TextView mTvCozy;
        private TextView mTvBed;
    }

    /**
     * Fired only by ActionClickListener, after an action change and redraw. Colour, music and
     * seek-bar changes are not reported through it.
     */
    public interface OnActionItemClick {
        void onActionItem(Device data);
    }

    /**
     * Sets action to -1 on every device whose MAC differs from the given one, ignoring case. The
     * given device, and any device sharing its MAC, keeps its action.
     */
    private void resetDeviceAction(Device device) {
        for (Device dev : mDeviceList) {
            if(!device.getDeviceMac().equalsIgnoreCase(dev.getDeviceMac())){
                dev.setAction(-1);
            }
        }
    }

    /**
     * Sets isConfig to 0 on every device, which closes all panels on the next redraw.
     * ActionClickListener then sets the flag again on the clicked device when it needs a panel.
     */
    private void resetDeviceConfig() {
        for (Device dev : mDeviceList) {
            dev.setIsConfig(0);
        }
    }

}
