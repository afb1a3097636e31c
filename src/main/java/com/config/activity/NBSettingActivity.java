/*
 * Settings screen for the host device returned by XZApi.getZJDevice(). Each row in the layout
 * opens another screen, confirms a local data clear, requests an app or system OTA, edits the host
 * MAC, or toggles the multi-dialog flag. The host is read once in onCreate, so the labels and row
 * visibility reflect its state at creation. Commands sent to the host first pass
 * isCommunication(). The multi-dialog toggle stores the choice locally, then sends it and shows a
 * waiting dialog that btReport closes.
 */
package com.config.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.config.R;
import com.config.dialog.DevicePickerDialog;
import com.garronex.XZApi;
import com.garronex.enumeration.DeviceType;
import com.garronex.eventbus.BleMsg;
import com.garronex.model.Device;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NBSettingActivity extends BaseActivity {

    private Toolbar mToolbar;

    private LinearLayout mLlHostVersion, mLlDeviceVersion, mLlClearLocal, mLlAppOta, mLlSystemOta, mLlCreateTag, mLlMultDialog, mLlModifyHostMac, mLlAddXNDevice;

    private TextView mTvMultDialog;

    private XZApi mXZApi;

    /**
     * Host device cached at creation; it may be null, and onClickMultDialog checks for that before
     * anything writes into it.
     */
    private Device mZJDevice;

    /**
     * Picker options for the multi-dialog row; the list position doubles as the stored value, so
     * index 0 ("关") means off and index 1 ("开") means on, matching the check in initView.
     */
    private static final String[] BACKLIGHTTYPE = {"关", "开"};
    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nb_setting);
        // One shared XZApi object serves both to read the host and to send the commands below.
        mXZApi = XZApi.getInstance(this);
        mZJDevice = mXZApi.getZJDevice();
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
        // The host's reply to the multi-dialog command (type 2, status 0) ends the waiting dialog
        // that onSelectMultDialog opened.
        if (2 == msg.getType() && 0 == (int) msg.getObj()[0]) {
            setLoadingDialog(null);
        }
    }

    private void initToolBar() {
        mToolbar = findViewById(R.id.toolbar);
        mToolbar.setTitle("设置");
        mToolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.colorText));
        mToolbar.setNavigationIcon(R.mipmap.back_icon_new);

        setSupportActionBar(mToolbar);
        mToolbar.setNavigationOnClickListener(view -> finish());
    }

    private void initView() {
        mLlHostVersion = findViewById(R.id.ll_host_version);
        mLlDeviceVersion = findViewById(R.id.ll_device_version);
        mLlClearLocal = findViewById(R.id.ll_clear_local);
        mLlAppOta = findViewById(R.id.ll_app_ota);
        mLlSystemOta = findViewById(R.id.ll_system_ota);
        mLlCreateTag = findViewById(R.id.ll_create_tag);
        mLlMultDialog = findViewById(R.id.ll_mult_dialog);
        mTvMultDialog = findViewById(R.id.tv_mult_dialog);
        mLlModifyHostMac = findViewById(R.id.ll_modify_mac);
        mLlAddXNDevice = findViewById(R.id.ll_xn_device);

        // Without a host, the label text and the visibility of the system OTA and multi-dialog
        // rows keep their layout defaults.
        if (mZJDevice != null) {
            // Only the value 1 shows the on label; any other stored value, including 0, shows off.
            if (1 == mZJDevice.getDorenDialogue()) {
                mTvMultDialog.setText("开");
            } else {
                mTvMultDialog.setText("关");
            }

            // The type match ignores case; NB_AP hosts lose the system OTA row, NB_YW hosts reveal
            // the multi-dialog row, and other types keep the layout defaults.
            if (DeviceType.NB_AP.value.equalsIgnoreCase(mZJDevice.getType())) {
                mLlSystemOta.setVisibility(View.GONE);
            } else if (DeviceType.NB_YW.value.equalsIgnoreCase(mZJDevice.getType())) {
                mLlMultDialog.setVisibility(View.VISIBLE);
            }
        }

        mLlHostVersion.setOnClickListener(view -> goActivityNBHost());
        mLlDeviceVersion.setOnClickListener(view -> goActivityNBDevice());
        mLlClearLocal.setOnClickListener(view -> onClickClearLocal());
        mLlAppOta.setOnClickListener(view -> onClickAPPOta());
        mLlSystemOta.setOnClickListener(view -> onClickSystemOta());
        mLlCreateTag.setOnClickListener(view -> onClickCreateTag());
        mLlMultDialog.setOnClickListener(view -> onClickMultDialog());
        mLlModifyHostMac.setOnClickListener(view -> onClickModifyHostMac());
        mLlAddXNDevice.setOnClickListener(view -> onClickXNDevice());
    }

    private void onClickXNDevice() {
        goActivityXNDevice();
    }

    private void goActivityXNDevice() {
        Intent intent = new Intent(this, XNDeviceActivity.class);
        startActivity(intent);
    }

    private void onClickModifyHostMac() {
        showDialogModifyHost();
    }

    private void onClickMultDialog() {
        // onSelectMultDialog writes into mZJDevice, so the picker is offered only when a host
        // exists.
        if(mZJDevice == null){
            showToast("请添加主机");
            return;
        }
        showMultDiaBottomDialog();
    }

    private void onClickCreateTag() {
        goActivityNBCreateTag();
    }

    private void onClickAPPOta() {
        // When isCommunication() returns false, nothing is sent.
        if (!isCommunication()) return;
        mXZApi.sendOTAAppVersion("http://192.168.2.161:60002/xiezhu");
    }

    private void onClickSystemOta() {
        if (!isCommunication()) return;
        mXZApi.sendOTASystemVersion("http://192.168.2.161:60002/xiezhu");
    }

    private void onClickClearLocal() {
        showSureDialog("确定要清除所有设备数据吗", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Runs only after the user confirms in the sure dialog.
                mXZApi.clear();
            }
        });
    }

    private void goActivityNBCreateTag() {
        Intent intent = new Intent(this, CreateTagActivity.class);
        // Forwards the Hotel extra this screen was started with; if none was given, the forwarded
        // extra is null.
        intent.putExtra("Hotel", getIntent().getSerializableExtra("Hotel"));
        startActivity(intent);
    }

    private void goActivityNBHost() {
        Intent intent = new Intent(this, NBHostVersionActivity.class);
        startActivity(intent);
    }

    private void goActivityNBDevice() {
        Intent intent = new Intent(this, NBDeviceVersionActivity.class);
        startActivity(intent);
    }

    private void showDialogModifyHost() {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle("更改主机地址");
        final EditText editText = new EditText(this);
        // Accepts only hex digits of either case, so separators such as colons cannot be typed.
        editText.setKeyListener(DigitsKeyListener.getInstance("0123456789abcdefABCDEF"));
        alertDialog.setView(editText);

        alertDialog.setCanceledOnTouchOutside(false);//点击空白处dialog不消失
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String mac = editText.getText().toString().trim();
                // Twelve hex digits make six bytes, so for example A1B2C3D4E5F6 passes and
                // anything shorter or longer is rejected with a toast.
                if (12 != mac.length()) {
                    showToast("请输入正确的Mac地址");
                    return;
                }
                // A false result from modifyZJMac is reported as no host in this room; a true
                // result gives no feedback here.
                if(!mXZApi.modifyZJMac(mac)){
                    showToast("该房间没有主机");
                }
            }
        });

        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "取消", (dialog, which) -> {
        });

        alertDialog.show();
    }

    private void showMultDiaBottomDialog() {
        // Arrays.asList is fixed-size; wrapping it gives the picker a separate, resizable list.
        List<String> data = new ArrayList<>(Arrays.asList(BACKLIGHTTYPE));

        new DevicePickerDialog.Builder<String>(this)
                .setDatas(data)
                .haveSearchView(false)
                .setOnSelectedItemListener(((index, item) -> onSelectMultDialog(index, item)))
                .create()
                .show();
    }

    /**
     * Label, model and stored device are updated before the link check, so the choice is saved
     * even when the command cannot be sent. The waiting dialog is set before enableMultDialog, and
     * index 1 sends true while index 0 sends false.
     */
    private void onSelectMultDialog(int index, String s) {
        mTvMultDialog.setText(s);
        mZJDevice.setDorenDialogue(index);
        mXZApi.updateDevice(mZJDevice);
        if (isCommunication()) {
            setLoadingDialog(getResources().getString(R.string.waiting));
            mXZApi.enableMultDialog((1 == index) ? true : false);
        }
    }

}
