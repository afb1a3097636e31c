/*
 * Lists the power devices held by the shared XZApi instance and lets the user change each one's
 * power-on state. initView fills the adapter from getPowerDeviceList and registers a callback.
 * Each time the adapter reports an action on a row, the device's power flag is logged and the
 * device is passed to updateDevice.
 */
package com.config.activity;

import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.config.R;
import com.config.adapter.NBPowerFlagAdt;
import com.core.utils.LogUtil;
import com.garronex.XZApi;
import com.garronex.model.Device;

public class NBPowerFlagActivity extends BaseActivity {
    private Toolbar mToolbar;
    private ListView mLvDevice;
    private NBPowerFlagAdt mNBPowerFlagAdt;

    private XZApi mXZApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_nb_powerflag);

        mXZApi = XZApi.getInstance(this);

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

    private void initToolBar() {
        mToolbar = findViewById(R.id.toolbar);

        mToolbar.setTitle("上电状态配置");
        mToolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.colorText));
        mToolbar.setNavigationIcon(R.mipmap.back_icon_new);
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationOnClickListener(view -> {
            finish();
        });
    }

    private void initView() {
        mLvDevice = findViewById(R.id.lv_power_flag);
        mNBPowerFlagAdt = new NBPowerFlagAdt(this);
        mLvDevice.setAdapter(mNBPowerFlagAdt);

        // The list is loaded once, when the view is built; onResume does not reload it.
        mNBPowerFlagAdt.addDatas(mXZApi.getPowerDeviceList());
        mNBPowerFlagAdt.setOnActionItemClick(new NBPowerFlagAdt.OnActionItemClick() {
            @Override
            public void onActionItem(Device device) {
                // The device comes from the adapter callback, so the power flag is logged as the
                // adapter left it before updateDevice runs.
                LogUtil.Log("NBPowerFlagActivity-initView-powerFlag:" + device.getPowerFlag());
                mXZApi.updateDevice(device);
            }
        });
    }

}
