/*
 * Shows a live log of the report messages for one device, which arrives in the "Device" extra.
 * onCreate reads the device before it builds the toolbar and the list, because the title and the
 * report filter both depend on it. Reports come in through btReport from the base class. A report
 * of message type 3 is tagged and added to the list adapter when the device type is one of four
 * listed types and the report's MAC matches the device shown.
 */
package com.config.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.config.R;
import com.config.adapter.LogAdt;
import com.core.utils.LogUtil;
import com.garronex.enumeration.DeviceType;
import com.garronex.eventbus.BleMsg;
import com.garronex.model.AABBReport;
import com.garronex.model.Device;

public class NBLogActivity extends BaseActivity {
    private Toolbar mToolbar;

    /**
     * Device whose reports are shown; it comes from the "Device" intent extra and sets both the
     * title and the report filter.
     */
    private Device mDevice;

    private ListView mLvLog;

    private LogAdt mLogAdt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_nb_log);

        Intent intent = getIntent();
        mDevice = (Device) intent.getSerializableExtra("Device");

        initToolBar();
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void btReport(BleMsg bleMsg) {
        super.btReport(bleMsg);

        int type = bleMsg.getType();
        Object[] obj = bleMsg.getObj();
        if (3 == type) {//上报
            AABBReport aabbReport = (AABBReport) obj[0];
            LogUtil.Log("NBLogActivity-btReport-aabbReport:" + aabbReport);
            String reportDevMac = aabbReport.getDeviceMac();
            String deviceType = mDevice.getType();
            // A report is kept only when both checks pass: the screen's device is one of these
            // four types, and the report MAC equals the device MAC ignoring case, so "AA:BB"
            // matches "aa:bb".
            if ((DeviceType.JZS_MC.value.equalsIgnoreCase(deviceType) || DeviceType.JZS_RTZF.value.equalsIgnoreCase(deviceType)
                    || DeviceType.JZS_RTHW.value.equalsIgnoreCase(deviceType)
                    || DeviceType.JZS_RADAR.value.equalsIgnoreCase(deviceType))
                    && reportDevMac.equalsIgnoreCase(mDevice.getDeviceMac())) {
                // Copies the device type onto the report before the adapter gets it, so the row
                // carries this device's type.
                aabbReport.setType(mDevice.getType());
                mLogAdt.addData(aabbReport);
            }

        }
    }

    private void initToolBar() {
        mToolbar = findViewById(R.id.toolbar);

        mToolbar.setTitle(mDevice.getDeviceName());
        mToolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.colorText));
        mToolbar.setNavigationIcon(R.mipmap.back_icon_new);
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationOnClickListener(view -> {
            finish();
        });
    }

    private void initView() {
        mLvLog = findViewById(R.id.lv_log);

        mLogAdt = new LogAdt(this);
        mLvLog.setAdapter(mLogAdt);
    }

}
