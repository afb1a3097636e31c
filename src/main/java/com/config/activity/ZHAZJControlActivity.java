/*
 * Lets the user send control commands to a gateway device passed in through the intent, and keeps
 * the on-screen switches in step with the server's answers. Each switch, button or channel pick
 * sets mControlType and calls userControl, which posts a one-command JSON array to
 * "/control/userControl". The base class delivers the reply to report, which reads mControlType to
 * decide what to do next. On a successful "open network" it starts MyCountDownTimer, and a failed
 * switch command flips the switch back. The same EditText is both the input for the open-network
 * time and the live countdown display.
 */
package com.config.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.config.R;
import com.config.adapter.ArrayWheelAdapter;
import com.config.model.ZHADevice;
import com.contrarywind.view.WheelView;
import com.core.http.ApiType;
import com.core.http.HttpMsg;
import com.core.utils.Constants;
import com.core.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 中继控制
 */
public class ZHAZJControlActivity extends BaseActivity {

    private Toolbar mToolbar;
    private Switch mSwitchNet;
    private Switch mSwitchWifi;
    private RelativeLayout mRlChannelNo;
    private TextView mTvChannelNo;
    private EditText mEtNetTime; // 开网时间，单位：秒，最大200
    private TextView mTvXTQReboot;
    private TextView mTvZJReboot;
    private TextView mTvZJOTA;

    private int mControlType = 0; // 0:开网,1:wifi控制,2:选择信道号,3:协调器重启,4:主机重启,5:主机OTA升级
    private ZHADevice mZJDevice; // 中继实体

    /**
     * Only one timer runs at a time: report cancels any running one before starting a new one, and
     * onDestroy cancels it so ticks stop updating views after the activity is gone.
     */
    private MyCountDownTimer mMyCountDownTimer; // 开网倒计时
    /**
     * Remembers the last accepted open-network time so the EditText can be restored after the
     * countdown, which overwrites it, ends or is switched off.
     */
    private int mNetTime = 60; // 开网时间，默认60秒

