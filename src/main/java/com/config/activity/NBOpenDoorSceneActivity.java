/*
 * Edits the detect time of one door-open scene and stores the scene on the device returned by
 * getZJDevice. onCreate gets the shared XZApi instance and its three devices. initScene then
 * replaces the scene from the intent with the matching entry in that device's port list, before
 * the name and time are read for the toolbar and the text field. Saving from either the config
 * text or the action text parses the time, writes it into the scene and puts the scene back into
 * the port list. getOpenDoor builds a JSON door-open command with two timed power commands, and
 * btReport turns send results into toasts.
 */
package com.config.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.annimon.stream.Optional;
import com.annimon.stream.Stream;
import com.config.R;
import com.core.utils.ByteUtil;
import com.core.utils.LogUtil;
import com.garronex.XZApi;
import com.garronex.eventbus.BleMsg;
import com.garronex.model.Device;
import com.garronex.model.Scene;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 开门配置
 */
public class NBOpenDoorSceneActivity extends BaseActivity {
    private XZApi mXZApi;
    private Toolbar mToolbar;

    private Device mMSDevice;
    private Device mQDDevice;
    /**
     * Device whose port list holds the scenes; initScene reads that list and updateDevice writes
     * to it.
     */
    private Device mZJDevice;

    private EditText mEtTime;
    private TextView mTvConfig;
    private TextView mTvAction;

    private Scene mScene;
    private String mSceneName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_nb_opendoor);

        Intent intent = getIntent();
        mXZApi = XZApi.getInstance(this);
        mZJDevice = mXZApi.getZJDevice();
        mQDDevice = mXZApi.getNormalQDDevice();
        mMSDevice = mXZApi.getMSDevice();

        mScene = (Scene) intent.getSerializableExtra("Scene");
        // Must run before mScene is read for the name and the detect time, so the toolbar and the
        // field show the stored entry when there is one.
        initScene();
        mSceneName = mScene.getSceneName();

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
        // For message type 2, only a code of 0 is handled. It closes the loading dialog, and
        // obj[1] being true means the send failed.
        if (2 == type) {//收发数据包
            int code = (int) obj[0];
            if (0 == code) {
                setLoadingDialog(null);

                boolean isFail = (boolean) obj[1];
                if (isFail) {
                    showToast("发送失败");
                } else {
                    showToast("发送成功");
                }

            }
        }
    }

    private void initView() {
        mEtTime = findViewById(R.id.et_time);
        mEtTime.setText("" + mScene.getDetectTime());

        mTvConfig = findViewById(R.id.tv_config);
        // The config text and the action text both save through the same method.
        mTvConfig.setOnClickListener(view -> {
            onClickConfig();
        });

        mTvAction = findViewById(R.id.tv_action);
        mTvAction.setVisibility(View.VISIBLE);
        mTvAction.setOnClickListener(view -> {
            onClickConfig();
        });

    }

    private void initToolBar() {
        mToolbar = findViewById(R.id.toolbar);

        mToolbar.setTitle(mSceneName + "配置");
        mToolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.colorText));
        mToolbar.setNavigationIcon(R.mipmap.back_icon_new);
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationOnClickListener(view -> {
            onBackPressed();
        });
    }

    private void onClickConfig() {
        // Saving needs both a lock device and a power device. If either is missing, a toast is
        // shown and the scene is left unchanged.
        if (mMSDevice == null) {
            showToast("请配置门锁设备");
            return;
        }

        if (mQDDevice == null) {
            showToast("请配置取电设备");
            return;
        }

        //人走多长时间断电
        String timeStr = mEtTime.getText().toString().trim();
        // Fallback for an empty field or one that is not a whole number, so "" or "1.5" saves 60.
        // The parse error is caught, so the save still goes on.
        int doorTime = 60;
        try {
            doorTime = Integer.valueOf(timeStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mScene.setDetectTime(doorTime);

        updateDevice();
        mXZApi.setCanConfig(false);
        showToast("保存成功");
        finish();
    }

    /**
     * Matches on scene number. If the list is missing or has no match, the scene from the intent
     * stays in use.
     */
    private void initScene() {
        List<Scene> scenes = mZJDevice.getPort();
        if (scenes == null) return;

        Optional<Scene> optional = Stream.of(scenes)
                .filter(e -> e.getSceneNo() == mScene.getSceneNo())
                .findFirst();
        if (optional.isPresent()) {
            mScene = optional.get();
        }
    }

    /**
     * 发送开门指令
     */
    private void sendOpenDoorCommand(int timeout) {
        if (isCommunication()) {

            setLoadingDialog(getString(R.string.waiting));

            // Sends only when isCommunication allows it; btReport closes the loading dialog opened
            // here.
            mXZApi.configABCDCommand(mSceneName, getOpenDoor(timeout));
        }
    }

    private String getOpenDoor(int timeout) {
        JSONObject body = new JSONObject();
        try {

            body.put("msgType", "door_open");
            body.put("doorlockId", mMSDevice.getDeviceMac());

            JSONArray checkinScene = new JSONArray();
            body.put("checkin_scene", checkinScene);

            // The checkout scene holds two commands for the same power device. getQDCmd(1) runs
            // after timeout*60*1000 ms, so a timeout of 5 gives 300000, and getQDCmd(0) follows
            // after 300 ms.
            JSONArray checkoutScene = new JSONArray();
            JSONObject power1 = new JSONObject();
            power1.put("devType", "qd");
            power1.put("cmdType", "hex");
            power1.put("cmd", ByteUtil.convertBytes2HexString(mXZApi.getQDCmd(1)));
            power1.put("devId", mQDDevice.getDeviceMac());
            power1.put("delayms", timeout * 60 * 1000);
            checkoutScene.put(power1);

            JSONObject power2 = new JSONObject();
            power2.put("devType", "qd");
            power2.put("cmdType", "hex");
            power2.put("cmd", ByteUtil.convertBytes2HexString(mXZApi.getQDCmd(0)));
            power2.put("devId", mQDDevice.getDeviceMac());
            power2.put("delayms", 300);
            checkoutScene.put(power2);

            body.put("checkout_scene", checkoutScene);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return body.toString();
    }

    private void updateDevice() {
        LogUtil.Log("NBConfigSceneActivity-updateDevice-sceneNo:" + mScene.getSceneNo());
        List<Scene> port = mZJDevice.getPort();

        // If there is no port list, a new list holding only this scene is set on the device.
        if (port == null || port.isEmpty()) {
            List<Scene> list = new ArrayList<>();
            list.add(mScene);
            mZJDevice.setPort(list);
        } else {
            boolean contain = false;
            for (int i = 0; i < port.size(); i++) {
                if (port.get(i).getSceneNo() == mScene.getSceneNo()) {
                    contain = true;
                    // The matching entry is removed and the edited scene is appended, so it moves
                    // to the end. The break ends the loop right after the removal, so the shifted
                    // indexes are never read.
                    port.remove(i);
                    port.add(mScene);
                    break;
                }
            }

            if (!contain)
                port.add(mScene);
        }
    }

}
