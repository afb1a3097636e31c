/*
 * Controls one curtain attached to a host; both devices come from the intent. The open, close,
 * pause and limit buttons send commands to /control/userControl on the Control API. The reverse
 * button reads and sets the curtain's reverse flag through two Console API calls. report handles
 * all three replies by path and clears the waiting dialog that each request shows after checking
 * that both devices are present. The reverse state is queried once, when the view is built.
 */
package com.config.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.config.R;
import com.config.model.ZHADevice;
import com.core.http.ApiType;
import com.core.http.HttpMsg;
import com.core.utils.Constants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 窗帘设备
 */

public class ZHACLActivity extends BaseActivity {
    private Toolbar mToolbar;
    private TextView mTvOpen;
    private TextView mTvClose;
    private TextView mTvPause;
    private TextView mTvFX;
    private TextView mTvUp;
    private TextView mTvDown;
    private TextView mTvReset;

    private ZHADevice mZJDevice;           //编辑主机
    private ZHADevice mCLDevice;           //编辑设备

    /**
     * Code of the last button pressed: 4 open, 5 close, 6 pause, 7 upper limit, 8 lower limit, 9
     * limit reset.
     */
    private int mCmdType = 4;    //控制类型
    /**
     * The reverse button sends its opposite. It is flipped, and the button's selected state
     * follows it, only when the server replies with code 0.
     */
    private boolean mReverse = false; //反向

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zha_cl);
        Intent intent = getIntent();
        mZJDevice = (ZHADevice) intent.getSerializableExtra("ZJDevice");
        // Read before initToolBar, which dereferences mCLDevice to build the title, so the extra
        // must be present.
        mCLDevice = (ZHADevice) intent.getSerializableExtra("CLDevice");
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
    protected void report(HttpMsg msg) {
        super.report(msg);
        int code = msg.getCode();
        if ("/control/userControl".equalsIgnoreCase(msg.getMethod())) {
            setLoadingDialog(null);
            if (code == Constants.HttpCode_success) {
                showToast("操作成功");
            } else {
                showToast(msg.getResult().toString());
            }
        } else if ("/config/queryDeviceReserveStatus".equalsIgnoreCase(msg.getMethod())) {
            setLoadingDialog(null);
            if (code == Constants.HttpCode_success) {
                // The success result must be a Boolean; it sets both the field and the button's
                // selected state.
                mReverse = (Boolean) msg.getResult();
                mTvFX.setSelected(mReverse);
            } else {
                showToast(msg.getResult().toString());
            }
        } else if ("/config/controlDeviceReserve".equalsIgnoreCase(msg.getMethod())) {
            setLoadingDialog(null);
            if (code == Constants.HttpCode_success) {
                showToast("操作成功");
                mReverse = !mReverse;
                mTvFX.setSelected(mReverse);
            } else {
                showToast(msg.getResult().toString());
            }
        }
    }

    private void initToolBar() {
        // The title is the tag name, or the category name with the MAC in brackets when the tag
        // name is null or empty.
        String title = mCLDevice.getTagName();
        if (title == null || title.isEmpty())
            title = mCLDevice.getCategoryName() + "(" + mCLDevice.getMacAddress() + ")";
        mToolbar = findViewById(R.id.toolbar);
        mToolbar.setTitle(title);
        mToolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.colorText));
        mToolbar.setNavigationIcon(R.mipmap.back_icon_new);
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationOnClickListener(v -> finish());
    }

    private void initView() {
        mTvOpen = findViewById(R.id.tv_cl_open);
        mTvClose = findViewById(R.id.tv_cl_close);
        mTvPause = findViewById(R.id.tv_cl_pause);
        mTvFX = findViewById(R.id.tv_cl_fx);
        mTvUp = findViewById(R.id.tv_cl_up);
        mTvDown = findViewById(R.id.tv_cl_down);
        mTvReset = findViewById(R.id.tv_cl_reset);

        // Shows not reversed until the query at the end of this method gets its reply.
        mTvFX.setSelected(mReverse);
        mTvOpen.setOnClickListener(v -> {
            // For switchStatus the value sent equals mCmdType: 4, 5 or 6.
            mCmdType = 4;
            userControl("switchStatus", 4);
        });
        mTvClose.setOnClickListener(v -> {
            mCmdType = 5;
            userControl("switchStatus", 5);
        });
        mTvPause.setOnClickListener(v -> {
            mCmdType = 6;
            userControl("switchStatus", 6);
        });
        mTvFX.setOnClickListener(v -> {
            controlDeviceReserve(!mReverse);
        });
        mTvUp.setOnClickListener(v -> {
            mCmdType = 7;
            // Limit commands carry a fixed value: 1 to set the upper or lower limit, 0 to delete
            // the limits.
            userControl("curtainConfigUpperLimit", 1);
        });
        mTvDown.setOnClickListener(v -> {
            mCmdType = 8;
            userControl("curtainConfigLowerLimit", 1);
        });
        mTvReset.setOnClickListener(v -> {
            mCmdType = 9;
            userControl("curtainDeleteLimit", 0);
        });
        // Runs last, once the reverse button is found, so the reply can set its selected state.
        queryDeviceReserveStatus();
    }

    //查询设备反向状态
    private void queryDeviceReserveStatus() {
        // The host is not sent in this body, but it is still required here, as in the other
        // requests.
        if (mZJDevice == null) {
            showToast("未配置主机");
            return;
        }
        if (mCLDevice == null) {
            showToast("未配置窗帘");
            return;
        }
        setLoadingDialog(getString(R.string.waiting));

        try {
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("deviceId", mCLDevice.getDeviceId());
            jsonObject.put("portId", mCLDevice.getPortId());
            // The body is a single object, not an array as in userControl.
            hireHttpWorker(ApiType.Console, "/config/queryDeviceReserveStatus", jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //反向控制
    private void controlDeviceReserve(boolean reverse) {
        if (mZJDevice == null) {
            showToast("未配置主机");
            return;
        }
        if (mCLDevice == null) {
            showToast("未配置窗帘");
            return;
        }
        setLoadingDialog(getString(R.string.waiting));

        try {
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("deviceId", mCLDevice.getDeviceId());
            jsonObject.put("portId", mCLDevice.getPortId());
            // The target state, not a toggle; on success report flips the field, which then
            // matches it.
            jsonObject.put("reverse", reverse);
            hireHttpWorker(ApiType.Console, "/config/controlDeviceReserve", jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //发送窗帘控制命令
    private void userControl(String command, int value) {
        if (mZJDevice == null) {
            showToast("未配置主机");
            return;
        }
        if (mCLDevice == null) {
            showToast("未配置窗帘");
            return;
        }
        setLoadingDialog(getString(R.string.waiting));

        try {
            JSONArray jsonArray = new JSONArray();

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("gatewayId", mZJDevice.getDeviceId());
            jsonObject.put("deviceId", mCLDevice.getDeviceId());
            jsonObject.put("portId", mCLDevice.getPortId());

            JSONArray commands = new JSONArray();
            JSONObject jsonCmd = new JSONObject();
            jsonCmd.put("command", command);
            jsonCmd.put("value", value);
            // Only the three limit commands get name set to action; switchStatus commands are sent
            // without it.
            if ("curtainConfigUpperLimit".equalsIgnoreCase(command) || "curtainConfigLowerLimit".equalsIgnoreCase(command)
                    || "curtainDeleteLimit".equalsIgnoreCase(command))
                jsonCmd.put("name", "action");
            commands.put(jsonCmd);

            jsonObject.put("commands", commands);
            jsonArray.put(jsonObject);
            // Example for open: [{gatewayId, deviceId, portId, commands:[{command:switchStatus,
            // value:4}]}], sent to the Control API rather than Console.
            hireHttpWorker(ApiType.Control, "/control/userControl", jsonArray.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
