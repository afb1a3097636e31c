/*
 * Sends commands to the Device passed in the intent. Each button maps to a group and value pair
 * sent through XZApi.controlCRDKCmd. A text field sets an address of at most two bytes through
 * configCRAddressCmd. Every send first checks isCommunication and shows a waiting dialog. btReport
 * clears that dialog when the send-finished status arrives, and chooses a success or failure toast
 * by the error flag.
 */
package com.config.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.config.R;
import com.garronex.XZApi;
import com.garronex.eventbus.BleMsg;
import com.garronex.model.Device;
import com.garronex.utils.ByteUtil;

public class NBConfigClothesRackActivity extends BaseActivity {
    private Toolbar mToolbar;
    private XZApi mXZApi;
    private Device mDevice;
    private TextView mTvUp;
    private TextView mTvDown;
    private TextView mTvStop;
    private TextView mTvLight;
    private TextView mTvSterilize;
    private TextView mTvHot;
    private TextView mTvWind;
    private TextView mTvLightOff;
    private TextView mTvSterilizeOff;
    private TextView mTvHotOff;
    private TextView mTvWindOff;
    private EditText mEtAddress;
    private TextView mTvConfig;

    protected void onCreate(Bundle args) {
        super.onCreate(args);
        setContentView(R.layout.activity_nb_config_clothes_rack);
        this.mXZApi = XZApi.getInstance(this);
        this.mDevice = (Device) getIntent().getSerializableExtra("Device");
        this.initToolBar();
        this.initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Only type 2 with status 0 is handled. Every other message is left to the base class, so the
     * waiting dialog stays up until status 0 arrives.
     */
    protected void btReport(BleMsg msg) {
        super.btReport(msg);
        int type = msg.getType();
        Object[] obj = msg.getObj();
        if (2 == type) {
            int status = (int) obj[0];
            if (status == 0) {
                //发送完成
                this.setLoadingDialog(null);
                boolean error = (boolean) obj[1];
                if (error) {
                    this.showToast("发送失败");
                } else {
                    this.showToast("发送成功");
                }
            }
        }
    }

    private void initToolBar() {
        this.mToolbar = this.findViewById(R.id.toolbar);
        this.mToolbar.setTitle(mDevice.getDeviceName());
        this.mToolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.colorText));
        this.mToolbar.setNavigationIcon(R.mipmap.back_icon_new);
        this.setSupportActionBar(this.mToolbar);
        this.mToolbar.setNavigationOnClickListener((View v) -> {
            this.finish();
        });
    }

    private void initView() {
        this.mTvUp = this.findViewById(R.id.tv_up);
        this.mTvDown = this.findViewById(R.id.tv_down);
        this.mTvStop = this.findViewById(R.id.tv_stop);
        this.mTvLight = this.findViewById(R.id.tv_light);
        this.mTvSterilize = this.findViewById(R.id.tv_sterilize);
        this.mTvHot = this.findViewById(R.id.tv_hot);
        this.mTvWind = this.findViewById(R.id.tv_wind);
        this.mTvLightOff = this.findViewById(R.id.tv_light_off);
        this.mTvSterilizeOff = this.findViewById(R.id.tv_sterilize_off);
        this.mTvHotOff = this.findViewById(R.id.tv_hot_off);
        this.mTvWindOff = this.findViewById(R.id.tv_wind_off);
        this.mEtAddress = this.findViewById(R.id.et_address);
        this.mTvConfig = this.findViewById(R.id.tv_config);

        // Group 1 moves the device: value 1 for up, 2 for down, 0 for stop.
        this.mTvUp.setOnClickListener((View v) -> {
            this.onClickControl(1, 1);
        });
        this.mTvDown.setOnClickListener((View v) -> {
            this.onClickControl(1, 2);
        });
        this.mTvStop.setOnClickListener((View v) -> {
            this.onClickControl(1, 0);
        });

        // Groups 2 to 5 belong to the light, sterilize, hot and wind buttons. Value 1 turns a
        // function on, and the matching off button sends 0; for example, the hot-off button sends
        // group 4, value 0.
        this.mTvLight.setOnClickListener((View v) -> {
            this.onClickAction(2, 1);
        });
        this.mTvSterilize.setOnClickListener((View v) -> {
            this.onClickAction(3, 1);
        });
        this.mTvHot.setOnClickListener((View v) -> {
            this.onClickAction(4, 1);
        });
        this.mTvWind.setOnClickListener((View v) -> {
            this.onClickAction(5, 1);
        });

        this.mTvLightOff.setOnClickListener((View v) -> {
            this.onClickAction(2, 0);
        });
        this.mTvSterilizeOff.setOnClickListener((View v) -> {
            this.onClickAction(3, 0);
        });
        this.mTvHotOff.setOnClickListener((View v) -> {
            this.onClickAction(4, 0);
        });
        this.mTvWindOff.setOnClickListener((View v) -> {
            this.onClickAction(5, 0);
        });

        this.mTvConfig.setOnClickListener((View v) -> {
            this.onClickConfig();
        });

    }

    /**
     * Sends the pair only when isCommunication passes. onClickAction below has the same body.
     */
    private void onClickControl(int group, int value) {
        if (this.isCommunication()) {
            this.setLoadingDialog(getString(R.string.waiting));
            this.mXZApi.controlCRDKCmd(mDevice, group, value);
        }
    }

    private void onClickAction(int group, int value) {
        if (this.isCommunication()) {
            this.setLoadingDialog(getString(R.string.waiting));
            this.mXZApi.controlCRDKCmd(mDevice, group, value);
        }
    }

    private void onClickConfig() {
        // The text is trimmed, so input of only spaces counts as empty.
        String address = this.mEtAddress.getText().toString().trim();
        if (address.isEmpty()) {
            this.showToast("请输入地址");
            return;
        }
        try {
            // Any parse failure lands in the catch below and shows a format toast. A result longer
            // than two bytes is rejected, so three bytes fail while one or two are sent as parsed.
            byte[] bytes = ByteUtil.hexStringToBytes(address);
            if (2 < bytes.length) {
                this.showToast("请输入两字节地址");
                return;
            }
            // The dialog is shown only when the send will really go out. A rejected address leaves
            // it unchanged.
            if (this.isCommunication()) {
                this.setLoadingDialog(getString(R.string.waiting));
                this.mXZApi.configCRAddressCmd(mDevice, bytes);
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.showToast("请输入两字节16进制地址");
        }
    }

}
