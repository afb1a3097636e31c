/*
 * Turns button taps into XZApi calls for the one Device passed in the intent. Three buttons send
 * control codes 0, 1 and 2 through controlCLCmd. Three others send configuration codes 2, 3 and 4
 * through sendConfigVesdaCL. One button toggles the device's reverse flag: it stores the flag on
 * the device object, passes the device to updateDevice, and sends the flag with configCLReverse.
 * The settings panel is hidden for the JZS_CL device type.
 */
package com.config.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.config.R;
import com.garronex.XZApi;
import com.garronex.enumeration.DeviceType;
import com.garronex.model.Device;

public class NBConfigCLActivity extends BaseActivity implements View.OnClickListener {
    private Toolbar mToolbar;
    private XZApi mXZApi;
    private TextView tv_close;
    private TextView tv_play;
    private TextView tv_stop;
    private TextView tv_fx;
    private TextView tv_upLimit;
    private TextView tv_downLimit;
    private TextView tv_resetLocal;
    private Device mDevice;
    private LinearLayout mLlSet;

    /**
     * Reverse flag copied from the device in initView. A tap flips 0 to 1, and any other value to
     * 0.
     */
    private int fxAction = 0;

    protected void onCreate(Bundle args) {
        super.onCreate(args);
        setContentView(R.layout.activity_nb_cl);
        mXZApi = XZApi.getInstance(this);
        // initToolBar reads the device name at once, so the Device extra must be present.
        this.mDevice = (Device) getIntent().getSerializableExtra("Device");
        this.initToolBar();
        this.initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    private void initToolBar() {
        this.mToolbar = this.findViewById(R.id.toolbar);
        this.mToolbar.setTitle(mDevice.getDeviceName());
        this.mToolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.colorText));
        this.mToolbar.setNavigationIcon(R.mipmap.back_icon_new);
        this.setSupportActionBar(this.mToolbar);
        this.mToolbar.setNavigationOnClickListener((View v) -> {
            this.finish();
        });

    }

    private void initView() {
        this.tv_close = findViewById(R.id.tv_close);
        this.tv_play = findViewById(R.id.tv_play);
        this.tv_stop = findViewById(R.id.tv_stop);
        this.tv_fx = findViewById(R.id.tv_fx);
        this.tv_upLimit = findViewById(R.id.tv_upLimit);
        this.tv_downLimit = findViewById(R.id.tv_downLimit);
        this.tv_resetLocal = findViewById(R.id.tv_resetLocal);
        this.mLlSet = findViewById(R.id.ll_cl_set);

        String deviceType = mDevice.getType();
        // The type is compared ignoring case; other types keep the panel as laid out.
        if (DeviceType.JZS_CL.value.equalsIgnoreCase(deviceType)) {
            this.mLlSet.setVisibility(View.GONE);
        }

        fxAction = mDevice.getIsReverse();
        // Only a stored 1 preselects the reverse button.
        if (1 == fxAction) {
            this.tv_fx.setSelected(true);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        this.tv_close.setOnClickListener(this);
        this.tv_play.setOnClickListener(this);
        this.tv_stop.setOnClickListener(this);
        this.tv_fx.setOnClickListener(this);
        this.tv_upLimit.setOnClickListener(this);
        this.tv_downLimit.setOnClickListener(this);
        this.tv_resetLocal.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_close:
                this.mXZApi.controlCLCmd(mDevice, 0);
                break;

            case R.id.tv_play:
                this.mXZApi.controlCLCmd(mDevice, 1);
                break;

            case R.id.tv_stop:
                this.mXZApi.controlCLCmd(mDevice, 2);
                break;

            case R.id.tv_fx:
                // Example: fxAction 0 becomes 1, and the button shows selected. The device is
                // updated before configCLReverse, so the stored device already holds the value
                // being sent.
                this.fxAction = (0 == this.fxAction) ? 1 : 0;
                this.tv_fx.setSelected((1 == this.fxAction) ? true : false);
                this.mDevice.setIsReverse(fxAction);
                this.mXZApi.updateDevice(mDevice);
                this.mXZApi.configCLReverse(mDevice, fxAction);
                break;

            case R.id.tv_upLimit:
                this.mXZApi.sendConfigVesdaCL(mDevice, 2);
                break;

            case R.id.tv_downLimit:
                this.mXZApi.sendConfigVesdaCL(mDevice, 3);
                break;

            case R.id.tv_resetLocal:
                this.mXZApi.sendConfigVesdaCL(mDevice, 4);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

}
