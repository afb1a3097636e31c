/*
 * Shows the details of one gateway: identity fields come from the device passed in the intent, and
 * three values are fetched from the server. onCreate fires three requests in a row, for hardware
 * version, firmware version and network, each with the same gatewayId body and each showing the
 * loading dialog. report matches each reply by its method path, hides the loading dialog and fills
 * the matching TextView, or shows the server's result text as a toast on failure.
 */
package com.config.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.config.R;
import com.config.model.ZHADevice;
import com.core.http.ApiType;
import com.core.http.HttpMsg;
import com.core.utils.Constants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 中继详情
 */
public class ZHAZJDetailActivity extends BaseActivity {

    // 头部
    private Toolbar mToolbar;

    private TextView mTvZJNo; //主机编号
    private TextView mTvZJMac; //主机Mac地址
    private TextView mTvZJIP; //主机IP地址
    private TextView mTvZJSysVer; //主机系统版本号
    private TextView mTvXTQVer; //协调器版本
    private TextView mTvNetNo; //网络号
    private TextView mTvChannelNo; //信道号

    /**
     * Null when the intent carries no "ZHADevice" extra; initView then leaves the identity fields
     * empty and each request method shows a toast instead of sending.
     */
    private ZHADevice mZJDevice; //中继详情

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zha_zjdetail);

        mZJDevice = (ZHADevice) getIntent().getSerializableExtra("ZHADevice"); // getSerializable与putExtra成对

        initToolBar();
        initView();
        // All three requests are sent without waiting for one another, so their replies may arrive
        // in any order; each branch of report handles only its own path.
        getHardwareVersion();
        getFirmwareVersion();
        getNetwork();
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
    protected void report(HttpMsg httpMsg) {
        super.report(httpMsg);

        int code = httpMsg.getCode();

        String method = httpMsg.getMethod(); // 方式调用接入
        if ("/gateway/getHardwareVersion".equalsIgnoreCase(method)) { // 获取硬件版本
            setLoadingDialog(null); // 隐藏加载弹窗
            if (code == Constants.HttpCode_success) {
                try {
                    String version = httpMsg.getResult().toString();
                    // The hardware version reply is shown in the system-version field.
                    mTvZJSysVer.setText(version);
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast(e.getMessage());
                }
            } else {
                showToast(httpMsg.getResult().toString());
            }
        } else if ("/gateway/getFirmwareVersion".equalsIgnoreCase(method)) { // 获取固件版本
            setLoadingDialog(null); // 隐藏加载弹窗
            if (code == Constants.HttpCode_success) {
                try {
                    // The firmware version is cast straight to String and shown in the
                    // coordinator-version field; a result of another type throws
                    // ClassCastException, which is caught and only logged.
                    String version = (String) httpMsg.getResult();
                    mTvXTQVer.setText("" + version);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                showToast(httpMsg.getResult().toString());
            }
        } else if ("/gateway/getNetwork".equalsIgnoreCase(method)) { // 获取网络
            setLoadingDialog(null); // 隐藏加载弹窗
            if (code == Constants.HttpCode_success) {
                try {
                    // The result must be a JSON object string with "panId" and "channel"; if
                    // either key is missing, getString throws and the error message is shown as a
                    // toast.
                    JSONObject network = new JSONObject(httpMsg.getResult().toString());
                    String netNo = network.getString("panId"); // 网络号
                    mTvNetNo.setText(netNo);

                    String channelNo = network.getString("channel"); // 信道号
                    mTvChannelNo.setText(channelNo);
                } catch (JSONException e) {
                    e.printStackTrace();
                    showToast(e.getMessage());
                }
            } else {
                showToast(httpMsg.getResult().toString());
            }
        }
    }

    // 初始化头部
    private void initToolBar() {
        mToolbar = findViewById(R.id.toolbar);
        mToolbar.setTitle("主机详情");
        mToolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.colorText));
        mToolbar.setNavigationIcon(R.mipmap.back_icon_new);
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationOnClickListener((View view) -> {
            finish();
        });
    }

    // 初始化View
    private void initView() {
        mTvZJNo = findViewById(R.id.tv_zj_no);
        mTvZJMac = findViewById(R.id.tv_zj_mac);
        mTvZJIP = findViewById(R.id.tv_zj_ip);
        mTvZJSysVer = findViewById(R.id.tv_zj_sys_version);
        mTvXTQVer = findViewById(R.id.tv_xtq_version);
        mTvNetNo = findViewById(R.id.tv_net_no);
        mTvChannelNo = findViewById(R.id.tv_channel_no);

        if(null != mZJDevice) {
            // The empty-string prefix turns the device id into text whatever its type, so setText
            // gets a string rather than a resource id.
            mTvZJNo.setText(""+mZJDevice.getDeviceId());
            mTvZJMac.setText(mZJDevice.getMacAddress());
            mTvZJIP.setText(mZJDevice.getIp());
        }
    }

    // 获得硬件版本
    private void getHardwareVersion() {
        if (null == mZJDevice) {
            showToast("未配置主机");
            return;
        }
        setLoadingDialog(getString(R.string.waiting));
        try {
            // All three requests send the same body, e.g. {"gatewayId":<id>}, and differ only in
            // path; each path also selects the matching branch in report.
            JSONObject body = new JSONObject();
            body.put("gatewayId", mZJDevice.getDeviceId());
            hireHttpWorker(ApiType.Console, "/gateway/getHardwareVersion", body.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 获得固件版本
    private void getFirmwareVersion() {
        if (null == mZJDevice) {
            showToast("未配置主机");
            return;
        }
        setLoadingDialog(getString(R.string.waiting));
        try {
            JSONObject body = new JSONObject();
            body.put("gatewayId", mZJDevice.getDeviceId());
            hireHttpWorker(ApiType.Console, "/gateway/getFirmwareVersion", body.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 获得网络
    private void getNetwork() {
        if (null == mZJDevice) {
            showToast("未配置主机");
            return;
        }
        setLoadingDialog(getString(R.string.waiting));
        try {
            JSONObject body = new JSONObject();
            body.put("gatewayId", mZJDevice.getDeviceId());
            hireHttpWorker(ApiType.Console, "/gateway/getNetwork", body.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
