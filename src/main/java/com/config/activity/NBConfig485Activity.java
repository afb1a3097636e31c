/*
 * Binds one device, passed in the intent as "Device", to a device chosen from the stored ZJ and QD
 * devices. The choice is saved as its wkBindhwDevice. XZApi's MS device must exist before a choice
 * is accepted. Each choice is stored locally first, then a bind command is sent. A test button
 * sends an open command for the current binding.
 */
package com.config.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.config.R;
import com.config.dialog.DevicePickerDialog;
import com.core.utils.LogUtil;
import com.garronex.XZApi;
import com.garronex.eventbus.BleMsg;
import com.garronex.model.Device;

import java.util.ArrayList;
import java.util.List;

public class NBConfig485Activity extends BaseActivity {

    private Toolbar mToolbar;
    /**
     * The MS, QD and ZJ devices are read once in onCreate and are not refreshed while the screen
     * is open.
     */
    private Device m485Device, mCurrentDevice, mMSDevice, mQDDevice, mZJDevice;
    private TextView mTvTest, mTvBindDevice;
    private LinearLayout mLlMSBind;
    private XZApi mXZApi;
    private Dialog mDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nb_config485);

        m485Device = (Device) getIntent().getSerializableExtra("Device");
        mXZApi = XZApi.getInstance(this);
        // Null when nothing is bound yet, in which case initView keeps the label's default text.
        mCurrentDevice = m485Device.getWkBindhwDevice();
        mMSDevice = mXZApi.getMSDevice();
        mQDDevice = mXZApi.getNormalQDDevice();
        mZJDevice = mXZApi.getZJDevice();
        initToolBar();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * A send result clears the loading dialog and shows a toast only when the status is 0. The
     * screen stays open either way.
     */
    @Override
    protected void btReport(BleMsg bleMsg) {
        super.btReport(bleMsg);
        int type = bleMsg.getType();
        Object obj[] = bleMsg.getObj();
        switch (type) {
            case 2:
                int status = (int) obj[0];

                if (status == 0) {
                    boolean sendFailed = (boolean) obj[1];
                    setLoadingDialog(null);
                    if (sendFailed) {
                        showToast("发送失败");
                        return;
                    }
                    showToast("发送成功");
                }
                break;

        }
    }

    private void initView() {
        mLlMSBind = findViewById(R.id.ll_msbind);
        mTvBindDevice = findViewById(R.id.tv_bind_device);
        if (mCurrentDevice != null) {
            mTvBindDevice.setText(mCurrentDevice.getDeviceName());
        }
        mTvTest = findViewById(R.id.tv_test);

        mTvTest.setOnClickListener(view -> onClickTest());
        // The list is rebuilt on each tap, with ZJ first and then QD, skipping absent ones. It can
        // be empty.
        mLlMSBind.setOnClickListener(view -> {
            List<Device> devices = new ArrayList<>();
            if (mZJDevice != null) {
                devices.add(mZJDevice);
            }
            if (mQDDevice != null) {
                devices.add(mQDDevice);
            }
            showMSListBottomDialog(devices);
        });
    }

    private void initToolBar() {
        mToolbar = findViewById(R.id.toolbar);
        mToolbar.setTitle(m485Device.getDeviceName());
        mToolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.colorText));//设置标题字体颜色
        mToolbar.setNavigationIcon(R.mipmap.back_icon_new);
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationOnClickListener(view -> finish());
    }

    private void onClickTest() {

        // A test needs a bound device. This is either one loaded from m485Device or one just
        // picked.
        if (mCurrentDevice == null) {
            showToast("请绑定门锁");
            return;
        }
        //'下发门锁命令
        if (isCommunication()) {
            setLoadingDialog(getString(R.string.waiting));
            mXZApi.control485OpenMS(m485Device, mCurrentDevice, 1);
        }
    }

    private void showMSListBottomDialog(List<Device> msList) {
        new DevicePickerDialog.Builder<Device>(this)
                .setDatas(msList)
                .setOnSelectedItemListener((index, data) -> onSelectDevice(data))
                .create()
                .show();
    }

    private void onSelectDevice(Device device) {

        // Without an MS device the selection is dropped and the current binding stays unchanged.
        if (mMSDevice == null) {
            showToast("请添加门锁设备");
            return;
        }

        mCurrentDevice = device;
        String deviceName = device.getDeviceName();
        mTvBindDevice.setText(deviceName);
        LogUtil.Log("NBWKActivity-mCurrentHWDevice:" + deviceName);
        // Persisted through updateDevice before any send, so the new binding is kept even if
        // communication is unavailable or the send later fails.
        m485Device.setWkBindhwDevice(mCurrentDevice);
        mXZApi.updateDevice(m485Device);

        //'发送绑定门锁
        if (isCommunication()) {
            setLoadingDialog(getString(R.string.waiting));
            mXZApi.bind485MS(m485Device, mMSDevice, mCurrentDevice);
        }
    }
}
