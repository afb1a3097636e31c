/*
 * Lets the user tune the red, green and blue levels of a Device and try out preset test colours.
 * The Device arrives in the launching intent, and mRed, mGreen and mBlue start from its stored
 * values. The seek bars and the minus/plus buttons change one channel at a time. Each committed
 * change writes the value back into the Device, saves it with updateDevice and sends all three
 * levels with sendConfigTSDK. The colour chips only record an index and highlight themselves;
 * nothing reaches the device until tv_play is clicked, while tv_close sends all zeros.
 */
package com.config.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.config.R;
import com.garronex.XZApi;
import com.garronex.model.Device;
import com.warkiz.widget.IndicatorSeekBar;

/**
 * Serves as the click listener only for tv_close and tv_play, which onStart registers; every other
 * view gets its own lambda in initView.
 */
public class NBConfigTSDKActivity extends BaseActivity implements View.OnClickListener {

    private XZApi mXZApi;
    private Toolbar mToolbar;

    private Device mDevice;
    private TextView tv_close;
    private TextView tv_play;
    private SeekBar mSBRed;
    private SeekBar mSBGreen;
    private SeekBar mSBBlue;
    private TextView mTvRedReduce;
    private TextView mTvRedAdd;
    private TextView mTvGreenReduce;
    private TextView mTvGreenAdd;
    private TextView mTvBlueReduce;
    private TextView mTvBlueAdd;
    private IndicatorSeekBar seekBarRed;
    private IndicatorSeekBar seekBarGreen;
    private IndicatorSeekBar seekBarBlue;
    private TextView tv_red_value;
    private TextView tv_green_value;
    private TextView tv_blue_value;
    /**
     * Working copies of the three channel levels. Every send passes all three, so changing one
     * channel resends the other two unchanged.
     */
    private int mRed = 0;
    private int mGreen = 0;
    private int mBlue = 0;


    private TextView tv_title;

