/*
 * Shared base for activities: on API 23 and later it sets a white status bar with dark icons, it
 * hides the soft keyboard on each touch-down, and it passes HTTP results and Bluetooth EventBus
 * messages first to the subclass hooks (report, btReport) and then to one registered fragment. An
 * HTTP reply carrying the invalid-token code opens LoginActivity instead of being passed on.
 * isCommunication checks the XZApi link status and, when there is no communication, offers a
 * dialog whose two buttons call connect for Bluetooth or MQTT. Only one fragment can be registered
 * at a time.
 */
package com.config.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.config.R;
import com.config.fragment.BaseFragment;
import com.config.view.PopupWindowMenu;
import com.core.activity.CoreActivity;
import com.core.http.HttpMsg;
import com.core.utils.Constants;
import com.core.utils.LogUtil;
import com.garronex.XZApi;
import com.garronex.enumeration.BLEStatus;
import com.garronex.enumeration.DeviceType;
import com.garronex.eventbus.BleMsg;
import com.garronex.model.Device;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BaseActivity extends CoreActivity {

    /**
     * Receives forwarded HTTP and Bluetooth messages after this activity's own hooks; while null,
     * forwarding is skipped.
     */
    private BaseFragment mBaseFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.Log("BaseActivity-onCreate:" + this);
        setStatusBar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.Log("BaseActivity-onResume:" + getComponentName().getClassName());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.Log("BaseActivity-onDestroy:" + this);
    }

    //点击空白区域隐藏软件盘
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Runs on every touch-down before normal dispatch, and the event is still passed on
        // unchanged, so hiding the keyboard never consumes a tap.
        if(ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            // getCurrentFocus can return null when no view has focus; the resulting exception is
            // swallowed inside hideSystemKeyBoard.
            hideSystemKeyBoard(v);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void httpReport(HttpMsg msg) {
        super.httpReport(msg);
        // An invalid token opens the login screen and returns early, so neither report() nor the
        // registered fragment ever sees that message. super.httpReport still runs first.
        if(Constants.HttpCode_fail_token_invalid == msg.getCode()){
            goActivityLogin();
            return;
        }
        // The subclass hook runs before the fragment sees the same message.
        report(msg);
        if (mBaseFragment != null) {
            mBaseFragment.report(msg);
        }
    }

    /**
     * Replaces any previously registered fragment, so only the latest registration receives
     * messages.
     */
    public void registerFragment(BaseFragment baseFragment){
        mBaseFragment = baseFragment;
    }

    public void unRegisterFragment() {
        mBaseFragment = null;
    }

    /**
     * EventBus 接收蓝牙消息
     * @param bleMsg bleMsg
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void notify(BleMsg bleMsg) {
        // Delivered on the main thread because of the subscription mode, so both hooks may touch
        // views directly.
        btReport(bleMsg);
        if (mBaseFragment != null) {
            mBaseFragment.btReport(bleMsg);
        }
    }

    protected void goActivityLogin(){
        // Starts login without finishing this activity or setting intent flags, so this screen
        // stays on the back stack.
        startActivity(new Intent(this,LoginActivity.class));
    }

    protected void showPopupWindow(View v, List<PopupWindowMenu.ItemData> data, PopupWindowMenu.OnPopItemClickListener listener){
        // A fresh menu is built on each call and anchored to v.
        PopupWindowMenu popupWindowMenu = new PopupWindowMenu(this);
        popupWindowMenu
                .addItems(data)
                .setOnPopItemClickListener(listener)
                .show(v);
    }

    /**
     * Empty hook for subclasses, called for every HTTP message except one with the invalid-token
     * code.
     */
    protected void report(HttpMsg httpMsg) {
    }

    protected void btReport(BleMsg bleMsg) {
    }

    /**
     * Returns true only when the status is Communication. Any other status shows the dialog and
     * returns false so callers can abort: the first button connects over Bluetooth, the second
     * over MQTT.
     */
    public boolean isCommunication(){
        final XZApi zApi = XZApi.getInstance(this);
        if(BLEStatus.Communication != zApi.getCommunicationStatus()) {
            showSureDialog("未建立连接", "请连接蓝牙或者MQTT", (dialog, which) -> connect(true), (dialog, which) -> connect(false));
            return false;
        }
        return true;
    }

    private void connect(final boolean isBLE) {
        final XZApi zApi = XZApi.getInstance(this);
        final Device device = zApi.getZJDevice();
        if(null == device) {
            showToast("请扫描添加主机");
            return;
        }

        LogUtil.Log("BaseActivity-connect-device:" + device.getType() + "; mac:" + device.getDeviceMac());

        LogUtil.Log("BaseActivity-connect-bleStatus:" + zApi.getCommunicationStatus() + "; configByBle:" + isBLE);
        // While a connection is already in progress, this only logs and starts no second attempt.
        if(BLEStatus.Connecting == zApi.getCommunicationStatus()) {
            LogUtil.Log("BaseActivity-connect-BLEStatus.Connecting");

        }else if(BLEStatus.Connected == zApi.getCommunicationStatus() ||
                 BLEStatus.Communication == zApi.getCommunicationStatus()) {
            // A link that is Connected or Communicating is disconnected here instead, so choosing
            // either button at that point drops the link.
            zApi.disConnect();

        }else {
            // Every failure path below clears this loading dialog with setLoadingDialog(null); the
            // success paths here leave it shown.
            setLoadingDialog(getString(R.string.waiting));
            if(isBLE) {
                String bleName = device.getDeviceName();
                // For an NB_BZ host, the Bluetooth name comes from a separately added external BLE
                // device rather than from the host itself.
                if(DeviceType.NB_BZ.value.equalsIgnoreCase(device.getType())) {
                    Device bleDevice = zApi.getBLEDevice();
                    if(null == bleDevice) {
                        showToast("请扫描添加外接蓝牙");
                        setLoadingDialog(null);
                        return;
                    }
                    bleName = bleDevice.getDeviceName();
                }
                // Two steps: this call looks up the device by name and calls back with results;
                // null is treated as failure, and any other value goes to the second connect
                // overload.
                zApi.connect(bleName, results -> {
                    if(null == results) {
                        showToast("连接失败");
                        setLoadingDialog(null);
                    }else {
                        zApi.connect(results);
                    }
                });

            }else {
                // Only a false return is handled here; a true return leaves the loading dialog up.
                boolean isOK = zApi.connectMQTT(device.getDeviceMac());
                if(!isOK) {
                    showToast("连接失败");
                    setLoadingDialog(null);
                }
            }
        }
    }

    private void hideSystemKeyBoard(View v) {
        try {
            // Any exception, including one from a null view, is ignored so keyboard hiding can
            // never break touch dispatch.
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        } catch (Exception ignored) { }
    }

    private void setStatusBar() {
        // The light status bar flag needs API 23 (M); older versions keep the default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //说明系统为6.0或以上！
            //更改状态栏颜色
            getWindow().setStatusBarColor(getResources().getColor(R.color.white));
            //改变状态栏字体颜色（原因是因为背景颜色使用了白色）
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }
}
