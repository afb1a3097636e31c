/*
 * Controls a music device passed in the launching intent: it shows the device's mode, name,
 * password and volume, and sends mode, playback and volume commands through XZApi whenever
 * isCommunication() allows. Taps change the state held on mDevice, but only the name and password
 * save path persists it with updateDevice. Send results come to btReport, and a successful name or
 * password command closes the screen. report answers a successful /config/saveGarronexConfig reply
 * by resending the name and password currently in the fields.
 */
package com.config.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.config.R;
import com.core.http.HttpMsg;
import com.core.utils.Constants;
import com.core.utils.LogUtil;
import com.garronex.XZApi;
import com.garronex.eventbus.BleMsg;
import com.garronex.model.Command;
import com.garronex.model.Device;

public class NBConfigMusicActivity extends BaseActivity{

    private Toolbar mToolbar;
    private XZApi mXZApi;
    private SeekBar mSBVolume;
    private TextView mTvVolume;
    private EditText mEtName;
    private EditText mEtPwd;
    /**
     * Action view in the toolbar area; initView makes it visible and wires it to onClickSave.
     */
    private TextView mTvAction;

    private TextView mTvSD;
    private TextView mTvBle;
    private TextView mTvPause;
    private TextView mTvPlay;
    private TextView mTvReverse;
    private TextView mTvUpMusic;
    private TextView mTvDownMusic;
    private TextView mTvUpVolume;
    private TextView mTvDownVolume;

