/*
 * Lets the user add or edit one infrared appliance attached to mDevice, choosing a type, a name
 * from the application's tag list, a brand and a model, then testing its codes on the hardware.
 * Returning from the brand screen triggers a model-list query from onResume, and stepping models
 * or pressing the switch asks the server for that model's code library through infraCode. The
 * reply in report replaces mHWVoiceList, saves the record through XZApi and sends a first test
 * code. The remote buttons then look up codes in that list by key text, and btReport clears the
 * waiting dialog and reports the send result. mModelList, mHWVoiceList, mCurrentCode and the three
 * air-conditioner fields are the state these steps share.
 */
package com.config.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.annimon.stream.Optional;
import com.annimon.stream.Stream;
import com.config.APP;
import com.config.R;
import com.config.dialog.DevicePickerDialog;
import com.config.dialog.WKPickDialog;
import com.config.model.Hotel;
import com.config.model.Room;
import com.config.model.Tag;
import com.config.utils.CommonUtil;
import com.core.http.ApiType;
import com.core.http.HttpMsg;
import com.core.utils.ByteUtil;
import com.core.utils.Constants;
import com.core.utils.LogUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garronex.XZApi;
import com.garronex.enumeration.DeviceType;
import com.garronex.eventbus.BleMsg;
import com.garronex.model.Device;
import com.garronex.model.HWVoice;
import com.garronex.model.Infrared;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NBEditHWActivity extends BaseActivity {
    /**
     * Picker labels used when the caller passes no type list; transHWTypeFromName matches these
     * same labels to build the type code sent to the server.
     */
    private static final String[] HWTYPE = {"电视", "机顶盒", "空调", "投影仪"};
    /**
     * Starts from the "IsAdd" extra but is set to false after the first save, so later code
     * fetches modify the saved record instead of adding another.
     */
    private boolean mIsAdd = true;
    private Device mDevice, mZJDevice;
    private Hotel mHotel;
    private Room mRoom;
    private Infrared mInfrared;
    /**
     * Models for the chosen type and brand, filled only by the queryBrandModel reply; the up and
     * down buttons step through it by the model currently shown.
     */
    private List<String> mModelList = new ArrayList<>();
    private List<Tag> mTagList = new ArrayList<>();
    private List<HWVoice> mHWVoiceList = new ArrayList<>();
    private LinearLayout mLlDeviceName;
    private Toolbar mToolbar;
    private RelativeLayout mRlHwType, mRlHwBrand, mRlHwMode;
    private TextView mTvHwType, mTvHwBrand, mTvHwMode, mTvName, mTvUp, mTvDown;
    private TextView mTvStatus, mTvShowName;
    private Switch mSwitchHW;
    private XZApi mXZApi;
    private LinearLayout mLlStatus;

    //数字键布局
    private LinearLayout mLlTV, mLlVolumePlus, mLlVolumeReduce, mLlChannelPlus, mLlChannelReduce;
    private ImageView mIvUp, mIvDown, mIvLeft, mIvRight;
    private LinearLayout mLlMute, mLlBack;
    /**
     * For the air-conditioner type this is also the base that transKTCode patches, so each new
     * state is built on the last command sent.
     */
    private String mCurrentCode;    //上一次调试的码

    //空调
    private int mMode = 0;          //模式，制冷 0，抽湿 1，送风 2
    private int mWind = 0;          //风速，低，中，高
    /**
     * Written raw into byte 4 of the air-conditioner command, and reset to 19 whenever updateUI
     * runs.
     */
    private int mTemperature = 19;  //温度

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nb_edithw);
        mXZApi = XZApi.getInstance(this);
        Intent intent = getIntent();
        mZJDevice = mXZApi.getZJDevice();
        // mDevice is required by every send and save below, because its MAC goes into the code
        // request and XZApi takes it as the owner of the record.
        mDevice = (Device) intent.getSerializableExtra("Device");
        mHotel = (Hotel) intent.getSerializableExtra("Hotel");
        mRoom = (Room) intent.getSerializableExtra("Room");
        mIsAdd = intent.getBooleanExtra("IsAdd", true);
        mTagList = ((APP) getApplication()).getTagList();
        // In edit mode the "Infrared" extra must be present; its saved codes are copied into
        // mHWVoiceList so the remote buttons work before any new fetch.
        if (!mIsAdd) {
            mInfrared = (Infrared) intent.getSerializableExtra("Infrared");
            List<HWVoice> hwVoiceList = mInfrared.getHwVoiceList();
            mHWVoiceList.addAll(hwVoiceList);
        }
        initToolBar();
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.Log("NBEditHWActivity-onResume");
        String hwType = mTvHwType.getText().toString();
        String hwBrand = mTvHwBrand.getText().toString();
        if (!hwType.isEmpty() && !hwBrand.isEmpty()) {
            LogUtil.Log("BEditHWActivity-onResume-queryBrandModel");
            queryBrandModel(hwType, hwBrand);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.Log("NBEditHWActivity-onActivityResult");
        if (113 == requestCode && RESULT_OK == resultCode) {
            if (data != null) {
                String hwContent = data.getStringExtra("Brand");
                LogUtil.Log("NBEditHWActivity-onActivityResult113-hwContent:" + hwContent);
                mTvHwBrand.setText(hwContent);
            }
        }
        if (112 == requestCode && RESULT_OK == resultCode) {
            if (data != null) {
                String hwContent = data.getStringExtra("Brand");
                LogUtil.Log("NBEditHWActivity-onActivityResult112-hwContent:" + hwContent);
                mTvHwMode.setText(hwContent);
            }
        }
    }

    @Override
    protected void report(HttpMsg httpMsg) {
        super.report(httpMsg);
        int code = httpMsg.getCode();
        if ("/config/queryBrandModel".equalsIgnoreCase(httpMsg.getMethod())) {
            setLoadingDialog(null);
            if (code == Constants.HttpCode_success) {
                try {
                    // On a non-success code the dialog is cleared and mModelList keeps its
                    // previous contents.
                    JSONObject jsonObject = new JSONObject(httpMsg.getResult().toString());
                    JSONArray jsonArray = jsonObject.getJSONArray("models");
                    // The reply replaces mModelList wholesale; the up and down buttons step
                    // through it, and checkTest refuses to test while it is empty.
                    mModelList = new Gson().fromJson(jsonArray.toString(), new TypeToken<List<String>>() {
                    }.getType());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if ("/config/infraCode".equalsIgnoreCase(httpMsg.getMethod())) {
            if (code == Constants.HttpCode_success) {
                try {
                    if (httpMsg.getResult() == null) {
                        showToast("未获取到码库");
                        setLoadingDialog(null);
                        return;
                    }
                    JSONArray jsonArray = new JSONArray(httpMsg.getResult().toString());
                    List<HWVoice> hwVoiceList = new Gson().fromJson(jsonArray.toString(),
                            new TypeToken<List<HWVoice>>() {
                            }.getType());
                    LogUtil.Log("NBEditHWActivity-httpReport-Method_infraCode:" + hwVoiceList);
                    // A reply counts only if its first entry carries a code; an empty list or a
                    // null first code falls through to the "no code library" toast.
                    if (hwVoiceList != null && !hwVoiceList.isEmpty()
                            && hwVoiceList.get(0).getCode() != null) {
                        mHWVoiceList.clear();
                        mHWVoiceList.addAll(hwVoiceList);
                        // The first code is kept as the base for the air-conditioner command,
                        // which is rebuilt from it just below.
                        mCurrentCode = mHWVoiceList.get(0).getCode();
                        // The record is saved before the test is sent, so it is stored even when
                        // the test send fails or finds no matching key.
                        updateLocalData();
                        //发送测试指令
                        if (mTvHwType.getText().toString().equalsIgnoreCase("空调")) {
                            mCurrentCode = transKTCode();
                            if (mCurrentCode != null) {
                                sendCodeTestCommand(mCurrentCode);
                            }
                        } else {
                            String status;
                            if (mSwitchHW.isChecked()) {
                                status = "打开";
                            } else {
                                status = "关闭";
                            }
                            mCurrentCode = transCode(status);
                            if (mCurrentCode == null) {
                                showToast("未匹配到" + status + "码库");
                                setLoadingDialog(null);
                                return;
                            }
                            sendCodeTestCommand(mCurrentCode);
                        }
                        return;
                    }
                    showToast("未获取到码库");
                    setLoadingDialog(null);
                    return;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Reached on a non-zero code or a JSON failure; the result text, if any, is shown as
            // the message.
            setLoadingDialog(null);
            showToast(String.valueOf(httpMsg.getResult()));
        }
    }

    @Override
    protected void btReport(BleMsg bleMsg) {
        super.btReport(bleMsg);
        int msgId = bleMsg.getType();
        Object[] obj = bleMsg.getObj();
        if (2 == msgId) {
            int status = (int) obj[0];
            LogUtil.Log("NBEditHWActivity-btReport-status:" + status);
            if (status == 0) {
                setLoadingDialog(null);
                boolean isError = (boolean) obj[1];
                if (isError) showToast("发送失败");
                else showToast("发送成功");
            }
        }
    }

    private void initToolBar() {
        mToolbar = findViewById(R.id.toolbar);
        if (mIsAdd)
            mToolbar.setTitle("添加红外设备");
        else
            mToolbar.setTitle("编辑红外设备");
        mToolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.colorText));
        mToolbar.setNavigationIcon(R.mipmap.back_icon_new);
        setSupportActionBar(mToolbar);
        // The back arrow only finishes; nothing is returned to the caller, and records are saved
        // by updateLocalData as codes arrive.
        mToolbar.setNavigationOnClickListener(view -> finish());
    }

    private void initView() {
        mLlDeviceName = findViewById(R.id.ll_device_name);
        mRlHwType = findViewById(R.id.rl_hwtype);
        mTvHwType = findViewById(R.id.tv_hwtype);
        mRlHwBrand = findViewById(R.id.rl_brand);
        mTvHwBrand = findViewById(R.id.tv_brand);
        mRlHwMode = findViewById(R.id.rl_mode);
        mTvHwMode = findViewById(R.id.tv_mode);
        mTvName = findViewById(R.id.tv_device_name);
        mTvUp = findViewById(R.id.tv_up);
        mTvDown = findViewById(R.id.tv_down);
        mSwitchHW = findViewById(R.id.switch_hw);
        mLlStatus = findViewById(R.id.ll_status);
        mTvStatus = findViewById(R.id.tv_status);
        mTvShowName = findViewById(R.id.tv_show_name);
        mLlTV = findViewById(R.id.ll_tv);
        mLlVolumePlus = findViewById(R.id.ll_volume_plus);
        mLlVolumeReduce = findViewById(R.id.ll_volume_reduce);
        mLlChannelPlus = findViewById(R.id.ll_channel_plus);
        mLlChannelReduce = findViewById(R.id.ll_channel_reduce);
        mIvUp = findViewById(R.id.iv_up);
        mIvDown = findViewById(R.id.iv_down);
        mIvLeft = findViewById(R.id.iv_left);
        mIvRight = findViewById(R.id.iv_right);
        mLlMute = findViewById(R.id.ll_mute);
        mLlBack = findViewById(R.id.ll_back);
        //反显
        if (!mIsAdd) {
            mTvHwType.setText(transHWType(mInfrared.getType()));
            mTvHwBrand.setText(mInfrared.getBrand());
            mTvHwMode.setText(mInfrared.getModel());
            mTvName.setText(mInfrared.getHwName());
        }
        // Must run after the type is filled in, since it picks which controls are shown from the
        // type label.
        updateUI();
        mRlHwType.setOnClickListener(view -> showDialogHWType());
        mRlHwBrand.setOnClickListener(view -> {
            String hwType = mTvHwType.getText().toString();
            if (hwType.isEmpty()) {
                showToast("请选择设备类型");
                return;
            }
            goActivityHWBrand(hwType);
        });
        // The model screen is only reachable once a type, a name and a brand are set, in that
        // order of checks.
        mRlHwMode.setOnClickListener(view -> {
            String hwType = mTvHwType.getText().toString();
            if (hwType.isEmpty()) {
                showToast("请选择设备类型");
                return;
            }
            String name = mTvName.getText().toString().trim();
            if (name.isEmpty()) {
                showToast("请输入设备名称");
                return;
            }
            String brand = mTvHwBrand.getText().toString();
            if (brand.isEmpty()) {
                showToast("请选择设品牌");
                return;
            }
            goActivityHWModel(hwType, brand);
        });
        mSwitchHW.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Only presses by the user trigger a fetch; checked changes made in code leave the
            // network untouched.
            if (!buttonView.isPressed()) return;
            if (checkTest()) {
                String name = mTvName.getText().toString();
                infraCode(name);
            }
        });
        mTvUp.setOnClickListener(view -> {
            String title = mTvName.getText().toString();
            String model = mTvHwMode.getText().toString();
            // Example with models [A, B, C]: with B shown, up selects A and fetches its codes;
            // with A shown, position 0 gives the "first" toast, and a model not in the list gives
            // -1 and the same toast.
            if (!checkTest()) return;
            int position = mModelList.indexOf(model);
            LogUtil.Log("NBEditHWActivity-up-position:" + position);
            if (position <= 0) {
                showToast("已经是第一个了");
                return;
            }
            mTvHwMode.setText(mModelList.get(position - 1));
            infraCode(title);
        });
        mTvDown.setOnClickListener(view -> {
            String title = mTvName.getText().toString();
            String model = mTvHwMode.getText().toString();
            if (!checkTest()) return;
            int position = mModelList.indexOf(model);
            LogUtil.Log("NBEditHWActivity-down-position:" + position + "; :" + mModelList.contains(model));
            // With C shown, down gives the "last" toast; with B shown it moves to C. A model not
            // in the list gives -1, so down picks the first entry.
            if (position == (mModelList.size() - 1)) {
                showToast("已经是最后一个了");
                return;
            }
            mTvHwMode.setText(mModelList.get(position + 1));
            infraCode(title);
        });
        mLlDeviceName.setOnClickListener(view -> onClickDeviceName());
        mLlStatus.setOnClickListener(view -> onClickStatus());
        mLlVolumePlus.setOnClickListener(view -> onClickVolumeUp());
        mLlVolumeReduce.setOnClickListener(view -> onClickVolumeDown());
        mLlChannelPlus.setOnClickListener(view -> onClickChannelUp());
        mLlChannelReduce.setOnClickListener(view -> onClickChannelDown());
        mLlMute.setOnClickListener(view -> onClickMute());
        mLlBack.setOnClickListener(view -> onClickBack());
        mIvUp.setOnClickListener(view -> onClickUp());
        mIvDown.setOnClickListener(view -> onClickDown());
        mIvLeft.setOnClickListener(view -> onClickLeft());
        mIvRight.setOnClickListener(view -> onClickRight());
    }

    /**
     * 向上
     */
    private void onClickUp() {
        // Each remote button below follows the same pattern: find the first code whose key
        // contains the button's text, toast if none matches, otherwise send it for testing.
        mCurrentCode = transCode("向上");
        if (mCurrentCode == null) {
            showToast("未匹配到向上码库");
            return;
        }
        sendCodeTestCommand(mCurrentCode);
    }

    /**
     * 向下
     */
    private void onClickDown() {
        mCurrentCode = transCode("向下");
        if (mCurrentCode == null) {
            showToast("未匹配到向下码库");
            return;
        }
        sendCodeTestCommand(mCurrentCode);
    }

    /**
     * 向左
     */
    private void onClickLeft() {
        mCurrentCode = transCode("向左");
        if (mCurrentCode == null) {
            showToast("未匹配到向左码库");
            return;
        }
        sendCodeTestCommand(mCurrentCode);
    }

    /**
     * 向右
     */
    private void onClickRight() {
        mCurrentCode = transCode("向右");
        if (mCurrentCode == null) {
            showToast("未匹配到向右码库");
            return;
        }
        sendCodeTestCommand(mCurrentCode);
    }

    /**
     * 音量+
     */
    private void onClickVolumeUp() {
        mCurrentCode = transCode("声音大");
        if (mCurrentCode == null) {
            showToast("未匹配到音量加码库");
            return;
        }
        sendCodeTestCommand(mCurrentCode);
    }

    /**
     * 音量-
     */
    private void onClickVolumeDown() {
        mCurrentCode = transCode("声音小");
        if (mCurrentCode == null) {
            showToast("未匹配到音量减码库");
            return;
        }
        sendCodeTestCommand(mCurrentCode);
    }

    /**
     * 频道+
     */
    private void onClickChannelUp() {
        mCurrentCode = transCode("上一个频道");
        if (mCurrentCode == null) {
            showToast("未匹配到上一个频道码库");
            return;
        }
        sendCodeTestCommand(mCurrentCode);
    }

    /**
     * 频道-
     */
    private void onClickChannelDown() {
        mCurrentCode = transCode("下一个频道");
        if (mCurrentCode == null) {
            showToast("未匹配到下一个频道码库");
            return;
        }
        sendCodeTestCommand(mCurrentCode);
    }

    /**
     * 静音
     */
    private void onClickMute() {
        mCurrentCode = transCode("静音");
        if (mCurrentCode == null) {
            showToast("未匹配到静音码库");
            return;
        }
        sendCodeTestCommand(mCurrentCode);
    }

    /**
     * 返回
     */
    private void onClickBack() {
        mCurrentCode = transCode("返回");
        if (mCurrentCode == null) {
            showToast("未匹配到返回码库");
            return;
        }
        sendCodeTestCommand(mCurrentCode);
    }

    /**
     * Called at start and after each type choice. Choosing the air-conditioner type always resets
     * mode, wind and temperature to 0, 0 and 19, so earlier choices are discarded; projectors show
     * no status row, and all other types show the number and TV key rows.
     */
    private void updateUI() {
        String hwType = mTvHwType.getText().toString().trim();
        mLlTV.setVisibility(View.GONE);
        if ("空调".equalsIgnoreCase(hwType)) {
            mLlStatus.setVisibility(View.VISIBLE);
            mTvShowName.setText("状态");
            mTvStatus.setText("送风、低速、19℃");
            mMode = 0;
            mWind = 0;
            mTemperature = 19;
        } else if ("投影仪".equalsIgnoreCase(hwType)) {
            mLlStatus.setVisibility(View.GONE);
        } else {
            mLlStatus.setVisibility(View.VISIBLE);
            mLlTV.setVisibility(View.VISIBLE);
            mTvShowName.setText("数字键");
            mTvStatus.setText("1");
        }
    }

    /**
     * Besides the three text fields, the model list must be loaded; it is filled only by the
     * queryBrandModel reply, so tests stay blocked until that call has succeeded.
     */
    private boolean checkTest() {
        String name = mTvName.getText().toString().trim();
        if (name.isEmpty()) {
            showToast("请输入设备名称");
            return false;
        }
        String brand = mTvHwBrand.getText().toString();
        if (brand.isEmpty()) {
            showToast("请选择品牌");
            return false;
        }
        String model = mTvHwMode.getText().toString();
        if (model.isEmpty()) {
            showToast("请选择型号");
            return false;
        }
        if (mModelList == null || mModelList.isEmpty()) {
            showToast("请选择型号");
            return false;
        }
        return true;
    }

    /**
     * A new Infrared record is built from the current views. In edit mode the record passed in at
     * start, or the one saved last, is given as the one being replaced.
     */
    private void updateLocalData() {
        Infrared infrared = new Infrared();
        String hwName = mTvName.getText().toString().trim();
        String brand = mTvHwBrand.getText().toString();
        String model = mTvHwMode.getText().toString();
        infrared.setHwName(hwName);
        infrared.setBrand(brand);
        infrared.setModel(model);
        // The type is taken from the label shown now, so a type changed after the last fetch is
        // saved with the new label's code.
        infrared.setType(transHWTypeFromName());
        infrared.setHwVoiceList(mHWVoiceList);
        if (mIsAdd) {
            mXZApi.addHWDevice(mDevice, infrared);
        } else {
            mXZApi.modifyHWDevice(mDevice, mInfrared, infrared);
        }
        // Later fetches replace this record instead of adding another.
        mIsAdd = false;
        mInfrared = infrared;
    }

    /**
     * The status row opens the mode, wind and temperature picker for the air-conditioner type, and
     * the 0 to 9 number picker otherwise.
     */
    private void onClickStatus() {
        String hwType = mTvHwType.getText().toString().trim();
        if ("空调".equalsIgnoreCase(hwType)) {
            showDialogKT();
        } else {
            showDialogChannel();
        }
    }

    private void goActivityHWBrand(String hwType) {
        Intent intent = new Intent(this, NBBrandActivity.class);
        intent.putExtra("Type", hwType);
        startActivityForResult(intent, 113);
    }

    private void goActivityHWModel(String hwType, String brand) {
        Intent intent = new Intent(this, NBModeActivity.class);
        intent.putExtra("Type", hwType);
        intent.putExtra("Brand", brand);
        startActivityForResult(intent, 112);
    }

    /**
     * Label-to-code mapping: 电视 gives "4", 机顶盒 "2", 投影仪 "3", and any other text, an empty label
     * included, gives "1".
     */
    private String transHWTypeFromName() {
        String hwType = mTvHwType.getText().toString();
        if ("电视".equalsIgnoreCase(hwType)) {
            hwType = "4";
        } else if ("机顶盒".equalsIgnoreCase(hwType)) {
            hwType = "2";
        } else if ("投影仪".equalsIgnoreCase(hwType)) {
            hwType = "3";
        } else {
            hwType = "1";//空调
        }
        return hwType;
    }

    /**
     * Inverse of transHWTypeFromName; any code other than "4", "2" or "3" comes back as the
     * air-conditioner label, so the pair round-trips for the four known types.
     */
    static String transHWType(String hwType) {
        if ("4".equalsIgnoreCase(hwType)) {
            hwType = "电视";
        } else if ("2".equalsIgnoreCase(hwType)) {
            hwType = "机顶盒";
        } else if ("3".equalsIgnoreCase(hwType)) {
            hwType = "投影仪";
        } else {
            hwType = "空调";
        }
        return hwType;
    }

    /**
     * The key argument is the device name and is sent as "name"; macAddress falls back to an empty
     * string when XZApi has no ZJ device, while infraredMac comes from mDevice.
     */
    private void infraCode(String key) {
        setLoadingDialog(getString(R.string.waiting));
        //设备品牌
        String brand = mTvHwBrand.getText().toString();
        //具体型号
        String model = mTvHwMode.getText().toString();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("hotelId", mHotel.getId());
            jsonObject.put("roomId", mRoom.getRoomId());
            String macAddress = mZJDevice == null ? "" : mZJDevice.getDeviceMac();
            jsonObject.put("macAddress", macAddress);
            jsonObject.put("infraredMac", mDevice.getDeviceMac());
            jsonObject.put("type", transHWTypeFromName());
            jsonObject.put("brand", brand);
            jsonObject.put("model", model);
            jsonObject.put("name", key);
            hireHttpWorker(ApiType.Console, "/config/infraCode", jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The type code is computed from the label on screen rather than from the type argument.
     */
    private void queryBrandModel(String type, String brand) {
        setLoadingDialog(getString(R.string.waiting));
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type", transHWTypeFromName());
            jsonObject.put("brand", brand);
            hireHttpWorker(ApiType.Console, "/config/queryBrandModel", jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only tags whose category key equals DeviceType.JZS_HW.value are offered as names; the
     * comparison ignores case.
     */
    private void onClickDeviceName() {
        List<String> tagList = new ArrayList<>();
        for (Tag tag : mTagList) {
            String categoryKey = tag.getCategoryKey();
            if (categoryKey.equalsIgnoreCase(DeviceType.JZS_HW.value)) {
                tagList.add(tag.getTagName());
            }
        }
        if (tagList.isEmpty()) {
            showToast("未找到对应标签");
            return;
        }
        showDialogTagList(tagList);
    }

    private void showDialogTagList(List<String> datas) {
        new DevicePickerDialog.Builder<String>(this)
                .setDatas(datas)
                .haveSearchView(true)
                .setOnSelectedItemListener((clickPosition, data) -> onSelectTag(data))
                .create().show();
    }

    /**
     * A name already used under mDevice is refused, except that in edit mode the record's own
     * current name may be picked again.
     */
    private void onSelectTag(String data) {
        //设备名称校验
        if (mIsAdd && mXZApi.checkHWDevice(mDevice, data)) {
            showToast("设备名称已存在");
            return;
        }
        if (!mIsAdd && !mInfrared.getHwName().equalsIgnoreCase(data)
                && mXZApi.checkHWDevice(mDevice, data)) {
            showToast("设备名称已存在");
            return;
        }
        mTvName.setText(data);
    }

    private void showDialogHWType() {
        // NBConfigHWActivity passes the types its device does not have yet; other callers get all.
        List<String> datas = (List<String>) getIntent().getSerializableExtra("HWTypeList");
        if (datas == null) datas = new ArrayList<>(Arrays.asList(HWTYPE));
        new DevicePickerDialog.Builder<String>(this)
                .setDatas(datas)
                .haveSearchView(false)
                .setOnSelectedItemListener((clickPosition, data) -> onSelectHWType(data))
                .create().show();
    }

    private void onSelectHWType(String data) {
        mTvHwType.setText(data);
        updateUI();
    }

    private void showDialogChannel() {
        String[] channelDatas = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9"};
        List<String> datas = new ArrayList<>(Arrays.asList(channelDatas));
        new DevicePickerDialog.Builder<String>(this)
                .setDatas(datas)
                .haveSearchView(false)
                .setOnSelectedItemListener((clickPosition, data) -> onSelectChannel(data))
                .create().show();
    }

    /**
     * The key searched is "频道" followed by the chosen digit; the picked digit is shown even when
     * no code matches.
     */
    private void onSelectChannel(String data) {
        mTvStatus.setText(data);
        mCurrentCode = transCode("频道" + data);
        if (mCurrentCode == null) {
            showToast("未匹配频道" + data + "码库");
            return;
        }
        sendCodeTestCommand(mCurrentCode);
    }

    /**
     * Returns the code of the first entry, in list order, whose key contains the given text, or
     * null when the list is empty or nothing matches. Because this is a substring match, "频道1"
     * would also match a key "频道10" listed before "频道1".
     */
    private String transCode(String key) {
        LogUtil.Log("NBEditHWActivity-transCode-mHWVoiceList:" + mHWVoiceList);
        if (mHWVoiceList == null || mHWVoiceList.isEmpty()) return null;
        Optional<HWVoice> optional = Stream.of(mHWVoiceList).filter(value -> value.getKey().contains(key)).findFirst();
        if (!optional.isPresent()) return null;
        String code = optional.get().getCode();
        LogUtil.Log("NBEditHWActivity-transCode-key:" + optional.get().getKey() + "; code:" + code);
        return code;
    }

    /**
     * @param voiceCode 待发送的红外码
     */
    private void sendCodeTestCommand(String voiceCode) {
        // isCommunication decides whether the command is sent; when it is false the dialog is
        // cleared and nothing is sent. When it is sent, the dialog stays up until btReport sees
        // status 0.
        if (isCommunication()) {
            setLoadingDialog(getString(R.string.waiting));
            mXZApi.controlHWCmd(mDevice, voiceCode);
        } else {
            setLoadingDialog(null);
        }
    }

    //空调状态：模式、风速、温度
    private void showDialogKT() {
        WKPickDialog.Builder builder = new WKPickDialog.Builder(this).init(mMode, mWind, mTemperature);
        // The picker's chosen values replace the saved state before the command is built, so the
        // next opening of the picker starts from them; nothing is sent if no code library has been
        // fetched yet.
        builder.setOnSelectedItemListener((mode, wind, temp) -> {
            mMode = mode;
            mWind = wind;
            mTemperature = builder.getTemp(temp);
            mTvStatus.setText(builder.getModeDes(mode) + "、" +
                    builder.getWindDes(wind) + "、" + builder.getTempDes(temp));
            mCurrentCode = transKTCode();
            if (mCurrentCode != null) {
                sendCodeTestCommand(mCurrentCode);
            }
        }).create().show();
    }

    /**
     * 转换空调码
     *
     * @return 空调码
     */
    private String transKTCode() {
        // Null until a code library reply has set a base code, so air-conditioner tests send
        // nothing before the first fetch.
        if (mCurrentCode == null) return null;
        //开关机 0：关机 1：开机
        int status = mSwitchHW.isChecked() ? 1 : 0;
        // Example: switch on, mMode 1, mWind 2 and mTemperature 26 give byte 8 = 1, byte 10 =
        // 0x02, byte 5 = 0x04 and byte 4 = 26 (0x1A). All other bytes of the base code are kept.
        byte[] code = ByteUtil.hexStringToBytes(mCurrentCode);
        code[8] = (byte) status;
        //模式
        byte mode = transMode();
        code[10] = mode;
        //风速
        byte wind = transWind();
        code[5] = wind;
        //温度
        code[4] = (byte) mTemperature;
        // The patched bytes are passed to CommonUtil.checkCode, and its result is the command; the
        // log line after it prints the base code, not this result.
        String command = CommonUtil.checkCode(code);
        LogUtil.Log("NBEditHWActivity-transKTCode-code:" + mCurrentCode);
        return command;
    }

    /**
     * 模式码：制冷 0x04，抽湿 0x02，送风 0x05
     *
     * @return 模式
     */
    private byte transMode() {
        // Any mode outside 0 to 2 falls back to the same byte as mode 0.
        if (mMode == 0) return 0x04;
        else if (1 == mMode) return 0x02;
        else if (2 == mMode) return 0x05;
        else return 0x04;
    }

    /**
     * 风速码：自动 0x01，低速 0x02，中速 0x03，高速 0x04
     *
     * @return 风速
     */
    private byte transWind() {
        // Wind indexes 0, 1 and 2 map to 0x02, 0x03 and 0x04, and any other value maps to 0x01.
        if (mWind == 0) return 0x02;
        else if (1 == mWind) return 0x03;
        else if (2 == mWind) return 0x04;
            //自动
        else return 0x01;
    }
}
