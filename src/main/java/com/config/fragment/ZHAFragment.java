/*
 * Lists one room's ZHA host gateways and their devices in a pull-to-refresh expandable list, and
 * lets the user add a host by scanning or typing its MAC, tag devices, delete devices or hosts,
 * switch devices, and open the host's pairing network for a timed window. Every request goes out
 * through hireHttpWorker with a path string, and report branches on that same path to handle the
 * reply, so each request method and its report branch form a pair. Loading is chained: the gateway
 * list reply resets mZHADeviceList and mRoomGatewayCfg and then calls listDevices, whose reply
 * appends the devices and fills the adapter. mCurrentZHADevice, mControlType and mAction are set
 * before a request and read again when its reply arrives.
 */
package com.config.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputFilter;
import android.text.method.DigitsKeyListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.config.APP;
import com.config.R;
import com.config.activity.ZHACLActivity;
import com.config.activity.ZHAConfigWKActivity;
import com.config.activity.ZHAEditHWActivity;
import com.config.activity.ZHAZJControlActivity;
import com.config.adapter.ArrayWheelAdapter;
import com.config.adapter.ZHADevice2Adt;
import com.config.model.Hotel;
import com.config.model.RoomGateway;
import com.config.model.RoomGatewayCfg;
import com.config.model.Tag;
import com.config.model.ZHADevice;
import com.config.model.ZHAHTTPDevice;
import com.config.utils.CommonUtil;
import com.contrarywind.view.WheelView;
import com.core.http.ApiType;
import com.core.http.HttpMsg;
import com.core.utils.Constants;
import com.core.utils.LogUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.huawei.hms.ml.scan.HmsScan;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Expects arguments holding a Hotel, a RoomGateway and a RoomGatewayCfg, because the request
 * bodies read mHotel and mRoomGateway without null checks.
 */
public class ZHAFragment extends BaseFragment {

    /**
     * Request code that onActivityResult matches before it reads a scan result from the returned
     * intent.
     */
    private static final int REQUEST_CODE_SCAN_ONE = 1;

    private Hotel mHotel;
    private RoomGateway mRoomGateway;
    private RoomGatewayCfg mRoomGatewayCfg;
    /**
     * Row last touched through the adapter callbacks; the delete-device reply removes this object,
     * so it must still be the same row when that reply arrives.
     */
    private ZHADevice mCurrentZHADevice;

    private PullToRefreshExpandableListView mLvDevices;
    private Switch mSwitchNet;
    private EditText mEtNetTime;
    private int mControlType = 0;// 0-开网 1-设备控制
    /**
     * Pairing window length in seconds, 200 by default; it is reused to reset the text field when
     * the window closes or the countdown ends.
     */
    private int mNetTime = 200;
    /**
     * Counts the pairing window down in the text field; at most one runs, since a new one is only
     * created after the old one is cancelled.
     */
    private MyCountDownTimer mMyCountDownTimer;

    private ZHADevice2Adt mZHADevice2Adt;
    /**
     * Holds the gateways first and then the devices from listDevices appended after them; the
     * adapter is always handed this whole list.
     */
    private List<ZHADevice> mZHADeviceList = new ArrayList<>();
    /**
     * Tags returned by /tag/tagList; onItemClickName filters them by the device's category key.
     */
    private List<Tag> mTagList = new ArrayList<>();

