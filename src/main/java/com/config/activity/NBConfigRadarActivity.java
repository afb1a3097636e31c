/*
 * Lets the user edit four radar settings of the device passed in the "Device" extra, and also
 * reset or query the radar through XZApi. Each setting follows the same path. The EditText is
 * parsed and range-checked, the send stops if isCommunication() is false, a waiting dialog is
 * shown, and configRadar is called with an AT-style text command and a CmdHeader. Replies come
 * back through btReport. A type 2 report closes the dialog and shows a toast. Type 6 text is
 * appended to mRadarConfigMsg, which is shared with the query action, and displayed in tv_msg.
 */
package com.config.activity;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.config.R;
import com.core.utils.LogUtil;
import com.garronex.XZApi;
import com.garronex.core.CmdHeader;
import com.garronex.eventbus.BleMsg;
import com.garronex.model.Command;
import com.garronex.model.Device;

public class NBConfigRadarActivity extends BaseActivity {

    private Toolbar mToolbar;
    private Device mDevice;
    private XZApi mXZApi;

    private EditText mEtEnergy;
    private TextView mTvConfigEnergy;
    private EditText mEtCFAR;
    private TextView mTvConfigCFAR;
    private EditText mEtCLDis;
    private TextView mTvConfigCLDis;
    private EditText mEtScanDis;
    private TextView mTvConfigScanDis;
    private LinearLayout mLlResetConfig;
    private LinearLayout mLlQuaryConfig;
    private TextView mTvRadarMsg;