    /**
     * Rebuilt on every showBottomDialog call, so onDestroy only dismisses the most recently
     * created picker.
     */
    private Dialog mBottomDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zha_zjcontrol);

        // Yields null when the extra is absent; userControl checks for that and refuses to send.
        mZJDevice = (ZHADevice) getIntent().getSerializableExtra("ZHADevice"); // getSerializable与putExtra成对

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
        // Cancelling here stops onTick and onFinish from touching views after the activity is
        // destroyed.
        if (null != mMyCountDownTimer) {
            mMyCountDownTimer.cancel();
            mMyCountDownTimer = null;
        }
        if (null != mBottomDialog) {
            mBottomDialog.dismiss();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_zj_detail, menu);

        // The click listener is set on the action view rather than relying on
        // onOptionsItemSelected, so the menu item must declare an action layout or getActionView
        // returns null.
        final MenuItem item = menu.findItem(R.id.toolbar_zj_detail);
        View actionView = item.getActionView();
        actionView.setOnClickListener((View view) -> {
            goActivityZJDetail();
        });
        return true;
    }

    @Override
    protected void report(HttpMsg httpMsg) {
        super.report(httpMsg);

        int code = httpMsg.getCode();

        String method = httpMsg.getMethod(); // 方式调用接入
        // Only replies for the user-control endpoint are handled here; any other method falls
        // through with only the base-class handling.
        if ("/control/userControl".equalsIgnoreCase(method)) { // 用户控制
            setLoadingDialog(null); // 隐藏加载弹窗
            if (code == Constants.HttpCode_success) {
                showToast("操作成功");
                // Only the open-network command (type 0) has a follow-up on success; types 1 to 5
                // just show the toast.
                if (0 == mControlType) {
                    // The switch state already reflects the command just sent, so checked means
                    // the network was opened and a countdown of the entered seconds begins.
                    if (mSwitchNet.isChecked()) {
                        if (null != mMyCountDownTimer) {
                            mMyCountDownTimer.cancel();
                        }
                        try {
                            mNetTime = Integer.valueOf(mEtNetTime.getText().toString().trim());
                            // With the default of 60 this is 60000 ms ticking every 1000 ms, so
                            // the field counts down in whole seconds.
                            mMyCountDownTimer = new MyCountDownTimer(mNetTime * 1000, 1 * 1000);
                            mMyCountDownTimer.start();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        // Closing the network early puts the configured time back into the field
                        // that the countdown had been overwriting.
                        mEtNetTime.setText("" + mNetTime);
                        if (null != mMyCountDownTimer) {
                            mMyCountDownTimer.cancel();
                        }
                    }
                }

            } else {
                showToast(httpMsg.getResult().toString());
                // 控制失败，恢复开关状态
                if (0 == mControlType) {
                    // setChecked here is not caused by a press, so the switch listener ignores it
                    // and no second command is sent.
                    mSwitchNet.setChecked(!mSwitchNet.isChecked());
                } else if (1 == mControlType) {
                    mSwitchWifi.setChecked(!mSwitchWifi.isChecked());
                }
            }
        }
    }

    // 初始化头部
    private void initToolBar() {
        mToolbar = findViewById(R.id.toolbar);
        mToolbar.setTitle("主机控制");
        mToolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.colorText));
        mToolbar.setNavigationIcon(R.mipmap.back_icon_new);
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationOnClickListener((View view) -> {
            finish();
        });
    }

    // 初始化View
    private void initView() {
        mSwitchNet = findViewById(R.id.switch_net);
        mSwitchWifi = findViewById(R.id.switch_wifi);
        mEtNetTime = findViewById(R.id.et_net_time);
        mRlChannelNo = findViewById(R.id.rl_channel_no);
        mTvChannelNo = findViewById(R.id.tv_channel_no);
        mTvXTQReboot = findViewById(R.id.tv_xtq_reboot);
        mTvZJReboot = findViewById(R.id.tv_zj_reboot);
        mTvZJOTA = findViewById(R.id.tv_zj_ota);

        // 事件监听
        mRlChannelNo.setOnClickListener((View view) -> {
            showBottomDialog();
        });
        mTvXTQReboot.setOnClickListener((View view) -> {
            mControlType = 3;
            String command = "restartCoordinator"; // 协调器重启
            String value = ""; // 重启
            userControl(command, value);
        });
        mTvZJReboot.setOnClickListener((View view) -> {
            mControlType = 4;
            String command = "restartGateway"; // 主机重启
            String value = ""; // 重启
            userControl(command, value);
        });
        mTvZJOTA.setOnClickListener((View view) -> {
            mControlType = 5;
            String command = "updateFireWareVersion"; // 主机OTA升级
            String value = ""; // 无
            userControl(command, value);
        });

        mSwitchNet.setOnCheckedChangeListener((CompoundButton buttonView, boolean isChecked) -> {
            // Programmatic changes from report and onFinish also fire this listener; the isPressed
            // check keeps them from sending commands.
            if (false == buttonView.isPressed()) {
                //如果不是通过点击改变的，就让它结束
                return;
            }
            // isChecked为true会打开网络，为false会关闭网络
            String command = isChecked ? "openNetwork" : "closeNetwork";
            String value = mEtNetTime.getText().toString().trim(); //开放时间，单位：秒
            // The time is read and checked for both open and close commands, so closing also needs
            // a valid number in the field.
            if (value.isEmpty()) {
                showToast("请输入开网时间");
                return;
            }
            int netTime;
            try {
                // Non-numeric text such as "abc" throws here and is rejected with the range
                // message.
                netTime = Integer.valueOf(value);
            } catch (NumberFormatException e) {
                showToast("开网时间范围：0~200");
                return;
            }
            // Values above 200 are refused, e.g. 250 shows the range toast and the switch keeps
            // its new state with no command sent.
            if (200 < netTime) {
                showToast("开网时间范围：0~200");
                return;
            }
            LogUtil.Log("ZHAZJControlActivity-mSwitchNet-isChecked:" + isChecked);
            // Set just before sending so report knows the reply belongs to the network switch.
            mControlType = 0;
            userControl(command, "" + netTime);
        });

        mSwitchWifi.setOnCheckedChangeListener((CompoundButton buttonView, boolean isChecked) -> {
            if (false == buttonView.isPressed()) {
                //如果不是通过点击改变的，就让它结束
                return;
            }
            // The checked state maps to "1" for on and "0" for off in the command value.
            int status = isChecked ? 1 : 0;
            mControlType = 1;
            String command = "controlWifi"; // wifi控制
            String value = "" + status; // 1：开，0：关
            userControl(command, value);
        });
    }

    // 去中继详情界面
    private void goActivityZJDetail() {
        Intent intent = new Intent(this, ZHAZJDetailActivity.class);
        // Passes the same serializable device on, so the detail screen reads it with the same
        // "ZHADevice" key.
        intent.putExtra("ZHADevice", mZJDevice);
        startActivity(intent);
    }

    // 用户控制
    private void userControl(String command, String value) {
        // Without a device no request is made and no loading dialog is shown, so report never runs
        // for this attempt.
        if (null == mZJDevice) {
            showToast("未配置主机");
            return;
        }
        setLoadingDialog(getString(R.string.waiting));
        try {
            // Builds a body such as
            // [{"gatewayId":<id>,"commands":[{"command":"controlWifi","value":"1"}]}], one device
            // with exactly one command.
            JSONArray deviceList = new JSONArray();

            JSONObject item = new JSONObject();
            item.put("gatewayId", mZJDevice.getDeviceId());

            JSONArray commands = new JSONArray();
            JSONObject commandObject = new JSONObject();
            commandObject.put("command", command);
            commandObject.put("value", value);
            commands.put(commandObject);

            item.put("commands", commands);
            deviceList.put(item);

            // The reply comes back later through report, which hides the loading dialog shown
            // above.
            hireHttpWorker(ApiType.Control, "/control/userControl", deviceList.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 信道类型选择
    private void showBottomDialog() {

        //1、使用Dialog、设置style
        mBottomDialog = new Dialog(this, R.style.DialogTheme);

        //2、设置布局
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_hwpicker, null);

        TextView tvCancel = view.findViewById(R.id.tv_cancel);
        TextView tvOk = view.findViewById(R.id.tv_ok);
        WheelView wheelView = view.findViewById(R.id.wheelview);
        wheelView.setCyclic(false);

        // The picker offers a fixed set of three channel numbers; the chosen string is sent as the
        // command value unchanged.
        List<String> channelList = new ArrayList();
        channelList.add("11");
        channelList.add("15");
        channelList.add("20");

        ArrayWheelAdapter channelAdapter = new ArrayWheelAdapter(channelList);
        wheelView.setAdapter(channelAdapter);

        tvCancel.setOnClickListener((View v) -> {
            mBottomDialog.dismiss();
        });

        tvOk.setOnClickListener((View v) -> {
            // The channel is only sent after the user accepts a second confirmation warning that
            // devices behind the gateway will go offline.
            showSureDialog("修改信道号会导致主机内设备离线，确定修改吗？", (DialogInterface dialog, int which) -> {
                // The wheel position is read when the confirmation is accepted, not when OK is
                // tapped, so it reflects the final selection.
                int index = wheelView.getCurrentItem();
                String currentItem = channelAdapter.getItem(index);
                LogUtil.Log("ZHAZJControlActivity-showBottomDialog-currentItem:" + currentItem);
                // The label is updated before the server replies, and report does not reset it if
                // the command fails.
                mTvChannelNo.setText(currentItem); // 显示当前信道号
                mControlType = 2;
                String command = "selectCoordinatorChannelNumber"; // 选择协调器信道号
                userControl(command, currentItem);

                mBottomDialog.dismiss();
            });
        });

        //3、设置Dialog
        mBottomDialog.setContentView(view);
        Window window = mBottomDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.bottom_anim_style);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        mBottomDialog.show();//显示对话框
    }

    /**
     * 倒计时
     */
    private class MyCountDownTimer extends CountDownTimer {

        private long mMillisInFuture;
        private long mCountdownInterval;

        /**
         * @param millisInFuture    毫秒数
         * @param countDownInterval 表示间隔 毫秒
         */
        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            mMillisInFuture = millisInFuture;
            mCountdownInterval = countDownInterval;
        }

        //计时过程
        @Override
        public void onTick(long millisUntilFinished) {
            //每次计时会回调此方法
            mEtNetTime.setText("" + millisUntilFinished / 1000);
        }

        //计时完毕时触发
        @Override
        public void onFinish() {
            //关闭开网开关，并恢复开网时间
            mControlType = 0;
            // Not triggered by a press, so the switch listener returns early and no close-network
            // command is sent when the countdown ends.
            mSwitchNet.setChecked(false);
            // Replaces the last tick value, e.g. "0", with the configured time such as 60, ready
            // for the next opening.
            mEtNetTime.setText("" + mNetTime);
        }
    }
}
