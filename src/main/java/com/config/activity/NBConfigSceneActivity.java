/*
 * Lets the user configure one numbered Scene: which devices it controls, an optional trigger
 * device and a UTouch on/off flag. onCreate reads the Scene from the intent, swaps in the stored
 * copy held by mZJDevice, then builds the toolbar and the list views. The NBDeviceAdt adapter
 * holds the candidate devices plus the saved selection, and its config list is what both saving
 * and the JSON payload builders read. Saving writes the Scene back into mZJDevice's port list.
 * sendScene picks a payload builder by scene name and sends it, and btReport closes the loading
 * dialog when the reply arrives.
 */
package com.config.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.annimon.stream.Collectors;
import com.annimon.stream.Optional;
import com.annimon.stream.Stream;
import com.config.R;
import com.config.adapter.ArrayWheelAdapter;
import com.config.adapter.NBDeviceAdt;
import com.contrarywind.view.WheelView;
import com.core.utils.ByteUtil;
import com.core.utils.LogUtil;
import com.garronex.XZApi;
import com.garronex.enumeration.DeviceType;
import com.garronex.eventbus.BleMsg;
import com.garronex.model.Device;
import com.garronex.model.Infrared;
import com.garronex.model.Scene;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NBConfigSceneActivity extends BaseActivity {
    private Toolbar mToolbar;
    private XZApi mXZApi;
    private String mSceneName;
    private LinearLayout mLlTrigger;
    private TextView mTvTriggerDevice;
    private ListView mLvDevice;
    private NBDeviceAdt mNBDeviceAdt;
    private TextView mTvAction;

    /**
     * Device handles cached once in onCreate from XZApi. The payload builders test m24JDevice for
     * null and then leave out or blank its entries.
     */
    private Device mMSDevice;
    private Device mQDDevice;

    private Device m24JDevice;
    private Device mZJDevice;

    /**
     * Holds the most recently built bottom picker; the cancel and OK listeners dismiss whatever
     * this field refers to when they fire.
     */
    private Dialog mDialog;
    /**
     * Picker labels for the UTouch flag; bottomWindow maps index 1 to enabled and index 0 to
     * disabled, so the order of these two entries matters.
     */
    private static final String[] BACKLIGHTTYPE = new String[]{"关", "开"};
    private LinearLayout mLlUtouchControl;
    private TextView mTvUtouchControl;
    private Scene mScene;
    /**
     * Candidate trigger devices. triggerIndex, the trigger picker's wheel positions and the
     * triggerDeviceId in the welcome and back-home payloads all index into this list, so its order
     * must stay the same while the screen is open.
     */
    List<Device> msAndQDDeviceList;
    /**
     * Position of the chosen trigger device in msAndQDDeviceList. It is only set for scene numbers
     * 157 and 170 and defaults to 0.
     */
    private int triggerIndex = 0;

    /**
     * Order matters: the devices and candidate list are read first, then initScene uses the intent
     * Scene's number to find the stored Scene. Only after that are the name, toolbar and views set
     * up, because they all read mScene.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nb_configscene);
        mXZApi = XZApi.getInstance(this);
        mZJDevice = mXZApi.getZJDevice();
        mMSDevice = mXZApi.getMSDevice();
        mQDDevice = mXZApi.getQDDevice();
        m24JDevice = mXZApi.get24JDevice();
        msAndQDDeviceList = mXZApi.getMSAndQDDeviceList();
        mScene = (Scene) getIntent().getSerializableExtra("Scene");
        initScene();
        // Read after initScene, so the name comes from the stored Scene when one with the same
        // number exists, else from the intent's copy.
        mSceneName = mScene.getSceneName();
        LogUtil.Log("NBConfigSceneActivity-initView-onCreate:" + mScene + "; name:" + mSceneName);
        initToolBar();
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    protected void btReport(BleMsg msg) {
        super.btReport(msg);
        // Type 2 carries received data. A status 0 reply ends the loading dialog that sendScene
        // opened. obj[1] is true on failure, and the casts assume this exact array layout.
        int type = msg.getType();
        Object[] obj = msg.getObj();
        if (2 == type) {//接收到的数据
            int status = (int) obj[0];
            if (0 == status) {
                setLoadingDialog(null);
                boolean sendFailed = (boolean) obj[1];
                if (sendFailed) {
                    showToast("发送失败");
                } else {
                    showToast("发送成功");
                    finish();
                }
            }
        }
    }

    private void initToolBar() {
        mToolbar = findViewById(R.id.toolbar);
        mToolbar.setTitle(mSceneName + "配置");
        mToolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.colorText));
        mToolbar.setNavigationIcon(R.mipmap.back_icon_new);
        setSupportActionBar(mToolbar);

        mToolbar.setNavigationOnClickListener(v -> onBackPressed());
    }

    private void initView() {
        mLlTrigger = findViewById(R.id.ll_trigger);
        mTvTriggerDevice = findViewById(R.id.tv_trigger_device);
        mLvDevice = findViewById(R.id.lv_scene_config);
        mLlUtouchControl = findViewById(R.id.ll_utouch_show);
        mTvUtouchControl = findViewById(R.id.tv_utouch_control);
        mTvAction = findViewById(R.id.tv_action);

        // The UTouch row appears only for scene numbers 5 through 19; e.g. 4 and 20 both fail the
        // strict comparisons and keep the row's layout visibility.
        if (4 < mScene.getSceneNo() && 20 > mScene.getSceneNo()) {
            mLlUtouchControl.setVisibility(View.VISIBLE);
        }

        // For these two numbers a trigger is always resolved and written back to mScene below,
        // because setAdapterDatas reads the trigger device's type for the welcome and back-home
        // names.
        if (mScene.getSceneNo() == 157
                || mScene.getSceneNo() == 170) {//欢迎场景、回家场景
            mLlTrigger.setVisibility(View.VISIBLE);
            if (mScene.getTriggerDevice() == null) {
                // With no saved trigger, the MS device is preferred and found by indexOf;
                // otherwise the first candidate is used, which requires msAndQDDeviceList to be
                // non-empty.
                if (mMSDevice != null) {
                    triggerIndex = msAndQDDeviceList.indexOf(mMSDevice);
                    mTvTriggerDevice.setText(mXZApi.getMSDevice().getDeviceName());
                } else {
                    triggerIndex = 0;
                    mTvTriggerDevice.setText(msAndQDDeviceList.get(0).getDeviceName());
                }
            } else {
                // A saved trigger is looked up with indexOf, which uses Device.equals; if it is
                // not in the current list, e.g. indexOf returns -1, the index falls back to 0.
                triggerIndex = msAndQDDeviceList.indexOf(mScene.getTriggerDevice());
                if (triggerIndex < 0) {
                    triggerIndex = 0;
                }
                mTvTriggerDevice.setText(msAndQDDeviceList.get(triggerIndex).getDeviceName());
            }
            // Stores the list entry rather than the saved object, so later type checks and
            // payloads use the same instance the picker shows.
            mScene.setTriggerDevice(msAndQDDeviceList.get(triggerIndex));
        }
        if (mScene.isEnableUTouchControl()) {
            mTvUtouchControl.setText("开");
        } else {
            mTvUtouchControl.setText("关");
        }

        mTvAction.setVisibility(View.VISIBLE);
        // The footer carries the save action and is added before setAdapter. Passing false for
        // selectable keeps it from counting as a clickable list row.
        View footerView = LayoutInflater.from(this).inflate(R.layout.footerview_save, mLvDevice, false);
        mLvDevice.addFooterView(footerView, null, false);
        mLvDevice.setFooterDividersEnabled(false);

        mNBDeviceAdt = new NBDeviceAdt(this);
        mNBDeviceAdt.setSingleSel(false);
        mLvDevice.setAdapter(mNBDeviceAdt);
        // The Scene's current controlled devices come from XZApi by scene number and are stored on
        // mScene before the adapter is filled, so onClickSave can log the old size.
        List<Device> sceneList = mXZApi.getVSCtlDeviceList(mScene.getSceneNo());
        mScene.setScenes(sceneList);
        setAdapterDatas(sceneList);
        LogUtil.Log("NBConfigSceneActivity-initView-sceneNo:" + mScene.getSceneNo());
        mLlUtouchControl.setOnClickListener(v -> onClickUtouchControl());
        mLlTrigger.setOnClickListener(v -> onClickTriggerDevice());
        mTvAction.setOnClickListener(v -> onClickSave());
    }

    /**
     * Fills the adapter with candidate devices chosen by comparing mSceneName against fixed names;
     * unmatched names get the general scene device list. Afterwards sceneList is passed to
     * addControlData to mark the saved selection. bottomWindow calls this again after a trigger
     * change.
     */
    private void setAdapterDatas(List<Device> sceneList) {
        if ("欢迎场景".equalsIgnoreCase(mSceneName)) {
            List<Device> devices = mXZApi.getSceneDeviceWithQDHWWKList();
            // Unless the trigger device's type is JZS_MS, every JZS_QD device is filtered out of
            // the candidates. So choosing a non-MS trigger hides QD devices from the list.
            if (!mScene.getTriggerDevice().getType().equals(DeviceType.JZS_MS.value)) {
                devices = Stream.of(devices)
                        .filter(device -> {
                            return !DeviceType.JZS_QD.value.equals(device.getType());
                        })
                        .collect(Collectors.toList());
            }
            mNBDeviceAdt.addDatas(devices);
        } else if ("回家场景".equalsIgnoreCase(mSceneName)) {
            List<Device> devices = mXZApi.getSceneDeviceWithQDHWWKList();
            if (!mScene.getTriggerDevice().getType().equals(DeviceType.JZS_MS.value)) {
                devices = Stream.of(devices)
                        .filter(device -> {
                            return !DeviceType.JZS_QD.value.equals(device.getType());
                        })
                        .collect(Collectors.toList());
            }
            mNBDeviceAdt.addDatas(devices);
        } else if ("拔卡断电".equalsIgnoreCase(mSceneName)) {
            // Two names share the same candidate list but set different scene types on the adapter
            // (2 here, 1 for the other), which changes how the adapter treats those rows.
            mNBDeviceAdt.setSceneType(2);
            mNBDeviceAdt.addDatas(mXZApi.getSceneDeviceWithHWWK24JList());
        } else if ("退房断电".equalsIgnoreCase(mSceneName)) {
            mNBDeviceAdt.addDatas(mXZApi.getSceneDeviceWithHWWKList());
        } else if ("取电场景".equalsIgnoreCase(mSceneName)) {
            mNBDeviceAdt.setSceneType(1);
            mNBDeviceAdt.addDatas(mXZApi.getSceneDeviceWithHWWK24JList());
        } else if ("打开窗帘".equalsIgnoreCase(mSceneName)) {
            mNBDeviceAdt.addDatas(mXZApi.getCLSceneDeviceList());
        } else if ("关闭窗帘".equalsIgnoreCase(mSceneName)) {
            mNBDeviceAdt.addDatas(mXZApi.getCLSceneDeviceList());
        } else {
            mNBDeviceAdt.addDatas(mXZApi.getSceneDeviceList());
        }
        mNBDeviceAdt.addControlData(sceneList);
    }

    /**
     * 初始化Scene数据
     */
    private void initScene() {
        // Replaces mScene with the stored Scene that has the same scene number, so edits apply to
        // that object; if the port list is null or has no match, the intent's copy is kept.
        List<Scene> scenes = mZJDevice.getPort();
        if (scenes == null) return;
        Optional<Scene> scene = Stream.of(scenes)
                .filter(s -> {
                    return s.getSceneNo() == mScene.getSceneNo();
                })
                .findFirst();
        if (scene.isPresent()) {
            mScene = scene.get();
        }
    }

    private void onClickUtouchControl() {
        bottomWindow(BACKLIGHTTYPE, 1);
    }

    /**
     * Names are mapped in list order, so the wheel index chosen in bottomWindow maps straight back
     * to msAndQDDeviceList.
     */
    private void onClickTriggerDevice() {
        List<String> deviceList = Stream.of(msAndQDDeviceList)
                .map(Device::getDeviceName)
                .collect(Collectors.toList());
        String[] array = deviceList.toArray(new String[0]);
        bottomWindow(array, 2);
    }

    /**
     * Saving stores the adapter's config list on mScene, merges mScene into mZJDevice's port list,
     * and sets XZApi's canConfig flag to false. It then closes the screen; this path sends no
     * command.
     */
    private void onClickSave() {
        List<Device> deviceData = mNBDeviceAdt.getConfigList();
        if (mScene.getScenes() != null) {
            LogUtil.Log("onToolBarClickSave-mScene:" + mScene.getScenes().size() + "; deviceSize:" + deviceData.size());
        }
        mScene.setScenes(deviceData);
        updateDevice();
        mXZApi.setCanConfig(false);
        showToast("保存成功");
        finish();
    }

    /**
     * Merges mScene into mZJDevice's scene list by scene number. A null or empty list is replaced
     * by a new one-item list and set on the device.
     */
    private void updateDevice() {
        LogUtil.Log("NBConfigSceneActivity-updateDevice-sceneNo:" + mScene.getSceneNo());
        List<Scene> sceneList = mZJDevice.getPort();
        if (sceneList == null || sceneList.isEmpty()) {
            sceneList = new ArrayList<>();
            sceneList.add(mScene);
            mZJDevice.setPort(sceneList);
            return;
        }
        boolean isUpdate = false;
        // The first Scene with a matching number is removed and mScene is appended, so an updated
        // scene moves to the end; e.g. [3, 7, 9] updating 7 gives [3, 9, 7]. No match means a
        // plain append.
        for (int i = 0; i < sceneList.size(); i++) {
            if (sceneList.get(i).getSceneNo() == mScene.getSceneNo()) {
                sceneList.remove(i);
                sceneList.add(mScene);
                isUpdate = true;
                break;
            }
        }
        if (!isUpdate) {
            sceneList.add(mScene);
        }
    }

    /**
     * Picks the payload builder by scene name; names outside the five handled ones leave cmd null,
     * and it is passed on as null.
     */
    private void sendScene() {
        String cmd = null;
        if ("拔卡断电".equalsIgnoreCase(mSceneName)) {//拔卡断电
            cmd = getPowerDown();
        } else if ("退房断电".equalsIgnoreCase(mSceneName)) {//退房断电
            cmd = getCheckout();
        } else if ("欢迎场景".equalsIgnoreCase(mSceneName)) {
            cmd = getWelcome();
        } else if ("回家场景".equalsIgnoreCase(mSceneName)) {
            cmd = getBackhome();
        } else if ("取电场景".equalsIgnoreCase(mSceneName)) {//取电场景
            cmd = get24JQD();
        }

        // The loading dialog is opened only once a link exists; btReport closes it on the status 0
        // reply.
        if (!isCommunication()) return;
        setLoadingDialog(getString(R.string.waiting));
        //发送
        mXZApi.configABCDCommand(mSceneName, cmd);
    }

    /**
     * 拔卡断电
     */
    private String getPowerDown() {
        // Builds the power-down message: msgType, id_j as the 24J device MAC, id as the normal QD
        // device MAC, and sceneArr. A missing device gives an empty string rather than leaving the
        // key out.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("msgType", "powerdown");
            if (m24JDevice != null) {
                jsonObject.put("id_j", m24JDevice.getDeviceMac());
            } else {
                jsonObject.put("id_j", "");
            }

            Device normalQDDevice = mXZApi.getNormalQDDevice();
            if (normalQDDevice != null) {
                jsonObject.put("id", normalQDDevice.getDeviceMac());
            } else {
                jsonObject.put("id", "");
            }

            jsonObject.put("sceneArr", getPowerDownScene());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * 退房断电
     */
    private String getCheckout() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("msgType", "checkout");
            jsonObject.put("sceneArr", getCheckoutScene());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * 欢迎场景
     */
    private String getWelcome() {
        // Same shape as the back-home message; triggerDeviceId comes from msAndQDDeviceList at
        // triggerIndex, so it reflects the last trigger picked even if it was never saved.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("msgType", "welcome");
            jsonObject.put("triggerDeviceId", msAndQDDeviceList.get(triggerIndex).getDeviceMac());
            jsonObject.put("sceneArr", getWelcomeScene());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Step list for power-down: a hex scene command for number 158 comes first, then one entry per
     * configured device. Every step carries delayms 300.
     */
    private JSONArray getPowerDownScene() {
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject0 = new JSONObject();
        try {
            jsonObject0.put("cmdType", "hex");
            jsonObject0.put("cmd", ByteUtil.convertBytes2HexString(mXZApi.getVSceneCmdBySceneNo(158)));
            jsonObject0.put("delayms", 300);
            jsonArray.put(jsonObject0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        List<Device> deviceList = mNBDeviceAdt.getConfigList();
        for (int i = 0; i < deviceList.size(); i++) {
            Device d = deviceList.get(i);
            String tag = d.getType();
            JSONObject jsonObject = new JSONObject();
            // WK and ZHWG devices become a text command: the close prefix plus the device name
            // when action is 0, else the open prefix. For example, action 1 on a device named Lamp
            // gives "打开Lamp". devId is the device MAC.
            if (DeviceType.JZS_WK.value.equalsIgnoreCase(tag)
                    || DeviceType.JZS_ZHWG.value.equalsIgnoreCase(tag)) {
                try {
                    jsonObject.put("devType", "wk");
                    jsonObject.put("cmdType", "string");
                    String cmd;
                    if (d.getAction() == 0) {
                        cmd = "关闭" + d.getDeviceName();
                    } else {
                        cmd = "打开" + d.getDeviceName();
                    }
                    jsonObject.put("cmd", cmd);
                    jsonObject.put("devId", d.getDeviceMac());
                    jsonObject.put("delayms", 300);
                    jsonArray.put(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // HW and RTZF devices can expand to several entries, one per type "1" infrared record.
            // Configured devices of other types add nothing.
            if (DeviceType.JZS_HW.value.equalsIgnoreCase(tag)
                    || DeviceType.JZS_RTZF.value.equalsIgnoreCase(tag)) {
                List<JSONObject> jsonObjects = getHWDevice(d);
                if (jsonObjects != null && !jsonObjects.isEmpty()) {
                    for (JSONObject object : jsonObjects) {
                        jsonArray.put(object);
                    }
                }
            }
        }
        return jsonArray;
    }

    /**
     * Step list for the welcome scene. Devices run in adapter order and the hex command for scene
     * number 157 is always appended last, after every device step.
     */
    private JSONArray getWelcomeScene() {
        JSONArray jsonArray = new JSONArray();
        List<Device> deviceList = mNBDeviceAdt.getConfigList();
        for (int i = 0; i < deviceList.size(); i++) {
            Device d = deviceList.get(i);
            String tag = d.getType();
            int childType = d.getChildType();
            JSONObject jsonObject = new JSONObject();
            // A QD device with child type 1 gives a hex QD command for its action. When a 24J
            // device exists, a second hex 24J step for the same action follows it.
            if (DeviceType.JZS_QD.value.equalsIgnoreCase(tag) && 1 == childType) {
                try {
                    jsonObject.put("devType", "qd");
                    jsonObject.put("cmdType", "hex");
                    jsonObject.put("cmd", ByteUtil.convertBytes2HexString(mXZApi.getQDCmd(d.getAction())));
                    jsonObject.put("devId", d.getDeviceMac());
                    jsonObject.put("delayms", 300);
                    jsonArray.put(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (m24JDevice != null) {
                    JSONObject jsonObject0 = new JSONObject();
                    try {
                        jsonObject0.put("cmdType", "hex");
                        jsonObject0.put("cmd", ByteUtil.convertBytes2HexString(mXZApi.get24JCmd(d.getAction())));
                        jsonObject0.put("delayms", 300);
                        jsonArray.put(jsonObject0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            // With child type 2, the QD device gives only the 24J step, and nothing at all when
            // m24JDevice is null.
            if (DeviceType.JZS_QD.value.equalsIgnoreCase(tag) && 2 == childType) {
                if (m24JDevice != null) {
                    try {
                        jsonObject.put("cmdType", "hex");
                        jsonObject.put("cmd", ByteUtil.convertBytes2HexString(mXZApi.get24JCmd(d.getAction())));
                        jsonObject.put("delayms", 300);
                        jsonArray.put(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (DeviceType.JZS_WK.value.equalsIgnoreCase(tag)
                    || DeviceType.JZS_ZHWG.value.equalsIgnoreCase(tag)) {
                try {
                    jsonObject.put("devType", "wk");
                    jsonObject.put("cmdType", "string");
                    String cmd;
                    if (d.getAction() == 0) {
                        cmd = "关闭" + d.getDeviceName();
                    } else {
                        cmd = "打开" + d.getDeviceName();
                    }
                    jsonObject.put("cmd", cmd);
                    jsonObject.put("devId", d.getDeviceMac());
                    jsonObject.put("delayms", 300);
                    jsonArray.put(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (DeviceType.JZS_HW.value.equalsIgnoreCase(tag)
                    || DeviceType.JZS_RTZF.value.equalsIgnoreCase(tag)) {
                List<JSONObject> jsonObjects = getHWDevice(d);
                if (jsonObjects != null && !jsonObjects.isEmpty()) {
                    for (JSONObject object : jsonObjects) {
                        jsonArray.put(object);
                    }
                }
            }
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cmdType", "hex");
            jsonObject.put("cmd", ByteUtil.convertBytes2HexString(mXZApi.getVSceneCmdBySceneNo(157)));
            jsonObject.put("delayms", 300);
            jsonArray.put(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonArray;
    }

    /**
     * Check-out step list: it starts with a fixed prefix built from action 0 commands before any
     * configured devices. That is 24J off only if the device exists, then QD off, then the hex
     * command for scene number 156. Device steps follow as in the power-down list.
     */
    private JSONArray getCheckoutScene() {
        JSONArray jsonArray = new JSONArray();
        //关闭24J
        JSONObject jsonObject0 = new JSONObject();
        if (m24JDevice != null) {
            try {
                jsonObject0.put("cmdType", "hex");
                jsonObject0.put("cmd", ByteUtil.convertBytes2HexString(mXZApi.get24JCmd(0)));
                jsonObject0.put("delayms", 300);
                jsonArray.put(jsonObject0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        JSONObject jsonObjectqd = new JSONObject();
        try {
            jsonObjectqd.put("cmdType", "hex");
            jsonObjectqd.put("cmd", ByteUtil.convertBytes2HexString(mXZApi.getQDCmd(0)));
            jsonObjectqd.put("delayms", 300);
            jsonArray.put(jsonObjectqd);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cmdType", "hex");
            jsonObject.put("cmd", ByteUtil.convertBytes2HexString(mXZApi.getVSceneCmdBySceneNo(156)));
            jsonObject.put("delayms", 300);
            jsonArray.put(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        List<Device> deviceList = mNBDeviceAdt.getConfigList();
        for (int i = 0; i < deviceList.size(); i++) {
            Device d = deviceList.get(i);
            String tag = d.getType();
            JSONObject jsonObject1 = new JSONObject();
            if (DeviceType.JZS_WK.value.equalsIgnoreCase(tag)
                    || DeviceType.JZS_ZHWG.value.equalsIgnoreCase(tag)) {
                try {
                    jsonObject1.put("devType", "wk");
                    jsonObject1.put("cmdType", "string");
                    String cmd;
                    if (d.getAction() == 0) {
                        cmd = "关闭" + d.getDeviceName();
                    } else {
                        cmd = "打开" + d.getDeviceName();
                    }
                    jsonObject1.put("cmd", cmd);
                    jsonObject1.put("devId", d.getDeviceMac());
                    jsonObject1.put("delayms", 300);
                    jsonArray.put(jsonObject1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (DeviceType.JZS_HW.value.equalsIgnoreCase(tag)
                    || DeviceType.JZS_RTZF.value.equalsIgnoreCase(tag)) {
                List<JSONObject> jsonObjects = getHWDevice(d);
                if (jsonObjects != null && !jsonObjects.isEmpty()) {
                    for (JSONObject object : jsonObjects) {
                        jsonArray.put(object);
                    }
                }
            }
        }
        return jsonArray;
    }

    /**
     * Same rules as getWelcomeScene, including the QD child-type handling, but the final appended
     * step is the hex command for scene number 170.
     */
    private JSONArray getBackhomeScene() {
        JSONArray jsonArray = new JSONArray();
        List<Device> deviceList = mNBDeviceAdt.getConfigList();
        for (int i = 0; i < deviceList.size(); i++) {
            Device d = deviceList.get(i);
            String tag = d.getType();
            int childType = d.getChildType();
            JSONObject jsonObject = new JSONObject();
            if (DeviceType.JZS_QD.value.equalsIgnoreCase(tag) && 1 == childType) {
                try {
                    jsonObject.put("devType", "qd");
                    jsonObject.put("cmdType", "hex");
                    jsonObject.put("cmd", ByteUtil.convertBytes2HexString(mXZApi.getQDCmd(d.getAction())));
                    jsonObject.put("devId", d.getDeviceMac());
                    jsonObject.put("delayms", 300);
                    jsonArray.put(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (m24JDevice != null) {
                    JSONObject jsonObject0 = new JSONObject();
                    try {
                        jsonObject0.put("cmdType", "hex");
                        jsonObject0.put("cmd", ByteUtil.convertBytes2HexString(mXZApi.get24JCmd(d.getAction())));
                        jsonObject0.put("delayms", 300);
                        jsonArray.put(jsonObject0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (DeviceType.JZS_QD.value.equalsIgnoreCase(tag) && 2 == childType) {
                if (m24JDevice != null) {
                    try {
                        jsonObject.put("cmdType", "hex");
                        jsonObject.put("cmd", ByteUtil.convertBytes2HexString(mXZApi.get24JCmd(d.getAction())));
                        jsonObject.put("delayms", 300);
                        jsonArray.put(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (DeviceType.JZS_WK.value.equalsIgnoreCase(tag)
                    || DeviceType.JZS_ZHWG.value.equalsIgnoreCase(tag)) {
                try {
                    jsonObject.put("devType", "wk");
                    jsonObject.put("cmdType", "string");
                    String cmd;
                    if (d.getAction() == 0) {
                        cmd = "关闭" + d.getDeviceName();
                    } else {
                        cmd = "打开" + d.getDeviceName();
                    }
                    jsonObject.put("cmd", cmd);
                    jsonObject.put("devId", d.getDeviceMac());
                    jsonObject.put("delayms", 300);
                    jsonArray.put(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (DeviceType.JZS_HW.value.equalsIgnoreCase(tag)
                    || DeviceType.JZS_RTZF.value.equalsIgnoreCase(tag)) {
                List<JSONObject> jsonObjects = getHWDevice(d);
                if (jsonObjects != null && !jsonObjects.isEmpty()) {
                    for (JSONObject object : jsonObjects) {
                        jsonArray.put(object);
                    }
                }
            }
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cmdType", "hex");
            jsonObject.put("cmd", ByteUtil.convertBytes2HexString(mXZApi.getVSceneCmdBySceneNo(170)));
            jsonObject.put("delayms", 300);
            jsonArray.put(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonArray;
    }

    private String getBackhome() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("msgType", "back_home");
            jsonObject.put("triggerDeviceId", msAndQDDeviceList.get(triggerIndex).getDeviceMac());
            jsonObject.put("sceneArr", getBackhomeScene());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Power-on step list: the hex command for scene number 159 comes first, then only WK/ZHWG text
     * steps and HW/RTZF infrared steps. QD devices in the config list produce no entries here.
     */
    private JSONArray get24JQDScene() {
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject0 = new JSONObject();
        try {
            jsonObject0.put("cmdType", "hex");
            jsonObject0.put("cmd", ByteUtil.convertBytes2HexString(mXZApi.getVSceneCmdBySceneNo(159)));
            jsonObject0.put("delayms", 300);
            jsonArray.put(jsonObject0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        List<Device> deviceList = mNBDeviceAdt.getConfigList();
        for (int i = 0; i < deviceList.size(); i++) {
            Device d = deviceList.get(i);
            String tag = d.getType();
            JSONObject jsonObject = new JSONObject();
            if (DeviceType.JZS_WK.value.equalsIgnoreCase(tag)
                    || DeviceType.JZS_ZHWG.value.equalsIgnoreCase(tag)) {
                try {
                    jsonObject.put("devType", "wk");
                    jsonObject.put("cmdType", "string");
                    String cmd;
                    if (d.getAction() == 0) {
                        cmd = "关闭" + d.getDeviceName();
                    } else {
                        cmd = "打开" + d.getDeviceName();
                    }
                    jsonObject.put("cmd", cmd);
                    jsonObject.put("devId", d.getDeviceMac());
                    jsonObject.put("delayms", 300);
                    jsonArray.put(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (DeviceType.JZS_HW.value.equalsIgnoreCase(tag)
                    || DeviceType.JZS_RTZF.value.equalsIgnoreCase(tag)) {
                List<JSONObject> jsonObjects = getHWDevice(d);
                if (jsonObjects != null && !jsonObjects.isEmpty()) {
                    for (JSONObject object : jsonObjects) {
                        jsonArray.put(object);
                    }
                }
            }
        }
        return jsonArray;
    }

    /**
     * Turns a device's infrared records into text steps. Only records whose type is "1" count,
     * each named by its own infrared name but carrying the parent device's MAC and action. Returns
     * null rather than an empty list when none qualify, and every caller checks for that.
     */
    private List<JSONObject> getHWDevice(Device d) {
        List<Infrared> infrareds = d.getInfraredList();
        if (infrareds == null || infrareds.isEmpty()) return null;
        List<JSONObject> jsonObjects = new ArrayList<>();
        for (Infrared infrared : infrareds) {
            if ("1".equalsIgnoreCase(infrared.getType())) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("devType", "hw");
                    jsonObject.put("cmdType", "string");
                    String cmd;
                    if (d.getAction() == 0) {
                        cmd = "关闭" + infrared.getHwName();
                    } else {
                        cmd = "打开" + infrared.getHwName();
                    }
                    jsonObject.put("cmd", cmd);
                    jsonObject.put("devId", d.getDeviceMac());
                    jsonObject.put("delayms", 300);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Added even if a put failed, so a partly filled object can reach the step list.
                jsonObjects.add(jsonObject);
            }
        }
        return jsonObjects.isEmpty() ? null : jsonObjects;
    }

    /**
     * 取电场景
     */
    private String get24JQD() {
        // Power-on message. The MAC keys here are "Id" and "Id2", unlike "id_j" and "id" in the
        // power-down message, so the receiver must read the key set matching msgType.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("msgType", "poweron");
            if (m24JDevice != null) {
                jsonObject.put("Id", m24JDevice.getDeviceMac());
            } else {
                jsonObject.put("Id", "");
            }

            Device normalQDDevice = mXZApi.getNormalQDDevice();
            if (normalQDDevice != null) {
                jsonObject.put("Id2", normalQDDevice.getDeviceMac());
            } else {
                jsonObject.put("Id2", "");
            }

            jsonObject.put("sceneArr", get24JQDScene());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * @param datas
     * @param type  1：UTouch控制，2：触发设备
     */
    private void bottomWindow(String[] datas, final int type) {
        // A new dialog and wheel are built on each call and stored in mDialog. The OK handler
        // reads the wheel position, and the type argument decides which field it updates.
        mDialog = new Dialog(this, R.style.DialogTheme);

        View view = LayoutInflater.from(this).inflate(R.layout.dialog_hwpicker, null, false);
        TextView tvCancel = view.findViewById(R.id.tv_cancel);
        TextView tvOk = view.findViewById(R.id.tv_ok);
        WheelView wheelView = view.findViewById(R.id.wheelview);
        wheelView.setCyclic(false);
        // The labels are copied into a new ArrayList for the wheel adapter, so the wheel index is
        // the position in datas. For type 2 that is also the position in msAndQDDeviceList.
        List<String> dataList = new ArrayList<>(Arrays.asList(datas));

        ArrayWheelAdapter wAdapter = new ArrayWheelAdapter(dataList);
        wheelView.setAdapter(wAdapter);

        tvCancel.setOnClickListener(v -> {
            mDialog.dismiss();
        });
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.Log("NBConfigSceneActivity-bottomWindow:" + wheelView.getCurrentItem());
                int index = wheelView.getCurrentItem();
                String result = wAdapter.getItem(index);
                // For the UTouch picker, index 1 enables the flag, matching BACKLIGHTTYPE's order.
                // The label shown is taken from the adapter at the same index.
                if (type == 1) {
                    mTvUtouchControl.setText(result);
                    mScene.setEnableUTouchControl(1 == index);
                } else if (type == 2) {
                    // A trigger change updates triggerIndex and mScene, then reloads the adapter,
                    // because the QD filtering in setAdapterDatas depends on the trigger's type.
                    triggerIndex = index;
                    mTvTriggerDevice.setText(result);
                    mScene.setTriggerDevice(msAndQDDeviceList.get(index));
                    setAdapterDatas(mScene.getScenes());
                }
                mDialog.dismiss();
            }
        });
        mDialog.setContentView(view);
        // Bottom gravity, the slide animation and full width with wrap-content height make the
        // dialog sit as a sheet along the screen's lower edge; they are set after setContentView
        // and before show.
        Window window = mDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.bottom_anim_style);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mDialog.show();
    }
}
