/*
 * Shows and edits one room's device configuration in two tabs: a device list filled from XZApi's
 * device list and a fixed scene list. Devices reach XZApi in three ways: the server search on
 * creation or pull-to-refresh, a scanned QR code parsed into one or more Device entries, or a
 * chosen configuration template; the list adapter is then refilled from mXZApi.getDeviceList().
 * Server replies arrive in report and are routed by method path, while Bluetooth and MQTT events
 * arrive in btReport and are routed by event type. The action button saves the list to the server
 * while mXZApi.canConfig() is false. Once a save succeeds or a search returns devices, it opens
 * the send screen, but only over a live link.
 */
package com.config.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.annimon.stream.Collectors;
import com.annimon.stream.Optional;
import com.annimon.stream.Stream;
import com.annimon.stream.function.Function;
import com.annimon.stream.function.Predicate;
import com.config.APP;
import com.config.R;
import com.config.activity.NBConfig24JActivity;
import com.config.activity.NBConfig485Activity;
import com.config.activity.NBConfigActivity;
import com.config.activity.NBConfigCLActivity;
import com.config.activity.NBConfigClothesRackActivity;
import com.config.activity.NBConfigHWActivity;
import com.config.activity.NBConfigMSActivity;
import com.config.activity.NBConfigMusicActivity;
import com.config.activity.NBConfigSceneActivity;
import com.config.activity.NBConfigTGDKActivity;
import com.config.activity.NBConfigTGMBActivity;
import com.config.activity.NBConfigTSDKActivity;
import com.config.activity.NBConfigWKActivity;
import com.config.activity.NBCustomSceneActivity;
import com.config.activity.NBEditHWActivity;
import com.config.activity.NBKeyActivity;
import com.config.activity.NBLeavingSceneActivity;
import com.config.activity.NBLogActivity;
import com.config.activity.NBOpenDoorSceneActivity;
import com.config.activity.NBPowerFlagActivity;
import com.config.activity.NBRTZFActivity;
import com.config.activity.NBSettingActivity;
import com.config.activity.NBVirtualSceneActivity;
import com.config.activity.RoomDetailActivity;
import com.config.adapter.NBDevice2Adt;
import com.config.adapter.NBSceneAdt;
import com.config.dialog.DevicePickerDialog;
import com.config.model.ConfigModel;
import com.config.model.Hotel;
import com.config.model.Room;
import com.config.model.RoomGateway;
import com.config.model.Tag;
import com.config.utils.CommonUtil;
import com.core.http.ApiType;
import com.core.http.HttpMsg;
import com.core.utils.Constants;
import com.core.utils.LogUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.huawei.hms.hmsscankit.ScanKitActivity;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;
import com.garronex.XZApi;
import com.garronex.enumeration.BLEStatus;
import com.garronex.enumeration.DeviceType;
import com.garronex.eventbus.BleMsg;
import com.garronex.interf.ConnectListener;
import com.garronex.model.AABBReport;
import com.garronex.model.Device;
import com.garronex.model.Infrared;
import com.garronex.model.Scene;
import com.garronex.utils.ByteUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NBFragment extends BaseFragment {

    /**
     * Request code for the ScanKitActivity launch; onActivityResult handles only this code.
     */
    private static final int REQUEST_CODE_SCAN_ONE = 1;
    /**
     * Scene tab labels. Each index becomes a Scene id in getSceneList and is also the row position
     * onChildItemClickScene switches on, so reordering or inserting labels means changing both
     * methods.
     */
    private static final String[] SCENE = {"欢迎场景", "回家场景", "离人断电", "虚拟场景", "取电场景",
            "拔卡断电", "退房断电", "上电状态", "开门场景", "自定义场景(仅支持云控)"};

    private Dialog mDialog;
    private Toolbar mToolbar;
    private PullToRefreshExpandableListView mLvDevice;
    private ListView mLvScene;
    private NBDevice2Adt mNBDevice2Adt;
    private NBSceneAdt mNBSceneAdt;
    /**
     * True while the device list is showing; onClickDevice and onClickScene flip it only when
     * moving to the other tab.
     */
    private boolean mIsDeviceTab = true;
    private RelativeLayout mRlDevice;
    private TextView mTvDevice;
    private TextView mTvLineDevice;
    private RelativeLayout mRlScene;
    private TextView mTvScene;
    private TextView mTvLineScene;
    private LinearLayout mLlScan;
    private ImageView mIvBtStatus;
    private ImageView mIvMQTTStatus;
    private LinearLayout mLlBle;
    private LinearLayout mLlWifi;
    private LinearLayout mLlSet;
    private TextView mTvAction;
    private TextView mTvUpdateModel;
    private XZApi mXZApi;
    private Hotel mHotel;
    private Room mRoom;
    /**
     * Tags loaded by tagList on each resume; the rename action offers the names of tags whose
     * category key matches the device type.
     */
    private List<Tag> mTagList = new ArrayList<>();
    /**
     * Device reports (btReport type 3) open the key screen only while this is true.
     */
    private boolean mIsForeground = true;
    /**
     * Read from the FromQrcode argument; when true the view starts by adding and saving the passed
     * device instead of searching the server.
     */
    private boolean mFromQrcode = false;
    private AlertDialog mWifiDialog;
    /**
     * Device passed in the arguments and added in onCreateView when FromQrcode is set; when it is
     * null, an empty list is saved.
     */
    private Device mZJDevice;
    private boolean mIsEXIT = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.Log("NBFragment-onCreate");
        // The fragment must be created with arguments holding Hotel and RoomGateway; the Room is
        // built from the gateway's room id, turned into a string, and its room number.
        Bundle bundle = getArguments();
        mFromQrcode = bundle.getBoolean("FromQrcode");
        mHotel = (Hotel) bundle.getSerializable("Hotel");
        RoomGateway roomGateway = (RoomGateway) bundle.getSerializable("RoomGateway");
        mRoom = new Room(roomGateway.getRoomId() + "", roomGateway.getRoomNo());
        mZJDevice = (Device) bundle.getSerializable("Device");
        mXZApi = XZApi.getInstance(getActivity());
        // BLE is enabled only in the callback run after the service binds; the MQTT service is
        // bound with an empty callback.
        mXZApi.bindService(() -> mXZApi.enableBLE());
        mXZApi.bindMQTTService(() -> {
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.Log("NBFragment-onResume");
        // Tags are requested again on every resume, so the rename picker sees tags saved while
        // another screen was in front.
        tagList();
        // Puts back the 保存 (save) label while XZApi reports the list as not yet saved, and
        // rebuilds the list from XZApi each time the fragment returns to the front.
        if (!mXZApi.canConfig()) {
            mTvAction.setText("保存");
        }
        mIsForeground = true;
        mNBDevice2Adt.addAllDatas(mXZApi.getDeviceList());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.Log("NBFragment-onDestroy");
        // Teardown drops the live link, calls clear() on XZApi, then unbinds both services bound
        // in onCreate.
        mXZApi.disConnect();
        mXZApi.clear();
        mXZApi.unBindService();
        mXZApi.unBindMQTTService();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.Log("NBFragment-onCreateView");
        View view = inflater.inflate(R.layout.fragment_nb, container, false);
        // Views must exist before either branch, since both set mTvAction and show the loading
        // dialog.
        initView(view);
        // From a QR code, the passed device is added and saved at once with saveConfig(false).
        // Otherwise the room's stored configuration is requested with searchConfig, and its reply
        // is handled in report.
        if (mFromQrcode) {
            List<Device> deviceList = new ArrayList<>();
            if (null != mZJDevice) deviceList.add(mZJDevice);
            mTvAction.setText("保存");
            mXZApi.addDevice(deviceList);
            saveConfig(false);
        } else searchConfig();
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.Log("NBFragment-onActivityResult-requestCode:" + requestCode);
        if (requestCode == REQUEST_CODE_SCAN_ONE) {
            // Cancelled scans and empty results end here without a message.
            if (Activity.RESULT_OK != resultCode || data == null) return;
            HmsScan obj = data.getParcelableExtra("SCAN_RESULT");
            if (obj == null) return;
            String qrCode = obj.getOriginalValue();
            LogUtil.Log("NBFragment-onActivityResult-qrcode:" + qrCode);
            // QR codes in URL form are refused with a toast; only JSON payloads go on to
            // getDevice.
            if (obj.getScanTypeForm() == HmsScan.URL_FORM) {
                showToast("qrcode");
                return;
            }
            // getDevice shows its own format toast before returning null, so a null or empty list
            // just returns.
            List<Device> deviceList = getDevice(qrCode);
            if (null == deviceList || deviceList.isEmpty()) return;
            // The first entry decides the case. A non-host device is refused until a host exists,
            // and a second host asks whether to replace the current one.
            if (mXZApi.getZJDevice() == null && 0 == deviceList.get(0).getIsGateway()) {
                showToast("请优先添加主机");
                return;
            }
            if (mXZApi.getZJDevice() != null && 1 == deviceList.get(0).getIsGateway()) {
                showDialogAlready(deviceList);
                return;
            }
            // Accepted devices go into XZApi and are saved to the server at once. The list itself
            // is refreshed by onResume, which Android runs after this callback when returning from
            // the scanner.
            mTvAction.setText("保存");
            mXZApi.addDevice(deviceList);
            saveConfig(false);
        }
    }

    @Override
    public void report(HttpMsg msg) {
        super.report(msg);
        // Replies are matched on their method path, ignoring case, and each branch first clears
        // the loading dialog. Apart from the search, a failed code shows the reply's result text
        // as a toast.
        int code = msg.getCode();
        if ("/config/searchConfig".equalsIgnoreCase(msg.getMethod())) {
            setLoadingDialog(null);
            mLvDevice.onRefreshComplete();
            if (code == Constants.HttpCode_success) {
                try {
                    Gson gson = new Gson();
                    JSONArray objArray = new JSONArray(msg.getResult().toString());
                    List<Device> deviceList = gson.fromJson(objArray.toString(), new TypeToken<List<Device>>() {
                    }.getType());
                    LogUtil.Log("NBFragment-httpReport-Method_searchConfig:" + deviceList);
                    // Drops entries whose MAC was already seen, keeping the first; e.g. MACs [A1,
                    // B2, A1] become [A1, B2]. An empty result leaves the list and the label
                    // unchanged.
                    deviceList = Stream.of(deviceList).filter(distinctByKey(Device::getDeviceMac)).collect(Collectors.toList());
                    if (null != deviceList && !deviceList.isEmpty()) {
                        mTvAction.setText("发送");
                        mXZApi.addDevice(deviceList);
                        // A non-empty stored configuration counts as saved, so the label becomes
                        // 发送 (send) and canConfig becomes true, which lets onClickAction open the
                        // send screen.
                        mXZApi.setCanConfig(true);
                        mNBDevice2Adt.addAllDatasSort(mXZApi.getDeviceList());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if ("/config/saveGarronexConfig".equalsIgnoreCase(msg.getMethod())) {
            setLoadingDialog(null);
            if (code == Constants.HttpCode_success) {
                // A successful save opens the send path. The host activity is cast to
                // RoomDetailActivity here, so it must be one.
                mXZApi.setCanConfig(true);
                mTvAction.setText("发送");
                showToast("保存成功");
                // Closes the host only when its exit flag is true; saveConfig clears that flag at
                // the start of every save.
                if (((RoomDetailActivity) getActivity()).getExit()) {
                    getActivity().finish();
                }
            } else {
                showToast(msg.getResult().toString());
            }
        } else if ("/tag/tagList".equalsIgnoreCase(msg.getMethod())) {
            setLoadingDialog(null);
            if (code == Constants.HttpCode_success) {
                try {
                    Gson gson = new Gson();
                    JSONArray objArray = new JSONArray(msg.getResult().toString());
                    // The parsed list replaces mTagList even when it is empty; only a non-empty
                    // list is also handed to the application object.
                    mTagList = gson.fromJson(objArray.toString(), new TypeToken<List<Tag>>() {
                    }.getType());
                    LogUtil.Log("NBFragment-httpReport-mTagList:" + mTagList);
                    if (null != mTagList && !mTagList.isEmpty()) {
                        ((APP) getActivity().getApplication()).addTagList(mTagList);
                    } else {
                        showToast("未能找到标签数据");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showToast(msg.getResult().toString());
                }
            } else {
                showToast(msg.getResult().toString());
            }
        } else if ("/configTemplate/getList".equalsIgnoreCase(msg.getMethod())) {
            setLoadingDialog(null);
            // Template list reply; a non-empty list opens a searchable picker, and a choice there
            // requests that template by id.
            if (code == Constants.HttpCode_success) {
                try {
                    Gson gson = new Gson();
                    JSONArray objArray = new JSONArray(msg.getResult().toString());
                    List<ConfigModel> configModelList = gson.fromJson(objArray.toString(), new TypeToken<List<ConfigModel>>() {
                    }.getType());
                    LogUtil.Log("NBFragment-Method_getList-configModelList:" + configModelList);
                    if (null != configModelList && !configModelList.isEmpty()) {
                        showDialogConfigModel(configModelList);
                    } else {
                        showToast("未查找到模板");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showToast(msg.getResult().toString());
                }
            } else {
                showToast(msg.getResult().toString());
            }
        } else if ("/configTemplate/getTemplateById".equalsIgnoreCase(msg.getMethod())) {
            setLoadingDialog(null);
            if (code == Constants.HttpCode_success) {
                try {
                    JSONObject object = new JSONObject(msg.getResult().toString());
                    Gson gson = new Gson();
                    ConfigModel configModel = gson.fromJson(object.toString(), new TypeToken<ConfigModel>() {
                    }.getType());
                    // Building a JSONArray from configJson only checks it: anything that is not a
                    // JSON array throws JSONException into the catch before Gson reads it as a
                    // device list.
                    new JSONArray(configModel.getConfigJson());
                    checkDeviceNameEqual(gson.fromJson(configModel.getConfigJson(), new TypeToken<List<Device>>() {
                    }.getType()));
                } catch (JSONException e) {
                    e.printStackTrace();
                    showToast(msg.getResult().toString());
                }
            } else {
                showToast(msg.getResult().toString());
            }
        }
    }

    @Override
    public void btReport(BleMsg bleMsg) {
        super.btReport(bleMsg);
        // Event payloads are untyped Object arrays whose layout depends on the type: 1 is a link
        // status, 2 a send result, 3 a device report and 10 an MTU result.
        int type = bleMsg.getType();
        Object object[] = bleMsg.getObj();
        if (1 == type) {
            BLEStatus bleStatus = (BLEStatus) object[0];
            // The second element tells which link the status belongs to: true updates the
            // Bluetooth icon and false the MQTT icon.
            boolean communicationMode = (boolean) object[1];
            // Reaching the communication state over MQTT also turns on MQTT command mode in XZApi;
            // the Bluetooth branch makes no such call.
            if (BLEStatus.Communication == bleStatus) {
                setLoadingDialog(null);
                if (communicationMode) {
                    mIvBtStatus.setImageResource(R.mipmap.bt_status_icon);
                } else {
                    mIvMQTTStatus.setImageResource(R.mipmap.bt_status_icon);
                    mXZApi.enableMQTTCommand(true);
                }
            } else if (BLEStatus.Connect == bleStatus || BLEStatus.ConnectTimeout == bleStatus) {
                setLoadingDialog(null);
                showToast("连接失败");
                if (communicationMode) {
                    mIvBtStatus.setImageResource(R.mipmap.noconnect);
                } else {
                    mIvMQTTStatus.setImageResource(R.mipmap.noconnect);
                }
            } else if (BLEStatus.Disconnected == bleStatus || BLEStatus.Disconnecting == bleStatus) {
                setLoadingDialog(null);
                showToast("连接断开");
                if (communicationMode) {
                    mIvBtStatus.setImageResource(R.mipmap.noconnect);
                } else {
                    mIvMQTTStatus.setImageResource(R.mipmap.noconnect);
                }
            }
        } else if (2 == type) {
            // Only status 0 ends a send: it closes the waiting dialog opened by onActionClick and
            // reports failure or success from the second element. Other statuses are only logged.
            int status = (int) object[0];
            LogUtil.Log("ZHAFragment-btReport-status:" + status);
            if (0 == status) {
                setLoadingDialog(null);
                boolean sendFailed = (boolean) object[1];
                if (sendFailed) showToast("发送失败");
                else showToast("发送成功");
            }
        } else if (3 == type && mIsForeground) {
            // The report's own type is overwritten with the type of the device found by its MAC,
            // and reports from MACs XZApi does not know are dropped.
            AABBReport aabbReport = (AABBReport) object[0];
            LogUtil.Log("ZHAFragment-btReport-AABBReport:" + aabbReport.getType() + "; mac:" + aabbReport.getDeviceMac() +
                    "; value:" + aabbReport.getValue());
            Device device = mXZApi.getDeviceByMac(aabbReport.getDeviceMac());
            if (device == null) return;
            String deviceType = device.getType();
            aabbReport.setType(deviceType);
            // Only the three panel types open the key screen, with this report attached.
            if (DeviceType.JZS_QDMB.value.equalsIgnoreCase(deviceType) ||
                    DeviceType.JZS_MB.value.equalsIgnoreCase(deviceType) ||
                    DeviceType.JZS_MF.value.equalsIgnoreCase(deviceType)) {
                goActivityMB(device, aabbReport);
            }
        } else if (10 == type) {
            showToast("mtu:" + object[0] + "; status:" + object[1]);
        }
    }

    private void initView(View view) {
        mIvBtStatus = view.findViewById(R.id.iv_bt_status);
        mIvMQTTStatus = view.findViewById(R.id.iv_mqtt_status);
        mLvDevice = view.findViewById(R.id.lv_device);
        mLvScene = view.findViewById(R.id.lv_scene);
        mRlDevice = view.findViewById(R.id.rl_device);
        mTvDevice = view.findViewById(R.id.tv_device);
        mTvLineDevice = view.findViewById(R.id.tv_line_device);
        mRlScene = view.findViewById(R.id.rl_scene);
        mTvScene = view.findViewById(R.id.tv_scene);
        mTvLineScene = view.findViewById(R.id.tv_line_scene);
        mLlScan = view.findViewById(R.id.ll_scan);
        mLlBle = view.findViewById(R.id.ll_ble);
        mLlWifi = view.findViewById(R.id.ll_wifi);
        mLlSet = view.findViewById(R.id.ll_set);
        mTvAction = view.findViewById(R.id.tv_action);
        mTvAction.setVisibility(View.VISIBLE);
        mNBDevice2Adt = new NBDevice2Adt(getActivity());
        mNBSceneAdt = new NBSceneAdt(getActivity());
        // The save footer is added with isSelectable false, so it never reaches the scene click
        // handler. Because it sits after the rows, row positions still equal SCENE indices.
        View footerViewScene = LayoutInflater.from(getActivity()).inflate(R.layout.footerview_save, mLvScene, false);
        mLvScene.addFooterView(footerViewScene, null, false);
        mLvScene.setAdapter(mNBSceneAdt);
        // The device list gets the same non-selectable footer, added to the inner list of the
        // pull-to-refresh view.
        mLvDevice.getRefreshableView().setAdapter(mNBDevice2Adt);
        View footerView = LayoutInflater.from(getActivity()).inflate(R.layout.footerview_save, mLvDevice, false);
        mLvDevice.getRefreshableView().addFooterView(footerView, null, false);
        // The scene list is built once from SCENE and is not reloaded later.
        List<Scene> sceneList = getSceneList();
        mNBSceneAdt.addDatas(sceneList);
        // The label starts as 发送; onCreateView, onResume, report and the edit actions switch it
        // between 保存 and 发送.
        mTvAction.setText("发送");
        mTvAction.setOnClickListener(v -> onClickAction());
        // Pull-to-refresh repeats the server search; report calls onRefreshComplete when the reply
        // arrives.
        mLvDevice.setOnRefreshListener(refreshView -> searchConfig());
        // Row taps and row buttons from the device adapter carry group and child positions, which
        // are turned back into a Device through getChild.
        mNBDevice2Adt.setOnItemClickInter((groupPosition, childPosition) -> {
            LogUtil.Log("ZHAFragment-onItemClick-groupPosition:" + groupPosition + "; childPosition:" + childPosition);
            NBFragment.this.onChildItemClick(groupPosition, childPosition);
        });
        mNBDevice2Adt.setOnActionClickInter((view1, actionNo, groupPosition, childPosition) -> {
            LogUtil.Log("ZHAFragment-OnActionClick-groupPosition:" + groupPosition + "; childPosition:" + childPosition + "; actionNo:" + actionNo);
            NBFragment.this.onActionClick(actionNo, groupPosition, childPosition);
        });
        mLvScene.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LogUtil.Log("ZHAFragment-mLvScene-position:" + position);
                NBFragment.this.onChildItemClickScene(position);
            }
        });
        // The device tab is selected at start, matching the initial mIsDeviceTab value.
        resetSelected();
        mTvDevice.setSelected(true);
        mTvLineDevice.setSelected(true);
        mRlDevice.setOnClickListener(v -> onClickDevice());
        mRlScene.setOnClickListener(v -> onClickScene());
        mLlScan.setOnClickListener(v -> onClickScan());
        mLlBle.setOnClickListener(v -> onClickBle());
        mLlWifi.setOnClickListener(v -> onClickWifi());
        mLlSet.setOnClickListener(v -> goActivityNBSetting());
    }

    private void onClickUpdateModel() {
        saveConfig(true);
    }

    /**
     * With canConfig true, the button needs a live link (isCommunication) and then opens the send
     * screen; otherwise it saves the current list to the server.
     */
    private void onClickAction() {
        if (mXZApi.canConfig()) {
            if (!isCommunication()) return;
            goActivityConfig();
        } else saveConfig(false);
    }

    /**
     * Searchable picker of templates; choosing one requests its full content through
     * getTemplateById.
     */
    private void showDialogConfigModel(List<ConfigModel> configModelList) {
        new DevicePickerDialog.Builder(getActivity())
                .setDatas(configModelList)
                .haveSearchView(true)
                .setOnSelectedItemListener((position, s) -> {
                    onDialogSelectConfigModel((ConfigModel) s);
                })
                .create()
                .show();
    }

    private void onDialogSelectConfigModel(ConfigModel configModel) {
        getTemplateById(configModel);
    }

    /**
     * Builds one Scene per SCENE label, with id equal to its index. Only indices 0, 1, 2, 4, 5, 6
     * and 8 get a scene number; rows 3, 7 and 9 open screens that are not passed this Scene.
     */
    private List<Scene> getSceneList() {
        List<Scene> sceneList = new ArrayList<>();
        for (int i = 0; i < SCENE.length; i++) {
            Scene scene = new Scene();
            scene.setId(i);
            scene.setSceneName(SCENE[i]);
            if (i == 0) scene.setSceneNo(157);
            if (1 == i) scene.setSceneNo(170);
            if (2 == i) scene.setSceneNo(160);
            if (4 == i) scene.setSceneNo(159);
            if (5 == i) scene.setSceneNo(158);
            if (6 == i) scene.setSceneNo(156);
            if (8 == i) scene.setSceneNo(250);
            sceneList.add(scene);
        }
        return sceneList;
    }

    /**
     * Row buttons: action 3 deletes, action 4 renames, and any other number sends a control
     * command chosen by the row's device type.
     */
    private void onActionClick(int actionNo, int groupPosition, int childPosition) {
        Device device = (Device) mNBDevice2Adt.getChild(groupPosition, childPosition);
        String type = device.getType();
        // Deletion updates both the adapter and XZApi and marks the list unsaved. A type one
        // character long is an infrared entry and goes through deleteInfrared. For QDMB and MB
        // panels, the user may also remove the panel's light-control rows: the panel's MAC is
        // passed to deleteSubDeviceById, which works on the adapter only.
        if (3 == actionNo) {
            mNBDevice2Adt.delete(groupPosition, childPosition);
            mTvAction.setText("保存");
            if (1 == type.length()) {
                mXZApi.deleteInfrared(device);
            } else {
                mXZApi.deleteDevice(device);
                if (DeviceType.JZS_QDMB.value.equalsIgnoreCase(type) ||
                        DeviceType.JZS_MB.value.equalsIgnoreCase(type)) {
                    showSureDialog("是否同时删除对应的灯控", (dialog, which) -> {
                        mNBDevice2Adt.deleteSubDeviceById(device.getDeviceMac());
                    });
                }
            }
            return;
        } else if (4 == actionNo) { //修改名称
            List<String> stringList = new ArrayList<>();
            String configType = device.getType();
            // Hosts and NB_BLE entries cannot be renamed. Other devices can only take a tag name
            // whose category key equals their type, ignoring case; with no such tag, a toast ends
            // the action.
            if (DeviceType.NB_BLE.value.equalsIgnoreCase(configType) || 1 == device.getIsGateway()) return;
            for (Tag tag : mTagList) {
                LogUtil.Log("ZHAFragment-CategoryKey:" + tag.getCategoryKey() + "; type:" + configType);
                if (tag.getCategoryKey().equalsIgnoreCase(configType)) {
                    stringList.add(tag.getTagName());
                }
            }
            if (stringList.isEmpty()) {
                showToast("未找到对应标签");
                return;
            }
            showTagListBottomDialog(device, stringList);
            return;
        }
        // Control commands need an established link and show the waiting dialog, which the type-2
        // send result in btReport closes.
        if (!isCommunication()) return;
        setLoadingDialog(getResources().getString(R.string.waiting));
        // Child type 5 is the light control built together with a clothes rack. It flips this
        // device's last sent value between 0 and 1 (first 1) and sends the new value. Other DK
        // devices use controlDKCmd.
        if (DeviceType.JZS_DK.value.equalsIgnoreCase(device.getType()) && 5 == device.getChildType()) {
            mXZApi.controlCRDKCmd(device, 2, toggleAction(device));
        } else if (DeviceType.JZS_DK.value.equalsIgnoreCase(type)) {
            // Every other DK row is sent the fixed value 2.
            mXZApi.controlDKCmd(device, 2);
        }
        // Power devices of child type 2 are driven through the room's 24J device instead of the
        // row itself, and nothing is sent when there is none. Other power devices are commanded
        // directly. In both cases, action 1 sends 1 and any other action sends 0.
        if (DeviceType.JZS_QD.value.equalsIgnoreCase(type)) {
            if (2 == device.getChildType()) {
                Device device24J = mXZApi.get24JDevice();
                if (null != device24J) {
                    if (1 == actionNo) mXZApi.control24JQDCmd(device24J, 1);
                    else mXZApi.control24JQDCmd(device24J, 0);
                }
            } else {
                if (1 == actionNo) mXZApi.controlQDCmd(device, 1);
                else mXZApi.controlQDCmd(device, 0);
            }
        }
        if (DeviceType.JZS_MX.value.equalsIgnoreCase(type)) {
            // Child type 1 comes from getMXDevice and child type 2 goes to the 24J variant. Any
            // other child type, such as the 3 set by getUcam485Device, uses the 485 command with
            // this device's flipped value.
            if (1 == device.getChildType()) {
                mXZApi.controlMXCmd(device, 2);
            } else if (2 == device.getChildType()) {
                mXZApi.control24JMXCmd(device, 2);
            } else {
                mXZApi.control485MXCmd(device, toggleAction(device));
            }
        }
    }

    /**
     * Opens the screen for the tapped device's type. One-character types are infrared entries,
     * edited in NBEditHWActivity; a type matched by no branch does nothing.
     */
    private void onChildItemClick(int groupPosition, int childPosition) {
        Device device = (Device) mNBDevice2Adt.getChild(groupPosition, childPosition);
        String type = device.getType();
        if (DeviceType.JZS_WK.value.equalsIgnoreCase(type) ||
                DeviceType.JZS_ZHWG.value.equalsIgnoreCase(type)) {
            goActivityNBWK(device);
        } else if (DeviceType.JZS_HW.value.equalsIgnoreCase(type)) {
            goActivityNBHW(device);
        } else if (DeviceType.JZS_RTZF.value.equalsIgnoreCase(type) ||
                DeviceType.JZS_RADAR.value.equalsIgnoreCase(type)) {
            goActivityRTHW(device);
        } else if (DeviceType.JZS_RTHW.value.equalsIgnoreCase(type)) {
            goActivityLog(device);
        } else if (DeviceType.JZS_MB.value.equalsIgnoreCase(type) ||
                DeviceType.JZS_QDMB.value.equalsIgnoreCase(type) ||
                DeviceType.JZS_MF.value.equalsIgnoreCase(type)) {
            goActivityMB(device, null);
        } else if (DeviceType.JZS_MS.value.equalsIgnoreCase(type)) {
            goActivityMS(device);
        } else if (DeviceType.JZS_MC.value.equalsIgnoreCase(type)) {
            goActivityLog(device);
        } else if (DeviceType.JZS_24J.value.equalsIgnoreCase(type)) {
            goActivity24J(device);
        } else if (DeviceType.JZS_MUSIC.value.equalsIgnoreCase(type)) {
            goActivityMusic(device);
        } else if (DeviceType.JZS_TG.value.equalsIgnoreCase(type)) {
            goActivityTGDK(device);
        } else if (DeviceType.JZS_TS.value.equalsIgnoreCase(type)) {
            goActivityTSDK(device);
        } else if (DeviceType.JZS_TGMB.value.equalsIgnoreCase(type)) {
            goActivityTGMB(device);
        } else if (DeviceType.JZS_VESDA_CL.value.equalsIgnoreCase(type) ||
                DeviceType.JZS_DJ_CL.value.equalsIgnoreCase(type) ||
                DeviceType.JZS_CL.value.equalsIgnoreCase(type)) {
            goActivityVESDACL(device);
        } else if (DeviceType.JZS_UCAM485.value.equalsIgnoreCase(type)) {
            goActivity485(device);
        } else if (DeviceType.JZS_CLOTHES_RACK.value.equalsIgnoreCase(type)) {
            goActivityClothesRack(device);
        } else if (1 == type.length()) {
            onClickHWDevice(device);
        }
    }

    /**
     * Every scene row needs a host device. Rows 0 and 1 also need a lock or a power device, rows 4
     * and 5 a power device, and row 6 a power device on a host that is not NB_YW; the other rows
     * open their screens directly.
     */
    private void onChildItemClickScene(int position) {
        Scene scene = (Scene) mNBSceneAdt.getItem(position);
        Device zjDevice = mXZApi.getZJDevice();
        LogUtil.Log("ZHAFragment-onChildItemClickScene-device:" + zjDevice);
        if (null == zjDevice) {
            showToast("请添加主机");
            return;
        }
        if (0 == position || 1 == position) {
            Device ms = mXZApi.getMSDevice();
            Device qd = mXZApi.getQDDevice();
            if (null == ms && null == qd) {
                showToast("请添加门锁或者取电设备");
                return;
            }
            goActivitySceneConfig(scene);
        } else if (2 == position) {
            mXZApi.getMCDevice();
            goActivityLeaving(scene);
        } else if (3 == position) {
            goActivityNBVirtualScene();
        } else if (4 == position) {
            Device qd = mXZApi.getQDDevice();
            if (qd == null) {
                showToast("请添加取电设备");
            } else {
                goActivitySceneConfig(scene);
            }
        } else if (5 == position || 6 == position) {
            if (6 == position && DeviceType.NB_YW.value.equalsIgnoreCase(zjDevice.getType())) {
                showToast("不支持退房断电场景");
                return;
            }
            Device qd = mXZApi.getQDDevice();
            if (null == qd) {
                showToast("请添加取电设备");
                return;
            }
            goActivitySceneConfig(scene);
        } else if (7 == position) {
            goActivityPowerFlag();
        } else if (8 == position) {
            goActivityOpenDoor(scene);
        } else if (9 == position) {
            goActivityCustomScene();
        }
    }

    /**
     * The row is one infrared entry. Its owning device is looked up by the same MAC, and the
     * Infrared passed on is the first whose type and hwName equal the row's type and name,
     * ignoring case. Without a match, the editor opens with only the device.
     */
    private void onClickHWDevice(Device device) {
        Device hw = mXZApi.getDeviceByMac(device.getDeviceMac());
        Intent intent = new Intent(getActivity(), NBEditHWActivity.class);
        intent.putExtra("Hotel", mHotel);
        intent.putExtra("Room", mRoom);
        intent.putExtra("Device", hw);
        intent.putExtra("IsAdd", false);
        List<Infrared> infraredList = hw.getInfraredList();
        if (null != infraredList && !infraredList.isEmpty()) {
            Optional<Infrared> infraredOptional = Stream.of(infraredList).filter(infrared ->
                    infrared.getType().equalsIgnoreCase(device.getType()) &&
                            infrared.getHwName().equalsIgnoreCase(device.getDeviceName()))
                    .findFirst();
            if (infraredOptional.isPresent()) {
                intent.putExtra("Infrared", infraredOptional.get());
            }
        }
        startActivity(intent);
    }

    private void goActivityNBSetting() {
        // The hotel is handed on for CreateTagActivity, which saves the tag under it.
        startActivity(new Intent(getActivity(), NBSettingActivity.class).putExtra("Hotel", mHotel));
    }

    /**
     * Send screen; onClickAction opens it only when canConfig is true and a link is up.
     */
    private void goActivityConfig() {
        Intent intent = new Intent(getActivity(), NBConfigActivity.class);
        intent.putExtra("Hotel", mHotel);
        intent.putExtra("Room", mRoom);
        startActivity(intent);
    }

    private void goActivityLeaving(Scene scene) {
        Intent intent = new Intent(getActivity(), NBLeavingSceneActivity.class);
        intent.putExtra("Scene", scene);
        startActivity(intent);
    }

    private void goActivityOpenDoor(Scene scene) {
        Intent intent = new Intent(getActivity(), NBOpenDoorSceneActivity.class);
        intent.putExtra("Scene", scene);
        startActivity(intent);
    }

    private void goActivityCustomScene() {
        startActivity(new Intent(getActivity(), NBCustomSceneActivity.class));
    }

    private void goActivityPowerFlag() {
        startActivity(new Intent(getActivity(), NBPowerFlagActivity.class));
    }

    private void goActivitySceneConfig(Scene scene) {
        Intent intent = new Intent(getActivity(), NBConfigSceneActivity.class);
        intent.putExtra("Scene", scene);
        startActivity(intent);
    }

    private void goActivityNBVirtualScene() {
        Intent intent = new Intent(getActivity(), NBVirtualSceneActivity.class);
        intent.putExtra("Hotel", mHotel);
        intent.putExtra("Room", mRoom);
        startActivity(intent);
    }

    private void goActivity24J(Device device) {
        Intent intent = new Intent(getActivity(), NBConfig24JActivity.class);
        intent.putExtra("Device", device);
        startActivity(intent);
    }

    private void goActivityMusic(Device device) {
        Intent intent = new Intent(getActivity(), NBConfigMusicActivity.class);
        intent.putExtra("Device", device);
        startActivity(intent);
    }

    private void goActivityTGDK(Device device) {
        Intent intent = new Intent(getActivity(), NBConfigTGDKActivity.class);
        intent.putExtra("Device", device);
        startActivity(intent);
    }

    private void goActivityTSDK(Device device) {
        Intent intent = new Intent(getActivity(), NBConfigTSDKActivity.class);
        intent.putExtra("Device", device);
        startActivity(intent);
    }

    private void goActivityTGMB(Device device) {
        Intent intent = new Intent(getActivity(), NBConfigTGMBActivity.class);
        intent.putExtra("Device", device);
        startActivity(intent);
    }

    private void goActivityVESDACL(Device device) {
        Intent intent = new Intent(getActivity(), NBConfigCLActivity.class);
        intent.putExtra("Device", device);
        startActivity(intent);
    }

    private void goActivity485(Device device) {
        Intent intent = new Intent(getActivity(), NBConfig485Activity.class);
        intent.putExtra("Device", device);
        startActivity(intent);
    }

    private void goActivityClothesRack(Device device) {
        Intent intent = new Intent(getActivity(), NBConfigClothesRackActivity.class);
        intent.putExtra("Device", device);
        startActivity(intent);
    }

    private void goActivityLog(Device device) {
        Intent intent = new Intent(getActivity(), NBLogActivity.class);
        intent.putExtra("Device", device);
        startActivity(intent);
    }

    /**
     * Like the HW and RTZF screens, the lock screen also gets the hotel and the room.
     */
    private void goActivityMS(Device device) {
        Intent intent = new Intent(getActivity(), NBConfigMSActivity.class);
        intent.putExtra("Hotel", mHotel);
        intent.putExtra("Room", mRoom);
        intent.putExtra("Device", device);
        startActivity(intent);
    }

    private void goActivityNBWK(Device device) {
        Intent intent = new Intent(getActivity(), NBConfigWKActivity.class);
        intent.putExtra("Device", device);
        startActivity(intent);
    }

    private void goActivityNBHW(Device device) {
        Intent intent = new Intent(getActivity(), NBConfigHWActivity.class);
        intent.putExtra("Hotel", mHotel);
        intent.putExtra("Room", mRoom);
        intent.putExtra("Device", device);
        startActivity(intent);
    }

    /**
     * Opens NBRTZFActivity, which onChildItemClick uses for both RTZF and RADAR rows.
     */
    private void goActivityRTHW(Device device) {
        Intent intent = new Intent(getActivity(), NBRTZFActivity.class);
        intent.putExtra("Hotel", mHotel);
        intent.putExtra("Room", mRoom);
        intent.putExtra("Device", device);
        startActivity(intent);
    }

    /**
     * Called from a row tap with no report, or from a type-3 btReport that attaches its report as
     * AABBReport.
     */
    private void goActivityMB(Device device, AABBReport aabbReport) {
        Intent intent = new Intent(getActivity(), NBKeyActivity.class);
        intent.putExtra("Device", device);
        if (null != aabbReport) {
            intent.putExtra("AABBReport", aabbReport);
        }
        startActivity(intent);
    }

    /**
     * Parses the scanned text as JSON and turns it into Device entries. Without a Type key, the
     * code is a host when deviceId is present and an NB_BLE device otherwise. With Type, Id gives
     * the MAC and the type picks the builder. A missing required key shows the format toast and
     * returns null.
     */
    private List<Device> getDevice(String qrCode) {
        JSONObject object = null;
        try {
            object = new JSONObject(qrCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (null == object) {
            showToast("二维码格式错误");
            return null;
        }
        String type = null;
        try {
            // getString throws for a missing key, so a null type here means the key was absent.
            type = object.getString("Type");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (null == type) {
            String mac = null;
            try {
                // Host MACs are upper-cased and trimmed, just like the Id of other devices.
                mac = object.getString("deviceId").toUpperCase().trim();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (mac == null) return getNBBLEDevice(object);
            else return getHostDevice(mac, object);
        }
        //非主机
        String mac = null;
        try {
            // Every Type-bearing code needs Id as its MAC, so a missing Id fails here.
            mac = object.getString("Id").toUpperCase().trim();
        } catch (JSONException e) {
            e.printStackTrace();
            showToast("二维码格式错误");
            return null;
        }
        if (DeviceType.JZS_QDMB.value.equalsIgnoreCase(type))
            return getQDMBDevice(type, mac, object);
        else if (DeviceType.JZS_CLOTHES_RACK.value.equalsIgnoreCase(type))
            return getClothesRackDevice(type, mac);
        else if (DeviceType.JZS_DLDK.value.equalsIgnoreCase(type))
            return getDLDKDevice(type, mac, object);
        else if (DeviceType.JZS_DK.value.equalsIgnoreCase(type))
            return getDKDevice(type, mac);
        else if (DeviceType.JZS_MX.value.equalsIgnoreCase(type))
            return getMXDevice(type, mac);
        else if (DeviceType.JZS_UCAM485.value.equalsIgnoreCase(type))
            return getUcam485Device(type, mac);
        else if (DeviceType.JZS_QD.value.equalsIgnoreCase(type)) {
            return getQDDevice(type, mac);
        } else if (DeviceType.JZS_MF.value.equalsIgnoreCase(type))
            return getMFDevice(type, mac);
        else
            return getNormalDevice(type, mac);
    }

    /** MACs of the devices toggled from the list whose last command switched them on. */
    private Set<String> mOnMacs = new HashSet<>();

    /** Flips this device's last sent value between 0 and 1 (first 1) and returns the new one. */
    private int toggleAction(Device device) {
        // Set.remove reports whether the MAC was present; present means the last value sent was 1.
        // E.g. three toggles of one MAC return 1, 0, 1. The set is an instance field, so it starts
        // empty for each new fragment.
        if (mOnMacs.remove(device.getDeviceMac())) return 0;
        mOnMacs.add(device.getDeviceMac());
        return 1;
    }

    /**
     * Builds the UCam 485 entry and four MX children. Each child's MAC is the parent MAC plus
     * ByteUtil.convertInt2HexString(i + 1) for i = 0 to 3, and each has child type 3, so
     * onActionClick uses the 485 command. Each add(0, …) prepends, so the list runs from the
     * fourth child (稍后) back to the UCam entry.
     */
    private List<Device> getUcam485Device(String type, String mac) {
        List<Device> deviceList = new ArrayList<>();
        Device ucam = new Device();
        ucam.setDeviceName("UCam 485(" + mac + ")");
        ucam.setDeviceMac(mac);
        ucam.setType(type);
        ucam.setIsGateway(0);
        ucam.setAction(-1);
        deviceList.add(0, ucam);
        for (int i = 0; i < 4; i++) {
            Device mx = new Device();
            mx.setType(DeviceType.JZS_MX.value);
            mx.setDeviceMac(mac + ByteUtil.convertInt2HexString(i + 1));
            if (i == 0) mx.setDeviceName("入住");
            if (1 == i) mx.setDeviceName("清理");
            if (2 == i) mx.setDeviceName("勿扰");
            if (3 == i) mx.setDeviceName("稍后");
            mx.setIsGateway(0);
            mx.setAction(-1);
            mx.setChildType(3);
            deviceList.add(0, mx);
        }
        return deviceList;
    }

    /**
     * Five MX children of child type 1 with suffixes for indices 1 to 5, and no parent entry. The
     * second child is named 勿扰 here but 清理 in getUcam485Device. The list comes back reversed, with
     * 门铃 first.
     */
    private List<Device> getMXDevice(String type, String mac) {
        List<Device> deviceList = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            Device mx = new Device();
            mx.setType(type);
            mx.setDeviceMac(mac + ByteUtil.convertInt2HexString(i + 1));
            if (i == 0) mx.setDeviceName("入住");
            if (1 == i) mx.setDeviceName("勿扰");
            if (2 == i) mx.setDeviceName("清理");
            if (3 == i) mx.setDeviceName("稍后");
            if (4 == i) mx.setDeviceName("门铃");
            mx.setIsGateway(0);
            mx.setChildType(1);
            mx.setAction(-1);
            deviceList.add(0, mx);
        }
        return deviceList;
    }

    /**
     * A single DK light control with child type 1, not 5, so onActionClick sends it controlDKCmd.
     */
    private List<Device> getDKDevice(String type, String mac) {
        List<Device> deviceList = new ArrayList<>();
        Device device = new Device();
        device.setType(type);
        device.setDeviceMac(mac);
        device.setDeviceName(CommonUtil.getTypeName(type) + "(" + mac + ")");
        device.setIsGateway(0);
        device.setChildType(1);
        device.setAction(-1);
        deviceList.add(0, device);
        return deviceList;
    }

    /**
     * MF panels are created with a fixed relay count of 6.
     */
    private List<Device> getMFDevice(String type, String mac) {
        List<Device> deviceList = new ArrayList<>();
        Device device = new Device();
        device.setType(type);
        device.setDeviceMac(mac);
        device.setDeviceName(CommonUtil.getTypeName(type) + "(" + mac + ")");
        device.setIsGateway(0);
        device.setAction(-1);
        device.setRelayCount(6);
        deviceList.add(0, device);
        return deviceList;
    }

    /**
     * The clothes rack plus one light-control child whose MAC has the index-1 suffix and child
     * type 5; that child type sends its action through controlCRDKCmd with a toggled value.
     * Returned as [light, rack].
     */
    private List<Device> getClothesRackDevice(String type, String mac) {
        List<Device> deviceList = new ArrayList<>();
        Device device = new Device();
        device.setDeviceName("晾衣架(" + mac + ")");
        device.setDeviceMac(mac);
        device.setType(type);
        device.setIsGateway(0);
        device.setAction(-1);
        deviceList.add(0, device);

        device = new Device();
        device.setDeviceName("灯控(" + mac + ByteUtil.convertInt2HexString(1) + ")");
        device.setDeviceMac(mac + ByteUtil.convertInt2HexString(1));
        device.setType(DeviceType.JZS_DK.value);
        device.setChildType(5);
        device.setIsGateway(0);
        device.setAction(-1);
        deviceList.add(0, device);

        return deviceList;
    }

    /**
     * Power device with child type 1, so onActionClick commands it directly and not through the
     * 24J device.
     */
    private List<Device> getQDDevice(String type, String mac) {
        List<Device> deviceList = new ArrayList<>();
        Device device = new Device();
        device.setType(type);
        device.setDeviceMac(mac);
        device.setDeviceName(CommonUtil.getTypeName(type) + "(" + mac + ")");
        device.setIsGateway(0);
        device.setChildType(1);
        device.setAction(-1);
        deviceList.add(0, device);
        return deviceList;
    }

    /**
     * Used for every other Type value: one entry named from CommonUtil.getTypeName(type) and its
     * MAC.
     */
    private List<Device> getNormalDevice(String type, String mac) {
        List<Device> deviceList = new ArrayList<>();
        Device device = new Device();
        device.setType(type);
        device.setDeviceMac(mac);
        device.setDeviceName(CommonUtil.getTypeName(type) + "(" + mac + ")");
        device.setIsGateway(0);
        device.setAction(-1);
        deviceList.add(0, device);
        return deviceList;
    }

    /**
     * Count is required, and a missing Count shows the format toast and returns null. E.g. Count 2
     * returns [灯控 suffix 2, 灯控 suffix 1, 多路灯端]: the parent comes last with relay count 2, and the
     * lights have child type 3. Count 0 gives only the parent.
     */
    private List<Device> getDLDKDevice(String type, String mac, JSONObject object) {
        int count;
        List<Device> deviceList = new ArrayList<>();
        try {
            count = object.getInt("Count");
            Device dldk = new Device();
            dldk.setType(type);
            dldk.setDeviceName("多路灯端(" + mac + ")");
            dldk.setDeviceMac(mac);
            dldk.setRelayCount(count);
            dldk.setIsGateway(0);
            dldk.setAction(-1);
            deviceList.add(0, dldk);
            for (int i = 0; i < count; i++) {
                Device device = new Device();
                device.setType(DeviceType.JZS_DK.value);
                device.setDeviceName("灯控(" + mac + ByteUtil.convertInt2HexString(i + 1) + ")");
                device.setDeviceMac(mac + ByteUtil.convertInt2HexString(i + 1));
                device.setIsGateway(0);
                device.setAction(-1);
                device.setChildType(3);
                deviceList.add(0, device);
            }
            return deviceList;
        } catch (JSONException e) {
            e.printStackTrace();
            showToast("二维码格式错误");
        }
        return null;
    }

    /**
     * Both RelayCount and Count must be present. The panel's relay count is set from Count, while
     * the number of light children comes from RelayCount.
     */
    private List<Device> getQDMBDevice(String type, String mac, JSONObject object) {
        List<Device> deviceList = new ArrayList<>();
        int count = 0;
        int relayCount = 0;
        try {
            relayCount = object.getInt("RelayCount");
        } catch (JSONException e) {
            e.printStackTrace();
            showToast("二维码格式错误");
            return null;
        }
        try {
            count = object.getInt("Count");
        } catch (JSONException e) {
            e.printStackTrace();
            showToast("二维码格式错误");
            return null;
        }
        // RelayCount 0 falls back to Count. E.g. RelayCount 0 and Count 3 give five entries: the
        // panel last, a background light with the index-0 suffix and child type 6, and three
        // lights of child type 2 with suffixes for 1 to 3.
        if (relayCount == 0) relayCount = count;
        Device qdmb = new Device();
        qdmb.setDeviceName("强电面板(" + mac + ")");
        qdmb.setDeviceMac(mac);
        qdmb.setRelayCount(count);
        qdmb.setType(type);
        qdmb.setChildType(1);
        qdmb.setIsGateway(0);
        qdmb.setAction(-1);
        deviceList.add(0, qdmb);
        Device device = new Device();
        device.setDeviceName("灯控(" + mac + ByteUtil.convertInt2HexString(0) + "背景灯)");
        device.setDeviceMac(mac + ByteUtil.convertInt2HexString(0));
        device.setType(DeviceType.JZS_DK.value);
        device.setIsGateway(0);
        device.setChildType(6);
        device.setAction(-1);
        deviceList.add(0, device);
        for (int i = 0; i < relayCount; i++) {
            device = new Device();
            device.setDeviceName("灯控(" + mac + ByteUtil.convertInt2HexString(i + 1) + ")");
            device.setDeviceMac(mac + ByteUtil.convertInt2HexString(i + 1));
            device.setType(DeviceType.JZS_DK.value);
            device.setIsGateway(0);
            device.setChildType(2);
            device.setAction(-1);
            deviceList.add(0, device);
        }
        return deviceList;
    }

    /**
     * Host entry from a deviceId code; deviceType must be a string holding an integer. 2 makes an
     * NB_BZ host with a built name; 1 makes an NB_YW host and any other number an NB_AP host, and
     * both of those take the required bleName as their name. Only hosts get isGateway 1, which
     * onActivityResult and the rename check read.
     */
    private List<Device> getHostDevice(String mac, JSONObject object) {
        List<Device> deviceList = new ArrayList<>();
        int deviceType = 0;
        String verifyName = null;
        try {
            verifyName = object.getString("deviceType");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (verifyName == null) {
            showToast("二维码格式错误");
            return null;
        }
        try {
            deviceType = Integer.valueOf(verifyName);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            showToast("二维码格式错误");
            return null;
        }
        String type = null;
        if (2 == deviceType) {
            type = DeviceType.NB_BZ.value;
            verifyName = "黑色主机(" + mac + ")";
        } else if (1 == deviceType) {
            type = DeviceType.NB_YW.value;
            try {
                verifyName = object.getString("bleName");
            } catch (JSONException e) {
                e.printStackTrace();
                showToast("二维码格式错误");
                return null;
            }
        } else {
            type = DeviceType.NB_AP.value;
            try {
                verifyName = object.getString("bleName");
            } catch (JSONException e) {
                e.printStackTrace();
                showToast("二维码格式错误");
                return null;
            }
        }
        Device device = new Device();
        device.setType(type);
        device.setDeviceName(verifyName);
        device.setDeviceMac(mac);
        device.setIsGateway(1);
        device.setAction(-1);
        deviceList.add(0, device);
        return deviceList;
    }

    /**
     * The code carries no MAC, so a random UUID string is set as the MAC, and scanning the same
     * code twice gives two entries. For NB_BZ hosts, connect uses this entry's name.
     */
    private List<Device> getNBBLEDevice(JSONObject object) {
        List<Device> deviceList = new ArrayList<>();
        String type = DeviceType.NB_BLE.value;
        String bleName = null;
        try {
            bleName = object.getString("bleName");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (bleName == null) {
            showToast("二维码格式错误");
            return null;
        }
        Device device = new Device();
        device.setDeviceName(bleName);
        device.setType(type);
        device.setIsGateway(0);
        device.setDeviceMac(UUID.randomUUID().toString());
        device.setAction(-1);
        deviceList.add(0, device);
        return deviceList;
    }

    private void onClickBle() {
        connect(true);
    }

    private void onClickWifi() {
        connect(false);
    }

    /**
     * Connect button for either link, and a host is needed. An NB_BZ host connects by the name of
     * the scanned external BLE device instead of its own name. A press while connecting is
     * ignored, and a press while connected or communicating disconnects, so each button toggles.
     */
    private void connect(boolean configByBle) {
        Device device = mXZApi.getZJDevice();
        if (device == null) {
            showToast("请扫描添加主机");
            return;
        }
        String bleName = device.getDeviceName();
        if (DeviceType.NB_BZ.value.equalsIgnoreCase(device.getType())) {
            Device ble = mXZApi.getBLEDevice();
            if (ble == null) {
                showToast("请扫描添加外接蓝牙");
                return;
            } else bleName = ble.getDeviceName();
        }
        LogUtil.Log("ZHAFragment-connect-device:" + device.getType() + "; mac:" + device.getDeviceMac());
        LogUtil.Log("ZHAFragment-connect-bleStatus:" + mXZApi.getCommunicationStatus() + "; configByBle:" + configByBle);
        if (BLEStatus.Connecting == mXZApi.getCommunicationStatus()) {
            LogUtil.Log("ZHAFragment-connect-BLEStatus.Connecting");
            return;
        }
        if (BLEStatus.Connected != mXZApi.getCommunicationStatus() &&
                BLEStatus.Communication != mXZApi.getCommunicationStatus()) {
            setLoadingDialog(getString(R.string.waiting));
            if (configByBle) {
                // XZApi.connect(name, listener) hands back a BluetoothDevice, which is then
                // connected with the second connect call. A null device ends the attempt with a
                // failure toast; otherwise the outcome arrives later as btReport type 1.
                mXZApi.connect(bleName, new ConnectListener() {
                    @Override
                    public void connect(BluetoothDevice mBluetoothDevice) {
                        if (null == mBluetoothDevice) {
                            showToast("连接失败");
                            setLoadingDialog(null);
                        } else {
                            mXZApi.connect(mBluetoothDevice);
                        }
                    }
                });
            } else {
                // The MQTT link connects by the host's MAC. A false return fails at once;
                // otherwise the outcome arrives through btReport.
                boolean connect = mXZApi.connectMQTT(device.getDeviceMac());
                if (!connect) {
                    showToast("连接失败");
                    setLoadingDialog(null);
                }
            }
        } else {
            mXZApi.disConnect();
        }
    }

    private void onClickScan() {
        // Launches the HMS Scan Kit activity with default analyzer options; the result comes back
        // to onActivityResult under REQUEST_CODE_SCAN_ONE.
        Intent intent = new Intent(getActivity(), ScanKitActivity.class);
        HmsScanAnalyzerOptions options = new HmsScanAnalyzerOptions.Creator().create();
        intent.putExtra("ScanFormatValue", options.mode);
        startActivityForResult(intent, REQUEST_CODE_SCAN_ONE);
    }

    private void onClickDevice() {
        // Acts only when the scene tab is showing, clearing all four tab indicators before
        // selecting the device ones.
        if (!mIsDeviceTab) {
            mIsDeviceTab = !mIsDeviceTab;
            resetSelected();
            mTvDevice.setSelected(true);
            mTvLineDevice.setSelected(true);
            mLvDevice.setVisibility(View.VISIBLE);
            mLvScene.setVisibility(View.GONE);
        }
    }

    private void onClickScene() {
        // Mirror of onClickDevice: acts only when the device tab is showing.
        if (mIsDeviceTab) {
            mIsDeviceTab = !mIsDeviceTab;
            resetSelected();
            mTvScene.setSelected(true);
            mTvLineScene.setSelected(true);
            mLvDevice.setVisibility(View.GONE);
            mLvScene.setVisibility(View.VISIBLE);
        }
    }

    private void resetSelected() {
        mTvDevice.setSelected(false);
        mTvLineDevice.setSelected(false);
        mTvScene.setSelected(false);
        mTvLineScene.setSelected(false);
    }

    private void searchConfig() {
        // Requests the stored configuration for this hotel and room; report handles the reply and
        // also ends pull-to-refresh.
        setLoadingDialog(getString(R.string.waiting));
        try {
            JSONObject object = new JSONObject();
            object.put("hotelId", mHotel.getId());
            object.put("roomId", mRoom.getRoomId());
            hireHttpWorker(ApiType.Console, "/config/searchConfig", object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves XZApi's whole device list, serialized by Gson into the data array, for this hotel and
     * room; saveAsTemplate fills isSaveTemplate. The host's exit flag is cleared first, so the
     * reply closes the host only if the flag has been set again by then.
     */
    public void saveConfig(boolean saveAsTemplate) {
        ((RoomDetailActivity)getActivity()).setExit(false);
        setLoadingDialog(getString(R.string.waiting));
        try {
            Gson gson = new Gson();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("hotelId", mHotel.getId());
            jsonObject.put("roomId", mRoom.getRoomId());
            jsonObject.put("isSaveTemplate", saveAsTemplate);
            jsonObject.put("data", new JSONArray(gson.toJson(mXZApi.getDeviceList())));
            hireHttpWorker(ApiType.Console, "/config/saveGarronexConfig", jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void tagList() {
        // Requests the hotel's tags; the reply fills mTagList in report.
        try {
            JSONObject object = new JSONObject();
            object.put("hotelId", mHotel.getId());
            object.put("categoryKey", "");
            object.put("tagName", "");
            hireHttpWorker(ApiType.Console, "/tag/tagList", object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showTagListBottomDialog(Device device, List<String> stringList) {
        // Searchable picker of the matching tag names; the chosen name becomes the device's name.
        new DevicePickerDialog.Builder(getActivity())
                .setDatas(stringList)
                .haveSearchView(true)
                .setOnSelectedItemListener((position, s) -> {
                    onSelectTag(device, (String) s);
                })
                .create()
                .show();
    }

    private void onSelectTag(Device device, String s) {
        // Renames the Device object shown in the list, redraws it, passes the change to XZApi and
        // marks the list unsaved; nothing reaches the server until the next save.
        device.setDeviceName(s);
        mNBDevice2Adt.notifyDataSetChanged();
        mXZApi.modifyDeviceName(device);
        mTvAction.setText("保存");
    }

    private void showDialogAlready(List<Device> deviceList) {
        // Asks before replacing the existing host; 否 only closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("主机已存在，是否替换?");
        builder.setNegativeButton("否", (dialogInterface, which) -> {
            dialogInterface.dismiss();
        });
        builder.setPositiveButton("是", (dialogInterface, which) -> onClickDialogOK(deviceList));
        builder.show();
    }

    private void onClickDialogOK(List<Device> deviceList) {
        // Unlike a normal scan, accepting the replacement adds the new host without saving; the
        // label asks for a save instead.
        mTvAction.setText("保存");
        mXZApi.addDevice(deviceList);
        mNBDevice2Adt.addAllDatas(mXZApi.getDeviceList());
    }

    /**
     * Requests the hotel's template list, and report shows the picker. checkDeviceRepeat calls
     * this only when no device name repeats.
     */
    public void getList() {
        try {
            Gson gson = new Gson();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("hotelId", mHotel.getId());
            setLoadingDialog(getString(R.string.waiting));
            hireHttpWorker(ApiType.Console, "/configTemplate/getList", jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests one template by id; report checks its configJson and passes the devices to
     * checkDeviceNameEqual.
     */
    public void getTemplateById(ConfigModel configModel) {
        try {
            Gson gson = new Gson();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", configModel.getId());
            setLoadingDialog(getString(R.string.waiting));
            hireHttpWorker(ApiType.Console, "/configTemplate/getTemplateById", jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void checkDeviceNameEqual(List<Device> configTemplateList) {
        // XZApi compares the template's devices with the current ones and returns a list of
        // messages. An empty list applies the template through genConfig, shows the result and
        // marks the list unsaved. Otherwise the messages are numbered one per line, as 1、text, in
        // a dialog and nothing changes.
        List<String> result = mXZApi.checkDeviceNameEqual(configTemplateList);
        if (result.size() == 0) {
            mTvAction.setText("保存");
            mNBDevice2Adt.addAllDatas(mXZApi.genConfig(configTemplateList));
            showToast("模板关联成功");
        } else {
            String message = "";
            for (int i = 0; i < result.size(); i++) {
                message += i + 1 + "、" + result.get(i) + "\r\n";
            }
            showSureDialog("设备标签不匹配", message, null);
        }
    }

    /**
     * Start of the template flow. XZApi counts how often each device name is used, and every name
     * used more than once is listed with its count, e.g. 1、name(2). Only with no repeats does the
     * flow go on to getList.
     */
    public void checkDeviceRepeat() {
        Map<String, Long> repeatName = mXZApi.checkDeviceNameRepeat();
        LogUtil.Log("configModel-map:" + repeatName.size());
        String msg = "";
        int count = 0;
        Set<String> keys = repeatName.keySet();
        for (String key : keys) {
            Long value = repeatName.get(key);
            if (1 < value) {
                // The running count rises only for repeated names; the line break is left off when
                // it reaches one less than the map size.
                if (count == repeatName.size() - 1) msg += ++count + "、" + key + "(" + value + ")";
                else msg += ++count + "、" + key + "(" + value + ")\r\n";
            }
        }
        if (msg.isEmpty()) {
            getList();
        } else {
            showSureDialog("标签重复", msg, null);
        }
    }

    /**
     * Returns a stateful filter that passes an item only the first time its key is seen, since
     * putIfAbsent returns null only for a new key. E.g. MACs A, B, A give pass, pass, fail. Each
     * call makes its own seen map.
     */
    private <T> Predicate<T> distinctByKey(Function<? super T, Object> keyExtractor) {
        Map<Object, Boolean> seen = new ConcurrentHashMap<>();
        return t -> seen.putIfAbsent(keyExtractor.apply(t), Boolean.TRUE) == null;
    }
}
