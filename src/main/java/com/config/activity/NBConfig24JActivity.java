/*
 * Configures the sub-units of one parent device, which arrives in the intent under "Device". There
 * is a single QD entry, 20 DK entries and 8 relay entries, plus 4 MX entries that appear only
 * while XZApi holds no normal MX device. Each adapter receives candidates built from the parent
 * MAC with an index suffix, along with the selections XZApi already stores. Saving writes the
 * selections through XZApi and then sends the relay bind command. The screen closes when btReport
 * sees that command succeed, or at once when no relay is configured.
 */
package com.config.activity;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.config.R;
import com.config.adapter.HWPickerAdt;
import com.config.adapter.NB24JAdapter;
import com.config.adapter.NB24JWKAdapter;
import com.config.view.MyListView;
import com.contrarywind.view.WheelView;
import com.core.utils.LogUtil;
import com.garronex.XZApi;
import com.garronex.enumeration.DeviceType;
import com.garronex.eventbus.BleMsg;
import com.garronex.model.Command;
import com.garronex.model.Device;
import com.garronex.model.JWK;
import com.garronex.utils.ByteUtil;

import java.util.ArrayList;
import java.util.List;

public class NBConfig24JActivity extends BaseActivity {

    private Toolbar mToolbar;
    private Device mDevice;
    private MyListView mQDMyListView, mDKMyListView, mWKMyListView, mMXMyListView;
    private TextView mTvAction, mTvMXShow;
    private XZApi mXZApi;
    private Dialog mDialog;
    private NB24JWKAdapter mNB24JWKAdapter;
    private NB24JAdapter mNB24JQDAdapter, mNB24JDKAdapter, mNB24JMXAdapter;
    /**
     * Shared by the QD and relay test taps. Each tap flips it between 0 and 1 before sending, so
     * alternate taps send opposite values even when they come from different lists.
     */
    private int action = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nb_24j);

        // Must be non-null, because initToolBar and every candidate builder read it straight away.
        mDevice = (Device) getIntent().getSerializableExtra("Device");
        mXZApi = XZApi.getInstance(this);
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
        Object obj[] = bleMsg.getObj();
        switch (type) {
            case 2:
                int status = (int) obj[0];
                if (status == 0) {
                    boolean sendFailed = (boolean) obj[1];
                    // Cleared before the failure check, so the spinner started in sendWKBind is
                    // removed on both outcomes.
                    setLoadingDialog(null);
                    if (sendFailed) {
                        showToast("发送失败");
                        return;
                    }
                    showToast("发送成功");
                    Command cmd = (Command) obj[2];
                    String des = cmd.getDes();
                    // Comparing from the literal side means a null description simply fails the
                    // match.
                    if ("24J bind wk".equalsIgnoreCase(des)) {
                        finish();
                    }
                }
                break;
        }
    }

    private void initToolBar() {
        mToolbar = findViewById(R.id.toolbar);
        mToolbar.setTitle(mDevice.getDeviceName());
        mToolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.colorText));//设置标题字体颜色
        mToolbar.setNavigationIcon(R.mipmap.back_icon_new);
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationOnClickListener(view -> finish());
    }

    private void initView() {

        mQDMyListView = findViewById(R.id.lv_qd);
        mDKMyListView = findViewById(R.id.lv_dk);
        mWKMyListView = findViewById(R.id.lv_wk);
        mMXMyListView = findViewById(R.id.lv_mx);
        mTvMXShow = findViewById(R.id.tv_mx_show);

        mTvAction = findViewById(R.id.tv_action);
        mTvAction.setVisibility(View.VISIBLE);

        // The footer is added to the MX list whether or not that list later gets an adapter. It is
        // passed as non-selectable.
        View footerView = LayoutInflater.from(this).inflate(R.layout.footerview_save, mMXMyListView, false);
        mMXMyListView.addFooterView(footerView, null, false);
        mMXMyListView.setFooterDividersEnabled(false);

        mNB24JQDAdapter = new NB24JAdapter(this);
        mNB24JDKAdapter = new NB24JAdapter(this);
        mNB24JWKAdapter = new NB24JWKAdapter(this);
        mNB24JMXAdapter = new NB24JAdapter(this);

        mQDMyListView.setAdapter(mNB24JQDAdapter);
        mDKMyListView.setAdapter(mNB24JDKAdapter);
        mWKMyListView.setAdapter(mNB24JWKAdapter);

        // Stored selections go in first, then the full candidate lists. The MX adapter gets the
        // same pair later, but in the reverse order.
        mNB24JQDAdapter.addConfigDatas(initQDConfigDatas());
        mNB24JDKAdapter.addConfigDatas(initDKConfigDatas());
        mNB24JWKAdapter.addConfigDatas(initKTConfigDatas());

        mNB24JQDAdapter.addDatas(initQDDatas());
        mNB24JDKAdapter.addDatas(initDKDatas());
        mNB24JWKAdapter.addDatas(initWKDatas());
        List<Device> mxList = mXZApi.getNormalMXDevice();
        // The MX section is attached and filled only when no normal MX device exists. Otherwise
        // mNB24JMXAdapter stays detached and holds no candidates or selections.
        if (mxList.isEmpty()) {
            mTvMXShow.setVisibility(View.VISIBLE);
            mMXMyListView.setAdapter(mNB24JMXAdapter);
            mNB24JMXAdapter.addDatas(initMXDatas());
            mNB24JMXAdapter.addConfigDatas(initMXConfigDatas());
        }

        mTvAction.setOnClickListener(view -> onClickSave());

        mNB24JQDAdapter.setOnClickActionInter(new NB24JAdapter.OnClickActionInter() {
            @Override
            public void OnClickAction(TextView tv, int actionNo, Device device) {
                LogUtil.Log("NBConfig24JActivity-mNB24JQDAdapter-actionNo:" + actionNo);
                device.getType();
                if (1 == actionNo) {
                    if (isCommunication()) {
                        action = action != 0 ? 0 : 1;
                        // Sends to the parent device, not the tapped row, with the freshly toggled
                        // value.
                        mXZApi.control24JQDCmd(mDevice, action);
                    }

                }
            }
        });
        mNB24JDKAdapter.setOnClickActionInter(new NB24JAdapter.OnClickActionInter() {
            @Override
            public void OnClickAction(TextView tv, int actionNo, Device device) {
                LogUtil.Log("NBConfig24JActivity-mNB24JDKAdapter-actionNo:" + actionNo);
                if (1 == actionNo) {
                    if (isCommunication()) {
                        // Tests the tapped DK row with a fixed value of 2.
                        mXZApi.controlDKCmd(device, 2);
                    }

                }
            }
        });

        mNB24JMXAdapter.setOnClickActionInter(new NB24JAdapter.OnClickActionInter() {
            @Override
            public void OnClickAction(TextView tv, int actionNo, Device device) {
                LogUtil.Log("NBConfig24JActivity-mNB24JMXAdapter-actionNo:" + actionNo);
                if (1 == actionNo) {
                    if (isCommunication()) {
                        mXZApi.control24JMXCmd(device, 2);
                    }
                }
            }
        });


        mNB24JWKAdapter.setOnClickActionInter(new NB24JWKAdapter.OnClickActionInter() {
            @Override
            public void OnClickAction(TextView tv, CheckBox checkBox, TextView tvName, int actionNo, JWK jwk) {
                LogUtil.Log("NBConfig24JActivity-mNB24JWKAdapter-actionNo:" + actionNo);
                // Action 1 opens the picker that binds a device to this relay. Action 3 tests the
                // relay by number with the shared toggled value.
                if (1 == actionNo) {
                    bottomWindow(tv, checkBox, tvName, jwk);
                }
                if (3 == actionNo) {
                    if (isCommunication()) {
                        action = action != 0 ? 0 : 1;
                        mXZApi.control24JWKCmd(mDevice, jwk.getRelayNo(), action);
                    }

                }
            }
        });

    }

    /**
     * Asks before overwriting only when both a QD entry is selected and XZApi already has a normal
     * QD device. For example, a selection with no stored QD device saves at once.
     */
    private void onClickSave() {
        //已有取电设备时询问是否覆盖
        List<Device> qdList = mNB24JQDAdapter.getConfigList();
        Device qdDevice = mXZApi.getNormalQDDevice();
        if (qdList.isEmpty() || qdDevice == null) {
            save();
            return;
        }
        showHaveDialog();
    }

    /**
     * Returns the first relay that has no bound device, or null when every relay is bound or the
     * list is empty.
     */
    private JWK checkConfigWK(List<JWK> jwkList) {
        for (int i = 0; i < jwkList.size(); i++) {
            JWK jwk = jwkList.get(i);
            Device device = jwk.getDevice();
            if (device == null) {
                return jwk;
            }
        }

        return null;
    }

    /**
     * Only the first QD selection is stored, while the DK and relay lists are stored whole. The
     * relays are also copied onto mDevice before sendWKBind uses it.
     */
    private void save() {
        LogUtil.Log("NBConfig24JActivity-save");
        List<Device> qdList = mNB24JQDAdapter.getConfigList();
        if (!qdList.isEmpty()) {
            Device qdDevice = qdList.get(0);
            mXZApi.add24JQDDevice(qdDevice);
        }
        List<Device> dkList = mNB24JDKAdapter.getConfigList();
        if (!dkList.isEmpty()) {
            mXZApi.add24JDKDevice(dkList);
        }
        LogUtil.Log("NBConfig24JActivity-save：" + dkList.size() + "; :" + mXZApi.getDeviceList().size());
        List<Device> mxList = mXZApi.getNormalMXDevice();
        // Re-checks the same condition under which initView showed the MX list, so MX selections
        // are written only while no normal MX device exists.
        if (mxList.isEmpty()) {
            mxList = mNB24JMXAdapter.getConfigList();
            if (!mxList.isEmpty()) {
                mXZApi.add24JMXDevice(mxList);
            }
        }
        List<JWK> wkList = mNB24JWKAdapter.getConfigList();
        if (!wkList.isEmpty()) {
            mDevice.setjWKList(wkList);
            mXZApi.add24JWKDevice(wkList);
        }
        sendWKBind();
    }

    /**
     * An empty relay config means nothing to bind, so the screen finishes here. If any relay lacks
     * a device, a toast names it and the screen stays open with the other data already saved.
     * Without communication nothing is sent and the screen stays.
     */
    private void sendWKBind() {

        List<JWK> configWKList = mNB24JWKAdapter.getConfigList();
        LogUtil.Log("NBConfig24JActivity-configWKList:" + configWKList);
        if (!configWKList.isEmpty()) {
            JWK jwk = checkConfigWK(configWKList);
            if (jwk != null) {
                showToast("空调" + jwk.getRelayNo() + "没有绑定温控设备");
                return;
            }
            //'发送绑定
            if (isCommunication()) {
                setLoadingDialog(getString(R.string.waiting));
                // Closing on success is handled in btReport.
                mXZApi.send24JBindWK(mDevice);
            }

        } else {
            //'不需要发送
            showToast("保存成功");
            finish();
        }
    }

    private List<Device> initQDDatas() {
        List<Device> devices = new ArrayList<>();

        Device device = new Device();
        device.setType(DeviceType.JZS_QD.value);
        device.setChildType(2);
        // The MAC is the parent MAC followed by ByteUtil's hex form of 0. DK entries use 1 to 20
        // and MX entries use 21 to 24.
        device.setDeviceMac(mDevice.getDeviceMac() + ByteUtil.convertInt2HexString(0));
        device.setDeviceName("取电(" + mDevice.getDeviceMac() + ByteUtil.convertInt2HexString(0) + ")");
        device.setIsGateway(0);
        device.setAction(-1);
        devices.add(device);

        return devices;
    }

    private List<JWK> initWKDatas() {
        List<JWK> jwks = new ArrayList<>();

        // Relay numbers run from 1 to 8. An entry is bound only after a device is picked for it in
        // bottomWindow.
        for (int i = 0; i < 8; i++) {
            JWK jwk = new JWK();
            jwk.setRelayNo(i + 1);
            jwk.setRelayName("空调" + (i + 1));
            jwks.add(jwk);
        }


        return jwks;
    }

    private List<Device> initDKDatas() {
        List<Device> devices = new ArrayList<>();

        for (int i = 0; i < 20; i++) {
            Device device = new Device();
            device.setType(DeviceType.JZS_DK.value);
            device.setChildType(4);
            // Index i + 1, so i = 0 gives suffix index 1 and i = 19 gives 20.
            device.setDeviceMac(mDevice.getDeviceMac() + ByteUtil.convertInt2HexString(i + 1));
            device.setDeviceName("灯控(" + mDevice.getDeviceMac() + ByteUtil.convertInt2HexString(i + 1) + ")");
            device.setIsGateway(0);
            device.setAction(-1);
            devices.add(device);
        }

        return devices;
    }

    private List<Device> initQDConfigDatas() {
        List<Device> devices = new ArrayList<>();

        // Wraps the one stored QD device in a list, or returns an empty list when none is stored.
        Device device = mXZApi.get24JQDDevice();
        if (device != null) {
            devices.add(device);
        }

        return devices;

    }

    private List<Device> initDKConfigDatas() {
        return mXZApi.get24JDKDevice();

    }

    private List<Device> initMXConfigDatas() {
        return mXZApi.get24JMXDevice();

    }

    private List<JWK> initKTConfigDatas() {
        List<JWK> jwk = mXZApi.get24JKTDevice();
        // A null from XZApi becomes an empty list, so the adapter and sendWKBind always get a
        // list.
        if (jwk == null) {
            jwk = new ArrayList<>();
        }
        return jwk;

    }

    private List<Device> initMXDatas() {
        List<Device> devices = new ArrayList<>();

        // Counts down and inserts at the front, so the order ends ascending: [24], then [23, 24],
        // and finally [21, 22, 23, 24]. Exactly one of the four name checks matches each index.
        for (int i = 24; i >= 21; i--) {
            Device device = new Device();
            device.setType(DeviceType.JZS_MX.value);
            device.setDeviceMac(mDevice.getDeviceMac() + ByteUtil.convertInt2HexString(i));
            if (21 == i) {
                device.setDeviceName("入住");
            }if (22 == i) {
                device.setDeviceName("勿扰");
            }if (23 == i) {
                device.setDeviceName("清理");
            }if (24 == i) {
                device.setDeviceName("稍后");
            }

            device.setIsGateway(0);
            device.setChildType(2);
            device.setAction(-1);
            devices.add(0, device);
        }


        return devices;
    }

    private void showHaveDialog() {
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setMessage("已有取电设备是否覆盖？");

        // Confirming runs the full save. Cancelling only dismisses, so nothing is written.
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                save();
            }
        });
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        dialog.show();
    }

    /**
     * Each call replaces mDialog. Confirming binds the chosen device to the relay, records it as
     * configured and updates the row's label, test view and checkbox. Cancel leaves the relay
     * untouched.
     */
    private void bottomWindow(TextView tvTest, CheckBox checkBox, TextView tvName, JWK jwk) {
        TextView cancel, ok;
        mDialog = new Dialog(this, R.style.DialogTheme);

        //自定义布局
        View mView = LayoutInflater.from(this).inflate(R.layout.dialog_hwpicker, null);
        cancel = mView.findViewById(R.id.tv_cancel);
        ok = mView.findViewById(R.id.tv_ok);

        WheelView wheelView = mView.findViewById(R.id.wheelview);
        wheelView.setCyclic(false);//禁止循环滚动
        // Candidates come from XZApi's device list. The same adapter resolves both the device and
        // its label at one position.
        HWPickerAdt adapter = new HWPickerAdt(mXZApi.getWKDeviceList());
        wheelView.setAdapter(adapter);
        cancel.setOnClickListener(v -> mDialog.dismiss());
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One position feeds both the stored device and the shown name, so the two stay
                // consistent.
                int position = wheelView.getCurrentItem();
                Device device = adapter.getItemDevice(position);
                jwk.setDevice(device);
                mNB24JWKAdapter.addConfigData(jwk);
                tvName.setText(adapter.getItem(position));
                tvTest.setVisibility(View.VISIBLE);
                checkBox.setChecked(true);
                mDialog.dismiss();
            }
        });

        // The window layout and gravity are applied after the content view is set, then the dialog
        // is shown.
        mDialog.setContentView(mView);

        //获取dialog的window(窗口)，找到期所在的窗口
        Window window = mDialog.getWindow();
        //设置窗口在底部
        window.setGravity(Gravity.BOTTOM);
        //设置窗口动画
        window.setWindowAnimations(R.style.bottom_anim_style);
        //设置窗口宽度为铺满，高度为包裹内容
        window.setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);

        if (!mDialog.isShowing()) {
            mDialog.show();
        }
    }
}