    /**
     * Device from the intent; its mode, volume, name and password are changed in place by the
     * handlers.
     */
    private Device mDevice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nb_muslc);
        mXZApi = XZApi.getInstance(this);
        Intent intent = getIntent();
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


    /********************************************************************************************************/
    /********************************************* EventBus Method ********************************************/
    /********************************************************************************************************/
    @Override
    protected void btReport(BleMsg msg) {
        super.btReport(msg);
        int type = msg.getType();
        Object[] obj = msg.getObj();

        if (2 == type){
            int status = (int) obj[0];
            if (status == 0){
                setLoadingDialog(null);
                boolean sendFailed = (boolean) obj[1];
                // On failure it returns before the command check, so the screen stays open for a
                // retry.
                if (sendFailed){
                    showToast("发送失败");
                    return;
                }

                showToast("发送成功");
                Command command = (Command) obj[2];
                // The screen closes only after a successful send whose description equals one of
                // these two strings, compared ignoring case.
                if ("set music name".equalsIgnoreCase(command.getDes()) || "set music pwd".equalsIgnoreCase(command.getDes())){
                    finish();
                }
            }
        }
    }

    @Override
    protected void report(HttpMsg msg) {
        super.report(msg);
        int code = msg.getCode();

        LogUtil.Log("NBConfig24JActivity-httpReport-" + msg.getMethod() + "-code:" + code);
        String method = msg.getMethod();
        if ("/config/saveGarronexConfig".equalsIgnoreCase(method)){
            if (code == Constants.HttpCode_success){
                // On success the current name and password fields are sent to the device; on
                // failure the loading dialog closes.
                sendMusicValue();
            }
            else{
                setLoadingDialog(null);
                showToast(msg.getResult().toString());
            }
        }
    }


    /********************************************************************************************************/
    /********************************************* event response ********************************************/
    /********************************************************************************************************/
    private void onToolBarClickSave(){
        String name = mEtName.getText().toString().trim();
        String pwd = mEtPwd.getText().toString().trim();
        LogUtil.Log("NBConfigMusicActivity-name:" + name);
        // Both fields are validated before anything changes, so empty input leaves mDevice
        // untouched.
        if (name.isEmpty()){
            showToast("请输入蓝牙名称");
            return;
        }
        if (pwd.isEmpty()){
            showToast("请输入蓝牙密码");
            return;
        }

        // The device is updated and saved before the send, so the stored name and password change
        // even when there is no communication.
        mDevice.setMusicName(name);
        mDevice.setMusicPwd(pwd);
        mXZApi.updateDevice(mDevice);

        if (isCommunication()){
            setLoadingDialog(getString(R.string.waiting));
            mXZApi.sendMusicValue(mDevice, name, pwd);
        }
    }

    /********************************************************************************************************/
    /********************************************* private Method ********************************************/
    /********************************************************************************************************/
    private void initToolBar(){
        mToolbar = findViewById(R.id.toolbar);
        mToolbar.setTitle(mDevice.getDeviceName());
        mToolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.colorText)); //设置主标题颜色
        mToolbar.setNavigationIcon(R.mipmap.back_icon_new);    //图标
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {          //图标点击事件
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initView(){
        mEtName = findViewById(R.id.et_name);
        mEtPwd = findViewById(R.id.et_pwd);
        mSBVolume = findViewById(R.id.sb_volume);
        mTvVolume = findViewById(R.id.tv_volume);
        mTvSD = findViewById(R.id.tv_sd);
        mTvBle = findViewById(R.id.tv_bt);
        mTvPlay = findViewById(R.id.tv_play);
        mTvPause = findViewById(R.id.tv_pause);
        mTvReverse = findViewById(R.id.tv_reverse);
        mTvUpMusic = findViewById(R.id.tv_up);
        mTvDownMusic = findViewById(R.id.tv_down);
        mTvUpVolume = findViewById(R.id.tv_volume_up);
        mTvDownVolume = findViewById(R.id.tv_volume_down);
        mTvAction = findViewById(R.id.tv_action);

        mTvAction.setVisibility(View.VISIBLE);

        // Both mode views are cleared, then at most one is selected: mode 7 selects mTvSD, mode 8
        // selects mTvBle, and any other value leaves both unselected.
        resetMusicMode();
        int mode = mDevice.getMusicMode();
        if (7 == mode)  mTvSD.setSelected(true);
        if (8 == mode)  mTvBle.setSelected(true);

        mEtName.setText(mDevice.getMusicName());
        mEtPwd.setText(mDevice.getMusicPwd());
        mSBVolume.setProgress(mDevice.getVolume());
        // Set by hand because the change listener is attached only afterwards, so the setProgress
        // above does not update the label.
        mTvVolume.setText("" + mDevice.getVolume());

        mSBVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mTvVolume.setText("" + progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The volume is sent only when the drag ends, not on every step. mDevice's volume
                // changes even without communication but is not saved with updateDevice.
                int volume = seekBar.getProgress();
                mDevice.setVolume(volume);
                if (isCommunication()){
                    mXZApi.configMusicDefault(mDevice, volume);
                }
            }
        });

        mTvAction.setOnClickListener(v -> onClickSave());

        mTvSD.setOnClickListener(v -> {
            if (isCommunication()){
                mXZApi.controlMusic(mDevice, 7);
            }
            // The selection and mDevice's mode change even when isCommunication() blocks the
            // command.
            resetMusicMode();
            mTvSD.setSelected(true);
            mDevice.setMusicMode(7);
        });

        mTvBle.setOnClickListener(v -> {
            if (isCommunication()){
                mXZApi.controlMusic(mDevice, 8);
            }
            resetMusicMode();
            mTvBle.setSelected(true);
            mDevice.setMusicMode(8);
        });

        // The playback and volume-step buttons send fixed codes through controlMusic and do not
        // change mDevice.
        mTvPlay.setOnClickListener(v -> {
            if (isCommunication()){
                mXZApi.controlMusic(mDevice, 1);
            }
        });
        mTvPause.setOnClickListener(v -> {
            if (!isCommunication()) return;
            mXZApi.controlMusic(mDevice, 0);
        });
        mTvReverse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCommunication()){
                    mXZApi.controlMusic(mDevice, 2);
                }
            }
        });
        mTvUpMusic.setOnClickListener(v -> {
            if (isCommunication()){
                mXZApi.controlMusic(mDevice, 5);
            }
        });
        mTvDownMusic.setOnClickListener(v -> {
            if (isCommunication()){
                mXZApi.controlMusic(mDevice, 6);
            }
        });
        mTvUpVolume.setOnClickListener(v -> {
            if (isCommunication()){
                mXZApi.controlMusic(mDevice, 3);
            }
        });
        mTvDownVolume.setOnClickListener(v -> {
            if (isCommunication()){
                mXZApi.controlMusic(mDevice, 4);
            }
        });
    }

    /**
     * Validates, saves name and password on mDevice, then reuses sendMusicValue for the send, so
     * it matches the save-config reply path.
     */
    private void onClickSave(){
        String name = mEtName.getText().toString().trim();
        String pwd = mEtPwd.getText().toString().trim();
        LogUtil.Log("NBConfigMusicActivity-name:" + name);
        if (name.isEmpty()){
            showToast("请输入蓝牙名称");
            return;
        }
        if (pwd.isEmpty()){
            showToast("请输入蓝牙密码");
            return;
        }

        mDevice.setMusicName(name);
        mDevice.setMusicPwd(pwd);
        mXZApi.updateDevice(mDevice);
        sendMusicValue();
    }

    /**
     * Reads the fields again instead of mDevice, so the report path sends whatever the fields hold
     * at that moment. Nothing is sent, and no dialog opens, without communication.
     */
    private void sendMusicValue(){
        String name = mEtName.getText().toString().trim();
        String pwd = mEtPwd.getText().toString().trim();

        if (isCommunication()){
            setLoadingDialog(getString(R.string.waiting));
            mXZApi.sendMusicValue(mDevice, name, pwd);
        }
    }

    /**
     * Clearing both views before one is selected keeps the mode selection exclusive.
     */
    private void resetMusicMode(){
        mTvSD.setSelected(false);
        mTvBle.setSelected(false);
    }
}