    /**
     * Holds the type 6 report text received since the last query, joined with no separator. It
     * starts empty and is emptied each time the query button is pressed.
     */
    private String mRadarConfigMsg = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nb_configradar);
        mXZApi = XZApi.getInstance(this);
        // The device extra must be present, because initToolBar reads its name right away. For
        // that reason initToolBar must run after this line.
        mDevice = (Device) getIntent().getSerializableExtra("Device");

        initToolBar();
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void btReport(BleMsg bleMsg) {
        super.btReport(bleMsg);
        int type = bleMsg.getType();
        Object[] obj = bleMsg.getObj();
        if (2 == type) {
            int notifyCode = (int) obj[0];
            if (0 == notifyCode) {
                // Closing the dialog before the branch means it is dismissed on both failure and
                // success.
                setLoadingDialog(null);
                boolean fail = (boolean) obj[1];
                if (fail) {
                    showToast("发送失败");
                } else {
                    Command cmd = (Command) obj[2];
                    LogUtil.Log("NBConfigRadarActivity-btReport-des:" + cmd.getDes());
                    // Only the reset command is matched, by its description and ignoring case.
                    // After a successful reset the four fields are refilled with 1000, 6, 3500 and
                    // 5000, so they show those values.
                    if ("Config Radar reset".equalsIgnoreCase(cmd.getDes())) {
                        mEtEnergy.setText("1000");
                        mEtCFAR.setText("6");
                        mEtCLDis.setText("3500");
                        mEtScanDis.setText("5000");
                    }
                    showToast("发送成功");
                }
            }
        } else if (6 == type) {
            String msg = (String) obj[1];
            // Text containing "AT+OK" is dropped; all other text is appended as received.
            if (!msg.contains("AT+OK")) {
                mRadarConfigMsg += msg;
                mTvRadarMsg.setText(mRadarConfigMsg);
            }
        }
    }

    private void initView() {
        mEtEnergy = findViewById(R.id.et_energy);
        mTvConfigEnergy = findViewById(R.id.tv_config_energy);
        mEtCFAR = findViewById(R.id.et_cfar);
        mTvConfigCFAR = findViewById(R.id.tv_config_cfar);
        mEtCLDis = findViewById(R.id.et_cl_dis);
        mTvConfigCLDis = findViewById(R.id.tv_config_cl_dis);
        mEtScanDis = findViewById(R.id.et_scan_dis);
        mTvConfigScanDis = findViewById(R.id.tv_config_scan_dis);
        mLlResetConfig = findViewById(R.id.ll_reset_config);
        mLlQuaryConfig = findViewById(R.id.ll_quary_config);
        mTvRadarMsg = findViewById(R.id.tv_msg);

        // Each button sends only its own field, so editing one field and pressing another button
        // sends the other field's current text.
        mTvConfigEnergy.setOnClickListener(v -> onClickEnergy());
        mTvConfigCFAR.setOnClickListener(v -> onClickCFAR());
        mTvConfigCLDis.setOnClickListener(v -> onClickCLDis());
        mTvConfigScanDis.setOnClickListener(v -> onClickScanDis());
        mLlResetConfig.setOnClickListener(v -> onClickResetConfig());
        mLlQuaryConfig.setOnClickListener(v -> onClickQuaryConfig());
    }

    private void initToolBar() {
        mToolbar = findViewById(R.id.toolbar);
        mToolbar.setTitle(mDevice.getDeviceName());
        mToolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.colorText));
        mToolbar.setNavigationIcon(R.mipmap.back_icon_new);
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationOnClickListener(view -> finish());
    }

    private void onClickResetConfig() {
        if (!isCommunication()) return;
        setLoadingDialog(getString(R.string.waiting));
        // Reset passes a byte value instead of a text command, unlike the four setting buttons.
        mXZApi.configRadar(mDevice, CmdHeader.RadarReset, (byte) 1);
    }

    private void onClickQuaryConfig() {
        // The buffer is cleared even when the communication check below fails. tv_msg still shows
        // the old text until the next type 6 report arrives.
        mRadarConfigMsg = "";
        if (!isCommunication()) return;
        setLoadingDialog(getString(R.string.waiting));
        mXZApi.configRadarQuary(mDevice, CmdHeader.RadarQuary, "AT+RESET\n");
    }

    private void onClickEnergy() {
        String inputEnergy = mEtEnergy.getText().toString().trim();
        try {
            // Empty or non-numeric text makes parseInt throw, and the catch shows the same range
            // toast. For example, "50" fails the check below and nothing is sent, while "1200"
            // sends "AT+POW=1200\n".
            int energy = Integer.parseInt(inputEnergy);
            if (100 > energy) {
                showToast("请输入范围:100-99999");
                return;
            }
            if (99999 < energy) {
                showToast("请输入范围:100-99999");
                return;
            }

            if (!isCommunication()) return;
            setLoadingDialog(getString(R.string.waiting));
            String cmd = "AT+POW=" + energy + "\n";
            mXZApi.configRadar(mDevice, CmdHeader.ConfigRadarPow, cmd);
        } catch (Exception e) {
            e.printStackTrace();
            showToast("请输入范围:100-99999");
        }
    }

    private void onClickCFAR() {
        String inputCFAR = mEtCFAR.getText().toString().trim();
        try {
            // The accepted range is 1 to 99 inclusive, so "0" and "100" are both rejected before
            // any link check.
            int cfar = Integer.parseInt(inputCFAR);
            if (1 > cfar) {
                showToast("请输入范围:1-99");
                return;
            }
            if (99 < cfar) {
                showToast("请输入范围:1-99");
                return;
            }

            if (!isCommunication()) return;
            setLoadingDialog(getString(R.string.waiting));
            String cmd = "AT+CFARTH=" + cfar + "\n";
            mXZApi.configRadar(mDevice, CmdHeader.ConfigRadarCFAR, cmd);
        } catch (Exception e) {
            e.printStackTrace();
            showToast("请输入范围:1-99");
        }
    }

    private void onClickCLDis() {
        String inputCLDis = mEtCLDis.getText().toString().trim();
        try {
            // Only the parse is checked here, so any int value, including a negative one, is sent.
            // For example, "3500" becomes "AT+WRANGE=3500\n".
            int clDis = Integer.parseInt(inputCLDis);
            if (!isCommunication()) return;
            setLoadingDialog(getString(R.string.waiting));
            String cmd = "AT+WRANGE=" + clDis + "\n";
            mXZApi.configRadar(mDevice, CmdHeader.ConfigRadarWRANGE, cmd);
        } catch (Exception e) {
            e.printStackTrace();
            showToast("请输入数字");
        }
    }

    private void onClickScanDis() {
        String inputScanDis = mEtScanDis.getText().toString().trim();
        try {
            // The accepted range is 100 to 9320 inclusive; "9321" is rejected and "9320" sends
            // "AT+RANGE=9320\n".
            int scanDis = Integer.parseInt(inputScanDis);
            if (100 > scanDis) {
                showToast("请输入范围:100-9320");
                return;
            }
            if (9320 < scanDis) {
                showToast("请输入范围:100-9320");
                return;
            }

            if (!isCommunication()) return;
            setLoadingDialog(getString(R.string.waiting));
            String cmd = "AT+RANGE=" + scanDis + "\n";
            mXZApi.configRadar(mDevice, CmdHeader.ConfigRadarRANGE, cmd);
        } catch (Exception e) {
            e.printStackTrace();
            showToast("请输入范围:100-9320");
        }
    }
}
