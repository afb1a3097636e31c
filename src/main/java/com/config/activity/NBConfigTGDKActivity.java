/*
 * Test screen that sends a percentage level to the device passed in the "Device" extra, using
 * XZApi.sendTestTGDK. Play sends 100, close sends 0, and the seek bar sends its progress when a
 * drag ends. Views are bound in onCreate, and their listeners are attached in onStart. None of
 * these sends checks isCommunication() or shows a loading dialog.
 */
package com.config.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.config.R;
import com.garronex.XZApi;
import com.garronex.model.Device;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

public class NBConfigTGDKActivity extends BaseActivity implements View.OnClickListener {

    private Toolbar mToolbar;
    private Device mDevice;
    private XZApi mXZApi;

    private TextView tv_title;
    private TextView tv_close;
    private TextView tv_play;
    private IndicatorSeekBar seekBar;
    private TextView tv_value;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nb_tgdk);
        mXZApi = XZApi.getInstance(this);
        // The toolbar and tv_title both read the device name, so this extra must be present.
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

    private void initToolBar() {
        mToolbar = findViewById(R.id.toolbar);
        mToolbar.setTitle(mDevice.getDeviceName());
        mToolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.colorText));
        mToolbar.setNavigationIcon(R.mipmap.back_icon_new);
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationOnClickListener(view -> finish());
    }

    private void initView() {
        tv_title = findViewById(R.id.tv_title);
        tv_close = findViewById(R.id.tv_close);
        tv_play = findViewById(R.id.tv_play);
        seekBar = findViewById(R.id.seekBar);
        tv_value = findViewById(R.id.tv_value);

        tv_title.setText(mDevice.getDeviceName());
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Listeners are attached on every onStart. Each setter replaces the earlier listener, so
        // restarting the activity does not stack them.
        tv_close.setOnClickListener(this);
        tv_play.setOnClickListener(this);

        seekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                // While dragging, only the label changes. A command is sent once, when the touch
                // is released.
                tv_value.setText(seekParams.progress + "%");
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
                int progress = seekBar.getProgress();
                tv_value.setText(progress + "%");
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
                int progress = seekBar.getProgress();
                // The raw progress is sent, with no scaling or bounds check in this class.
                mXZApi.sendTestTGDK(mDevice, progress);
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_play) {
            // Play and close send the two fixed levels 100 and 0 through the same call the seek
            // bar uses.
            mXZApi.sendTestTGDK(mDevice, 100);
        } else if (id == R.id.tv_close) {
            mXZApi.sendTestTGDK(mDevice, 0);
        }
    }


}
