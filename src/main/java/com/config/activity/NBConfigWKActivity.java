/*
 * Configures how a smart device (mDevice, passed in the intent extra "Device") drives an air
 * conditioner: the user binds it to one infrared-capable device and picks a mode, fan speed and
 * temperature to send as a test. onCreate reads the device, its stored infrared binding and the
 * candidate infrared devices, then initView wires three rows to two lazily built bottom dialogs
 * and the test action. The infrared picker writes its choice back into mDevice and persists it
 * through XZApi.updateDevice. The status picker only changes mMode, mWind and mTemperature, which
 * onClickTest sends with the switch state through controlWKCmd. btReport turns the send result
 * into a toast, and onDestroy clears XZApi's pending commands.
 */
package com.config.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.config.R;
import com.config.adapter.ArrayWheelAdapter;
import com.config.adapter.HWPickerAdt;
import com.contrarywind.view.WheelView;
import com.core.utils.LogUtil;
import com.garronex.XZApi;
import com.garronex.enumeration.DeviceType;
import com.garronex.eventbus.BleMsg;
import com.garronex.model.Device;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NBConfigWKActivity extends BaseActivity{
    /**
     * Mode and fan-speed labels. The status picker's wheel index into each array is what gets
     * stored in mMode and mWind and sent as the command value, so the order of entries defines the
     * values sent.
     */
    private static final String[] MODE = {"\u9001\u98CE", "\u5236\u51B7", "\u5236\u70ED"};
    private static final String[] WIND = {"\u4F4E\u901F", "\u4E2D\u901F", "\u9AD8\u901F"};
    /**
     * Thirteen temperature labels for 19 through 31. Wheel index i stands for i + 19 degrees, so
     * index 0 is 19 and index 12 is 31.
     */
    private static final  String[] TEMP={"19\u2103","20\u2103","21\u2103","22\u2103","23\u2103","24\u2103","25\u2103",
            "26\u2103","27\u2103","28\u2103","29\u2103","30\u2103","31\u2103"};

    private Toolbar mToolbar;
    private LinearLayout mLlHWBind;
    private TextView mTvTest;    //红外测试
    private LinearLayout mLlStatus;
    private TextView mTvDefaultStatus;
    private Switch mSwitchWK;
    private LinearLayout mLlConfigHW;

    /**
     * Candidate infrared devices from getHWDevices. The picker dialog inserts a placeholder "无"
     * entry at index 0 the first time it is built, so wheel indexes are shifted by one from the
     * original list.
     */
    private List<Device> mHWDeviceList;

    private XZApi mXZApi;
    private Device mDevice;
    private Device mZJDevice;

    /**
     * Device currently bound for infrared control, or null when none is bound. It starts from the
     * stored binding of mDevice.
     */
    private Device mCurrentHWDevice;
    private TextView mTvHWDevice;
    private Dialog mDialog;
    /**
     * Air-conditioner code of the last picked infrared device. It is only checked for null before
     * binding.
     */
    private String mCode;
    private Dialog mStatusDialog;

    private TextView mTvStatus;    //空调状态
    /**
     * These are the values sent by onClickTest. They keep these starting values until Done is
     * pressed in the status picker.
     */
    private int mMode = 0;   //空调模式
    private int mWind = 0;   //空调风速
    private int mTemperature = 19;   //空调温度
    private int mDefaultMode = 0;   //空调模式
    private int mDefaultWind = 0;   //空调风速
    private int mDefaultTemperature = 0;   //空调温度

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nb_configwk);

        mXZApi = XZApi.getInstance(this);
        // The caller must put a Device under "Device", because every later step dereferences
        // mDevice without a null check.
        mDevice = (Device) getIntent().getSerializableExtra("Device");
        mZJDevice = mXZApi.getZJDevice();

        mHWDeviceList = getHWDevices();
        // This is read before initView so that the bound device name can be shown on the binding
        // row.
        mCurrentHWDevice = mDevice.getWkBindhwDevice();

        initToolBar();
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any commands XZApi still holds so they do not outlive this screen.
        mXZApi.clearCommand();
    }

    @Override
    protected void btReport(BleMsg message) {
        super.btReport(message);
        int type = message.getType();
        Object[] obj = message.getObj();

        // Only type 2 reports with status 0 are handled. obj[0] is the status and obj[1] the
        // failure flag, and the loading dialog is cleared before the send-failed or send-succeeded
        // toast.
        if (2 == type){
            int status = (int) obj[0];

            if (0 == status){
                setLoadingDialog(null);
                boolean isFail = (boolean) obj[1];
                if (isFail){
                    showToast("发送失败");
                }else{
                    showToast("发送成功");
                }
            }
        }
    }

    private void initToolBar() {
        mToolbar = findViewById(R.id.toolbar);
        mToolbar.setTitle(mDevice.getDeviceName());

        mToolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.colorText));
        mToolbar.setNavigationIcon(R.mipmap.back_icon_new);
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initView(){
        mLlHWBind = findViewById(R.id.ll_hwbind);
        mLlStatus = findViewById(R.id.ll_status);
        mLlConfigHW = findViewById(R.id.ll_config_hw);
        mTvStatus = findViewById(R.id.tv_status);
        mTvTest = findViewById(R.id.tv_test);
        mSwitchWK = findViewById(R.id.switch_wk);
        mTvHWDevice = findViewById(R.id.tv_hw_device);
        if (null != mCurrentHWDevice){
            mTvHWDevice.setText(mCurrentHWDevice.getDeviceName());
        }

        // Fixed starting label. It is replaced with text built from the picked wheels only when
        // the status picker's Done runs.
        mTvStatus.setText("\u9001\u98CE\u3001\u4F4E\u901F\u300119\u2103");

        mTvTest.setOnClickListener(v -> onClickTest());
        mLlHWBind.setOnClickListener(v -> onClickHWBind());
        mLlStatus.setOnClickListener(v -> onClickStatus());

        // INVISIBLE hides the infrared configuration row for JZS_ZHWG devices while keeping its
        // space in the layout.
        if (DeviceType.JZS_ZHWG.value.equalsIgnoreCase(mDevice.getType())){
            mLlConfigHW.setVisibility(View.INVISIBLE);
        }
    }

    private void onClickStatus(){
        bottomWindowStatus();
    }

    //点击测试
    private void onClickTest(){
        // Nothing is sent while isCommunication reports no link.
        if (!isCommunication()) {
            return;
        }

        // The switch maps to the on/off value: checked sends 1 and unchecked sends 0.
        int status = 0;
        if (mSwitchWK.isChecked()){
            status = 1;
        }

        //无论是否有配置，都发送测试命令
        mXZApi.controlWKCmd(mDevice, status, mMode, mWind, mTemperature);
    }

    private void onClickHWBind(){
        bottomWindowHW();
    }

    /**
     * Filters XZApi's full device list down to the four types that can act as infrared senders,
     * comparing type strings case-insensitively. It returns an empty list when none match.
     */
    private List<Device> getHWDevices(){
        List<Device> devices = XZApi.getInstance(this).getDeviceList();
        List<Device> hwDevices = new ArrayList<>();

        for (Device device: devices){
            if (DeviceType.JZS_HW.value.equalsIgnoreCase(device.getType())
                    || DeviceType.JZS_RTZF.value.equalsIgnoreCase(device.getType())
                    || DeviceType.JZS_ZHWG.value.equalsIgnoreCase(device.getType())
                    || DeviceType.JZS_RADAR.value.equalsIgnoreCase(device.getType())){
                hwDevices.add(device);
            }
        }

        return hwDevices;
    }

    private void bottomWindowHW(){
        // The dialog, its adapter and the placeholder entry are created once. Later calls reuse
        // them, so the wheel keeps its last position and the placeholder is not inserted twice.
        if(null==mDialog) {
            mDialog = new Dialog(this, R.style.DialogTheme);
            LayoutInflater inflater = LayoutInflater.from(this);
            View dialogView = inflater.inflate(R.layout.dialog_hwpicker, null);
            //common view
            TextView tvCancel = dialogView.findViewById(R.id.tv_cancel);
            TextView tvDone = dialogView.findViewById(R.id.tv_ok);
            final WheelView wheelView = dialogView.findViewById(R.id.wheelview);
            wheelView.setCyclic(false);

            // The placeholder at index 0 lets the user clear the binding. It has only a name, and
            // Done recognises it by that name.
            Device device = new Device();
            device.setDeviceName("无");
            mHWDeviceList.add(0, device);

            HWPickerAdt hwPickerAdt = new HWPickerAdt(mHWDeviceList);
            wheelView.setAdapter(hwPickerAdt);

            tvCancel.setOnClickListener(view -> mDialog.dismiss());

            tvDone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the device at the wheel's current index, where index 0 is the
                    // placeholder.
                    mCurrentHWDevice = hwPickerAdt.getItemDevice(wheelView.getCurrentItem());
                    String deviceName = mCurrentHWDevice.getDeviceName();

                    LogUtil.Log("NBWKActivity-mCurrentHWDevice:"+deviceName);

                    // The none case is detected by name. Choosing the placeholder unbinds
                    // (mCurrentHWDevice becomes null) and still sets the label to the placeholder
                    // name.
                    if (!"无".equalsIgnoreCase(deviceName)){
                        // The binding and the label are set only after the code check. If the
                        // check returns early, the dialog stays open and nothing changes.
                        mCode = mXZApi.getACCode(mCurrentHWDevice);
                        // A missing code blocks binding unless the picked device is JZS_ZHWG,
                        // which is bound without one.
                        if (mCode == null && !DeviceType.JZS_ZHWG.value.equalsIgnoreCase(mCurrentHWDevice.getType())){
                            showToast("请先获取空调红外语令");
                            return;
                        }
                        mDevice.setWkBindhwDevice(mCurrentHWDevice);
                    }else{
                        mCurrentHWDevice = null;
                        mDevice.setWkBindhwDevice(mCurrentHWDevice);
                    }

                    mTvHWDevice.setText(deviceName);
                    // Persists the changed binding of mDevice in both branches before the dialog
                    // closes.
                    mXZApi.updateDevice(mDevice);

                    mDialog.dismiss();
                }
            });

            mDialog.setContentView(dialogView);
            // Window settings are applied after setContentView: the dialog is anchored to the
            // bottom, spans the full screen width, wraps its height to the wheel layout and uses a
            // slide animation style.
            Window dialogWindow = mDialog.getWindow();
            dialogWindow.setGravity(Gravity.BOTTOM);
            dialogWindow.setWindowAnimations(R.style.bottom_anim_style);
            dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        }

        // Avoids calling show on a dialog that is already visible.
        if(!mDialog.isShowing()){
            mDialog.show();
        }
    }


    private void bottomWindowStatus(){
        // Built once like the infrared picker. Each wheel is fed the same arrays used for the
        // label, so selected indexes always fall inside MODE, WIND and TEMP.
        if(null==mStatusDialog) {
            mStatusDialog = new Dialog(this, R.style.DialogTheme);
            LayoutInflater inflater = LayoutInflater.from(this);
            View dialogView = inflater.inflate(R.layout.dialog_statuspicker, null);
            //common view
            TextView tvCancel = dialogView.findViewById(R.id.tv_cancel);
            TextView tvDone = dialogView.findViewById(R.id.tv_ok);
            final WheelView wheelModeView = dialogView.findViewById(R.id.wheel_mode);
            final WheelView wheelWindView = dialogView.findViewById(R.id.wheel_wind);
            final WheelView wheelTemView = dialogView.findViewById(R.id.wheel_temp);

            // Non-cyclic wheels stop at the ends instead of wrapping from the last entry to the
            // first.
            wheelModeView.setCyclic(false);
            wheelWindView.setCyclic(false);
            wheelTemView.setCyclic(false);

            ArrayList<String> modeList = new ArrayList<>(Arrays.asList(MODE));
            ArrayList<String> windList = new ArrayList<>(Arrays.asList(WIND));
            ArrayList<String> temList = new ArrayList<>(Arrays.asList(TEMP));

            ArrayWheelAdapter modeAdapter = new ArrayWheelAdapter(modeList);
            ArrayWheelAdapter windAdapter = new ArrayWheelAdapter(windList);
            ArrayWheelAdapter temAdapter = new ArrayWheelAdapter(temList);

            wheelModeView.setAdapter(modeAdapter);
            wheelWindView.setAdapter(windAdapter);
            wheelTemView.setAdapter(temAdapter);

            tvCancel.setOnClickListener(view -> mStatusDialog.dismiss());
            tvDone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mMode = wheelModeView.getCurrentItem();
                    mWind = wheelWindView.getCurrentItem();
                    // Converts the index to degrees. For example, picking the sixth entry (index
                    // 5) gives 5 + 19 = 24.
                    mTemperature = wheelTemView.getCurrentItem()+19;

                    LogUtil.Log("NBWKActivity-bottomWindowStatus-mMode:"+mMode+"; mWind:"+mWind+"; mTemperature:"+mTemperature);
                    // The label uses the raw temperature index into TEMP, not mTemperature,
                    // because TEMP is indexed from 0.
                    mTvStatus.setText(MODE[mMode]+"\u3001"+WIND[mWind]+"\u3001"+TEMP[wheelTemView.getCurrentItem()]);
                    mStatusDialog.dismiss();
                }
            });

            mStatusDialog.setContentView(dialogView);
            Window dialogWindow = mStatusDialog.getWindow();
            dialogWindow.setGravity(Gravity.BOTTOM);
            dialogWindow.setWindowAnimations(R.style.bottom_anim_style);
            dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        }

        if(!mStatusDialog.isShowing()){
            mStatusDialog.show();
        }
    }
}
