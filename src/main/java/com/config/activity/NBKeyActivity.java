/*
 * Lets the user view and configure the keys of a wall panel passed in the intent as "Device".
 * updateUI derives a key count from the device type and relay count, and updateDatas turns it into
 * list rows, pairing each key number with a stored Scene or a generated placeholder. Tapping a row
 * opens NBConfigMBActivity with request code 112, and its result replaces mDevice and rebuilds the
 * list. BLE reports in btReport highlight the pressed key, switch to another panel when the report
 * comes from one, and show send results. Two bottom dialogs change the panel type and the
 * backlight setting.
 */
package com.config.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.config.R;
import com.config.adapter.ArrayWheelAdapter;
import com.config.adapter.NBKeyAdt;
import com.contrarywind.view.WheelView;
import com.core.utils.ByteUtil;
import com.core.utils.LogUtil;
import com.garronex.XZApi;
import com.garronex.enumeration.DeviceType;
import com.garronex.eventbus.BleMsg;
import com.garronex.model.AABBReport;
import com.garronex.model.Device;
import com.garronex.model.Scene;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 墙板按键联动界面
 */

public class NBKeyActivity extends BaseActivity {

    private Toolbar mToolbar;
    private LinearLayout mLlMBType, mLlBackLight;
    private TextView mTvMBtype, mTvBackLight;
    private ListView mLvKey;
    private NBKeyAdt mNBKeyAdt;
    private Dialog mDialogKey, mDialogBackLight;
    private Device mDevice;
    private XZApi mXZApi;
    /**
     * Index i is the label for a panel with i+1 keys. updateUI uses relayCount-1 as the index and
     * the type dialog stores position+1, so the two stay in step.
     */
    private static final String[] MBTYPE = {"单键面板", "双键面板", "三键面板", "四键面板", "五键面板", "六键面板"};
    /**
     * The index doubles as the value stored by setPowerFlag and sent as the backlight state: 0 for
     * 关, 1 for 开.
     */
    private static final String[] BACKLIGHTTYPE = {"关", "开"};
    /**
     * Guards the one-time highlight from the intent's AABBReport, because onResume runs again, for
     * example after returning from NBConfigMBActivity.
     */
    private boolean mIsFirst = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nb_key);
        Intent intent = new Intent();
        // mDevice must be non-null here, because initToolBar and updateUI read it directly.
        mDevice = (Device) getIntent().getSerializableExtra("Device");
        mXZApi = XZApi.getInstance(this);

        initToolBar();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list is rebuilt on every resume, so it reflects the current mDevice before any
        // highlight is applied.
        updateUI();
        AABBReport aabbReport = (AABBReport) getIntent().getSerializableExtra("AABBReport");
        LogUtil.Log("NBKeyActivity-onResume-aabbReport:" + aabbReport);
        // An AABBReport passed in the intent names a key value to highlight. It is applied after
        // updateUI so that the rows already exist.
        if (aabbReport != null) {
            if (mIsFirst) {
                mIsFirst = false;
                mNBKeyAdt.highlightItem(aabbReport.getValue());
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 112 matches the request code used in goActivityConfigMB. The returned Device carries the
        // edited scenes, so updateUI rebuilds the rows from it.
        if (112 == requestCode && Activity.RESULT_OK == resultCode && data != null) {
            mDevice = (Device) data.getSerializableExtra("Device");
            LogUtil.Log("NBKeyActivity-onActivityResult-mDevice:" + mDevice);
            updateUI();
        }

    }

    @Override
    protected void btReport(BleMsg msg) {
        super.btReport(msg);
        int type = msg.getType();
        Object[] objs = msg.getObj();
        LogUtil.Log("NBKeyActivity-btReport-type:" + type);

        if (3 == type) {
            // Type 3 reports carry an AABBReport naming the device by MAC and the pressed key
            // value.
            AABBReport aabbReport = (AABBReport) objs[0];
            LogUtil.Log("NBKeyActivity-btReport-AABBReport:" + aabbReport.getType() +
                    "; mac:" + aabbReport.getDeviceMac() + "; value:" + aabbReport.getValue());
            Device device = mXZApi.getDeviceByMac(aabbReport.getDeviceMac());
            if (device != null) {
                String strType = device.getType();
                // The report's type is overwritten with the stored device type. Reports from MACs
                // the API does not know are dropped.
                aabbReport.setType(strType);
                if (DeviceType.JZS_QDMB.value.equalsIgnoreCase(strType)
                        || DeviceType.JZS_MB.value.equalsIgnoreCase(strType)
                        || DeviceType.JZS_MF.value.equalsIgnoreCase(strType)) {
                    // When a different panel reports, the screen switches to it so the highlighted
                    // key belongs to the shown device. The list is rebuilt before highlighting.
                    if (!device.getDeviceMac().equalsIgnoreCase(mDevice.getDeviceMac())) {
                        mDevice = device;
                        mToolbar.setTitle(device.getDeviceName());
                        updateUI();
                    }
                    mNBKeyAdt.highlightItem(aabbReport.getValue());
                }
            }
        } else if (2 == type) {
            int status = (Integer) objs[0];
            LogUtil.Log("NBKeyActivity-btReport-status:" + status);
            if (status == 0) {
                // A status of 0 ends the wait started by the backlight dialog, clearing the
                // loading dialog before the success or failure toast.
                setLoadingDialog(null);
                boolean isError = (boolean) objs[1];
                if (isError) {
                    showToast("发送失败");
                    return;
                }
                showToast("发送成功");
            }

        }
    }


    private void initToolBar() {
        mToolbar = findViewById(R.id.toolbar);
        mToolbar.setTitle(mDevice.getDeviceName());
        mToolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.colorText));
        mToolbar.setNavigationIcon(R.mipmap.back_icon_new);
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationOnClickListener(v -> finish());
    }

    private void initView() {
        mLlMBType = findViewById(R.id.ll_key_type);
        mTvMBtype = findViewById(R.id.tv_key_type);
        mLvKey = findViewById(R.id.lv_key);
        mLlBackLight = findViewById(R.id.ll_back_light);
        mTvBackLight = findViewById(R.id.tv_backlight);

        mNBKeyAdt = new NBKeyAdt(this);
        mLvKey.setAdapter(mNBKeyAdt);

        mLvKey.setOnItemClickListener((parent, view, position, id) -> onItemClickKey(position));

        mLlMBType.setOnClickListener(v -> bottomWindowMBType());
        mLlBackLight.setOnClickListener(v -> bottomWindowMBBackLight());
    }

    private void updateUI() {

        // The default of 3 gives four rows for device types not matched below.
        int count = 3;

        if (DeviceType.JZS_QDMB.value.equalsIgnoreCase(mDevice.getType())) {
            count = mDevice.getRelayCount();
            // relayCount becomes a zero-based index: 2 relays give count 1, which means two rows
            // labelled 双键面板. A relay count of 0 or less falls back to 3, which gives four rows.
            count = count > 0 ? count - 1 : 3;
            mLlMBType.setVisibility(View.GONE);
            mLlBackLight.setVisibility(View.VISIBLE);
        }

        if (DeviceType.JZS_MB.value.equalsIgnoreCase(mDevice.getType())) {
            count = mDevice.getRelayCount();
            count = count > 0 ? count - 1 : 3;
            mLlMBType.setVisibility(View.VISIBLE);
            mTvMBtype.setText(MBTYPE[count]);
        }

        if (DeviceType.JZS_MF.value.equalsIgnoreCase(mDevice.getType())) {
            // JZS_MF always shows six rows, named with 面 instead of 按键.
            count = 5;
            mLlMBType.setVisibility(View.GONE);
        }
        // updateDatas writes count+1 back into relayCount. So the default case gets 4, and JZS_MF
        // gets 6.
        updateDatas(count);
    }

    /**
     * 设备按键设置事件
     */
    private void onItemClickKey(int i) {
        // Each row holds either a stored scene with config true or a placeholder. The config flag
        // tells NBConfigMBActivity which case it is editing.
        NBKeyAdt.Data data = (NBKeyAdt.Data) mNBKeyAdt.getItem(i);
        goActivityConfigMB(data.getScene(), data.isConfig());
    }

    /**
     * 进入按键设置界面
     */
    private void goActivityConfigMB(Scene scene, boolean config) {
        Intent intent = new Intent(this, NBConfigMBActivity.class);
        intent.putExtra("Device", mDevice);
        intent.putExtra("Scene", scene);
        intent.putExtra("config", config);
        startActivityForResult(intent, 112);
    }

    /**
     * 联动面板类型选择窗口
     */
    private void bottomWindowMBType() {
        // The dialog is built once and reused, so the wheel starts at index 3 (四键面板) only the
        // first time. Later openings keep the last choice.
        if (null == mDialogKey) {
            mDialogKey = new Dialog(this, R.style.DialogTheme);
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_hwpicker, null);
            TextView tvCancel = view.findViewById(R.id.tv_cancel);
            TextView tvOK = view.findViewById(R.id.tv_ok);
            WheelView wheelView = view.findViewById(R.id.wheelview);
            wheelView.setCyclic(false);//是否可循环滑动
            ArrayList<String> data = new ArrayList<>(Arrays.asList(MBTYPE));
            ArrayWheelAdapter arrayWheelAdapter = new ArrayWheelAdapter(data);
            wheelView.setAdapter(arrayWheelAdapter);
            wheelView.setCurrentItem(3);//初始化时显示第四个面板
            tvCancel.setOnClickListener(v -> mDialogKey.dismiss());
            tvOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = wheelView.getCurrentItem();
                    LogUtil.Log("NBKeyActivity-bottomWindowMBType:" + position);
                    String strMBType = arrayWheelAdapter.getItem(position);
                    mTvMBtype.setText(strMBType);
                    // The chosen index rebuilds the list with position+1 rows. The relay count is
                    // then persisted through updateDevice, so updateUI derives the same count
                    // later.
                    updateDatas(position);

                    mDevice.setRelayCount(position + 1);
                    mXZApi.updateDevice(mDevice);
                    mDialogKey.dismiss();
                }
            });

            mDialogKey.setContentView(view);
            Window window = mDialogKey.getWindow();
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.bottom_anim_style);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }

        if (!mDialogKey.isShowing()) {
            mDialogKey.show();
        }

    }

    /**
     * 背光开关 选择窗口：开灯/关灯
     */
    private void bottomWindowMBBackLight() {
        // Unlike the type dialog, a new dialog is built on every tap, so the wheel starts at its
        // default item each time.
        mDialogBackLight = new Dialog(this, R.style.DialogTheme);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_hwpicker, null);
        TextView tvCancel = view.findViewById(R.id.tv_cancel);
        TextView tvOK = view.findViewById(R.id.tv_ok);
        WheelView wheelView = view.findViewById(R.id.wheelview);
        wheelView.setCyclic(false);//是否可循环滑动
        ArrayList<String> data = new ArrayList<>(Arrays.asList(BACKLIGHTTYPE));
        ArrayWheelAdapter arrayWheelAdapter = new ArrayWheelAdapter(data);
        wheelView.setAdapter(arrayWheelAdapter);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialogBackLight.dismiss();
            }
        });
        tvOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.Log("NBKeyActivity-bottomWindowMBType:" + wheelView.getCurrentItem());
                String strBLType = arrayWheelAdapter.getItem(wheelView.getCurrentItem());
                int position = wheelView.getCurrentItem();
                mTvBackLight.setText(strBLType);
                // The wheel index is stored as the power flag and persisted even when
                // isCommunication() is false. Only the send below is skipped in that case.
                mDevice.setPowerFlag(position);
                mXZApi.updateDevice(mDevice);//更新设备信息, 当前墙板是否开启背光
                mDialogBackLight.dismiss();

                if (!isCommunication()) {
                    return;
                }
                // The loading dialog stays until btReport receives a type 2 report with status 0.
                setLoadingDialog(getResources().getString(R.string.waiting));
                mXZApi.sendQDMBBackLight(mDevice, position);

            }
        });

        mDialogBackLight.setContentView(view);
        Window window = mDialogBackLight.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.bottom_anim_style);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        mDialogBackLight.show();
    }

    /**
     * 更新联动面板列表数据
     *
     * @param position 对应 MBTYPE 下标
     */
    private void updateDatas(int position) {
        // Takes a zero-based index and produces position+1 rows, setting relayCount to that row
        // count. For example, position 2 gives three rows and relayCount 3.
        mDevice.setRelayCount(position + 1);
        List<Scene> scenes = mDevice.getPort();
        String btn = DeviceType.JZS_MF.value.equalsIgnoreCase(mDevice.getType()) ? "面" : "按键";

        List<NBKeyAdt.Data> lstData = new ArrayList<>();
        // Each key number i+1 is matched against the scene numbers. The first scene with that
        // number is used, and later duplicates are ignored.
        for (int i = 0; i <= position; i++) {
            boolean isMatcher = false;
            NBKeyAdt.Data data = new NBKeyAdt.Data();
            // 查询按键配置信息
            if (scenes != null) {
                for (Scene scene : scenes) {
                    if ((i + 1) == scene.getSceneNo()) {
                        isMatcher = true;
                        data.setScene(scene);
                        data.setConfig(true);
                        lstData.add(data);
                        break;
                    }
                }
            }

            if (!isMatcher) {
                Scene scene = new Scene();
                // A key without a stored scene gets a placeholder. Its name is the label plus
                // ByteUtil's hex form of the key number, its id and scene number are both that
                // number, and config is not set on its row.
                scene.setSceneName(btn + ByteUtil.convertInt2HexString(i + 1));
                scene.setId(i + 1);
                scene.setSceneNo(i + 1);
                data.setScene(scene);
                lstData.add(data);
            }
        }
        //更新按键列表
        mNBKeyAdt.addDatas(lstData);
    }
}
