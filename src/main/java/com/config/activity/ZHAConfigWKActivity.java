/*
 * Lets the user set the power, mode, wind speed and temperature of the device passed in as
 * "WKDevice" and send them in one control request through the gateway passed as "ZJDevice", and
 * link or unlink a room device of category "Infrared" to it. onCreate reads three serialized
 * extras, builds the toolbar and views, then starts two requests: one for the room's candidate
 * devices and one for the existing relation. Every response comes back through report, which
 * dispatches on the request path and updates mHWDeviceList, mBindId or the labels. mBindId is the
 * state shared by the query, add and delete paths, and -1 means no relation id is held.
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
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.annimon.stream.Stream;
import com.config.R;
import com.config.adapter.ArrayWheelAdapter;
import com.config.dialog.DevicePickerDialog;
import com.config.model.RoomGateway;
import com.config.model.ZHADevice;
import com.config.model.ZHAHTTPDevice;
import com.contrarywind.view.WheelView;
import com.core.http.ApiType;
import com.core.http.HttpMsg;
import com.core.utils.Constants;
import com.core.utils.LogUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZHAConfigWKActivity extends BaseActivity {

    /**
     * The order of these labels matters because the status wheels show them by index. TEMP has 13
     * entries, 19℃ to 31℃, so wheel index plus 19 gives the degrees sent.
     */
    private static final String[] MODE = {"送风", "制冷", "制热"};
    private static final String[] WIND = {"自动", "低速", "中速", "高速"};
    private static final String[] TEMP = {"19℃", "20℃", "21℃", "22℃", "23℃", "24℃", "25℃", "26℃", "27℃", "28℃", "29℃", "30℃", "31℃"};

    private Toolbar mToolbar;
    private LinearLayout mLlHWBind;
    private LinearLayout mLlStatus;
    private TextView mTvStatus;
    private TextView mTvTest;
    private Switch mSwitchWK;
    private TextView mTvHWDevice;

    private Dialog mDialog;
    private Dialog mStatusDialog;
    private Dialog mDefaultStatusDialog;

    private RoomGateway mRoomGateway;
    private ZHADevice mZJDevice;
    private ZHADevice mWKDevice;

    private String mCode;
    /**
     * These defaults match the initial status label and are what the test request sends until the
     * status dialog is confirmed.
     */
    private String mMode = "Common";
    private String mWind = "Auto";
    private int mTemperature = 19;

    /**
     * Candidate devices for linking, filled only by the listRoomDeviceByCategory response. Each
     * response appends to the list and does not replace it.
     */
    private List<ZHADevice> mHWDeviceList = new ArrayList<>();

    /**
     * Holds the server id of the current relation so that choosing the placeholder entry can
     * delete it. It is set by the query and add responses and reset to -1 after a successful
     * delete.
     */
    private int mBindId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_zha_configwk);

        Intent data = getIntent();
        // All three extras are read before initToolBar, which dereferences mWKDevice for the
        // title.
        mRoomGateway = (RoomGateway) data.getSerializableExtra("RoomGateway");
        mZJDevice = (ZHADevice) data.getSerializableExtra("ZJDevice");
        mWKDevice = (ZHADevice) data.getSerializableExtra("WKDevice");

        initToolBar();
        // Views must be bound before the requests start, because the query response writes into
        // mTvHWDevice.
        initView();

        listRoomDeviceByCategory();
        queryDeviceRelation();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void report(HttpMsg httpMsg) {
        // The base handling runs first, then the branch matching the request path handles the
        // rest; paths are compared case-insensitively. Each branch clears the loading dialog
        // before looking at the code. On failure the server result is shown as a toast.
        super.report(httpMsg);

        int code = httpMsg.getCode();
        if ("/control/userControl".equalsIgnoreCase(httpMsg.getMethod())) {
            setLoadingDialog(null);
            if (code == Constants.HttpCode_success) {
                showToast("操作成功");
            } else {
                showToast(httpMsg.getResult().toString());
            }
        } else if ("/device/listRoomDeviceByCategory".equalsIgnoreCase(httpMsg.getMethod())) {
            setLoadingDialog(null);
            if (code == Constants.HttpCode_success) {
                try {
                    String result = httpMsg.getResult().toString();
                    final JSONArray data = new JSONArray(result);

                    // Each element is deserialized as ZHAHTTPDevice and then wrapped in a
                    // ZHADevice, so the picker works with the same type as the other devices.
                    final List<ZHAHTTPDevice> devices = new Gson().fromJson(data.toString(),
                            new TypeToken<List<ZHAHTTPDevice>>() {
                            }.getType());

                    Stream.of(devices).forEach(s -> {
                        ZHADevice zhaDevice = new ZHADevice(s);
                        mHWDeviceList.add(zhaDevice);
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                showToast(httpMsg.getResult().toString());
            }
        } else if ("/gateway/addDeviceRelation".equalsIgnoreCase(httpMsg.getMethod())) {
            setLoadingDialog(null);
            if (code == Constants.HttpCode_success) {
                try {
                    String result = httpMsg.getResult().toString();
                    JSONObject data = new JSONObject(result);

                    // Only the id is kept; it is what deleteDeviceRelation needs later.
                    mBindId = data.getInt("id");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                showToast(httpMsg.getResult().toString());
            }
        } else if ("/gateway/deleteDeviceRelation".equalsIgnoreCase(httpMsg.getMethod())) {
            setLoadingDialog(null);
            if (code == Constants.HttpCode_success) {
                mBindId = -1;
                showToast("删除成功");
            } else {
                showToast(httpMsg.getResult().toString());
            }
        } else if ("/gateway/queryDeviceRelation".equalsIgnoreCase(httpMsg.getMethod())) {
            setLoadingDialog(null);
            if (code == Constants.HttpCode_success) {
                try {
                    String result = httpMsg.getResult().toString();
                    final JSONArray data = new JSONArray(result);
                    // An empty array leaves mBindId at -1 and the label unchanged. Otherwise only
                    // the first relation is used.
                    if (data.length() > 0) {
                        JSONObject object = data.getJSONObject(0);
                        mBindId = object.getInt("id");
                        String tagName = object.getString("deviceTag");
                        String macAddress = object.getString("macAddress");
                        String categoryName = object.getString("categoryName");

                        LogUtil.Log("ZHAConfigWKActivity-queryDeviceRelation-tagName:" + tagName + "; categoryKey:" + categoryName +
                                "; macAddress:" + macAddress);

                        // The label falls back to "category(mac)" when the tag is null or empty.
                        // For example, category "A" and MAC "01" show as "A(01)".
                        String displayName = tagName;
                        if (tagName == null || tagName.isEmpty()) {
                            displayName = categoryName + "(" + macAddress + ")";
                        }

                        mTvHWDevice.setText(displayName);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showToast(e.getMessage());
                }
            } else {
                showToast(httpMsg.getResult().toString());
            }
        }
    }

    private void initToolBar() {

        String displayName;
        // The title uses the same naming rule as the relation label: the tag name, or
        // "category(mac)" when the tag is null or empty.
        String tagName = mWKDevice.getTagName();
        if (tagName == null || tagName.isEmpty()) {
            displayName = mWKDevice.getCategoryName() + "(" + mWKDevice.getMacAddress() + ")";
        } else {
            displayName = tagName;
        }

        mToolbar = findViewById(R.id.toolbar);
        mToolbar.setTitle(displayName);
        mToolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.colorText));
        mToolbar.setNavigationIcon(R.mipmap.back_icon_new);
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationOnClickListener(view -> finish());
    }

    private void initView() {
        mLlHWBind = findViewById(R.id.ll_hwbind);
        mLlStatus = findViewById(R.id.ll_status);
        mTvStatus = findViewById(R.id.tv_status);
        mTvTest = findViewById(R.id.tv_test);
        mSwitchWK = findViewById(R.id.switch_wk);
        mTvHWDevice = findViewById(R.id.tv_hw_device);

        // This label is what is shown before the status dialog is confirmed. It names the field
        // defaults, which are the values sent until then.
        mTvStatus.setText("送风、自动、19℃");

        mTvTest.setOnClickListener(v -> onClickTest());
        mLlHWBind.setOnClickListener(v -> onClickHWBind());
        mLlStatus.setOnClickListener(v -> onClickStatus());
    }

    private void onClickStatus() {
        bottomWindowStatus();
    }

    private void onClickTest() {
        // The switch is read at tap time: checked sends 1 and unchecked sends 0. The other three
        // values are whatever the status dialog last confirmed.
        int isPowerOn = mSwitchWK.isChecked() ? 1 : 0;
        userControl(mWKDevice.getDeviceId(), mWKDevice.getPortId(), isPowerOn, mMode, mTemperature, mWind);
    }

    private void onClickHWBind() {
        // A placeholder with only a tag name goes at index 0. Picker positions are therefore one
        // higher than indexes in mHWDeviceList, and onSelectHWDevice relies on position 0 meaning
        // "unlink".
        ZHADevice none = new ZHADevice();
        none.setTagName("无");

        // A new list is built on each tap, so the picker shows whatever mHWDeviceList holds at
        // that moment.
        List<ZHADevice> hwDevices = new ArrayList<>();
        hwDevices.add(0, none);
        hwDevices.addAll(mHWDeviceList);

        showHWListBottomDialog(hwDevices);
    }

    private void showHWListBottomDialog(List<ZHADevice> hwDevices) {
        new DevicePickerDialog.Builder<ZHADevice>(ZHAConfigWKActivity.this)
                .setDatas(hwDevices)
                .haveSearchView(false)
                .setOnSelectedItemListener((position, hwDevice) -> onSelectHWDevice(position, hwDevice))
                .create().show();
    }

    private void onSelectHWDevice(int position, ZHADevice hwDevice) {
        String tagName = hwDevice.getTagName();
        String displayName = tagName;
        if (tagName == null || tagName.isEmpty()) {
            displayName = hwDevice.getCategoryName() + "(" + hwDevice.getMacAddress() + ")";
        }
        // The label is updated at once, before the add or delete request returns.
        mTvHWDevice.setText(displayName);

        // Unbinding is the "无" entry at position 0, so a device named "无" is still bound.
        if (0 == position) {
            LogUtil.Log("onSelectHWDevice-mBindId:" + mBindId);
            // With no known relation id there is nothing to delete, so choosing the placeholder
            // only changes the label.
            if (-1 != mBindId) {
                deleteDeviceRelation(mBindId);
            }
        } else {
            // Each non-placeholder choice sends an add request. The new id replaces mBindId when
            // the response succeeds.
            addDeviceRelation(hwDevice);
        }
    }

    /**
     * The dialog and its wheels are built once and reused. Reopening it keeps the wheels where
     * they were last left, and Cancel leaves the stored values unchanged.
     */
    private void bottomWindowStatus() {
        if (mStatusDialog == null) {
            mStatusDialog = new Dialog(ZHAConfigWKActivity.this, R.style.DialogTheme);
            View view = LayoutInflater.from(ZHAConfigWKActivity.this).inflate(R.layout.dialog_statuspicker, null);
            TextView tvCancle = view.findViewById(R.id.tv_cancel);
            TextView tvOk = view.findViewById(R.id.tv_ok);
            final WheelView wheelMode = view.findViewById(R.id.wheel_mode);
            final WheelView wheelWind = view.findViewById(R.id.wheel_wind);
            final WheelView wheelTemp = view.findViewById(R.id.wheel_temp);

            wheelMode.setCyclic(false);
            wheelWind.setCyclic(false);
            wheelTemp.setCyclic(false);

            ArrayList<String> modes = new ArrayList<>(Arrays.asList(MODE));
            ArrayList<String> winds = new ArrayList<>(Arrays.asList(WIND));
            ArrayList<String> temps = new ArrayList<>(Arrays.asList(TEMP));

            final ArrayWheelAdapter arrayAdapterMode = new ArrayWheelAdapter(modes);
            final ArrayWheelAdapter arrayAdapterWind = new ArrayWheelAdapter(winds);
            final ArrayWheelAdapter arrayAdapterTemp = new ArrayWheelAdapter(temps);

            wheelMode.setAdapter(arrayAdapterMode);
            wheelWind.setAdapter(arrayAdapterWind);
            wheelTemp.setAdapter(arrayAdapterTemp);

            tvCancle.setOnClickListener(view1 -> mStatusDialog.dismiss());
            tvOk.setOnClickListener(view12 -> {
                String mode = arrayAdapterMode.getItem(wheelMode.getCurrentItem());
                String wind = arrayAdapterWind.getItem(wheelWind.getCurrentItem());
                String temp = arrayAdapterTemp.getItem(wheelTemp.getCurrentItem());

                mMode = transModeFromName(mode);
                mWind = transSpeedFromName(wind);
                // The degrees come from the wheel index rather than from parsing the label. Index
                // 0 gives 19 and index 12 gives 31, which matches TEMP.
                mTemperature = wheelTemp.getCurrentItem() + 19;

                LogUtil.Log("NBWKActivity-bottomWindowStatus-mMode:" + mMode + "; mWind:" + mWind + "; mTemperature:" + mTemperature);

                // The label joins the three chosen wheel texts, so it shows what will be sent by
                // the next test tap.
                mTvStatus.setText(mode + "、" + wind + "、" + temp);
                mStatusDialog.dismiss();
            });

            mStatusDialog.setContentView(view);
            Window window = mStatusDialog.getWindow();
            // The dialog is anchored to the bottom edge and spans the full width, with height set
            // by its content.
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.bottom_anim_style);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        if (!mStatusDialog.isShowing()) {
            mStatusDialog.show();
        }
    }

    /**
     * Only the two cooling and heating labels map to "Cold" and "Hot". Any other text, including
     * the first MODE entry, falls back to "Common".
     */
    private String transModeFromName(String modeName) {
        if ("制冷".equalsIgnoreCase(modeName)) {
            return "Cold";
        } else if ("制热".equalsIgnoreCase(modeName)) {
            return "Hot";
        } else {
            return "Common";
        }
    }

    /**
     * Unmatched text, including the "自动" entry, falls back to "Auto". Medium speed is sent as
     * "Midden", spelled as it stands here.
     */
    private String transSpeedFromName(String speedName) {
        if ("低速".equalsIgnoreCase(speedName)) {
            return "Low";
        } else if ("中速".equalsIgnoreCase(speedName)) {
            return "Midden";
        } else if ("高速".equalsIgnoreCase(speedName)) {
            return "High";
        } else {
            return "Auto";
        }
    }

    private void queryDeviceRelation() {
        setLoadingDialog(getString(R.string.waiting));

        try {
            JSONObject object = new JSONObject();
            // The relation is looked up by the pair of gateway device id and this device's id.
            object.put("gatewayId", mZJDevice.getDeviceId());
            object.put("bindDeviceId", mWKDevice.getDeviceId());

            hireHttpWorker(ApiType.Console, "/gateway/queryDeviceRelation", object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void deleteDeviceRelation(int bindId) {
        setLoadingDialog(getString(R.string.waiting));

        try {
            JSONObject object = new JSONObject();
            JSONArray ids = new JSONArray();
            // The endpoint takes an array of ids, but only the one held relation id is sent.
            ids.put(bindId);
            object.put("ids", ids);

            hireHttpWorker(ApiType.Console, "/gateway/deleteDeviceRelation", object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void addDeviceRelation(ZHADevice hwDevice) {
        setLoadingDialog(getString(R.string.waiting));

        try {
            JSONObject object = new JSONObject();
            object.put("gatewayId", mZJDevice.getDeviceId());
            // The link is sent by port: the chosen device's port as portId and this device's port
            // as bindPortId, under the gateway's device id.
            object.put("portId", hwDevice.getPortId());
            object.put("bindPortId", mWKDevice.getPortId());
            object.put("deviceType", 1);

            hireHttpWorker(ApiType.Console, "/gateway/addDeviceRelation", object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void listRoomDeviceByCategory() {
        setLoadingDialog(getString(R.string.waiting));

        try {
            JSONObject object = new JSONObject();
            // The request asks for devices in the gateway's room, filtered to the single category
            // key "Infrared".
            object.put("roomId", mRoomGateway.getRoomId());

            JSONArray categoryKeys = new JSONArray();
            categoryKeys.put("Infrared");

            object.put("categoryKeys", categoryKeys);

            hireHttpWorker(ApiType.Console, "/device/listRoomDeviceByCategory", object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void userControl(int deviceId, int portId, int isPowerOn,
                             String mode, int temperature, String wind) {
        // Without a gateway the request is not sent, and the loading dialog is not shown.
        if (mZJDevice == null) {
            showToast("未配置主机");
            return;
        }

        setLoadingDialog(getString(R.string.waiting));

        try {
            // The body is an array holding one target object. Its commands array always carries
            // four entries in this order: switchStatus, mode, temperature and windSpeed.
            JSONArray parameters = new JSONArray();
            JSONObject object = new JSONObject();
            object.put("gatewayId", mZJDevice.getDeviceId());
            object.put("deviceId", deviceId);
            object.put("portId", portId);

            JSONArray commands = new JSONArray();

            JSONObject commandSwitchStatus = new JSONObject();
            commandSwitchStatus.put("command", "switchStatus");
            commandSwitchStatus.put("value", isPowerOn);
            commands.put(commandSwitchStatus);

            JSONObject commandMode = new JSONObject();
            commandMode.put("command", "mode");
            commandMode.put("value", mode);
            commands.put(commandMode);

            JSONObject commandTemperature = new JSONObject();
            commandTemperature.put("command", "temperature");
            commandTemperature.put("value", temperature);
            commands.put(commandTemperature);

            JSONObject commandWindSpeed = new JSONObject();
            commandWindSpeed.put("command", "windSpeed");
            commandWindSpeed.put("value", wind);
            commands.put(commandWindSpeed);

            object.put("commands", commands);
            parameters.put(object);

            // Control requests go to ApiType.Control, while the relation and device-list requests
            // use ApiType.Console.
            hireHttpWorker(ApiType.Control, "/control/userControl", parameters.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
