/*
 * Shows the device version query commands from XZApi in a list and sends them when the action text
 * is tapped. btReport then tracks the run, marking commands in the adapter as current (1), done
 * (2) or failed (-1). When a successful command's reply is a version report, it stores the parsed
 * version for that device through updateDevice(mac, version).
 */
package com.config.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.config.R;
import com.config.adapter.NBConfigAdt;
import com.core.utils.ByteUtil;
import com.core.utils.LogUtil;
import com.garronex.XZApi;
import com.garronex.eventbus.BleMsg;
import com.garronex.model.Command;

import java.util.List;

public class NBDeviceVersionActivity extends BaseActivity {

    private Toolbar mToolbar;
    private TextView mTvAction;
    private ListView mLvCommand;

    private NBConfigAdt mNBConfigAdt;
    private XZApi mXZApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nb_deviceversion);
        mXZApi = XZApi.getInstance(this);

        initToolBar();
        initView();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void btReport(BleMsg message) {
        super.btReport(message);
        int type = message.getType();
        Object[] obj = message.getObj();

        if (2 == type){
            int status = (int) obj[0];
            LogUtil.Log("NBConfigActivity-btReport-status:"+status);

            if (1 == status){
                Command command = (Command) obj[1];
                command.setStatus(1);
                mNBConfigAdt.updateStatus(command);
            }else if (2 == status){
                boolean isFail = (boolean) obj[1];
                Command from = (Command) obj[2];
                Command to = (Command) obj[3];

                if (isFail){    //发送失败
                    from.setStatus(-1);
                }else{
                    from.setStatus(2);

                    byte[] ack = from.getAck();
                    if (null != ack){
                        String ackHex = ByteUtil.convertBytes2HexString(ack);
                        // Only replies whose hex starts with this prefix are parsed for a version.
                        if (ackHex.startsWith("AABB5C01")){
                            String deviceMac = from.getDeviceMac();
                            // Takes the four hex characters before the final byte. For the
                            // 16-character reply AABB5C010006073F, substring(10, 14) gives 0607.
                            String version = ackHex.substring(ackHex.length()-6, ackHex.length()-2);    //类似于0607这种形式
                            mXZApi.updateDevice(deviceMac, version);
                        }
                    }
                }

                to.setStatus(1);
                mNBConfigAdt.updateStatus(from, to);
            }else{
                boolean isFail = (boolean) obj[1];
                Command command = (Command) obj[2];

                if (isFail){    //发送失败
                    command.setStatus(-1);
                }else{
                    command.setStatus(2);

                    byte[] ack = command.getAck();
                    if (null != ack){
                        String ackHex = ByteUtil.convertBytes2HexString(ack);
                        if (ackHex.startsWith("AABB5C01")){
                            String deviceMac = command.getDeviceMac();
                            String version = ackHex.substring(ackHex.length()-6, ackHex.length()-2);    //类似于0607这种形式
                            mXZApi.updateDevice(deviceMac, version);
                        }
                    }
                }
                mNBConfigAdt.updateStatus(command);
            }
        }
    }

    private void initToolBar() {
        mToolbar = findViewById(R.id.toolbar);
        mToolbar.setTitle("设备版本查询及上报");

        mToolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.colorText));
        mToolbar.setNavigationIcon(R.mipmap.back_icon_new);
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationOnClickListener(view -> finish());
    }

    private void initView(){
        mLvCommand = findViewById(R.id.lv_version_command);
        mTvAction = findViewById(R.id.tv_action);
        mTvAction.setVisibility(View.VISIBLE);

        View footerview = LayoutInflater.from(this).inflate(R.layout.footerview_voice_config, mLvCommand, false);
        mLvCommand.addFooterView(footerview,null,false);
        mLvCommand.setFooterDividersEnabled(false);

        List<Command> commands = mXZApi.getVersionList();
        // The adapter is built once from the XZApi list, and btReport later passes commands to it
        // to update their statuses.
        mNBConfigAdt = new NBConfigAdt(this, commands);
        mLvCommand.setAdapter(mNBConfigAdt);
        mTvAction.setOnClickListener(view -> onClickSend());
    }

    private void onClickSend(){
        // No commands are sent while isCommunication reports no link. Otherwise the adapter
        // supplies the commands to send.
        if (!isCommunication()) {
            return;
        }

        mXZApi.sendConfig(mNBConfigAdt.getSendCommand());
    }
}
