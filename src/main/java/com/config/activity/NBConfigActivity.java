/*
 * Loads a room's voice commands from the server and the scene commands held by XZApi, and shows
 * each set in its own list. It sends the current tab's list to the device through XZApi. onCreate
 * reads the hotel and room, builds the views, then starts the HTTP request whose reply reaches
 * report and fills the voice adapter. Tapping a tab label calls config, which hands that adapter's
 * send list to sendConfig. Progress comes back through btReport, which marks each command 1 while
 * sending, 2 when done or -1 on error, and routes it to the voice or scene adapter by command
 * type.
 */
package com.config.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.config.R;
import com.config.adapter.NBConfigAdt;
import com.config.model.Hotel;
import com.config.model.Room;
import com.core.http.ApiType;
import com.core.http.HttpMsg;
import com.core.utils.Constants;
import com.core.utils.LogUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garronex.XZApi;
import com.garronex.enumeration.CmdType;
import com.garronex.eventbus.BleMsg;
import com.garronex.model.Command;
import com.garronex.model.Voice;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NBConfigActivity extends BaseActivity {
    private Toolbar mToolbar;
    private XZApi mXZApi;
    private Room mRoom;
    private Hotel mHotel;
    /**
     * True while the scene list is the current tab. It starts true, and the tab handlers flip it
     * only on a switch, which is how they tell a switch from a repeat tap.
     */
    private boolean mIsSceneTab = true;
    private ListView mLvSceneCommand;
    private ListView mLvVoiceCommand;
    private TextView mTvVoice;
    private TextView mTvScene;
    /**
     * The scene adapter is filled once in initView. The voice adapter starts empty and gets rows
     * only when the getCommands reply arrives.
     */
    private NBConfigAdt mNBSceneConfigAdt;
    private NBConfigAdt mNBVoiceConfigAdt;

    protected void onCreate(Bundle args) {
        super.onCreate(args);
        setContentView(R.layout.activity_nb_config);
        mXZApi = XZApi.getInstance(this);
        Intent intent = getIntent();
        this.mHotel = (Hotel) intent.getSerializableExtra("Hotel");
        this.mRoom = (Room) intent.getSerializableExtra("Room");
        // The order matters: initView creates the adapter that report fills, and getCommands
        // dereferences mHotel and mRoom, so both extras must be in the intent.
        this.initToolBar();
        this.initView();
        this.getCommands();
    }

    protected void onDestroy() {
        super.onDestroy();
        // Calls clearCommand on the shared XZApi singleton, which outlives this activity.
        this.mXZApi.clearCommand();
    }

    /**
     * Only the getCommands reply, matched ignoring case, is acted on here; the base class has
     * already seen every reply.
     */
    protected void report(HttpMsg msg) {
        super.report(msg);
        int code = msg.getCode();
        if ("/config/getCommands".equalsIgnoreCase(msg.getMethod())) {
            this.setLoadingDialog(null);
            if (code == Constants.HttpCode_success) {
                try {
                    JSONArray arr = new JSONArray(msg.getResult().toString());
                    Gson gson = new Gson();
                    // A result that is not a JSON array throws JSONException and ends at the toast
                    // below. Otherwise Gson turns the array into Voice objects, and XZApi converts
                    // them into rows for the voice list.
                    List<Voice> voiceList = gson.fromJson(arr.toString(), (new TypeToken<List<Voice>>() {
                    }).getType());
                    LogUtil.Log("NBConfigActivity-httpReport-Method_getCommands:" + voiceList);
                    mNBVoiceConfigAdt.addDatas(mXZApi.getVoiceConfigList(voiceList));
                    return;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Reached on a non-success code or a parse failure; the success path returns early.
            this.showToast(msg.getResult().toString());
        }
    }

    /**
     * Type 2 reports send progress. The layout of obj depends on obj[0]: status 1 is {status,
     * command}, status 2 is {status, error, finished, next}, and any other status is {status,
     * error, last}.
     */
    protected void btReport(BleMsg msg) {
        super.btReport(msg);
        int type = msg.getType();
        Object[] obj = msg.getObj();
        if (2 == type) {
            int status = (int) obj[0];
            LogUtil.Log("NBConfigActivity-btReport-status:" + status);
            Command command;
            if (1 == status) {
                //单个
                command = (Command) obj[1];
                command.setStatus(1);
                if (CmdType.VoiceCmd == command.getCmdType()) {
                    mNBVoiceConfigAdt.updateStatus(command);
                } else {
                    mNBSceneConfigAdt.updateStatus(command);
                }
            } else if (2 == status) {
                //两个
                boolean error = (boolean) obj[1];
                Command finishedCommand = (Command) obj[2];
                Command nextCommand = (Command) obj[3];

                // The adapter is chosen by the next command's type, and both commands are passed
                // to it together.
                if (error) {
                    finishedCommand.setStatus(-1);
                } else {
                    finishedCommand.setStatus(2);
                }
                nextCommand.setStatus(1);
                if (CmdType.VoiceCmd == nextCommand.getCmdType()) {
                    mNBVoiceConfigAdt.updateStatus(finishedCommand, nextCommand);
                } else {
                    mNBSceneConfigAdt.updateStatus(finishedCommand, nextCommand);
                }
            } else {
                //发送完成
                this.setLoadingDialog(null);
                // Any status other than 1 or 2 ends the run. updateStatus sets the last row before
                // finish is called on the same adapter.
                boolean error = (boolean) obj[1];
                command = (Command) obj[2];
                if (error) {
                    command.setStatus(-1);
                } else {
                    command.setStatus(2);
                }
                if (CmdType.VoiceCmd == command.getCmdType()) {
                    mNBVoiceConfigAdt.updateStatus(command);
                    mNBVoiceConfigAdt.finish();
                } else {
                    mNBSceneConfigAdt.updateStatus(command);
                    mNBSceneConfigAdt.finish();
                }
            }
        }
    }

    private void initToolBar() {
        this.mToolbar = this.findViewById(R.id.toolbar);
        this.mToolbar.setTitle("设备配置");
        this.mToolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.colorText));
        this.mToolbar.setNavigationIcon(R.mipmap.back_icon_new);
        this.setSupportActionBar(this.mToolbar);
        this.mToolbar.setNavigationOnClickListener((View v) -> {
            this.finish();
        });
    }

    private void initView() {
        mTvVoice = findViewById(R.id.tv_voice);
        mTvScene = findViewById(R.id.tv_scene);

        mTvVoice.setVisibility(View.VISIBLE);
        mTvScene.setVisibility(View.VISIBLE);

        mLvSceneCommand = findViewById(R.id.lv_scene_command);
        mLvVoiceCommand = findViewById(R.id.lv_voice_command);
        View footView_scene = LayoutInflater.from(this).inflate(R.layout.footerview_config, mLvSceneCommand, false);
        View footView_voice = LayoutInflater.from(this).inflate(R.layout.footerview_config, mLvVoiceCommand, false);

        // Footers carry no data and are not selectable.
        mLvSceneCommand.addFooterView(footView_scene, null, false);
        mLvVoiceCommand.addFooterView(footView_voice, null, false);

        mLvSceneCommand.setFooterDividersEnabled(false);
        mLvVoiceCommand.setFooterDividersEnabled(false);

        mTvScene.setOnClickListener(view -> onClickScene());
        mTvVoice.setOnClickListener(view -> onClickVoice());

        // The size is logged directly, so getSceneCommandList must not return null here.
        List<Command> commandList = mXZApi.getSceneCommandList();
        LogUtil.Log("NBConfigActivity-initView-commandList:" + commandList.size());
        this.mNBSceneConfigAdt = new NBConfigAdt(this, commandList);
        mLvSceneCommand.setAdapter(mNBSceneConfigAdt);
        this.mNBVoiceConfigAdt = new NBConfigAdt(this);
        mLvVoiceCommand.setAdapter(mNBVoiceConfigAdt);
    }

    /**
     * Does nothing when isCommunication is false. With right_now false, a send already running
     * makes this a no-op. With right_now true, sendConfig is called even while XZApi is sending.
     */
    private void config(boolean right_now) {
        List<Command> commandList;
        if (!this.isCommunication()) {
            return;
        }
        if (!right_now && this.mXZApi.isSending()) {
            LogUtil.Log("NBConfigActivity-isSending");
            return;
        }
        if (this.mIsSceneTab) {
            commandList = this.mNBSceneConfigAdt.getSendCommand();
            mXZApi.sendConfig(commandList);
        } else {
            commandList = this.mNBVoiceConfigAdt.getSendCommand();
            mXZApi.sendConfig(commandList);
        }
    }

    /**
     * From the scene tab, this swaps the lists, calls modifyStatus on the scene adapter being
     * left, and sends at once. On the voice tab it sends with right_now false, so it is skipped
     * while a send runs.
     */
    private void onClickVoice() {
        boolean execute_now = false;
        if (this.mIsSceneTab) {
            execute_now = true;
            this.mIsSceneTab = !this.mIsSceneTab;
            this.mLvSceneCommand.setVisibility(View.GONE);
            this.mLvVoiceCommand.setVisibility(View.VISIBLE);
            this.mNBSceneConfigAdt.modifyStatus();
        }
        this.config(execute_now);
    }

    /**
     * Mirror of onClickVoice. A switch from voice resets the voice adapter and sends at once, and
     * a repeat tap sends only when XZApi is idle.
     */
    private void onClickScene() {
        boolean execute_now = false;
        if (!this.mIsSceneTab) {
            execute_now = true;
            this.mIsSceneTab = !this.mIsSceneTab;
            this.mLvSceneCommand.setVisibility(View.VISIBLE);
            this.mLvVoiceCommand.setVisibility(View.GONE);
            this.mNBVoiceConfigAdt.modifyStatus();
        }
        this.config(execute_now);
    }

    private void getCommands() {
        // report clears this dialog when the reply for this method arrives.
        this.setLoadingDialog(this.getString(R.string.waiting));
        try {
            JSONObject json = new JSONObject();
            json.put("hotelId", this.mHotel.getId());
            json.put("roomId", this.mRoom.getRoomId());
            this.hireHttpWorker(ApiType.Console, "/config/getCommands", json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
