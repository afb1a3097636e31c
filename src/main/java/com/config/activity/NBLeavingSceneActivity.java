/*
 * Edits one leaving-power-off scene. onCreate loads the scene from the intent, then swaps in the
 * instance with the same scene number stored on the ZJ device's port list. Bottom-sheet wheel
 * dialogs fill in the enable label, the bound MC device and a list of "HH:MM~HH:MM" time windows.
 * onClickSave checks the inputs, writes them into that scene object, puts it back into the port
 * list and closes, without sending anything. The device command runs only when a
 * "/config/saveGarronexConfig" HTTP report succeeds: getLeaving builds the JSON and
 * sendLeavingCommand sends it, and a matching BLE report ends the wait and closes the screen.
 */
package com.config.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.annimon.stream.Optional;
import com.annimon.stream.Stream;
import com.config.R;
import com.config.adapter.ArrayWheelAdapter;
import com.config.adapter.HWPickerAdt;
import com.config.adapter.NBDeviceAdt;
import com.config.adapter.NBLeavingTimeAdt;
import com.config.view.MyListView;
import com.contrarywind.view.WheelView;
import com.core.http.HttpMsg;
import com.core.utils.ByteUtil;
import com.core.utils.Constants;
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

public class NBLeavingSceneActivity extends BaseActivity {

    /**
     * Index 0 is the off label and index 1 the on label. The switch dialog copies the chosen label
     * into mTvEnable, and onClickSave treats only the on label as enabled.
     */
    private static final String[] SWITCH = {"关", "开"};

    private Toolbar mToolbar;
    private MyListView mLvDevice;
    private NBDeviceAdt mNBDeviceAdt;
    private TextView mTvAction;
    /**
     * Read after initScene, so it names the scene that is actually edited. It is used for the
     * toolbar title and as the first argument of configABCDCommand.
     */
    private String mSceneName;
    private XZApi mXZApi;
    /**
     * Starts as the intent extra, but initScene may replace it with the object already held in the
     * ZJ device's port list. In that case onClickSave mutates the stored scene in place.
     */
    private Scene mScene;

    private LinearLayout mLlEnable;
    private TextView mTvEnable;
    private EditText mEtTime;
    private TextView mTvAdd;
    private MyListView mLvLeavingTime;

    private LinearLayout mLlStartTime;
    private LinearLayout mLlEndTime;
    private TextView mTvStartTime;
    private TextView mTvEndTime;

    private LinearLayout mLlMc;
    private TextView mTvMc;
    /**
     * The API's MC device list with a placeholder device named "无" inserted at index 0. Wheel
     * position 0 in the MC picker therefore means "no bound device".
     */
    private List<Device> mMCDeviceList;
    /**
     * Null means no bound device. getLeaving then sends an empty devId and isHaveDoorsensor false.
     */
    private Device mMCDevice;

    private Device mZJDevice;
    /**
     * When null, getControlCmd leaves out every 24J hex command.
     */
    private Device m24JDevice;

    private Dialog mDialogTime;
    /**
     * Holds the two-digit hour values that match the hour wheel labels by index. getHour clears
     * and refills it, and the time dialog's confirm handler looks up the selected wheel position
     * here.
     */
    private List<String> mHourList = new ArrayList<>();
    /**
     * Holds the two-digit minute values that the confirm handler looks up by minute-wheel
     * position. getMinute appends to it.
     */
    private List<String> mMinuteList = new ArrayList<>();
    /**
     * Each entry is a "HH:MM~HH:MM" string. onClickSave takes the first entry as the scene's start
     * and end times, and getTimeArray parses every entry.
     */
    private NBLeavingTimeAdt mNBLeavingTimeAdt;

