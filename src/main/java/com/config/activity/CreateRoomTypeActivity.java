/*
 * Creates a room type for the Hotel in the Intent, or edits the RoomTypeName passed with it. In
 * create mode, two buttons both call addRoomType. One sets mIsCreate so that a successful reply
 * closes the screen, and the other clears it so that the reply empties the name, people-count and
 * description fields for another entry. Edit mode hides those buttons and relies on a single
 * action that calls updateRoomType. Check-in type is picked from a two-item DevicePickerDialog and
 * sent as 1 for the first label, 2 otherwise.
 */
package com.config.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.config.R;
import com.config.dialog.DevicePickerDialog;
import com.config.model.Hotel;
import com.config.model.RoomTypeName;
import com.core.http.ApiType;
import com.core.http.HttpMsg;
import com.core.utils.Constants;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateRoomTypeActivity extends BaseActivity {
    private Toolbar mToolbar;
    private EditText mEtRoomTypeName, mEtRoomDes;
    private EditText mEtRoomPeopleNum;
    private TextView mTvCheckInType, mTvCreate, mTvContinue,mTvAction;
    private RelativeLayout mRlCheckInType;
    private LinearLayout mLlControl;
    private Hotel mHotel;
    private RoomTypeName mRoomTypeName;
    /**
     * Set by whichever create button was tapped and read only when the addRoomType reply arrives,
     * so the most recent tap decides how that reply is handled.
     */
    private boolean mIsCreate = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_roomtype);
        Intent intent = getIntent();
        mHotel = (Hotel) intent.getSerializableExtra("Hotel");
        mRoomTypeName = (RoomTypeName) intent.getSerializableExtra("RoomTypeName");
        initToolBar();
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void report(HttpMsg msg) {
        super.report(msg);
        int code = msg.getCode();
        if ("/hotelOpenApi/roomType/addRoomType".equalsIgnoreCase(msg.getMethod())) {
            setLoadingDialog(null);
            if (code == Constants.HttpCode_success) {
                showToast("创建成功");
                // On the continue path, the check-in label is not cleared, so the next entry
                // reuses it.
                if (mIsCreate) {
                    finish();
                } else {
                    mEtRoomTypeName.setText("");
                    mEtRoomDes.setText("");
                    mEtRoomPeopleNum.setText("");
                }
                return;
            }
            showToast(msg.getResult().toString());
        } else if ("/hotelOpenApi/roomType/updateRoomType".equalsIgnoreCase(msg.getMethod())) {
            setLoadingDialog(null);
            if (code == Constants.HttpCode_success) {
                showToast("保存成功");
                finish();
                return;
            }
            showToast(msg.getResult().toString());
        }
    }

    private void initToolBar() {
        mToolbar = findViewById(R.id.toolbar);
        if (mRoomTypeName == null) {
            mToolbar.setTitle("创建房型");
        } else {
            mToolbar.setTitle("编辑房型");
        }
        mToolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.colorText));
        mToolbar.setNavigationIcon(R.mipmap.back_icon_new);
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationOnClickListener(v -> {
            finish();
        });
    }

    private void initView() {
        mEtRoomTypeName = findViewById(R.id.et_roomtype_name);
        mRlCheckInType = findViewById(R.id.rl_checkin_type);
        mEtRoomPeopleNum = findViewById(R.id.et_roomtype_num);
        mEtRoomDes = findViewById(R.id.et_roomtype_des);
        mTvCheckInType = findViewById(R.id.tv_checkin_type);
        mTvCreate = findViewById(R.id.tv_create);
        mTvContinue = findViewById(R.id.tv_continue);
        mLlControl = findViewById(R.id.ll_control);
        mTvAction = findViewById(R.id.tv_action);
        // Edit mode prefill: checkinType 1 shows the first label and any other value shows the
        // second, matching the 1/2 mapping used when sending. maxCount is turned into text by
        // concatenation.
        if (mRoomTypeName != null) {
            mLlControl.setVisibility(View.GONE);
            mTvAction.setVisibility(View.VISIBLE);
            mEtRoomTypeName.setText(mRoomTypeName.getRoomTypeName());
            mTvCheckInType.setText(1 == mRoomTypeName.getCheckinType() ? "日租房" : "钟点房");
            mEtRoomPeopleNum.setText(mRoomTypeName.getMaxCount() + "");
            mEtRoomDes.setText(mRoomTypeName.getRoomTypeDesc());
        }
        mRlCheckInType.setOnClickListener(v -> onClickCheckInType());
        mTvCreate.setOnClickListener(v -> onClickCreate());
        mTvContinue.setOnClickListener(v -> onClickContinue());
        // mTvAction gets a listener in both modes, but this code makes it visible only in edit
        // mode.
        mTvAction.setOnClickListener(v -> onClickAction());
    }

    private void onClickAction() {
        updateRoomType();
    }

    private void onClickCreate() {
        mIsCreate = true;
        addRoomType();
    }

    private void onClickContinue() {
        mIsCreate = false;
        addRoomType();
    }

    private void onClickCheckInType() {
        showDialogCheckIn();
    }

    /**
     * The list is rebuilt on each tap. Its labels must match the text compared in addRoomType and
     * updateRoomType to map back to 1 or 2.
     */
    private void showDialogCheckIn() {
        List<String> checkTypes = new ArrayList<>();
        checkTypes.add("日租房");
        checkTypes.add("钟点房");
        DevicePickerDialog<String> dialog = new DevicePickerDialog.Builder<String>(this)
                .setDatas(checkTypes)
                .haveSearchView(false)
                .setOnSelectedItemListener((position, item) -> {
                    onSelectCheckIn(item);
                })
                .create();
        dialog.show();
    }

    private void onSelectCheckIn(String checkInType) {
        mTvCheckInType.setText(checkInType);
    }

    private void addRoomType() {
        String roomTypeName = mEtRoomTypeName.getText().toString().trim();
        String checkInType = mTvCheckInType.getText().toString().trim();
        String peopleNum = mEtRoomPeopleNum.getText().toString().trim();
        String des = mEtRoomDes.getText().toString().trim();
        if (roomTypeName.isEmpty()) {
            showToast("请输入房型名称");
            return;
        }
        if (checkInType.isEmpty()) {
            showToast("请选择入住类型");
            return;
        }
        // An empty count defaults to "1". Integer.valueOf only checks that it parses: "2" passes,
        // while "2.5" or "abc" shows the error toast. The string itself, not the int, is put in
        // maxCount.
        if (peopleNum.isEmpty()) {
            peopleNum = "1";
        }
        try {
            Integer.valueOf(peopleNum);
        } catch (Exception e) {
            showToast("请输入正确的入住人数");
            return;
        }
        int checkTypeInt;
        // Any label other than the first picker label maps to 2; values reach here from the picker
        // or the edit prefill.
        if (checkInType.equalsIgnoreCase("日租房")) {
            checkTypeInt = 1;
        } else {
            checkTypeInt = 2;
        }
        try {
            Gson gson = new Gson();
            JSONObject json = new JSONObject();
            json.put("hotelId", mHotel.getHotelId());
            // The name is sent as both roomTypeCode and roomTypeName.
            json.put("roomTypeCode", roomTypeName);
            json.put("roomTypeName", roomTypeName);
            json.put("maxCount", peopleNum);
            json.put("roomTypeDesc", des);
            json.put("checkinType", checkTypeInt);
            setLoadingDialog(getString(R.string.waiting));
            hireHttpWorker(ApiType.Hotel, "/hotelOpenApi/roomType/addRoomType", json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same checks and body as addRoomType plus the id, which comes from mRoomTypeName and so needs
     * edit mode. An empty people count is not defaulted here: Integer.valueOf("") throws, so the
     * error toast is shown.
     */
    private void updateRoomType() {
        String roomTypeName = mEtRoomTypeName.getText().toString().trim();
        String checkInType = mTvCheckInType.getText().toString().trim();
        String peopleNum = mEtRoomPeopleNum.getText().toString().trim();
        String des = mEtRoomDes.getText().toString().trim();
        if (roomTypeName.isEmpty()) {
            showToast("请输入房型名称");
            return;
        }
        if (checkInType.isEmpty()) {
            showToast("请选择入住类型");
            return;
        }
        try {
            Integer.valueOf(peopleNum);
        } catch (Exception e) {
            showToast("请输入正确的入住人数");
            return;
        }
        int checkTypeInt;
        if (checkInType.equalsIgnoreCase("日租房")) {
            checkTypeInt = 1;
        } else {
            checkTypeInt = 2;
        }
        try {
            Gson gson = new Gson();
            JSONObject json = new JSONObject();
            json.put("id", mRoomTypeName.getId());
            json.put("hotelId", mHotel.getHotelId());
            json.put("roomTypeCode", roomTypeName);
            json.put("roomTypeName", roomTypeName);
            json.put("maxCount", peopleNum);
            json.put("roomTypeDesc", des);
            json.put("checkinType", checkTypeInt);
            setLoadingDialog(getString(R.string.waiting));
            hireHttpWorker(ApiType.Hotel, "/hotelOpenApi/roomType/updateRoomType", json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
