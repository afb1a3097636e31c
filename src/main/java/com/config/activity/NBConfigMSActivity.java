/*
 * Lets the user configure one lock device and manage which power device is bound to it. onCreate
 * reads the hotel, room and lock from the launching intent, the host device from XZApi, and the
 * current binding from the lock. Button handlers check their preconditions, open a loading dialog
 * and send commands through XZApi; btReport receives the send results, closes the dialog and, for
 * bind or unbind, writes the new binding back to the stored lock. The key-modify and test buttons
 * both start the same /config/queryMsConfig request, and mIsConfig, set just before it, decides in
 * report whether the returned key configures the lock or operates it.
 */
package com.config.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.config.R;
import com.config.adapter.HWPickerAdt;
import com.config.model.Hotel;
import com.config.model.Room;
import com.contrarywind.view.WheelView;
import com.core.http.ApiType;
import com.core.http.HttpMsg;
import com.core.utils.Constants;
import com.core.utils.LogUtil;
import com.core.utils.Preference;
import com.garronex.XZApi;
import com.garronex.eventbus.BleMsg;
import com.garronex.model.Command;
import com.garronex.model.Device;

import org.json.JSONException;
import org.json.JSONObject;

public class NBConfigMSActivity extends BaseActivity{

    private Toolbar mToolbar;
    /**
     * Shared XZApi instance; it supplies the host device and the candidate list for the picker,
     * and it sends every command on this screen.
     */
    private XZApi mXZApi;
    private EditText mEtMSTime;
    private EditText mEtMSHeartTime;
    private Hotel mHotel;
    private Room mRoom;
    private Device mMSDevice;     //锁
    private Device mZJDevice;     //主机
    /**
     * Starts as the binding stored on the lock. A picker choice overwrites it before a bind is
     * sent, btReport restores it after a failed send, and btReport clears it after a successful
     * unbind.
     */
    private Device mQDDevice;     //取电

    /**
     * Refreshed by each successful queryMsConfig reply and passed to controlLock on the test path.
     */
    private String mCurrentTimestamp;
    private String mKey;
    /**
     * Set by the button that starts queryMsConfig and read in report: true sends the returned key
     * with configLockKey, false sends it with controlLock and the returned timestamp.
     */
    private boolean mIsConfig = true;

    private CheckBox mCBConfig;
    private LinearLayout mLlShow;
    private LinearLayout mLlShowConfig;
    private LinearLayout mLlTest;
    private LinearLayout mLlModify;
    private LinearLayout mLlLockTime;
    private LinearLayout mLlHeartTime;
    private LinearLayout mLlResetKey;
    private LinearLayout mLlUnbind;
    private LinearLayout mLlBindQudian;
    private TextView mTvQudian;

