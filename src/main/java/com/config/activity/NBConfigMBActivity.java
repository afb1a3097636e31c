/*
 * Edits one key of a Device, held as a Scene: its name, whether it controls a single device or a
 * group, an optional preset mode, the chosen devices with their actions, and a touch-screen
 * control switch. onCreate reads the Device, Scene and config flag, then initView fills the form
 * and the device adapter from the scene. The type and preset pickers change mIsSingle, the
 * adapter's candidate list and its selection. onClickSave copies the form back into mScene, merges
 * it into the device's port list, persists the device through XZApi and returns it to the caller
 * as the result.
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.config.R;
import com.config.adapter.ArrayWheelAdapter;
import com.config.adapter.NBDeviceAdt;
import com.config.dialog.DevicePickerDialog;
import com.contrarywind.view.WheelView;
import com.core.utils.LogUtil;
import com.garronex.XZApi;
import com.garronex.enumeration.DeviceType;
import com.garronex.model.Device;
import com.garronex.model.Scene;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NBConfigMBActivity extends BaseActivity {

    private Toolbar mToolbar;
    /**
     * Picker choices for the key type; the first entry is the single-control label that mIsSingle
     * is derived from.
     */
    private static final String[] CONFIGTYPE = {"单控", "场景"};
    /**
     * Preset modes; the first sets every device action to 0, any other sets them to 1.
     */
    private static final String[] PREMODE = {"睡眠模式", "明亮模式"};

    private EditText mEtKeyName;
    private TextView mTvType;
    private LinearLayout mLlConfigType;
    private Dialog mDialog;
    private Dialog mDialogPreMode;
    /**
     * When true, the key name field starts with the scene's current name.
     */
    private boolean config;
    private TextView mTvConfigType;
    private LinearLayout mLlPreMode;
    private TextView mTvPreMode;
    /**
     * True for single control; recomputed from the mTvType label wherever the type can change, so
     * the two must stay in step.
     */
    private boolean mIsSingle = true;
    private ListView mLvDevice;
    private NBDeviceAdt mNBDeviceAdt;
    private TextView mTvAction;

    private Device mDevice;
    private LinearLayout mLlUtouchControl;
    private TextView mTvUtouchControl;

    private List<Device> mControlList;
    private Scene mScene;
    private XZApi mXZApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nb_configmb);
        mXZApi = XZApi.getInstance(NBConfigMBActivity.this);
        Intent intent = getIntent();
        mDevice = (Device) intent.getSerializableExtra("Device");
        mScene = (Scene) intent.getSerializableExtra("Scene");
        config = intent.getBooleanExtra("config", false);
        initToolBar();
        initView();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 初始化ToolBar
     */
    private void initToolBar() {
        mToolbar = findViewById(R.id.toolbar);
        // mScene must be present in the intent, since its name becomes the title.
        mToolbar.setTitle(mScene.getSceneName());
        mToolbar.setTitleTextColor(ContextCompat.getColor(NBConfigMBActivity.this, R.color.colorText));
        mToolbar.setNavigationIcon(R.mipmap.back_icon_new);
        setSupportActionBar(mToolbar);

        mToolbar.setNavigationOnClickListener(view -> NBConfigMBActivity.this.onBackPressed());
    }


    /**
     * 初始化控件
     */
    private void initView() {
        mEtKeyName = findViewById(R.id.et_key_name);
        mTvType = findViewById(R.id.tv_type);
        mLlConfigType = findViewById(R.id.ll_type);
        mTvConfigType = findViewById(R.id.tv_config_type);

        mLlPreMode = findViewById(R.id.ll_premode);
        mTvPreMode = findViewById(R.id.tv_premode);

        mLvDevice = findViewById(R.id.lv_contorl_device);

        mTvAction = findViewById(R.id.tv_action);

        mTvAction.setVisibility(View.VISIBLE);

        mLlUtouchControl = findViewById(R.id.ll_utouch_show);
        mTvUtouchControl = findViewById(R.id.tv_utouch_control);

        View footerView = LayoutInflater.from(this).inflate(R.layout.footerview_save, mLvDevice, false);
        mLvDevice.addFooterView(footerView, null, false);
        mLvDevice.setFooterDividersEnabled(false);

        if (config) {
            mEtKeyName.setText(mScene.getSceneName());
            mEtKeyName.setSelection(mScene.getSceneName().length());
        }
        mNBDeviceAdt = new NBDeviceAdt(NBConfigMBActivity.this);
        mNBDeviceAdt.setOnActionItemClick(device -> {
            // The type is read from the label, so a label changed by the type picker takes effect
            // here. In single mode, picking a device copies its name into the key name and puts
            // the cursor at its end.
            mIsSingle = "单控".equalsIgnoreCase(mTvType.getText().toString().trim());
            if (mIsSingle) {//单控
                mEtKeyName.setText(device.getDeviceName());
                mEtKeyName.setSelection(device.getDeviceName().length());
            }
        });
        mLvDevice.setAdapter(mNBDeviceAdt);

        List<Device> controlList = mScene.getScenes();
        mControlList = controlList;
        // A null list or one with at most one device counts as single control; two or more make it
        // a scene and show the preset row. Example: a scene holding 3 devices opens as "场景".
        if (controlList == null || 1 >= controlList.size()) {
            mIsSingle = true;
            mTvType.setText("单控");
            mTvConfigType.setText("单控配置");
        } else {
            mIsSingle = false;
            mTvType.setText("场景");
            mTvConfigType.setText("场景配置");
            mLlPreMode.setVisibility(View.VISIBLE);
            mTvPreMode.setText(mScene.getSceneName());
        }
        // Tells the adapter the selection mode before its data is loaded.
        mNBDeviceAdt.setSingleSel(mIsSingle);
        // JZS_MF devices always get getSceneDeviceWithHWWKList whatever the type; other devices
        // get the WithMS list for single control and the full scene list otherwise.
        if (DeviceType.JZS_MF.value.equalsIgnoreCase(mDevice.getType())) {
            mNBDeviceAdt.addDatas(mXZApi.getSceneDeviceWithHWWKList());
        } else {
            if (mIsSingle) {
                mNBDeviceAdt.addDatas(mXZApi.getSceneDeviceWithMSList());
            } else {
                mNBDeviceAdt.addDatas(mXZApi.getSceneDeviceList());
            }
        }
        // The scene's existing devices are applied only after the candidate list is loaded.
        if (controlList != null) {
            mNBDeviceAdt.addControlData(controlList);
        }
        // The label text, not the flag, is what onClickSave later reads back.
        if (mScene.isEnableUTouchControl()) {
            mTvUtouchControl.setText("开");
        } else {
            mTvUtouchControl.setText("关");
        }
        mLlConfigType.setOnClickListener(view -> bottomWindowMBType());
        mLlPreMode.setOnClickListener(view -> bottomWindowMBMode());
        mLlUtouchControl.setOnClickListener(view -> onClickUtouchControl());
        mTvAction.setOnClickListener(view -> onClickSave());
    }

    /**
     * 配置触摸屏隐藏/显示
     */
    private void onClickUtouchControl() {
        showUtouchBottomDialog();
    }

    /**
     * 保存按键
     */
    private void onClickSave() {
        // An empty or blank name stops the save with a toast; nothing is written and the screen
        // stays open.
        String sceneName = mEtKeyName.getText().toString().trim();
        if (sceneName.isEmpty()) {
            showToast("请设置按键名称");
            return;
        }
        String utouchControl = mTvUtouchControl.getText().toString();
        List<Device> controlList = mNBDeviceAdt.getConfigList();
        mScene.setSceneName(sceneName);
        mScene.setScenes(controlList);
        // Only the exact label "开" enables touch control, matching the second entry offered in
        // showUtouchBottomDialog.
        mScene.setEnableUTouchControl("开".equalsIgnoreCase(utouchControl));
        // mScene is updated first so updateDevice stores the edited values; then the device is
        // persisted and handed back with RESULT_OK.
        updateDevice();
        mXZApi.updateDevice(mDevice);
        Intent intent = new Intent();
        intent.putExtra("Device", mDevice);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Puts mScene into the device's port list, matched by scene number, so each number appears
     * once after the call.
     */
    private void updateDevice() {
        List<Scene> scenes = mDevice.getPort();
        // With no list yet, a new one holding just this scene is set on the device.
        if (scenes == null || scenes.isEmpty()) {
            scenes = new ArrayList<>();
            scenes.add(mScene);
            mDevice.setPort(scenes);
        } else {
            boolean haveKey = false;
            for (int i = 0; i < scenes.size(); i++) {
                // The match is replaced at the same index so key order is kept. Example: ports
                // numbered 1, 2, 3 and mScene numbered 2 replace index 1; mScene numbered 5 is
                // appended as the fourth entry.
                if (scenes.get(i).getSceneNo() == mScene.getSceneNo()) {
                    scenes.remove(i);
                    scenes.add(i, mScene);
                    haveKey = true;
                    mDevice.setPort(scenes);
                    break;
                }
            }
            if (!haveKey) {
                scenes.add(mScene);
                mDevice.setPort(scenes);
            }
        }
    }

    /**
     * 显示设置触摸屏显示/隐藏对应的窗口
     */
    private void showUtouchBottomDialog() {
        // Order matters: index 1 is "开", which onSelectShowUtouch maps to enabled.
        List<String> utouchControlList = new ArrayList<>(Arrays.asList(new String[]{"关", "开"}));
        new DevicePickerDialog.Builder<String>(this)
                .setDatas(utouchControlList)
                .haveSearchView(false)
                .setOnSelectedItemListener((pos, item) -> {
                    onSelectShowUtouch(pos, item);
                })
                .create()
                .show();
    }

    /**
     * 切换触摸屏显示/隐藏
     *
     * @param pos  索引
     * @param item 设置项
     */
    private void onSelectShowUtouch(int pos, String item) {
        mTvUtouchControl.setText(item);
        // The flag is set from the position, so it follows the list order above rather than the
        // text.
        mScene.setEnableUTouchControl(1 == pos);
    }

    private void bottomWindowMBType() {
        // Built on first call and reused, so the wheel keeps its last position between openings.
        if (mDialog == null) {
            mDialog = new Dialog(this, R.style.DialogTheme);
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_hwpicker, null);
            TextView tvCancel = view.findViewById(R.id.tv_cancel);
            TextView tvOk = view.findViewById(R.id.tv_ok);
            final WheelView wheelView = view.findViewById(R.id.wheelview);
            wheelView.setCyclic(false);
            List<String> modes = new ArrayList<>(Arrays.asList(CONFIGTYPE));
            ArrayWheelAdapter wheelAdapter = new ArrayWheelAdapter(modes);
            wheelView.setAdapter(wheelAdapter);
            tvCancel.setOnClickListener(v -> mDialog.dismiss());
            tvOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtil.Log("NBKeyActivity-bottomWindowMBType:" + wheelView.getCurrentItem());
                    String type = wheelAdapter.getItem(wheelView.getCurrentItem());
                    // Choosing the type already shown changes nothing and only closes the dialog.
                    if (!mTvType.getText().toString().trim().equalsIgnoreCase(type)) {
                        mTvType.setText(type);
                        mTvConfigType.setText(type + "配置");
                        mLlPreMode.setVisibility(View.VISIBLE);
                        mIsSingle = "单控".equalsIgnoreCase(mTvType.getText().toString().trim());
                        mNBDeviceAdt.setSingleSel(mIsSingle);
                        // For JZS_MB and JZS_QDMB devices the candidate list follows the mode; any
                        // other device type gets the full scene list.
                        if (DeviceType.JZS_MB.value.equalsIgnoreCase(mDevice.getType()) || DeviceType.JZS_QDMB.value.equalsIgnoreCase(mDevice.getType())) {
                            if (mIsSingle) {
                                mNBDeviceAdt.addDatas(mXZApi.getSceneDeviceWithMSList());
                            } else {
                                mNBDeviceAdt.addDatas(mXZApi.getSceneDeviceList());
                            }
                        } else {
                            mNBDeviceAdt.addDatas(mXZApi.getSceneDeviceList());
                        }
                        // Switching type passes an empty selection, so devices chosen under the
                        // old type are not carried over.
                        mNBDeviceAdt.addControlData(new ArrayList<>());
                        // The preset row ends up visible only in scene mode, whatever the earlier
                        // visibility call set.
                        if (mIsSingle) {
                            mLlPreMode.setVisibility(View.GONE);
                        } else {
                            mLlPreMode.setVisibility(View.VISIBLE);
                        }
                    }
                    mDialog.dismiss();
                }
            });
            mDialog.setContentView(view);
            Window window = mDialog.getWindow();
            // Anchored at the bottom, full width and as tall as its content.
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.bottom_anim_style);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // The isShowing check avoids showing the dialog again on a repeated tap while it is open.
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
    }

    private void bottomWindowMBMode() {
        if (mDialogPreMode == null) {
            // Built once like the type dialog, reusing the same picker layout.
            mDialogPreMode = new Dialog(this, R.style.DialogTheme);
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_hwpicker, null);
            TextView tvCancel = view.findViewById(R.id.tv_cancel);
            TextView tvOk = view.findViewById(R.id.tv_ok);
            final WheelView wheelView = view.findViewById(R.id.wheelview);
            wheelView.setCyclic(false);
            List<String> modes = new ArrayList<>(Arrays.asList(PREMODE));
            ArrayWheelAdapter wheelAdapter = new ArrayWheelAdapter(modes);
            wheelView.setAdapter(wheelAdapter);
            tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialogPreMode.dismiss();
                }
            });
            tvOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtil.Log("NBKeyActivity-bottomWindowMBType:" + wheelView.getCurrentItem());
                    String mode = wheelAdapter.getItem(wheelView.getCurrentItem());
                    mTvPreMode.setText(mode);
                    // The chosen preset becomes both the preset label and the key name, with the
                    // cursor at its end.
                    mEtKeyName.setText(mode);
                    mEtKeyName.setSelection(mode.length());
                    // Every device from the full scene list gets action 0 for "睡眠模式" and 1 for any
                    // other mode, and that whole list is handed to the adapter as the control
                    // selection.
                    List<Device> controlList = mXZApi.getSceneDeviceList();
                    for (Device device : controlList) {
                        if ("睡眠模式".equalsIgnoreCase(mode)) {
                            device.setAction(0);
                        } else {
                            device.setAction(1);
                        }
                    }
                    mNBDeviceAdt.addControlData(controlList);
                    mDialogPreMode.dismiss();
                }
            });
            mDialogPreMode.setContentView(view);
            Window window = mDialogPreMode.getWindow();
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.bottom_anim_style);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        if (!mDialogPreMode.isShowing()) {
            mDialogPreMode.show();
        }
    }
}
