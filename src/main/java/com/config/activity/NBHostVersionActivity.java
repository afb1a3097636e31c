/*
 * Shows version information: onCreate asks the device for its versions through XZApi, and btReport
 * fills three text views as replies arrive. Replies carry JSON. One reply code fills the app and
 * system fields, and another fills the host field, so separate reports can fill the views in any
 * order. Send-result reports only produce toasts.
 */
package com.config.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.config.R;
import com.core.utils.LogUtil;
import com.garronex.XZApi;
import com.garronex.eventbus.BleMsg;
import com.garronex.model.ABCDReport;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 版本信息界面
 * 包括 app版本,系统版本和主机版本
 */
public class NBHostVersionActivity extends BaseActivity {

    private TextView mTvAppVersion, mTvSystemVersion, mTvHostVersion;
    private Toolbar mToolbar;
    private XZApi mXZApi;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nb_hostversion);
        mXZApi = XZApi.getInstance(this);
        initToolBar();
        initView();
        // The request goes out only after initView, because a reply reaching btReport writes into
        // the TextViews. When isCommunication() is false nothing is sent and the fields keep their
        // layout text.
        if (isCommunication()) {
            mXZApi.sendGetVersion();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void btReport(BleMsg msg) {
        super.btReport(msg);
        int type = msg.getType();
        Object[] objs = msg.getObj();
        LogUtil.Log("NBHostVersionActivity-btReport-type:" + type);

        // Type 2 reports carry a status in objs[0] and, when the status is 0, an error flag in
        // objs[1]. Other statuses are only logged.
        if (2 == type) {
            int status = (Integer) objs[0];
            LogUtil.Log("NBHostVersionActivity-btReport-type:" + status);
            if (status == 0) {
                boolean isError = (boolean) objs[1];
                if (isError) {
                    showToast("发送失败");
                    return;
                }
                showToast("发送成功");
            }
        } else if (5 == type) {
            ABCDReport abcdReport = (ABCDReport) objs[0];
            byte[] message = abcdReport.getSrc();
            // The report bytes are decoded with the platform default charset and must form a JSON
            // object with an integer "code". Otherwise the JSONException is caught below and no
            // view changes.
            String strData = new String(message, 0, message.length);
            LogUtil.Log("NBHostVersionActivity-btReport-data:" + strData);
            try {
                JSONObject reply = new JSONObject(strData);
                int code = reply.getInt("code");
                String gatewayVersion, systemVersion, hostVersion;

                if (2001 == code) {
                    JSONObject msgInfo = reply.getJSONObject("msgInfo");
                    gatewayVersion = msgInfo.getString("gateway");
                    systemVersion = msgInfo.getString("system");
                    // The gateway value goes into the view held as the app-version field.
                    mTvAppVersion.setText(gatewayVersion);
                    mTvSystemVersion.setText(systemVersion);
                }

                // This is checked independently of 2001, so a reply with any other code leaves all
                // three views untouched.
                if (2003 == code) {
                    JSONObject msgInfo = reply.getJSONObject("msgInfo");
                    hostVersion = msgInfo.getString("host");
                    mTvHostVersion.setText(hostVersion);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    private void initToolBar() {
        mToolbar = findViewById(R.id.toolbar);
        mToolbar.setTitle("版本信息");
        mToolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.colorText));
        mToolbar.setNavigationIcon(R.mipmap.back_icon_new);
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationOnClickListener(v -> finish());
    }


    private void initView() {
        mTvAppVersion = findViewById(R.id.tv_app_version);
        mTvSystemVersion = findViewById(R.id.tv_system_version);
        mTvHostVersion = findViewById(R.id.tv_host_version);
    }

}