    /**
     * Bottom picker dialog, built on first use and then reused, so its candidate list is the one
     * read on first open.
     */
    private Dialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nb_configms);

        mXZApi = XZApi.getInstance(this);
        mZJDevice = mXZApi.getZJDevice();
        Intent intent = getIntent();
        mHotel = (Hotel) intent.getSerializableExtra("Hotel");
        mRoom = (Room) intent.getSerializableExtra("Room");

        mMSDevice = (Device) intent.getSerializableExtra("Device");
        // The intent must carry a Device extra, because it is dereferenced here with no null
        // check.
        mQDDevice = mMSDevice.getWkBindhwDevice();

        // Runs after the devices are read, because the toolbar title and the bound-device label
        // both read them.
        initToolBar();
        initView();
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

        // A type-2 message with status 0 is a send result: obj[1] is the failure flag and obj[2]
        // the Command that was sent.
        if (2 == type){
            int status = (int) obj[0];
            LogUtil.Log("NBConfigMSActivity-btReport-status:" + status);
            if (status == 0){
                setLoadingDialog(null);

                boolean sendFailed = (boolean) obj[1];
                if (sendFailed){
                    showToast("发送失败");
                    // A pick whose bind failed is not the binding; unbind targets the stored one.
                    mQDDevice = mMSDevice.getWkBindhwDevice();
                }
                else {
                    showToast("发送成功");
                    Command command = (Command) obj[2];
                    // Unbind is tested first because "unbind_qd:" contains "bind_qd:". In the
                    // other order, an unbind reply would be taken for a bind.
                    if (command.getDes().contains("unbind_qd:")){
                        mTvQudian.setText("");
                        // The stored binding and mQDDevice are cleared, so a second unbind is
                        // refused.
                        mQDDevice = null;
                        mMSDevice.setWkBindhwDevice(null);
                        mXZApi.updateDevice(mMSDevice);
                    }
                    else if (command.getDes().contains("bind_qd:")){
                        // The picker closes only after a successful bind, so after a failed send
                        // it stays open for another choice.
                        if (mDialog != null && mDialog.isShowing()){
                            mDialog.dismiss();
                        }
                        // mQDDevice here is the device picked in bottomWindowQD. It becomes the
                        // lock's stored binding and is persisted.
                        if (mQDDevice != null){
                            mTvQudian.setText(mQDDevice.getDeviceName());
                            mMSDevice.setWkBindhwDevice(mQDDevice);
                            mXZApi.updateDevice(mMSDevice);
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void report(HttpMsg msg) {
        super.report(msg);
        int code = msg.getCode();

        String method = msg.getMethod();
        if ("/config/queryMsConfig".equalsIgnoreCase(method)){
            if (code == Constants.HttpCode_success){
                try{
                    // The reply must hold keyStr and currentTimestamp. If either is missing, a
                    // JSONException is thrown and handled below with a toast.
                    JSONObject jsonObject = new JSONObject(msg.getResult().toString());
                    String key = jsonObject.getString("keyStr");
                    mCurrentTimestamp = jsonObject.getString("currentTimestamp");
                    // With communication the loading dialog stays open. btReport closes it when
                    // the lock command's send result arrives.
                    if (!isCommunication()){
                        setLoadingDialog(null);
                        return;
                    }

                    if (mIsConfig){
                        mXZApi.configLockKey(mMSDevice, key);
                    }
                    else mXZApi.controlLock(mMSDevice, mCurrentTimestamp, key);
                }
                catch (JSONException e){
                    e.printStackTrace();
                    setLoadingDialog(null);
                    showToast(e.getMessage());
                }
            }
            else{
                // On a non-success code, the result text is shown to the user as the error.
                setLoadingDialog(null);
                showToast(msg.getResult().toString());
            }
        }
    }


    /********************************************************************************************************/
    /********************************************* private Method ********************************************/
    /********************************************************************************************************/
    private void initToolBar(){
        mToolbar = findViewById(R.id.toolbar);
        mToolbar.setTitle(mMSDevice.getDeviceName());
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
        mLlShow = findViewById(R.id.ll_show);
        mLlShowConfig = findViewById(R.id.ll_show_config);
        mCBConfig = findViewById(R.id.cb_config);

        mLlBindQudian = findViewById(R.id.ll_bind_qudian);
        mTvQudian = findViewById(R.id.tv_qudian);

        mLlTest = findViewById(R.id.ll_test);
        mLlLockTime = findViewById(R.id.ll_time);
        mLlHeartTime = findViewById(R.id.ll_heart_time);
        mLlResetKey = findViewById(R.id.ll_rest_key);
        mLlUnbind = findViewById(R.id.ll_unbind);
        mLlModify = findViewById(R.id.ll_modify_key);
        mEtMSTime = findViewById(R.id.et_ms_time);
        mEtMSHeartTime = findViewById(R.id.et_ms_heartime);

        if (mQDDevice != null){
            mTvQudian.setText(mQDDevice.getDeviceName());
        }

        mLlShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the row toggles the checkbox, and the config panel's visibility follows
                // the new checked state.
                mCBConfig.setChecked(!mCBConfig.isChecked());
                mLlShowConfig.setVisibility(mCBConfig.isChecked() ? View.VISIBLE : View.GONE);
            }
        });

        mLlTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIsConfig = false;
                queryMsConfig();
            }
        });

        mLlLockTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String time = mEtMSTime.getText().toString().trim();
                if (time.isEmpty()){
                    showToast("请填写门锁电机时间");
                    return;
                }
                if (!isCommunication()) return;
                setLoadingDialog(getResources().getString(R.string.waiting));
                mXZApi.configLockTime(mMSDevice, Integer.valueOf(time));
            }
        });

        mLlHeartTime.setOnClickListener(v -> {
            String time = mEtMSHeartTime.getText().toString().trim();
            if (time.isEmpty()){
                showToast("请填写心跳间隔时间");
                return;
            }
            if (!isCommunication()) return;
            setLoadingDialog(getResources().getString(R.string.waiting));
            mXZApi.configLockHeartTime(mMSDevice, Integer.valueOf(time));
        });

        mLlModify.setOnClickListener(v -> {
            mIsConfig = true;
            queryMsConfig();
        });

        mLlResetKey.setOnClickListener(v -> {
            if (!isCommunication()) return;
            setLoadingDialog(getResources().getString(R.string.waiting));
            // The preference is written before the reset command goes out, so it holds this value
            // whatever send result btReport later gets.
            Preference.setString(this, true, "PreferenceMSKey", "DEFAULT_LOCK_KEY");
            mXZApi.controlResetLock(mMSDevice);
        });

        // Unbinding acts on the current binding directly, while binding goes through the picker.
        mLlUnbind.setOnClickListener(v -> onClickUnbindQD());

        mLlBindQudian.setOnClickListener(v -> bottomWindowQD());
    }

    /**
     * Returns early with a toast when there is no host device; otherwise it delegates to
     * sendUnBindQDCommand.
     */
    private void onClickUnbindQD(){
        if (mZJDevice == null){
            showToast("请添加主机");
            return;
        }
        sendUnBindQDCommand();
    }

    /**
     * 发送绑定电器取电的数据
     */
    private void sendBindQDCommand(){
        // Checks run in order: host, then selected device, then communication. The loading dialog
        // opens only after all three pass, so an early return leaves no dialog to close.
        if (mZJDevice == null){
            showToast("请添加主机");
            return;
        }
        if (mQDDevice == null){
            showToast("请绑定取电");
            return;
        }
        if (!isCommunication()) return;
        setLoadingDialog(getString(R.string.waiting));
        mXZApi.sendBindQudian(mZJDevice, mQDDevice, mMSDevice);
    }

    /**
     * 发送解绑电器取电的数据
     */
    private void sendUnBindQDCommand(){
        if (mZJDevice == null){
            showToast("请添加主机");
            return;
        }
        if (mQDDevice == null){
            showToast("请绑定取电");
            return;
        }
        if (!isCommunication()) return;
        setLoadingDialog(getString(R.string.waiting));
        // The unbind command carries only the host and the bound device, unlike bind, which also
        // passes the lock.
        mXZApi.sendUnBindQudian(mZJDevice, mQDDevice);
    }

    private void bottomWindowQD(){
        // The dialog, its views and its adapter are created only on the first call, and later
        // calls just show the same dialog.
        if (mDialog == null){
            mDialog = new Dialog(this, R.style.DialogTheme);  //初始化底部弹出的dialog
            final View view = LayoutInflater.from(this).inflate(R.layout.dialog_hwpicker, null);
            TextView tvCancel = view.findViewById(R.id.tv_cancel);
            TextView tvOk = view.findViewById(R.id.tv_ok);
            WheelView wheelView = view.findViewById(R.id.wheelview);
            wheelView.setCyclic(false);
            final HWPickerAdt hwPickerAdt = new HWPickerAdt(mXZApi.getQDDeviceList());
            wheelView.setAdapter(hwPickerAdt);

            tvCancel.setOnClickListener(v -> mDialog.dismiss());
            tvOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no candidates, OK only closes the dialog and sends nothing.
                    if (hwPickerAdt.getItemsCount() == 0){
                        mDialog.dismiss();
                        return;
                    }
                    int index = wheelView.getCurrentItem();
                    // The choice is stored before sending, because btReport reads mQDDevice on
                    // success and resets it on failure.
                    mQDDevice = hwPickerAdt.getItemDevice(index);

                    sendBindQDCommand();
                }
            });

            mDialog.setContentView(view);
            Window window = mDialog.getWindow();
            // Anchored to the bottom at full width, with height sized to the content.
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.bottom_anim_style);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // Guards against calling show() on a dialog that is already visible.
        if (!mDialog.isShowing()){
            mDialog.show();
        }
    }

    /**
     * Opens the loading dialog, then posts hotel id, room id and device MAC. report handles the
     * reply, which goes on to a lock command or closes the dialog.
     */
    private void queryMsConfig(){
        setLoadingDialog(getString(R.string.waiting));

        try{
            JSONObject jsonObject = new JSONObject();
            // mHotel and mRoom come from the intent extras and are dereferenced here without a
            // null check.
            jsonObject.put("hotelId",mHotel.getId());
            jsonObject.put("roomId",mRoom.getRoomId());
            jsonObject.put("deviceMac",mMSDevice.getDeviceMac());
            hireHttpWorker(ApiType.Console, "/config/queryMsConfig", jsonObject.toString());
        }
        catch (JSONException e){
            e.printStackTrace();
        }
    }
}