    //标识颜色
    private LinearLayout mLlWhite;
    private LinearLayout mLlBlue;
    private LinearLayout mLlGreen;
    private LinearLayout mLlRed;
    private LinearLayout mLlYellow;
    private LinearLayout mLlPurple;
    private LinearLayout mLlCyan;
    private ImageView mIvWhite;
    private ImageView mIvBlue;
    private ImageView mIvGreen;
    private ImageView mIvRed;
    private ImageView mIvYellow;
    private ImageView mIvPurple;
    private ImageView mIvCyan;
    /**
     * Index of the chosen preset colour, from 0 to 6. It starts at 0 (white) to match the white
     * chip that initView preselects, and it is not read from the Device, so each launch starts on
     * white.
     */
    private int color = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nb_tsdk);

        mXZApi = XZApi.getInstance(this);
        // The intent must carry a Device under the key "Device"; the lines below read from it with
        // no null check.
        mDevice = (Device) getIntent().getSerializableExtra("Device");
        mRed = mDevice.getRed();
        mGreen = mDevice.getGreen();
        mBlue = mDevice.getBlue();
        // Both init methods read mDevice and the channel fields, so they must run after the reads
        // above.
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

    private void initToolBar(){
        mToolbar = findViewById(R.id.toolbar);
        mToolbar.setTitle(mDevice.getDeviceName());
        mToolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.colorText));
        mToolbar.setNavigationIcon(R.mipmap.back_icon_new);
        setSupportActionBar(mToolbar);
        // The toolbar's back arrow simply closes this screen.
        mToolbar.setNavigationOnClickListener((v)->{
            finish();
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No items are inflated, so the action bar shows no menu entries.
        return true;
    }

    private void initView(){
        tv_title = findViewById(R.id.tv_title);
        tv_close = findViewById(R.id.tv_close);
        tv_play = findViewById(R.id.tv_play);
        mSBRed = findViewById(R.id.sb_red);
        mSBGreen = findViewById(R.id.sb_green);
        mSBBlue = findViewById(R.id.sb_blue);
        mTvRedReduce = findViewById(R.id.tv_reduce);
        mTvRedAdd = findViewById(R.id.tv_add);
        mTvGreenReduce = findViewById(R.id.tv_green_reduce);
        mTvGreenAdd = findViewById(R.id.tv_green_add);
        mTvBlueReduce = findViewById(R.id.tv_blue_reduce);
        mTvBlueAdd = findViewById(R.id.tv_blue_add);
        tv_red_value = findViewById(R.id.tv_red_value);
        tv_green_value = findViewById(R.id.tv_green_value);
        tv_blue_value = findViewById(R.id.tv_blue_value);

        tv_title.setText(mDevice.getDeviceName());

        //颜色
        mLlWhite = findViewById(R.id.ll_white);
        mLlBlue = findViewById(R.id.ll_blue);
        mLlGreen = findViewById(R.id.ll_green);
        mLlRed = findViewById(R.id.ll_red);
        mLlYellow = findViewById(R.id.ll_yellow);
        mLlPurple = findViewById(R.id.ll_purple);
        mLlCyan = findViewById(R.id.ll_cyan);

        mIvWhite = findViewById(R.id.iv_white);
        // Preselected so that the highlighted chip agrees with the initial color value of 0.
        mIvWhite.setSelected(true);
        mIvBlue = findViewById(R.id.iv_blue);
        mIvGreen = findViewById(R.id.iv_green);
        mIvRed = findViewById(R.id.iv_red);
        mIvYellow = findViewById(R.id.iv_yellow);
        mIvPurple = findViewById(R.id.iv_purple);
        mIvCyan = findViewById(R.id.iv_cyan);

        // The seek bar listeners are attached further down, so these calls fire no callbacks. That
        // is why the percentage labels are filled in by hand just below.
        mSBRed.setProgress(mRed);
        mSBGreen.setProgress(mGreen);
        mSBBlue.setProgress(mBlue);

        tv_red_value.setText(mRed+"%");
        tv_green_value.setText(mGreen+"%");
        tv_blue_value.setText(mBlue+"%");

        mLlWhite.setOnClickListener(v->{onClickWhite();});
        mLlBlue.setOnClickListener(v->{onClickBlue();});
        mLlGreen.setOnClickListener(v->{onClickGreen();});
        mLlRed.setOnClickListener(v->{onClickRed();});
        mLlYellow.setOnClickListener(v->{onClickYellow();});
        mLlPurple.setOnClickListener(v->{onClickPurple();});
        mLlCyan.setOnClickListener(v->{onClickCyan();});

        mTvRedReduce.setOnClickListener(v->{onClickRedReduce();});
        mTvRedAdd.setOnClickListener(v->{onClickRedAdd();});

        mTvGreenReduce.setOnClickListener(v->{onClickGreenReduce();});
        mTvGreenAdd.setOnClickListener(v->{onClickGreenAdd();});

        mTvBlueReduce.setOnClickListener(v->{onClickBlueReduce();});
        mTvBlueAdd.setOnClickListener(v->{onClickBlueAdd();});

        // onProgressChanged only updates the label, and it also runs when a plus/minus button
        // calls setProgress. The value is committed and sent only in onStopTrackingTouch, so a
        // drag sends once, when the user releases it.
        mSBRed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tv_red_value.setText(progress+"%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The release value becomes the new red level. The Device is updated and saved
                // before the command goes out with the current green and blue.
                mRed = seekBar.getProgress();
                mDevice.setRed(mRed);
                mXZApi.updateDevice(mDevice);
                mXZApi.sendConfigTSDK(mDevice, mRed, mGreen, mBlue);

            }
        });

        // Same pattern as the red bar, applied to the green channel.
        mSBGreen.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tv_green_value.setText(progress+"%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mGreen = seekBar.getProgress();
                mDevice.setGreen(mGreen);
                mXZApi.updateDevice(mDevice);
                mXZApi.sendConfigTSDK(mDevice, mRed, mGreen, mBlue);
            }
        });

        // Same pattern as the red bar, applied to the blue channel.
        mSBBlue.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tv_blue_value.setText(progress+"%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mBlue = seekBar.getProgress();
                mDevice.setBlue(mBlue);
                mXZApi.updateDevice(mDevice);
                mXZApi.sendConfigTSDK(mDevice, mRed, mGreen, mBlue);
            }
        });



    }

    /**
     * Lowers red by one, never below 0. For example, 1 becomes 0; at 0 nothing changes, yet the
     * unchanged values are still sent and saved. Here the send happens before the Device is
     * updated, the reverse of the seek bar order.
     */
    private void onClickRedReduce(){
        int p = mRed;
        if(0 < mRed) {
            p = --mRed;
        }
        mSBRed.setProgress(p);
        mXZApi.sendConfigTSDK(mDevice, mRed, mGreen, mBlue);
        mDevice.setRed(mRed);
        mXZApi.updateDevice(mDevice);
    }
    /**
     * Raises red by one, never above 100. For example, 99 becomes 100, and a press at 100 resends
     * 100. setProgress also refreshes the label through the seek bar listener.
     */
    private void onClickRedAdd(){
        int p = mRed;
        if(100> mRed){
            p = ++mRed;
        }
        mSBRed.setProgress(p);
        mXZApi.sendConfigTSDK(mDevice, mRed, mGreen, mBlue);
        mDevice.setRed(mRed);
        mXZApi.updateDevice(mDevice);
    }

    /**
     * Green counterpart of onClickRedReduce, with the same floor of 0 and the same send order.
     */
    private void onClickGreenReduce(){
        int p = mGreen;
        if(0 < mGreen) {
            p = --mGreen;
        }
        mSBGreen.setProgress(p);
        mXZApi.sendConfigTSDK(mDevice, mRed, mGreen, mBlue);
        mDevice.setGreen(mGreen);
        mXZApi.updateDevice(mDevice);
    }
    /**
     * Green counterpart of onClickRedAdd, capped at 100.
     */
    private void onClickGreenAdd(){
        int p = mGreen;
        if(100> mGreen){
            p = ++mGreen;
        }
        mSBGreen.setProgress(p);
        mXZApi.sendConfigTSDK(mDevice, mRed, mGreen, mBlue);
        mDevice.setGreen(mGreen);
        mXZApi.updateDevice(mDevice);
    }

    /**
     * Blue counterpart of onClickRedReduce, with the same floor of 0 and the same send order.
     */
    private void onClickBlueReduce(){
        int p = mBlue;
        if(0 < mBlue) {
            p = --mBlue;
        }
        mSBBlue.setProgress(p);
        mXZApi.sendConfigTSDK(mDevice, mRed, mGreen, mBlue);
        mDevice.setBlue(mBlue);
        mXZApi.updateDevice(mDevice);
    }
    /**
     * Blue counterpart of onClickRedAdd, capped at 100.
     */
    private void onClickBlueAdd(){
        int p = mBlue;
        if(100> mBlue){
            p = ++mBlue;
        }
        mSBBlue.setProgress(p);
        mXZApi.sendConfigTSDK(mDevice, mRed, mGreen, mBlue);
        mDevice.setBlue(mBlue);
        mXZApi.updateDevice(mDevice);
    }

    /**
     * initView has already run in onCreate, so these views exist. Setting the same listener again
     * on each start just replaces it.
     */
    @Override
    protected void onStart() {
        super.onStart();
        tv_close.setOnClickListener(this);
        tv_play.setOnClickListener(this);
    }


    /**
     * Clears the highlight on all seven chips. Each chip handler calls this before selecting its
     * own, so only one chip stays selected.
     */
    private void resetColor(){
        mIvWhite.setSelected(false);
        mIvBlue.setSelected(false);
        mIvGreen.setSelected(false);
        mIvRed.setSelected(false);
        mIvYellow.setSelected(false);
        mIvPurple.setSelected(false);
        mIvCyan.setSelected(false);
    }

    /**
     * The indices follow the switch in onClick, not the layout order: white 0, green 1, cyan 2,
     * yellow 3, purple 4, red 5, blue 6. Changing one without the other would play the wrong
     * colour.
     */
    private void onClickWhite(){
        color = 0;
        resetColor();
        mIvWhite.setSelected(true);
    }
    private void onClickGreen(){
        color = 1;
        resetColor();
        mIvGreen.setSelected(true);
    }
    private void onClickCyan(){
        color = 2;
        resetColor();
        mIvCyan.setSelected(true);
    }
    private void onClickYellow(){
        color = 3;
        resetColor();
        mIvYellow.setSelected(true);
    }
    private void onClickPurple(){
        color = 4;
        resetColor();
        mIvPurple.setSelected(true);
    }
    private void onClickRed(){
        color = 5;
        resetColor();
        mIvRed.setSelected(true);
    }
    private void onClickBlue(){
        color = 6;
        resetColor();
        mIvBlue.setSelected(true);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_close) {
            // The close button sends zeros for all four values.
            mXZApi.sendTestTSDK(mDevice, 0, 0, 0, 0);
        } else if (id == R.id.tv_play) {

            // Each preset puts every colour channel at either 0 or 255, and always sends 0 as the
            // last argument. For example, color 2 (cyan) sends 0, 255, 255. The levels from the
            // seek bars play no part in this test.
            switch (color){
                case 0:
                    mXZApi.sendTestTSDK(mDevice, 255, 255, 255, 0);
                    break;
                case 1:
                    mXZApi.sendTestTSDK(mDevice, 0, 255, 0, 0);
                    break;
                case 2:
                    mXZApi.sendTestTSDK(mDevice, 0, 255, 255, 0);
                    break;
                case 3:
                    mXZApi.sendTestTSDK(mDevice, 255, 255, 0, 0);
                    break;
                case 4:
                    mXZApi.sendTestTSDK(mDevice, 255, 0, 255, 0);
                    break;
                case 5:
                    mXZApi.sendTestTSDK(mDevice, 255, 0, 0, 0);
                    break;
                case 6:
                    mXZApi.sendTestTSDK(mDevice, 0, 0, 255, 0);
                    break;
            }

        }
    }
}
