/*
 * Shows the infrared devices and infrared voice commands attached to one Device passed in by
 * intent, and sends the command configuration through the shared XZApi instance. onCreate reads
 * the Hotel, Room and Device extras and builds the toolbar and both adapters. onResume then
 * reloads both lists from XZApi each time the screen comes back to the front, and records which
 * infrared types already exist. Tapping a device row or the add row opens NBEditHWActivity with
 * only the types not yet used. Device reports of type 2 arrive in btReport, which updates each
 * command's status in the voice adapter.
 */
package com.config.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.config.R;
import com.config.adapter.NBConfigAdt;
import com.config.adapter.NBHWDeviceAdt;
import com.config.model.Hotel;
import com.config.model.Room;
import com.core.utils.LogUtil;
import com.garronex.XZApi;
import com.garronex.eventbus.BleMsg;
import com.garronex.model.Command;
import com.garronex.model.Device;
import com.garronex.model.Infrared;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NBConfigHWActivity extends BaseActivity {

    private LinearLayout mLlAddHW;
    private ListView mLvVoiceCommand;
    private ListView mLvHWDevices;
    private Toolbar mToolbar;
    private TextView mTvAction;
    /**
     * Full set of infrared types the edit screen can offer; onClickHWDevice subtracts the ones
     * already present.
     */
    private static final String[] HWTYPE = {"电视", "机顶盒", "空调", "投影仪"};
    /**
     * Types of the loaded infrared devices, converted with NBEditHWActivity.transHWType so they
     * can be matched against HWTYPE entries.
     */
    private List<String> mHWTypeList = new ArrayList<>();

    private Hotel mHotel;
    private Room mRoom;
    private Device mDevice;
    private NBConfigAdt mNBVoiceConfigAdt;
    private NBHWDeviceAdt mNBHWDeviceAdt;
    private XZApi mXZApi;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nb_confighw);
        mXZApi = XZApi.getInstance(NBConfigHWActivity.this);
        Intent intent = getIntent();
        mHotel = (Hotel) intent.getSerializableExtra("Hotel");
        mRoom = (Room) intent.getSerializableExtra("Room");
        // initToolBar reads mDevice for the title, so the extras must be read before it runs.
        mDevice = (Device) intent.getSerializableExtra("Device");
        initToolBar();
        // initView creates both adapters, which onResume fills right after onCreate returns.
        initView();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clears the commands held by XZApi whenever the screen leaves the foreground.
        mXZApi.clearCommand();
    }

    @Override
    protected void onResume() {
        super.onResume();
        List<Infrared> infraredList = mXZApi.getHWVDevice(mDevice);
        mNBHWDeviceAdt.addDatas(infraredList);
        // Cleared before rebuilding so that, on return from the edit screen, types of changed or
        // deleted devices do not linger.
        mHWTypeList.clear();
        for (Infrared infrared : infraredList) {
            mHWTypeList.add(NBEditHWActivity.transHWType(infrared.getType()));
        }
        mNBVoiceConfigAdt.addDatas(mXZApi.getHWVoice(mDevice));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 设备上报
     */
    @Override
    protected void btReport(BleMsg bleMsg) {
        super.btReport(bleMsg);
        int what = bleMsg.getType();
        Object[] data = bleMsg.getObj();
        // Only reports of type 2 are handled; data[0] holds a status that decides what the rest of
        // the array contains.
        if (2 == what) {
            int status = (int) data[0];
            LogUtil.Log("NBConfigHWActivity-btReport-status:" + status);
            if (1 == status) {
                // Status 1: data[1] is a single command, marked 1 before the adapter refreshes it.
                Command command = (Command) data[1];
                command.setStatus(1);
                mNBVoiceConfigAdt.updateStatus(command);
            } else if (2 == status) {
                // Status 2: data[1] is the failure flag, data[2] the finished command and data[3]
                // the next one, which is marked 1 and passed to the adapter together with it.
                boolean sendFailed = (boolean) data[1];
                Command command = (Command) data[2];
                Command nextCommand = (Command) data[3];
                if (sendFailed) {
                    // Failure maps to status -1, otherwise 2; the same rule applies in the branch
                    // below.
                    command.setStatus(-1);
                } else {
                    command.setStatus(2);
                }
                nextCommand.setStatus(1);
                mNBVoiceConfigAdt.updateStatus(command, nextCommand);
            } else {
                // Any other status has the same layout as status 2 but carries no next command.
                boolean sendFailed = (boolean) data[1];
                Command command = (Command) data[2];
                if (sendFailed) {
                    command.setStatus(-1);
                } else {
                    command.setStatus(2);
                }
                mNBVoiceConfigAdt.updateStatus(command);
            }
        }
    }

    /**
     * 初始化ToolBar
     */
    private void initToolBar() {
        mToolbar = findViewById(R.id.toolbar);
        mToolbar.setTitle(mDevice.getDeviceName());
        mToolbar.setTitleTextColor(ContextCompat.getColor(NBConfigHWActivity.this, R.color.colorText));
        mToolbar.setNavigationIcon(R.mipmap.back_icon_new);
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    /**
     * 初始化控件
     */
    private void initView() {
        mLlAddHW = findViewById(R.id.ll_add_hw);
        mLvVoiceCommand = findViewById(R.id.lv_voice);
        mLvHWDevices = findViewById(R.id.lv_brand);
        mTvAction = findViewById(R.id.tv_action);
        mTvAction.setVisibility(View.VISIBLE);
        // The footer is inflated against the list without attaching it, then added as
        // non-selectable before setAdapter so it sits below the command rows and ignores clicks.
        View footerView = LayoutInflater.from(this).inflate(R.layout.footerview_voice_config, mLvVoiceCommand, false);
        mLvVoiceCommand.addFooterView(footerView, null, false);
        mLvVoiceCommand.setFooterDividersEnabled(false);
        mNBVoiceConfigAdt = new NBConfigAdt(NBConfigHWActivity.this);
        mLvVoiceCommand.setAdapter(mNBVoiceConfigAdt);
        mNBHWDeviceAdt = new NBHWDeviceAdt(NBConfigHWActivity.this);
        mLvHWDevices.setAdapter(mNBHWDeviceAdt);


        mTvAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickAction();
            }
        });
        mLvHWDevices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The device list has no header, so the click position indexes the adapter
                // directly.
                Infrared infrared = (Infrared) mNBHWDeviceAdt.getItem(position);
                onClickHWDevice(false, infrared);
            }
        });

        mLlAddHW.setOnClickListener(view -> onClickHWDevice(true, null));
    }


    /**
     * 发送红外语令配置
     */
    private void onClickAction() {
        // Only the commands returned by getSendCommand are sent; with none, a toast asks for
        // infrared voice commands and nothing is sent.
        List<Command> configList = mNBVoiceConfigAdt.getSendCommand();
        if (configList.isEmpty()) {
            showToast("请添加红外语令");
            return;
        }
        // When isCommunication() returns false the tap does nothing further here.
        if (isCommunication()) {
            mXZApi.sendConfig(configList);
        }
    }


    /**
     * 打开红外设备编辑页
     *
     * @param add 为true时新增设备,否则编辑infrared
     */
    private void onClickHWDevice(boolean add, Infrared infrared) {
        Intent intent = new Intent(NBConfigHWActivity.this, NBEditHWActivity.class);
        // Copied into an ArrayList because the fixed-size Arrays.asList list would throw on
        // removeAll. Example: with "电视" and "空调" already loaded, the edit screen receives only
        // "机顶盒" and "投影仪".
        List<String> hwList = new ArrayList<>(Arrays.asList(HWTYPE));
        hwList.removeAll(mHWTypeList);
        intent.putExtra("Hotel", mHotel);
        intent.putExtra("Room", mRoom);
        intent.putExtra("Device", mDevice);
        intent.putExtra("IsAdd", add);
        if (!add) {
            intent.putExtra("Infrared", infrared);
        }
        // ArrayList is Serializable; the cast selects the Serializable overload of putExtra.
        intent.putExtra("HWTypeList", (Serializable) hwList);
        startActivity(intent);
    }
}
