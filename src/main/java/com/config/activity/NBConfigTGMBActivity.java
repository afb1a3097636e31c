/*
 * Control screen for the device passed in the "Device" extra. The slider changes the device's
 * stored light value, saves it with updateDevice, and sends it with configTGMBDefaultCmd. The
 * switch, up and down buttons send controlTGMBCmd, and the mode button opens NBTGMBModeActivity.
 * Each send first checks isCommunication() and then shows a waiting dialog. btReport closes that
 * dialog and shows a toast for type 2 reports with notify code 0.
 */
package com.config.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.config.R;
import com.garronex.XZApi;
import com.garronex.eventbus.BleMsg;
import com.garronex.model.Device;

public class NBConfigTGMBActivity extends BaseActivity {

    private Toolbar mToolbar;
    private Device mDevice;
    private XZApi mXZApi;

    private TextView mTvSwitchTest;
    private TextView mTvUpTest;
    private TextView mTvDownTest;
    private TextView mTvMode;
    private SeekBar mSeekBar;
    private TextView mTvLight;

    /**
     * The last switch value sent. It starts at 0 whatever the device's state is, so the first
     * press always sends 100.
     */
    private int mAction = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nb_configtgmb);
        mXZApi = XZApi.getInstance(this);
        mDevice = (Device) getIntent().getSerializableExtra("Device");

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

    @Override
    protected void btReport(BleMsg bleMsg) {
        super.btReport(bleMsg);
        int type = bleMsg.getType();
        Object[] obj = bleMsg.getObj();
        if (2 == type) {
            int notifyCode = (int) obj[0];
            if (0 == notifyCode) {
                setLoadingDialog(null);
                boolean fail = (boolean) obj[1];
                if (fail) {
                    showToast("发送失败");
                } else {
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
        mToolbar.setNavigationOnClickListener(view -> finish());
    }

    private void initView() {
        mTvSwitchTest = findViewById(R.id.tv_switch_test);
        mTvUpTest = findViewById(R.id.tv_up_test);
        mTvDownTest = findViewById(R.id.tv_down_test);
        mTvMode = findViewById(R.id.tv_mode);
        mSeekBar = findViewById(R.id.sb_tgmb);
        // The slider and label are seeded before the listener is attached. setProgress therefore
        // triggers no callback, which is why the label is set by hand.
        int light = mDevice.getLight();
        mSeekBar.setProgress(light);
        mTvLight = findViewById(R.id.tv_light);
        mTvLight.setText(light + "");

        mTvSwitchTest.setOnClickListener(view -> onClickSwitchTest());
        mTvUpTest.setOnClickListener(view -> onClickUpTest());
        mTvDownTest.setOnClickListener(view -> onClickDownTest());
        mTvMode.setOnClickListener(view -> onClickMode());
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // The label follows every progress change; saving and sending happen only when the
                // drag stops.
                mTvLight.setText(i + "");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                // The new light value is stored and saved even when the communication check below
                // fails. In that case the saved value may differ from what the device received.
                mDevice.setLight(progress);
                mXZApi.updateDevice(mDevice);

                if (isCommunication()) {
                    mXZApi.configTGMBDefaultCmd(mDevice, progress);
                    setLoadingDialog(getString(R.string.waiting));
                }
            }
        });
    }

    private void onClickSwitchTest() {
        // Flips between the two values: 0 becomes 100, and 100 becomes 0. Anything else becomes
        // 100.
        mAction = 100 == mAction ? 0 : 100;
        if (isCommunication()) {
            mXZApi.controlTGMBCmd(mDevice, mAction);
            setLoadingDialog(getString(R.string.waiting));
        }
    }

    /**
     * 进入模式界面
     */
    private void onClickMode() {
        Intent intent = new Intent(this, NBTGMBModeActivity.class);
        // The mode screen gets the same device object under the "Device" key this screen reads.
        intent.putExtra("Device", mDevice);
        startActivity(intent);
    }

    private void onClickUpTest() {
        if (isCommunication()) {
            // Up sends 0 and down sends 1, each with 25 as the second argument.
            mXZApi.controlTGMBCmd(mDevice, 0, 25);
            setLoadingDialog(getString(R.string.waiting));
        }
    }

    private void onClickDownTest() {
        if (isCommunication()) {
            mXZApi.controlTGMBCmd(mDevice, 1, 25);
            setLoadingDialog(getString(R.string.waiting));
        }
    }

}