    /**
     * Shared by every switchable device rather than kept per device, so each action press flips
     * it; because it starts at 1, the first press sends 0.
     */
    private int mAction = 1;// 1-打开 0-关闭

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is dereferenced directly, so the fragment must be created with a Bundle.
        Bundle bundle = getArguments();
        boolean isFromQrcode = bundle.getBoolean("FromQrcode");
        mHotel = (Hotel) bundle.getSerializable("Hotel");
        mRoomGateway = (RoomGateway) bundle.getSerializable("RoomGateway");
        mRoomGatewayCfg = (RoomGatewayCfg) bundle.getSerializable("RoomGatewayCfg");
        // When opened from a QR code, the add-host dialog is shown at once, prefilled with the MAC
        // passed in the arguments.
        if (isFromQrcode) {
            //扫码进入
            String mac = bundle.getString("MAC");
            showDialog(mac);
        }
    }

    /**
     * Reloads tags and the gateway chain on every resume, so edits made in the child activities
     * started from this screen show up on return.
     */
    @Override
    public void onResume() {
        super.onResume();
        LogUtil.Log("ZHAFragment-onResume");
        //获取标签列表
        tagList();
        //获取网关、设备列表
        listGatewaysConfig();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.Log("ZHAFragment-onDestroy");
        // Stops the countdown so its onTick and onFinish do not write to views after the fragment
        // is gone.
        if (mMyCountDownTimer != null) {
            mMyCountDownTimer.cancel();
            mMyCountDownTimer = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_zha, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.Log("ZHAFragment-onActivityResult-requestCode:" + requestCode);
        // The scan text is first parsed as JSON with ID and TYPE keys; if parsing fails, a bare
        // 12-character string is still accepted and treated as a host MAC tagged "Host", and any
        // other text gives items == null and the format toast.
        if (requestCode == REQUEST_CODE_SCAN_ONE) {
            //Returning the result of scanning code
            if (Activity.RESULT_OK == resultCode && data != null) {
                HmsScan obj = data.getParcelableExtra("SCAN_RESULT");
                if (obj == null) {
                    return;
                }
                String scanText = obj.getOriginalValue();
                //类似:{"ID":"xxxxxxxxxxxx","TYPE":"A"}
                String[] items = null;
                try {
                    items = checkHostQRCode(scanText);
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (12 == scanText.length()) {
                        items = new String[]{scanText, "Host"};
                    }
                }
                if (items == null) {
                    showToast("二维码格式不正确");
                } else {
                    //拿到主机编号值进去添加主机
                    showDialog(items[0]);
                }
            }
        }
    }

    /**
     * A reply that is handled successfully returns early; a non-success code, or a JSON parse
     * error after its message is shown, falls through to the toast of the raw result at the end of
     * that branch.
     */
    @Override
    public void report(HttpMsg httpMsg) {
        super.report(httpMsg);
        int code = httpMsg.getCode();
        LogUtil.Log("ZHAFragment-httpReport-httpMethod:" + code + "; httpMethod:" + httpMsg.getMethod());
        if ("/gateway/listGatewaysConfig".equalsIgnoreCase(httpMsg.getMethod())) {
            setLoadingDialog(null);
            mLvDevices.onRefreshComplete();
            if (Constants.HttpCode_success == code) {
                try {
                    // Only the first RoomGateway is used, and from it every gateway config becomes
                    // one ZHADevice row.
                    JSONArray jsResult = new JSONArray(httpMsg.getResult().toString());
                    List<RoomGateway> roomGatewayList = new Gson().fromJson(jsResult.toString(), new TypeToken<List<RoomGateway>>() {
                    }.getType());
                    LogUtil.Log("ZHAFragment-listGatewaysConfig-roomGatewayList:" + roomGatewayList);
                    if (roomGatewayList == null || roomGatewayList.isEmpty()) {
                        return;
                    }
                    List<RoomGatewayCfg> roomGatewayCfgList = roomGatewayList.get(0).getGateways();
                    LogUtil.Log("ZHAFragment-listGatewaysConfig-roomGatewayCfgList:" + roomGatewayCfgList);
                    if (roomGatewayCfgList == null || roomGatewayCfgList.isEmpty()) {
                        return;
                    }
                    // The first config becomes mRoomGatewayCfg, and its id is what listDevices
                    // sends as gatewayId; with two hosts, only the first host's devices are
                    // requested.
                    mRoomGatewayCfg = roomGatewayCfgList.get(0);
                    // Clearing here, before listDevices appends, keeps repeated refreshes from
                    // duplicating gateways or devices.
                    mZHADeviceList.clear();
                    Stream.of(roomGatewayCfgList).forEach(roomGatewayCfg -> {
                        ZHADevice zhaDevice = new ZHADevice(roomGatewayCfg);
                        mZHADeviceList.add(zhaDevice);
                    });
                    LogUtil.Log("ZHAFragment-httpReport-mZHADeviceList:" + mZHADeviceList);
                    // Never true after adding at least one config, since the config list was
                    // checked as non-empty above.
                    if (mZHADeviceList == null || mZHADeviceList.isEmpty()) {
                        return;
                    }
                    // Continues the chain; the adapter is filled only when the /config/listDevices
                    // reply arrives.
                    listDevices();
                    return;
                } catch (JSONException e) {
                    e.printStackTrace();
                    showToast(e.getMessage());
                }
            }
            showToast(httpMsg.getResult().toString());
        } else if ("/config/listDevices".equalsIgnoreCase(httpMsg.getMethod())) {
            mLvDevices.onRefreshComplete();
            setLoadingDialog(null);
            if (Constants.HttpCode_success == code) {
                try {
                    // A success with no result still shows the gateways already collected in
                    // mZHADeviceList.
                    if (httpMsg.getResult() == null) {
                        if (!mZHADeviceList.isEmpty()) {
                            mZHADevice2Adt.addDatas(mZHADeviceList);
                        }
                        return;
                    }
                    JSONArray jsResult = new JSONArray(httpMsg.getResult().toString());
                    List<ZHAHTTPDevice> zhaHTTPDeviceList = new Gson().fromJson(jsResult.toString(), new TypeToken<List<ZHAHTTPDevice>>() {
                    }.getType());
                    // Devices are sorted by id and only productLine "1" is kept, the same product
                    // line addGatewayConfig registers hosts under; each kept device is appended
                    // after the gateway rows.
                    Stream.of(zhaHTTPDeviceList).sortBy(ZHAHTTPDevice::getId).filter(zhaHTTPDevice -> "1".equalsIgnoreCase(zhaHTTPDevice.getProductLine())).forEach(zhaHTTPDevice -> {
                        ZHADevice zhaDevice = new ZHADevice(zhaHTTPDevice);
                        mZHADeviceList.add(zhaDevice);
                    });
                    mZHADevice2Adt.addDatas(mZHADeviceList);
                    LogUtil.Log("ZHAFragment-httpReport-listDevices:" + mZHADeviceList);
                    return;
                } catch (JSONException e) {
                    e.printStackTrace();
                    showToast(e.getMessage());
                }
            }
            showToast(httpMsg.getResult().toString());
        } else if ("/tag/tagList".equalsIgnoreCase(httpMsg.getMethod())) {
            setLoadingDialog(null);
            if (Constants.HttpCode_success == code) {
                try {
                    JSONArray jsResult = new JSONArray(httpMsg.getResult().toString());
                    // The list replaces the previous tags and, when non-empty, is also handed to
                    // the application object; an empty list leaves mTagList empty, so tagging then
                    // reports that no tag matches.
                    mTagList = new Gson().fromJson(jsResult.toString(), new TypeToken<List<Tag>>() {
                    }.getType());
                    LogUtil.Log("ZHAFragment-httpReport-mTagList:" + mTagList);
                    if (mTagList == null || mTagList.isEmpty()) {
                        showToast("未能找到标签数据");
                        return;
                    }
                    ((APP) getActivity().getApplication()).addTagList(mTagList);
                } catch (JSONException e) {
                    e.printStackTrace();
                    showToast(e.getMessage());
                }
            } else {
                showToast(httpMsg.getResult().toString());
            }
        } else if ("/gateway/addGatewayConfig".equalsIgnoreCase(httpMsg.getMethod())) {
            //添加主机
            setLoadingDialog(null);
            if (Constants.HttpCode_success == code) {
                // Reloads the whole gateway chain so the new host and its devices appear.
                listGatewaysConfig();
                showToast("添加成功");
            } else {
                showToast(httpMsg.getResult().toString());
            }
        } else if ("/config/bindDevice".equalsIgnoreCase(httpMsg.getMethod())) {
            setLoadingDialog(null);
            //修改设备
            if (Constants.HttpCode_success == code) {
                showToast("修改成功");
                // The tag name was already written into the row object before bindDevice, so a
                // redraw is enough to show it.
                mZHADevice2Adt.notifyDataSetChanged();
            } else {
                showToast(httpMsg.getResult().toString());
            }
        } else if ("/device/deleteDeviceConfig".equalsIgnoreCase(httpMsg.getMethod())) {
            setLoadingDialog(null);
            // 删除设备
            if (Constants.HttpCode_success == code) {
                // Removes whichever row mCurrentZHADevice points to at reply time.
                if (mCurrentZHADevice != null) {
                    mZHADevice2Adt.removeData(mCurrentZHADevice);
                    showToast("删除成功");
                }
            } else {
                showToast(httpMsg.getResult().toString());
            }
        } else if ("/gateway/deleteGatewayConfig".equalsIgnoreCase(httpMsg.getMethod())) {
            //删除主机
            setLoadingDialog(null);
            if (Constants.HttpCode_success == code) {
                if (mCurrentZHADevice != null) {
                    // Deleting a host clears every row, including its devices.
                    mZHADevice2Adt.removeAllData();
                    showToast("删除成功");
                }
            } else {
                showToast(httpMsg.getResult().toString());
            }
        } else if ("/control/userControl".equalsIgnoreCase(httpMsg.getMethod())) {
            setLoadingDialog(null);
            if (Constants.HttpCode_success == code) {
                showToast("操作成功");
                // mControlType 0 means the reply belongs to the network switch. When checked, the
                // countdown restarts from the field's current value, e.g. 120 gives 120000 ms with
                // one tick per second. When unchecked, the field is reset to mNetTime and the
                // countdown is stopped.
                if (mControlType == 0) {
                    if (mSwitchNet.isChecked()) {
                        if (mMyCountDownTimer != null) {
                            mMyCountDownTimer.cancel();
                        }
                        try {
                            mNetTime = Integer.valueOf(mEtNetTime.getText().toString().trim());
                            mMyCountDownTimer = new MyCountDownTimer(mNetTime * 1000, 1000);
                            mMyCountDownTimer.start();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        mEtNetTime.setText("" + mNetTime);
                        mMyCountDownTimer.cancel();
                    }
                }
            } else {
                showToast(httpMsg.getResult().toString());
                // On failure, the switch is put back to its previous state; isPressed is false for
                // this change, so the listener does not send a new command.
                if (mControlType == 0) {
                    mSwitchNet.setChecked(!mSwitchNet.isChecked());
                }
            }
        }
    }

    /**
     * Wires the adapter callbacks, the pull-to-refresh, and the network switch; it runs from
     * onCreateView, so these views exist before onResume starts any request.
     */
    private void initView(View view) {
        mSwitchNet = view.findViewById(R.id.switch_net);
        mEtNetTime = view.findViewById(R.id.et_net_time);
        mLvDevices = view.findViewById(R.id.lv_devices);
        mZHADevice2Adt = new ZHADevice2Adt(getActivity());
        mLvDevices.getRefreshableView().setAdapter(mZHADevice2Adt);
        // Action codes from the adapter: 1 tags a device (hosts are skipped), 4 opens the settings
        // screen for its category, 3 sends a switch command, and 2 deletes it.
        mZHADevice2Adt.setOnActionInter((action, firstPosition, secondPosition) -> {
            mCurrentZHADevice = (ZHADevice) mZHADevice2Adt.getChild(firstPosition, secondPosition);
            if (1 == action) {// 打标签
                if ("Host".equalsIgnoreCase(mCurrentZHADevice.getCategoryKey())) {
                    return;
                }
                onItemClickName(mCurrentZHADevice);
            } else if (4 == action) {//设置
                String categoryKey = mCurrentZHADevice.getCategoryKey();
                if ("Host".equalsIgnoreCase(categoryKey)) {
                    //进入主机
                    goActivityZJControl(mCurrentZHADevice);
                } else if ("Infrared".equalsIgnoreCase(categoryKey)) {
                    //进入红外
                    ZHADevice zhaDevice = mZHADevice2Adt.getZJDevice();
                    // Every settings screen except the host's own needs the host row that the
                    // adapter's getZJDevice finds; without one, nothing opens.
                    if (zhaDevice == null) {
                        showToast("未配置主机");
                        return;
                    }
                    goActivityHWEdit(true, zhaDevice, mCurrentZHADevice);
                } else if ("AC".equalsIgnoreCase(categoryKey)) {
                    //进入空调
                    ZHADevice zhaDevice = mZHADevice2Adt.getZJDevice();
                    if (zhaDevice == null) {
                        showToast("未配置主机");
                        return;
                    }
                    goActivityWK(zhaDevice, mCurrentZHADevice);
                } else if ("Curtain".equalsIgnoreCase(categoryKey)) {
                    //进入窗帘
                    ZHADevice zhaDevice = mZHADevice2Adt.getZJDevice();
                    if (zhaDevice == null) {
                        showToast("未配置主机");
                        return;
                    }
                    goActivityCL(zhaDevice, mCurrentZHADevice);
                } else if ("InfraredAc".equalsIgnoreCase(categoryKey)
                        || "InfraredBox".equalsIgnoreCase(categoryKey)
                        || "InfraredTv".equalsIgnoreCase(categoryKey)
                        || "InfraredProjector".equalsIgnoreCase(categoryKey)) {
                    //进入红外设备编辑
                    ZHADevice zhaDevice = mZHADevice2Adt.getZJDevice();
                    if (zhaDevice == null) {
                        showToast("未配置主机");
                        return;
                    }
                    goActivityHWEdit(false, zhaDevice, mCurrentZHADevice);
                }
            } else if (3 == action) {//动作
                String categoryKey = mCurrentZHADevice.getCategoryKey();
                //控制类型
                mControlType = 1;
                // mControlType is set to 1 first so the reply skips the network-switch handling.
                // Door locks always send value 1, and every other category sends the flipped
                // shared mAction.
                if ("DoorLock".equalsIgnoreCase(categoryKey)) {
                    //门锁开门
                    userControl(mCurrentZHADevice, "switchStatus", 1);
                } else if ("Light".equalsIgnoreCase(categoryKey)
                        || "LightV2".equalsIgnoreCase(categoryKey)) {
                    mAction = 1 == mAction ? 0 : 1;
                    //开关
                    userControl(mCurrentZHADevice, "switchStatus", mAction);
                } else {
                    mAction = 1 == mAction ? 0 : 1;
                    //开关
                    userControl(mCurrentZHADevice, "switchStatus", mAction);
                }
            } else if (2 == action) {//删除
                // Gateway rows are deleted through the gateway endpoint using their device id as
                // gatewayId; other rows use the device endpoint.
                if (mCurrentZHADevice.isGateway()) {
                    //网关
                    deleteGatewayConfig(mCurrentZHADevice);
                } else {
                    deleteDeviceConfig(mCurrentZHADevice);
                }
            }
        });
        // A long press shows the row's MAC address in a popup above the pressed view.
        mZHADevice2Adt.setOnActionLongInter((anchorView, firstPosition, secondPosition) -> {
            mCurrentZHADevice = (ZHADevice) mZHADevice2Adt.getChild(firstPosition, secondPosition);
            showPopupWindow(mCurrentZHADevice, anchorView);
        });
        // Pull-to-refresh runs the same two loads as onResume, in the opposite order.
        mLvDevices.setOnRefreshListener(refreshView -> {
            //获取网关、设备列表
            listGatewaysConfig();
            //获取标签列表
            tagList();
        });
        mSwitchNet.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Only a user touch sends a command; setChecked calls from onFinish or from a failed
            // reply change the state without being pressed.
            if (!buttonView.isPressed()) {
                return;
            }
            String command = isChecked ? "openNetwork" : "closeNetwork";
            String time = mEtNetTime.getText().toString().trim();
            if (time.isEmpty()) {
                showToast("请输入开网时间");
                return;
            }
            // The typed value is checked only against the 200-second maximum, e.g. 250 is rejected
            // with the range toast and 150 is sent as the delay value.
            int delayTime = Integer.valueOf(time).intValue();
            if (200 < delayTime) {
                showToast("开网时间范围：0~200");
                return;
            }
            LogUtil.Log("ZHAFragment-mSwitchNet-isChecked:" + isChecked);
            mControlType = 0;
            userControl(command, "" + delayTime);
        });
    }

    /**
     * Does the same row rebuild as the /gateway/listGatewaysConfig reply but leaves
     * mRoomGatewayCfg unchanged, so listDevices then uses whatever config was stored before; early
     * exits end the refresh spinner.
     */
    public void doHTTPListGatewaysConfig(List<RoomGateway> roomGatewayList) {
        if (roomGatewayList == null || roomGatewayList.isEmpty()) {
            mLvDevices.onRefreshComplete();
            return;
        }
        List<RoomGatewayCfg> roomGatewayCfgList = roomGatewayList.get(0).getGateways();
        LogUtil.Log("ZHAFragment-listGatewaysConfig-roomGatewayCfgList:" + roomGatewayCfgList);
        if (roomGatewayCfgList == null || roomGatewayCfgList.isEmpty()) {
            mLvDevices.onRefreshComplete();
            return;
        }
        mZHADeviceList.clear();
        Stream.of(roomGatewayCfgList).forEach(roomGatewayCfg -> {
            ZHADevice zhaDevice = new ZHADevice(roomGatewayCfg);
            mZHADeviceList.add(zhaDevice);
        });
        if (mZHADeviceList == null || mZHADeviceList.isEmpty()) {
            mLvDevices.onRefreshComplete();
            return;
        }
        // When it gets here, the list was already reset and filled with the gateway rows, just as
        // in report.
        listDevices();
    }

    /**
     * The popup text is selectable, and a long press copies the MAC to the clipboard.
     */
    private void showPopupWindow(ZHADevice device, View anchor) {
        TextView tv = new TextView(getActivity());
        tv.setText(device.getMacAddress());
        tv.setTextIsSelectable(true);
        tv.setPadding(30, 0, 30, 0);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(20f);
        // The popup height of 100 matches the 100 that showUp subtracts from the anchor's top, so
        // the popup sits right above the row.
        PopupWindow window = new PopupWindow(tv, WindowManager.LayoutParams.WRAP_CONTENT
                , 100);
        window.setOutsideTouchable(true);
        window.setBackgroundDrawable(new ColorDrawable());
        showUp(window, anchor, tv);
        tv.setOnLongClickListener(v -> {
            onLongClickCopy(device);
            return true;
        });
    }

    private void onLongClickCopy(ZHADevice device) {
        CommonUtil.copyContentToClipboard(getActivity(), device.getMacAddress());
        showToast("已复制");
    }

    private void showUp(PopupWindow window, View anchor, View contentView) {
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int contentWidth = contentView.getMeasuredWidth();
        int[] anchorLocation = new int[2];
        anchor.getLocationOnScreen(anchorLocation);
        // x is computed from widths only: anchor width 600 and content width 200 give x = 200,
        // measured from the window's left edge rather than from the anchor's own screen x. y is
        // the anchor's top minus the popup height.
        window.showAtLocation(anchor, Gravity.NO_GRAVITY, anchor.getWidth() / 2 - contentWidth / 2
                , anchorLocation[1] - 100);
    }

    /**
     * Keeps only tags whose category key matches the device's, ignoring case; if none match, no
     * picker opens.
     */
    private void onItemClickName(ZHADevice device) {
        String categoryKey = device.getCategoryKey();
        List<String> tagNameList = Stream.of(mTagList).filter(tag
                -> categoryKey.equalsIgnoreCase(tag.getCategoryKey())).map(Tag::getTagName).collect(Collectors.toList());
        if (tagNameList.isEmpty()) {
            showToast("未找到对应标签");
            return;
        }
        // The entry inserted at index 0 lets the user clear a tag; bottomWindow maps it to an
        // empty tag name.
        tagNameList.add(0, "无");
        bottomWindow(device, tagNameList);
    }

    private void goActivityZJControl(ZHADevice device) {
        Intent intent = new Intent(getActivity(), ZHAZJControlActivity.class);
        intent.putExtra("ZHADevice", device);
        startActivity(intent);
    }

    private void goActivityHWEdit(boolean isAdd, ZHADevice zjDevice, ZHADevice hwDevice) {
        Intent intent = new Intent(getActivity(), ZHAEditHWActivity.class);
        intent.putExtra("IsAdd", isAdd);
        intent.putExtra("ZJDevice", zjDevice);
        intent.putExtra("HWDevice", hwDevice);
        startActivity(intent);
    }

    /**
     * Only the air-conditioner screen also receives the room's RoomGateway.
     */
    private void goActivityWK(ZHADevice zjDevice, ZHADevice wkDevice) {
        Intent intent = new Intent(getActivity(), ZHAConfigWKActivity.class);
        intent.putExtra("RoomGateway", mRoomGateway);
        intent.putExtra("ZJDevice", zjDevice);
        intent.putExtra("WKDevice", wkDevice);
        startActivity(intent);
    }

    private void goActivityCL(ZHADevice zjDevice, ZHADevice clDevice) {
        Intent intent = new Intent(getActivity(), ZHACLActivity.class);
        intent.putExtra("ZJDevice", zjDevice);
        intent.putExtra("CLDevice", clDevice);
        startActivity(intent);
    }

    /**
     * 底部弹出框
     */
    private void bottomWindow(ZHADevice device, List<String> tagNameList) {
        final Dialog bottomDialog = new Dialog(getActivity(), R.style.DialogTheme);
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_tagpicker, null);
        SearchView searchView = contentView.findViewById(R.id.searchview);
        TextView tvOk = contentView.findViewById(R.id.tv_ok);
        WheelView wheelview = contentView.findViewById(R.id.wheelview);
        wheelview.setCyclic(false);
        // A one-element array, so the search callbacks can swap in a new adapter while the OK
        // handler always reads the current one.
        ArrayWheelAdapter[] wheelAdapter = {new ArrayWheelAdapter(tagNameList)};
        wheelview.setAdapter(wheelAdapter[0]);
        // Closing the search restores the full tag list, including the clearing entry.
        searchView.setOnCloseListener(() -> {
            wheelAdapter[0] = new ArrayWheelAdapter(tagNameList);
            wheelview.setAdapter(wheelAdapter[0]);
            return false;
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            // 提交搜索时回调
            @Override
            public boolean onQueryTextSubmit(String query) {
                LogUtil.Log("onQueryTextSubmit-query:" + query);
                // Filtering is a case-sensitive substring match on the original list, e.g. query
                // "Lamp" keeps "Desk Lamp" but not "desk lamp"; the clearing entry survives only
                // if it contains the query.
                List<String> tempTagNameList = Stream.of(tagNameList).filter(tag -> tag.contains(query)).collect(Collectors.toList());
                wheelAdapter[0] = new ArrayWheelAdapter(tempTagNameList);
                wheelview.setAdapter(wheelAdapter[0]);
                return false;
            }

            // 搜索文本变化时回调
            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
        tvOk.setOnClickListener(v -> {
            LogUtil.Log("ZHAFragment-bottomWindow:" + wheelview.getCurrentItem());
            // If the search left no items, OK just closes the dialog without binding.
            if (0 == wheelAdapter[0].getItemsCount()) {
                bottomDialog.dismiss();
                return;
            }
            String tagName = wheelAdapter[0].getItem(wheelview.getCurrentItem());
            if ("无".equalsIgnoreCase(tagName)) {
                device.setTagName("");
            } else {
                device.setTagName(tagName);
            }
            // The row's tag is changed locally before the request, and the /config/bindDevice
            // reply only refreshes the list or shows the error.
            bindDevice(device);
            bottomDialog.dismiss();
        });
        bottomDialog.setContentView(contentView);
        Window window = bottomDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.bottom_anim_style);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        bottomDialog.show();
    }

    /**
     * 添加网关信息
     */
    private void addGatewayConfig(String host) {
        // Always registers a host under productLine 1 with an empty name; the MAC is whatever the
        // dialog held, up to 12 characters.
        setLoadingDialog(getString(R.string.waiting));
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("hotelId", mHotel.getId());
            jsonObject.put("roomId", mRoomGateway.getRoomId());
            jsonObject.put("productLine", 1);
            jsonObject.put("productType", "Host");
            jsonObject.put("macAddress", host);
            jsonObject.put("gatewayName", "");
            hireHttpWorker(ApiType.Console, "/gateway/addGatewayConfig", jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取网关、设备列表
     */
    private void listGatewaysConfig() {
        // Asks for one page of up to 1000 entries, so everything comes back in a single reply.
        setLoadingDialog(getString(R.string.waiting));
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("hotelId", mHotel.getId());
            jsonObject.put("roomId", mRoomGateway.getRoomId());
            jsonObject.put("pageNo", "1");
            jsonObject.put("pageSize", "1000");
            hireHttpWorker(ApiType.Console, "/gateway/listGatewaysConfig", jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 控制-开启或关闭联网
     */
    private void userControl(String command, String value) {
        // Sends a network-wide command to the host row's gateway id, with the delay in seconds
        // sent as a string value; without a host row, no request is made.
        ZHADevice zhaDevice = mZHADevice2Adt.getZJDevice();
        if (zhaDevice == null) {
            showToast("未配置主机");
            return;
        }
        setLoadingDialog(getString(R.string.waiting));
        try {
            // The body is a JSON array holding one object with one command, e.g.
            // [{"gatewayId":..., "commands":[{"command":"openNetwork","value":"120"}]}].
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("gatewayId", zhaDevice.getDeviceId());
            JSONArray commandArray = new JSONArray();
            JSONObject commandObject = new JSONObject();
            commandObject.put("command", command);
            commandObject.put("value", value);
            commandArray.put(commandObject);
            jsonObject.put("commands", commandArray);
            jsonArray.put(jsonObject);
            hireHttpWorker(ApiType.Control, "/control/userControl", jsonArray.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 控制单个设备
     */
    private void userControl(ZHADevice zhaDevice, String command, int value) {
        // Addresses one device through its host: gatewayId comes from the host row, and deviceId
        // and portId come from the target row; the value is the integer 0 or 1.
        ZHADevice zjDevice = mZHADevice2Adt.getZJDevice();
        if (zjDevice == null) {
            showToast("未配置主机");
            return;
        }
        setLoadingDialog(getString(R.string.waiting));
        try {
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("gatewayId", zjDevice.getDeviceId());
            jsonObject.put("deviceId", zhaDevice.getDeviceId());
            jsonObject.put("portId", zhaDevice.getPortId());
            JSONArray commandArray = new JSONArray();
            JSONObject commandObject = new JSONObject();
            commandObject.put("command", command);
            commandObject.put("value", value);
            commandArray.put(commandObject);
            jsonObject.put("commands", commandArray);
            jsonArray.put(jsonObject);
            hireHttpWorker(ApiType.Control, "/control/userControl", jsonArray.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取设备列表
     */
    private void listDevices() {
        // Depends on mRoomGatewayCfg set by the gateway list reply, or on the one passed in the
        // arguments; it loads one page of up to 1000 devices.
        setLoadingDialog(getString(R.string.waiting));
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("hotelId", mHotel.getId());
            jsonObject.put("gatewayId", mRoomGatewayCfg.getId());
            jsonObject.put("roomId", mRoomGateway.getRoomId());
            jsonObject.put("pageNo", 1);
            jsonObject.put("pageSize", 1000);
            hireHttpWorker(ApiType.Console, "/config/listDevices", jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取标签列表
     */
    private void tagList() {
        // Sends empty categoryKey and tagName, presumably to fetch every tag for the hotel; it
        // shows no loading dialog, unlike the other requests.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("hotelId", mHotel.getId());
            jsonObject.put("categoryKey", "");
            jsonObject.put("tagName", "");
            hireHttpWorker(ApiType.Console, "/tag/tagList", jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除设备
     */
    private void deleteDeviceConfig(ZHADevice zhaDevice) {
        setLoadingDialog(getString(R.string.waiting));
        try {
            JSONObject jsonObject = new JSONObject();
            // Only the device id is sent; the adapter row is removed when the success reply
            // arrives.
            jsonObject.put("deviceId", zhaDevice.getDeviceId());
            hireHttpWorker(ApiType.Console, "/device/deleteDeviceConfig", jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除主机
     */
    private void deleteGatewayConfig(ZHADevice zhaDevice) {
        setLoadingDialog(getString(R.string.waiting));
        try {
            JSONObject jsonObject = new JSONObject();
            // The host row's device id is sent as gatewayId.
            jsonObject.put("gatewayId", zhaDevice.getDeviceId());
            hireHttpWorker(ApiType.Console, "/gateway/deleteGatewayConfig", jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 绑定设备
     */
    private void bindDevice(ZHADevice zhaDevice) {
        // Sends the tag already stored on the row, which is an empty string when the clearing
        // entry was picked.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("deviceId", zhaDevice.getDeviceId());
            jsonObject.put("portId", zhaDevice.getPortId());
            jsonObject.put("tagName", zhaDevice.getTagName());
            hireHttpWorker(ApiType.Console, "/config/bindDevice", jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Throws JSONException when the text is not a JSON object or lacks ID or TYPE;
     * onActivityResult uses that to try its raw-MAC fallback.
     */
    private String[] checkHostQRCode(String code) throws JSONException {
        //类似:{"ID":"xxxxxxxxxxxx","TYPE":"A"}
        JSONObject jsonObject = new JSONObject(code);
        String id = jsonObject.getString("ID");
        String type = jsonObject.getString("TYPE");
        return new String[]{id, type};
    }

    /**
     * A null or empty host leaves the field blank for typing; the typed value is trimmed before
     * being sent.
     */
    private void showDialog(String host) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("主机Mac地址");
        EditText et = new EditText(getActivity());
        String digits = "0123456789qwertzuiopasdfghjklyxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM";
        // Input is limited to the listed characters and at most 12 of them, which matches the
        // 12-character length the scan fallback accepts.
        et.setKeyListener(DigitsKeyListener.getInstance(digits));
        et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
        et.setHint("请输入主机Mac地址");
        if (host != null && !host.isEmpty()) {
            et.setText(host);
        }
        builder.setView(et);
        builder.setNegativeButton("否", (dialog, which) -> dialog.dismiss());
        builder.setPositiveButton("是", (dialog, which) -> onClickDialogOK(et.getText().toString().trim()));
        builder.show();
    }

    private void onClickDialogOK(String host) {
        addGatewayConfig(host);
    }

    /**
     * Keeps mEtNetTime showing the seconds left in the pairing window and resets the switch when
     * the window ends.
     */
    private class MyCountDownTimer extends CountDownTimer {

        private long mMillisInFuture;
        private long mCountdownInterval;

        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            mMillisInFuture = millisInFuture;
            mCountdownInterval = countDownInterval;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division shows whole seconds left, e.g. 45300 ms becomes 45.
            mEtNetTime.setText("" + millisUntilFinished / 1000);
        }

        @Override
        public void onFinish() {
            // Unchecking here does not count as a press, so no closeNetwork command is sent; the
            // field goes back to the last accepted duration.
            mSwitchNet.setChecked(false);
            mEtNetTime.setText("" + mNetTime);
        }
    }
}
