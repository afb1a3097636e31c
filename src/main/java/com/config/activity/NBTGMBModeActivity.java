/*
 * Lets the user pick a value on a seek bar and send it for the Device passed in the "Device"
 * extra. Moving the bar mirrors its progress in a text view. The toolbar save action sends the
 * value through XZApi.configTGMBDefaultCmd when isCommunication() allows, then shows a waiting
 * dialog. btReport waits for a type 2 reply with code 0, clears the dialog, and then either
 * reports the failure or closes the screen on success.
 */
package com.config.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.config.R;
import com.garronex.XZApi;
import com.garronex.eventbus.BleMsg;
import com.garronex.model.Device;

public class NBTGMBModeActivity extends BaseActivity {

    private Toolbar mToolbar;
    private Device mDevice;
    private XZApi mXZApi;

    private SeekBar mSBtgmb;
    private TextView mTvValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nb_tgmb_mode);
        mXZApi = XZApi.getInstance(this);
        Intent intent = getIntent();
        // Cast from the launching intent's extra; it is null if the extra was not supplied.
        mDevice = (Device) intent.getSerializableExtra("Device");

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
     * Only a type 2 report with notify code 0 clears the loading dialog; a successful send closes
     * the screen.
     */
    @Override
    protected void btReport(BleMsg bleMsg) {
        super.btReport(bleMsg);
        int type = bleMsg.getType();
        Object[] obj = bleMsg.getObj();
        if (2 == type) {
            // obj[0] is read for every type 2 report; obj[1] is read only when that code is 0.
            int notifyCode = (int) obj[0];
            if (0 == notifyCode) {
                setLoadingDialog(null);
                // obj[1] is true on failure; in that case the screen stays open so the user can
                // retry.
                boolean fail = (boolean) obj[1];
                if (fail) {
                    showToast("发送失败");
                } else {
                    showToast("发送成功");
                    finish();
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_save, menu);
        MenuItem menuItem = menu.findItem(R.id.toolbar_save);
        // The listener is attached to the item's action view, so a tap there calls
        // onToolBarClickSave directly.
        View actionView = menuItem.getActionView();
        actionView.setOnClickListener(view -> onToolBarClickSave());
        return true;
    }

    private void onToolBarClickSave() {
        if (isCommunication()) {
            // Sends the raw progress; for example, a bar left at 40 sends 40.
            mXZApi.configTGMBDefaultCmd(mDevice, mSBtgmb.getProgress());
            setLoadingDialog(getString(R.string.waiting));
        }
    }

    private void initToolBar() {
        mToolbar = findViewById(R.id.toolbar);
        mToolbar.setTitle("模式");
        mToolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.colorText));
        mToolbar.setNavigationIcon(R.mipmap.back_icon_new);

        setSupportActionBar(mToolbar);
        mToolbar.setNavigationOnClickListener(view -> finish());
    }

    private void initView() {
        mSBtgmb = findViewById(R.id.sb_tgmb);
        mTvValue = findViewById(R.id.tv_value);

        mSBtgmb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Runs for user drags and for programmatic changes alike, turning the int into
                // text by concatenation.
                mTvValue.setText(progress + "");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

}
