/*
 * Acts as a menu for one presence-sensing device, which arrives with the hotel and room in the
 * intent. Each of three rows opens another screen. The infrared appliance setup screen gets the
 * hotel, room and device, while the log and radar setup screens get only the device. The radar row
 * is shown, and the second label renamed, only when the device type is JZS_RADAR.
 */
package com.config.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.config.R;
import com.config.model.Hotel;
import com.config.model.Room;
import com.garronex.enumeration.DeviceType;
import com.garronex.model.Device;

/**
 * 人体在房配置
 */
public class NBRTZFActivity extends BaseActivity {
    private Toolbar mToolbar;

    private Hotel mHotel;
    private Room mRoom;

    /**
     * Gives the toolbar title and the type checked in initView, and is passed under "Device" to
     * each screen opened here.
     */
    private Device mDevice;

    private LinearLayout mLlHW;
    private LinearLayout mLlRTHW;
    private LinearLayout mLlRadarConfig;
    private TextView mTvShowText2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_nb_rthw);

        Intent intent = getIntent();
        mHotel = (Hotel) intent.getSerializableExtra("Hotel");
        mRoom = (Room) intent.getSerializableExtra("Room");
        mDevice = (Device) intent.getSerializableExtra("Device");

        initToolBar();
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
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
        mLlHW = findViewById(R.id.ll_hw);
        mLlRTHW = findViewById(R.id.ll_rthw);
        mLlRadarConfig = findViewById(R.id.ll_radar_config);
        mTvShowText2 = findViewById(R.id.tv_show_text2);
        mLlHW.setOnClickListener(view -> {
            goActivityNBHW();
        });
        mLlRTHW.setOnClickListener(view -> {
            goActivityLog();
        });
        mLlRadarConfig.setOnClickListener(view -> {
            goActivityConfigRadar();
        });

        // The radar row is made visible only for radar devices; for other types it keeps its
        // layout visibility. For radar devices the second label also changes to "雷达人感".
        if (DeviceType.JZS_RADAR.value.equalsIgnoreCase(mDevice.getType())) {
            mLlRadarConfig.setVisibility(View.VISIBLE);
            mTvShowText2.setText("雷达人感");
        }
    }

    private void goActivityNBHW() {
        Intent intent = new Intent(this, NBConfigHWActivity.class);
        intent.putExtra("Hotel", mHotel);
        intent.putExtra("Room", mRoom);
        intent.putExtra("Device", mDevice);
        startActivity(intent);
    }

    /**
     * NBLogActivity reads the device under this same "Device" key and filters reports by its type
     * and MAC.
     */
    private void goActivityLog() {
        Intent intent = new Intent(this, NBLogActivity.class);
        intent.putExtra("Device", mDevice);
        startActivity(intent);
    }

    private void goActivityConfigRadar() {
        Intent intent = new Intent(this, NBConfigRadarActivity.class);
        intent.putExtra("Device", mDevice);
        startActivity(intent);
    }

}