    private Dialog mDialogSwitch;
    private Dialog mDialogMC;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nb_leaving);
        mXZApi = XZApi.getInstance(this);
        mMCDeviceList = mXZApi.getMCDeviceList();
        Device device = new Device();
        device.setDeviceName("无");
        // Inserting the placeholder before any dialog opens keeps the MC picker's positions
        // aligned with this list.
        mMCDeviceList.add(0,device);
        mZJDevice = mXZApi.getZJDevice();
        m24JDevice = mXZApi.get24JDevice();
        // initScene reads both mZJDevice and mScene, so it must run after this line. mSceneName is
        // read only after initScene has picked the final scene.
        mScene = (Scene) getIntent().getSerializableExtra("Scene");
        initScene();
        mSceneName = mScene.getSceneName();
        initToolBar();
        initView();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void report(HttpMsg msg) {
        super.report(msg);
        int code = msg.getCode();
        LogUtil.Log("NBLeavingSceneActivity-httpReport-" + msg.getMethod()+"-code:"+code);
        // Only the save-config response is handled. On success the leaving command goes out. On
        // failure the loading dialog is dropped and the server result is shown as a toast.
        if ("/config/saveGarronexConfig".equalsIgnoreCase(msg.getMethod())) {
            if(code == Constants.HttpCode_success){
                sendLeavingCommand();
            }else {
                setLoadingDialog(null);
                showToast(msg.getResult().toString());
            }
        }
    }

    @Override
    protected void btReport(BleMsg msg) {
        super.btReport(msg);
        int type = msg.getType();
        Object[] obj = msg.getObj();
        // A type 2 report with command code 0 is the reply awaited after sendLeavingCommand.
        // obj[1] true means the send timed out. Either way the waiting dialog is cleared and the
        // screen closes.
        if (2 == type) {
            int cmdCode = (int) obj[0];
            if (cmdCode == 0) {
                setLoadingDialog(null);
                boolean bOutTime = (boolean) obj[1];
                if(bOutTime){
                    showToast("发送失败");
                } else {
                    showToast("发送成功");
                }
                finish();
            }
        }
    }

    private void initToolBar() {
        mToolbar = findViewById(R.id.toolbar);
        mToolbar.setTitle(mSceneName + "配置");
        mToolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.colorText));
        mToolbar.setNavigationIcon(R.mipmap.back_icon_new);
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    private void initView() {
        mLlEnable = findViewById(R.id.ll_enable);
        mTvEnable = findViewById(R.id.tv_enable);

        mEtTime = findViewById(R.id.et_time);
        mTvAdd = findViewById(R.id.tv_add);
        mLvDevice = findViewById(R.id.lv_scene_config);
        mTvAction = findViewById(R.id.tv_action);
        mLvLeavingTime = findViewById(R.id.lv_time);

        mLlMc = findViewById(R.id.ll_mc);
        mTvMc = findViewById(R.id.tv_mc_device);
        mNBLeavingTimeAdt = new NBLeavingTimeAdt(this);
        mLvLeavingTime.setAdapter(mNBLeavingTimeAdt);

        // 修改
        mMCDevice = mScene.getBindDevice();
        // With no binding the label shows the same placeholder name used in mMCDeviceList.
        mTvMc.setText(mMCDevice == null ? "无" : mMCDevice.getDeviceName());
        if (mScene.isEnable()) {
            mTvEnable.setText("开");
        } else {
            mTvEnable.setText("关");
        }
        // Existing time windows are loaded only when the scene has a non-null list.
        if (mScene.getTimes() != null) {
            mNBLeavingTimeAdt.addDatas(mScene.getTimes());
        }

        mTvAction.setVisibility(View.VISIBLE);

        // The delete control removes only the time window at the clicked position.
        mNBLeavingTimeAdt.setOnDeleteClickInter((view, position) -> mNBLeavingTimeAdt.removeData(position));
        View mViewFooter = LayoutInflater.from(this).
                inflate(R.layout.footerview_save, mLvDevice, false);
        // The save footer is added as a non-selectable list item, with its divider turned off on
        // the next line.
        mLvDevice.addFooterView(mViewFooter, null, false);
        mLvDevice.setFooterDividersEnabled(false);

        // 默认值
        mEtTime.setText(mScene.getDetectTime()+"");

        mTvAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickSave();
            }
        });
        mLlMc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickMc();
            }
        });
        mLlEnable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickEnable();
            }
        });

        mTvAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickAdd();
            }
        });

        mNBDeviceAdt = new NBDeviceAdt(this);
        mNBDeviceAdt.setSingleSel(false);
        mLvDevice.setAdapter(mNBDeviceAdt);
        // The devices already controlled by this scene number are given to the adapter separately
        // from the full candidate list that addDatas receives.
        List<Device> deviceList = mXZApi.getVSCtlDeviceList(mScene.getSceneNo());
        mNBDeviceAdt.addDatas(mXZApi.getSceneDeviceWithQDHWWKList());
        mNBDeviceAdt.addControlData(deviceList);
    }

    /**
     * If the ZJ device's port list holds a scene with the same scene number, that object replaces
     * the intent copy. If the list is null or has no match, the intent copy is kept. mZJDevice
     * must be non-null here because it is dereferenced without a check.
     */
    private void initScene() {
        List<Scene> scenes = mZJDevice.getPort();
        if (scenes == null)
            return;
        Optional<Scene> any = Stream.of(scenes)
                .filter(scene -> scene.getSceneNo() == mScene.getSceneNo())
                .findFirst();
        if (any.isPresent()) {
            mScene = any.get();
        }
    }

    /**
     * Builds 24 wheel labels and rebuilds mHourList, keeping both lists in the same order. For
     * example, i = 7 gives the label "07时" and the value "07", while i = 15 gives "15时" and "15".
     */
    private List<String> getHour() {
        List<String> list = new ArrayList<>();
        mHourList.clear();
        for (int i = 0; i < 24; i++) {
            String temp = "" + i;
            if (i < 10) {
                temp = "0" + i;
            }
            list.add(temp + "时");
            mHourList.add("" + temp);
        }
        return list;
    }

    /**
     * Only multiples of 10 are kept, so the wheel shows six entries: 00, 10, 20, 30, 40 and 50.
     * For example, i = 0 is padded to "00", and i = 30 gives the label "30分" and the value "30".
     */
    private List<String> getMinute() {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < 60; i++) {
            if (i % 10 == 0) {
                String temp = "" + i;
                if (i < 10) {
                    temp = "0" + i;
                }
                list.add(temp + "分");
                mMinuteList.add("" + temp);
            }
        }
        return list;
    }


    private void onClickEnable() {
        bottomWindowSwitch();
    }

    private void onClickAdd() {
        bottomWindowTime();
    }

    private void onClickMc() {
        bottomWindowMC();
    }

    /**
     * Checks run in this order: devices, detect time, time windows. Each check shows a toast and
     * returns before anything is saved. This method saves locally only; the network command is
     * sent from report.
     */
    private void onClickSave() {
        List<Device> deviceList = mNBDeviceAdt.getConfigList();
        // Save is refused only when the scene has no stored devices and none are selected now. A
        // scene that already has devices can be saved with an empty selection.
        if ((mScene.getScenes() == null || mScene.getScenes().isEmpty())&& deviceList.isEmpty()) {
            showToast("请选择设备");
            return;
        }
        String time = mEtTime.getText().toString().trim();
        if (time.isEmpty()) {
            showToast("请输入检测时间");
            return;
        }
        try {
            // A value that does not parse is logged and refused; nothing is saved.
            int detectTime = Integer.valueOf(time);
            mScene.setDetectTime(detectTime);
        } catch (Exception e) {
            e.printStackTrace();
            showToast("请输入检测时间");
            return;
        }
        List<String> datas = mNBLeavingTimeAdt.getDatas();
        if (datas.size() == 0) {
            showToast("请添加执行时间");
            return;
        }
        // The first window sets the scene-level start and end. For example, "08:30~18:00" splits
        // into start "08:30" and end "18:00", which getLeaving later parses as integers.
        String[] window = datas.get(0).split("~");
        mScene.setStartTime(window[0]);
        mScene.setEndTime(window[1]);
        mScene.setTimes(datas);
        String mcName = mTvMc.getText().toString().trim();
        mScene.setBindDevice(mMCDevice);
        // Enable is read back from the label text, so only the on label set by the switch dialog
        // enables the scene.
        if ("开".equalsIgnoreCase(mTvEnable.getText().toString().trim())) {
            mScene.setEnable(true);
        } else {
            mScene.setEnable(false);
        }
        mScene.setScenes(deviceList);
        // Must come after every field is set on mScene, because updateDevice stores this object
        // into the port list.
        updateDevice();
        mXZApi.setCanConfig(false);
        showToast("保存成功");
        finish();
    }

    private void sendLeavingCommand(){
        // Returns without showing the loading dialog when isCommunication is false. Otherwise the
        // dialog stays up until btReport clears it.
        if(!isCommunication())
            return;
        setLoadingDialog(getString(R.string.waiting));
        mXZApi.configABCDCommand(mSceneName,getLeaving());
    }

    /**
     * Keeps the ZJ device's port list holding at most one scene per scene number. If the list is
     * null or empty, a new one-item list is set, but only when the scene has devices. If a scene
     * with the same number exists, it is removed and mScene is appended at the end, whether or not
     * it has devices. Otherwise mScene is appended only when it has devices.
     */
    private void updateDevice() {
        LogUtil.Log("NBLeavingSceneActivity-updateDevice-sceneNo:"+mScene.getSceneNo());
        List<Scene> scenes = mZJDevice.getPort();
        if (scenes == null || scenes.isEmpty()) {
            List<Scene> temp = new ArrayList<>();
            if(!mScene.getScenes().isEmpty()){
                temp.add(mScene);
                mZJDevice.setPort(temp);
            }
            return;
        }
        for (int i = 0; i < scenes.size(); i++) {
            if (scenes.get(i).getSceneNo() == mScene.getSceneNo()) {
                // The loop returns right after the swap, so index shifting from remove never
                // affects another iteration.
                scenes.remove(i);
                scenes.add(mScene);
                return;
            }
        }
        if(!mScene.getScenes().isEmpty()){
            scenes.add(mScene);
        }
    }

    /**
     * Builds the top-level leaving_poweroff message. checktime falls back to 10 when the field is
     * empty. Start and end come from the scene's "HH:MM" strings; for example, "08:30" gives
     * start_h 8 and start_m 30. Both strings must be non-null and in that format.
     */
    private String getLeaving() {
        JSONObject object = new JSONObject();
        String checkTime = mEtTime.getText().toString().trim();
        int min = 10;
        if(!checkTime.isEmpty()){
            min = Integer.valueOf(checkTime);
        }
        String[] start = mScene.getStartTime().split(":");
        String[] end = mScene.getEndTime().split(":");
        try {
            object.put("msgType", "leaving_poweroff");
            Device bindDevice = mScene.getBindDevice();
            // An unbound scene sends an empty devId, and isHaveDoorsensor below follows the same
            // null check.
            object.put("devId", bindDevice==null?"":bindDevice.getDeviceMac());
            object.put("checktime",min);
            object.put("start_h", Integer.valueOf(start[0]));
            object.put("start_m",  Integer.valueOf(start[1]));
            object.put("stop_h",  Integer.valueOf(end[0]));
            object.put("stop_m",  Integer.valueOf(end[1]));
            object.put("enable", mScene.isEnable());
            if(bindDevice == null){
                object.put("isHaveDoorsensor",false);
            }else {
                object.put("isHaveDoorsensor",true);
            }

            // Each array is built completely before it is added. time carries every window, while
            // start_h/stop_h above carry only the first.
            JSONArray timeArray = getTimeArray();
            JSONArray controlCmd = getControlCmd();
            object.put("time",timeArray);
            object.put("sceneArr",controlCmd);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    /**
     * Turns each "HH:MM~HH:MM" window into one object with end_h/end_m keys. For example,
     * "08:30~18:00" becomes start_h 8, start_m 30, end_h 18, end_m 0. A null list gives an empty
     * array.
     */
    private JSONArray getTimeArray(){
        JSONArray jsonArray = new JSONArray();
        List<String> times = mScene.getTimes();
        if(times == null)return jsonArray;
        for (int i = 0; i < times.size(); i++) {
            String time = times.get(i);
            String[] data = time.split("~");
            String[] start = data[0].split(":");
            String[] end = data[1].split(":");
            JSONObject object = new JSONObject();
            try {
                object.put("start_h", Integer.valueOf(start[0]));
                object.put("start_m",  Integer.valueOf(start[1]));
                object.put("end_h", Integer.valueOf(end[0]));
                object.put("end_m",  Integer.valueOf(end[1]));
                jsonArray.put(object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonArray;
    }

    /**
     * Converts each selected device into zero or more command objects, all with a 300 ms delay.
     * Devices whose type matches no branch add nothing. The virtual scene 160 command is always
     * appended last, so the array is never empty.
     */
    private JSONArray getControlCmd(){

        List<Device> devices = mNBDeviceAdt.getConfigList();
        JSONArray array = new JSONArray();
        for (int i = 0; i < devices.size(); i++) {
            Device device = devices.get(i);
            String type = device.getType();
            int childType = device.getChildType();
            JSONObject object = new JSONObject();
            // QD child type 1 adds its own qd hex command. When a 24J device exists, a second 24J
            // hex command follows for the same action.
            if(DeviceType.JZS_QD.value.equalsIgnoreCase(type)&&1==childType){
                try {
                    object.put("devType", "qd");
                    object.put("cmdType","hex");
                    byte[] qdCmd = mXZApi.getQDCmd(device.getAction());
                    object.put("cmd", ByteUtil.convertBytes2HexString(qdCmd));
                    object.put("devId", device.getDeviceMac());
                    object.put("delayms", 300);
                    array.put(object);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if(m24JDevice != null){
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("cmdType", "hex");
                        jsonObject.put("cmd", ByteUtil.convertBytes2HexString(mXZApi.get24JCmd(device.getAction())));
                        jsonObject.put("delayms", 300);
                        array.put(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            // QD child type 2 adds only the 24J hex command, and nothing at all when there is no
            // 24J device.
            if(DeviceType.JZS_QD.value.equalsIgnoreCase(type)&&2==childType){
                if(m24JDevice != null){
                    try {
                        object.put("cmdType", "hex");
                        object.put("cmd", ByteUtil.convertBytes2HexString(mXZApi.get24JCmd(device.getAction())));
                        object.put("delayms", 300);
                        array.put(object);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            // 墙开
            if(DeviceType.JZS_WK.value.equalsIgnoreCase(type)||DeviceType.JZS_ZHWG.value.equalsIgnoreCase(type)){
                try {
                    object.put("devType", "wk");
                    object.put("cmdType","string");
                    String wk;
                    // Action 0 produces the close phrase and any other action value produces the
                    // open phrase, followed by the device name.
                    if(device.getAction() == 0){
                        wk = "关闭"+device.getDeviceName();
                    }else {
                        wk = "打开"+device.getDeviceName();
                    }
                    object.put("cmd", wk);
                    object.put("devId", device.getDeviceMac());
                    object.put("delayms", 300);
                    array.put(object);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // 红外
            if(DeviceType.JZS_HW.value.equalsIgnoreCase(type)||DeviceType.JZS_RTZF.value.equalsIgnoreCase(type)){
                List<JSONObject> hw = getHWDevice(device);
                // getHWDevice returns null rather than an empty list when no infrared entry
                // applies, so this check covers both cases.
                if(hw!=null&&!hw.isEmpty()){
                    for (JSONObject hwobject:hw){
                        array.put(hwobject);
                    }
                }
            }
        }
        // 虚拟场景160指令
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cmdType","hex");
            // Added after all device commands, whatever devices were selected.
            jsonObject.put("cmd", ByteUtil.convertBytes2HexString(mXZApi.getVSceneCmdBySceneNo(160)));
            jsonObject.put("delayms", 300);
            array.put(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return array;
    }

    /**
     * Builds one string command per infrared entry whose type is "1", with open or close chosen
     * from the device's action. The result is null when the device has no infrared list or no
     * entry passes the filter.
     */
    private List<JSONObject> getHWDevice(Device device){
        List<Infrared> infraredList = device.getInfraredList();
        if(infraredList==null||infraredList.isEmpty())
            return null;
        List<JSONObject> objects = new ArrayList<>();
        for (Infrared ir : infraredList) {
            if(!"1".equalsIgnoreCase(ir.getType()))
                continue;
            JSONObject object = new JSONObject();
            try {
                object.put("devType", "hw");// wk、hw、qd
                object.put("cmdType","string");
                String hw;
                if(device.getAction() == 0){
                    hw = "关闭"+ir.getHwName();
                }else {
                    hw = "打开"+ir.getHwName();
                }
                object.put("cmd", hw);
                object.put("devId", device.getDeviceMac());
                object.put("delayms", 300);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            objects.add(object);
        }
        if(objects.isEmpty())
            return null;
        return objects;
    }

    /**
     * A new dialog is built on each open. Each getHour and getMinute call refills the value lists
     * that the confirm handler indexes by wheel position.
     */
    private void bottomWindowTime() {
        mDialogTime = new Dialog(this, R.style.DialogTheme);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_leaving, null);

        TextView cancel = view.findViewById(R.id.tv_cancel);
        TextView confirm = view.findViewById(R.id.tv_ok);

        final WheelView wheelViewStart = view.findViewById(R.id.wheel_time_start);
        wheelViewStart.setCyclic(false);

        final WheelView wheelViewMinuteStart = view.findViewById(R.id.wheel_minute_start);
        wheelViewMinuteStart.setCyclic(false);

        final WheelView wheelViewEnd = view.findViewById(R.id.wheel_time_end);
        wheelViewEnd.setCyclic(false);

        final WheelView wheelViewMinuteEnd = view.findViewById(R.id.wheel_minute_end);
        wheelViewMinuteEnd.setCyclic(false);
        final ArrayWheelAdapter wheelAdapterStart = new ArrayWheelAdapter(getHour());
        final ArrayWheelAdapter wheelAdapterStartMinute = new ArrayWheelAdapter(getMinute());

        final ArrayWheelAdapter wheelAdapterEnd = new ArrayWheelAdapter(getHour());
        final ArrayWheelAdapter wheelAdapterEndMinute = new ArrayWheelAdapter(getMinute());
        wheelViewStart.setAdapter(wheelAdapterStart);
        wheelViewMinuteStart.setAdapter(wheelAdapterStartMinute);
        wheelViewEnd.setAdapter(wheelAdapterEnd);
        wheelViewMinuteEnd.setAdapter(wheelAdapterEndMinute);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialogTime.dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Values come from the parallel value lists, not the labels, so the unit suffixes
                // are left out. For example, start wheels at 8 and 3 with end wheels at 18 and 0
                // give "08:30~18:00".
                String startHour = mHourList.get(wheelViewStart.getCurrentItem());
                String startMinute = mMinuteList.get(wheelViewMinuteStart.getCurrentItem());
                String endHour = mHourList.get(wheelViewEnd.getCurrentItem());
                String endMinute = mMinuteList.get(wheelViewMinuteEnd.getCurrentItem());
                LogUtil.Log("NBLeavingSceneActivity-startTime:" + startHour + "; " + startMinute);
                LogUtil.Log("NBLeavingSceneActivity-endTime:" + endHour + "; " + endMinute);
                LogUtil.Log("NBLeavingSceneActivity-startTime:" + wheelAdapterStart.getItem(wheelViewStart.getCurrentItem()) +
                        "; " + wheelAdapterStartMinute.getItem(wheelViewMinuteStart.getCurrentItem()));
                LogUtil.Log("NBLeavingSceneActivity-endTime:" + wheelAdapterEnd.getItem(wheelViewEnd.getCurrentItem()) +
                        "; " + wheelAdapterEndMinute.getItem(wheelViewMinuteEnd.getCurrentItem()));
                mNBLeavingTimeAdt.addData(startHour + ":" + startMinute +"~"+endHour + ":" + endMinute);
                mDialogTime.dismiss();
            }
        });

        mDialogTime.setContentView(view);
        Window window = mDialogTime.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.bottom_anim_style);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        if (!mDialogTime.isShowing()) {
            mDialogTime.show();
        }
    }

    /**
     * Offers the two SWITCH labels in a wheel. Confirm writes the chosen label into mTvEnable,
     * which onClickSave reads back as the enable flag.
     */
    private void bottomWindowSwitch() {
        mDialogSwitch = new Dialog(this, R.style.DialogTheme);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_hwpicker, null);

        TextView cancel = view.findViewById(R.id.tv_cancel);
        TextView confirm = view.findViewById(R.id.tv_ok);

        final WheelView wheelView = view.findViewById(R.id.wheelview);
        wheelView.setCyclic(false);
        // The labels are copied into a new ArrayList, so the adapter does not share the static
        // array.
        List<String> switchs = new ArrayList<>(Arrays.asList(SWITCH));
        final ArrayWheelAdapter wheelAdapter = new ArrayWheelAdapter(switchs);
        wheelView.setAdapter(wheelAdapter);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialogSwitch.dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtil.Log("NBLeavingSceneActivity-bottomWindowSwitch:" + wheelView.getCurrentItem());
                int item = wheelView.getCurrentItem();
                String switchName = wheelAdapter.getItem(item);
                mTvEnable.setText(switchName);
                mDialogSwitch.dismiss();
            }
        });

        mDialogSwitch.setContentView(view);
        Window window = mDialogSwitch.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.bottom_anim_style);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        mDialogSwitch.show();
    }

    /**
     * Lists mMCDeviceList, including the placeholder at position 0, in a wheel. Confirm shows the
     * chosen device's name and stores that device as mMCDevice.
     */
    private void bottomWindowMC() {
        mDialogMC = new Dialog(this, R.style.DialogTheme);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_hwpicker, null);

        TextView cancel = view.findViewById(R.id.tv_cancel);
        TextView confirm = view.findViewById(R.id.tv_ok);

        final WheelView wheelView = view.findViewById(R.id.wheelview);
        wheelView.setCyclic(false);

        final HWPickerAdt hwPickerAdt = new HWPickerAdt(mMCDeviceList);
        wheelView.setAdapter(hwPickerAdt);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialogMC.dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mMCDevice = hwPickerAdt.getItemDevice(wheelView.getCurrentItem());
                String deviceName = mMCDevice.getDeviceName();
                mTvMc.setText(deviceName);
                mDialogMC.dismiss();
                // The match is by name, so the placeholder, or any device with the same name,
                // clears the binding. The label still shows the name.
                if ("无".equalsIgnoreCase(deviceName)) {
                    mMCDevice = null;
                }
                LogUtil.Log("NBLeavingSceneActivity-mCurrentMCDevice:" + deviceName);
            }
        });

        mDialogMC.setContentView(view);
        Window window = mDialogMC.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.bottom_anim_style);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        mDialogMC.show();
    }

}
