/*
 * Creates one virtual device under the host that XZApi currently holds, each time the action is
 * tapped, and registers it through XZApi.addDevice.
 */
package com.config.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.config.R;
import com.config.utils.CommonUtil;
import com.core.utils.LogUtil;
import com.garronex.XZApi;
import com.garronex.enumeration.DeviceType;
import com.garronex.model.Device;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加虚拟设备
 *
 */

public class XNDeviceActivity extends BaseActivity {
    private Toolbar mToolbar;
    private TextView mTvAction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nb_xndevice);
        initToolBar();
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initToolBar() {
        mToolbar = findViewById(R.id.toolbar);
        mToolbar.setTitle("添加虚拟设备");
        mToolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.colorText));
        mToolbar.setNavigationIcon(R.mipmap.back_icon_new);
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationOnClickListener(v -> finish());
    }

    private void initView() {
        mTvAction = findViewById(R.id.tv_action);
        mTvAction.setOnClickListener(v -> onClickAction());
    }

    private void onClickAction() {
        // Without a host there is no MAC to build the new one from, so the tap only shows a
        // message.
        Device zjDevice=XZApi.getInstance(this).getZJDevice();
        if(zjDevice==null){
            showToast("请添加主机");
            return;
        }
        List<Device> deviceList = new ArrayList<>();
        Device xnDevice = new Device();
        xnDevice.setType(DeviceType.JZS_WK_XN.value);
        // The host's MAC with the value from getXNRandom appended; the device name repeats it as
        // type name followed by (that MAC).
        String mac=zjDevice.getDeviceMac()+CommonUtil.getXNRandom();
        LogUtil.Log("XNDeviceActivity-onClickAction-mac:"+mac);
        xnDevice.setDeviceMac(mac);
        xnDevice.setDeviceName(CommonUtil.getTypeName(DeviceType.JZS_WK_XN.value) + "(" + mac + ")");
        xnDevice.setIsGateway(0);
        xnDevice.setAction(-1);
        deviceList.add(0, xnDevice);
        XZApi.getInstance(this).addDevice(deviceList);
        // Follows addDevice directly; nothing here reads a result from it.
        showToast("创建成功");
    }
}
