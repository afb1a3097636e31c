/*
 * Lets the user create a room, or edit the RoomInfo passed in the Intent, for the Hotel also
 * passed there. Tapping the room-type-name row or the room-category row sends a request. report
 * then parses the JSON array reply with Gson into a list and opens a DevicePickerDialog, and the
 * picked item is kept in mRoomTypeName or mRoomType with its label shown. The action button
 * validates the form and posts an add or update request whose ids come from those picks, falling
 * back to mRoomInfo's stored ids when editing. Create versus edit mode follows from whether
 * mRoomInfo is non-null.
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
import com.config.model.RoomInfo;
import com.config.model.RoomType;
import com.config.model.RoomTypeName;
import com.core.http.ApiType;
import com.core.http.HttpMsg;
import com.core.utils.Constants;
import com.core.utils.LogUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建或编辑房间
 */
public class CreateRoomActivity extends BaseActivity {
    private Toolbar mToolbar;
    private EditText mEtRoomFloor;
    private EditText mEtStartRoomNum, mEtEndRoomNum;
    private TextView mTvAction, mTvRoomTypeName, mTvRoomType;
    private RelativeLayout mRlRoomTypeName, mRlRoomType;
    /**
     * Hotel from the Intent; every request except the category lookup puts its id in the body, so
     * it must be present.
     */
    private Hotel mHotel;
    /**
     * Non-null only when editing; supplies the prefilled fields, the id for updateRoom, and
     * fallback type ids when nothing new was picked.
     */
    private RoomInfo mRoomInfo;
    /**
     * Category chosen in the picker; null until a pick, which addRoom requires but updateRoom does
     * not.
     */
    private RoomType mRoomType;
    /**
     * Room type chosen in the picker; null until a pick, and in edit mode updateRoom falls back to
     * mRoomInfo's type id while it stays null.
     */
    private RoomTypeName mRoomTypeName;
    private TextView mTvStartRoom;
    private LinearLayout mLlEndRoom;
    /**
     * Replaced by each getRoomType reply, so every tap on the row reloads the list before the
     * picker opens.
     */
    private List<RoomTypeName> mRoomTypeNameList;
    private List<RoomType> mRoomTypeList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_room);
        Intent intent = getIntent();
        // Both extras are read before initToolBar and initView, which branch on mRoomInfo.
        mHotel = (Hotel) intent.getSerializableExtra("Hotel");
        mRoomInfo = (RoomInfo) intent.getSerializableExtra("RoomInfo");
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
        if ("/hotelOpenApi/roomType/getRoomType".equalsIgnoreCase(msg.getMethod())) {
            setLoadingDialog(null);
            if (code == Constants.HttpCode_success) {
                try {
                    // The result is parsed as a JSONArray so that a non-array reply throws and
                    // ends in the toast; Gson then reads the same text into typed objects.
                    JSONArray result = new JSONArray(msg.getResult().toString());
                    Gson gson = new Gson();
                    // The anonymous TypeToken subclass keeps the generic List<RoomTypeName> type
                    // that Gson needs to build typed elements.
                    mRoomTypeNameList = gson.fromJson(result.toString(), new TypeToken<List<RoomTypeName>>() {
                    }.getType());
                    LogUtil.Log("CreateRoomActivity-httpReport-mRoomTypeModelList:" + mRoomTypeNameList);
                    showDialogRoomTypeName();
                    // Returning skips the toast below, which is reached only by a failure code or
                    // a JSONException.
                    return;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            showToast(msg.getResult().toString());
        } else if ("/hotelOpenApi/getRoomCategory".equalsIgnoreCase(msg.getMethod())) {
            setLoadingDialog(null);
            if (code == Constants.HttpCode_success) {
                try {
                    JSONArray result = new JSONArray(msg.getResult().toString());
                    Gson gson = new Gson();
                    mRoomTypeList = gson.fromJson(result.toString(), new TypeToken<List<RoomType>>() {
                    }.getType());
                    LogUtil.Log("CreateRoomActivity-httpReport-mRoomTypeList:" + mRoomTypeList);
                    showDialogRoomType();
                    return;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            showToast(msg.getResult().toString());
        } else if ("/hotelOpenApi/room/addRoom".equalsIgnoreCase(msg.getMethod())) {
            setLoadingDialog(null);
            if (code == Constants.HttpCode_success) {
                // After a successful add, the form keeps its values and the screen stays open.
                showToast("创建成功");
                return;
            }
            showToast(msg.getResult().toString());
        } else if ("/hotelOpenApi/room/updateRoom".equalsIgnoreCase(msg.getMethod())) {
            setLoadingDialog(null);
            if (code == Constants.HttpCode_success) {
                showToast("修改成功");
                // After an edit is saved, the activity closes.
                finish();
                return;
            }
            showToast(msg.getResult().toString());
        }
    }

    private void initToolBar() {
        mToolbar = findViewById(R.id.toolbar);
        if (mRoomInfo != null) {
            mToolbar.setTitle("编辑房间");
        } else {
            mToolbar.setTitle("创建房间");
        }
        mToolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.colorText));
        mToolbar.setNavigationIcon(R.mipmap.back_icon_new);
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationOnClickListener(v -> {
            finish();
        });
    }

    private void initView() {
        mTvAction = findViewById(R.id.tv_action);
        mRlRoomTypeName = findViewById(R.id.rl_roomtype_name);
        mTvRoomTypeName = findViewById(R.id.tv_roomtype_name);
        mEtRoomFloor = findViewById(R.id.et_room_floor);
        mRlRoomType = findViewById(R.id.rl_room_type);
        mTvRoomType = findViewById(R.id.tv_room_type);
        mEtStartRoomNum = findViewById(R.id.et_start_num);
        mEtEndRoomNum = findViewById(R.id.et_end_num);
        mTvStartRoom = findViewById(R.id.tv_start_room);
        mLlEndRoom = findViewById(R.id.ll_end_room);
        // In edit mode the fields are prefilled from mRoomInfo, the cursor is moved to the end of
        // the prefilled text, the end-number row is hidden, and the start field is relabelled.
        if (mRoomInfo != null) {
            mTvRoomTypeName.setText(mRoomInfo.getRoomTypeName());
            mEtRoomFloor.setText(mRoomInfo.getRoomFloor());
            mTvRoomType.setText(mRoomInfo.getRoomCategoryName());
            mEtStartRoomNum.setText(mRoomInfo.getRoomNo());
            mEtRoomFloor.setSelection(mEtRoomFloor.getText().toString().trim().length());
            mEtStartRoomNum.setSelection(mEtStartRoomNum.getText().toString().trim().length());
            // INVISIBLE keeps the row's layout space, unlike GONE.
            mLlEndRoom.setVisibility(View.INVISIBLE);
            mTvStartRoom.setText("房间号");
            mTvAction.setText("保存");
        } else {
            mTvAction.setText("创建");
        }
        mTvAction.setVisibility(View.VISIBLE);
        mTvAction.setOnClickListener(v -> onClickAction());
        mRlRoomTypeName.setOnClickListener(v -> onClickRoomTypeName());
        mRlRoomType.setOnClickListener(v -> onClickRoomType());
    }

    private void onClickAction() {
        // The mode is read back from the button text set in initView, so the two label strings
        // must stay identical.
        if ("创建".equalsIgnoreCase(mTvAction.getText().toString().trim())) {
            addRoom();
        } else {
            updateRoom();
        }
    }

    private void onClickRoomTypeName() {
        getRoomType();
    }

    private void onClickRoomType() {
        getRoomCategory();
    }

    /**
     * The category list takes no hotel id, so an empty JSON object is sent.
     */
    private void getRoomCategory() {
        JSONObject json = new JSONObject();
        setLoadingDialog(getString(R.string.waiting));
        hireHttpWorker(ApiType.Hotel, "/hotelOpenApi/getRoomCategory", json.toString());
    }

    /**
     * Room types are fetched per hotel; the loading dialog shown here is cleared in report.
     */
    private void getRoomType() {
        try {
            JSONObject json = new JSONObject();
            json.put("hotelId", mHotel.getHotelId());
            setLoadingDialog(getString(R.string.waiting));
            hireHttpWorker(ApiType.Hotel, "/hotelOpenApi/roomType/getRoomType", json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks only that the displayed texts are non-empty, because in edit mode they may come from
     * mRoomInfo rather than a fresh pick. Checks run in form order and stop at the first gap with
     * one toast.
     */
    private void updateRoom() {
        String roomTypeName = mTvRoomTypeName.getText().toString().trim();
        String roomFloor = mEtRoomFloor.getText().toString().trim();
        String roomType = mTvRoomType.getText().toString().trim();
        String startRoomNum = mEtStartRoomNum.getText().toString().trim();
        String endRoomNum = mEtEndRoomNum.getText().toString().trim();
        if (roomTypeName.isEmpty()) {
            showToast("请选择房型");
            return;
        }
        if (roomFloor.isEmpty()) {
            showToast("请输入楼层");
            return;
        }
        if (roomType.isEmpty()) {
            showToast("请选择房间类型");
            return;
        }
        if (startRoomNum.isEmpty()) {
            showToast("请输入起始房间号");
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("id", mRoomInfo.getId());
            json.put("hotelId", mHotel.getHotelId());
            json.put("roomFloor", roomFloor);
            json.put("roomNo", startRoomNum);
            json.put("roomNoEnd", endRoomNum);
            // Uses the picked object's id when one exists, otherwise the id stored in mRoomInfo;
            // the category code below follows the same rule.
            json.put("roomTypeId", mRoomTypeName != null ? mRoomTypeName.getId() : mRoomInfo.getRoomTypeId());
            json.put("roomCategory", mRoomType != null ? mRoomType.getCode() : mRoomInfo.getRoomCategory());
            // isSuite is always sent as 0 from this screen.
            json.put("isSuite", 0);
            setLoadingDialog(getString(R.string.waiting));
            hireHttpWorker(ApiType.Hotel, "/hotelOpenApi/room/updateRoom", json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike updateRoom, requires the picked objects themselves and not just non-empty labels,
     * since no stored RoomInfo exists to fall back on. An empty end number is still sent, as an
     * empty string.
     */
    private void addRoom() {
        String roomTypeName = mTvRoomTypeName.getText().toString().trim();
        String roomFloor = mEtRoomFloor.getText().toString().trim();
        String roomType = mTvRoomType.getText().toString().trim();
        String startRoomNum = mEtStartRoomNum.getText().toString().trim();
        String endRoomNum = mEtEndRoomNum.getText().toString().trim();
        if (roomTypeName.isEmpty() || mRoomTypeName == null) {
            showToast("请选择房型");
            return;
        }
        if (roomFloor.isEmpty()) {
            showToast("请输入楼层");
            return;
        }
        if (roomType.isEmpty() || mRoomType == null) {
            showToast("请选择房间类型");
            return;
        }
        if (startRoomNum.isEmpty()) {
            showToast("请输入起始房间号");
            return;
        }
        try {
            Gson gson = new Gson();
            JSONObject json = new JSONObject();
            json.put("hotelId", mHotel.getHotelId());
            json.put("roomFloor", roomFloor);
            json.put("roomNo", startRoomNum);
            json.put("roomNoEnd", endRoomNum);
            json.put("roomTypeId", mRoomTypeName.getId());
            json.put("roomCategory", mRoomType.getCode());
            json.put("isSuite", 0);
            setLoadingDialog(getString(R.string.waiting));
            hireHttpWorker(ApiType.Hotel, "/hotelOpenApi/room/addRoom", json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showDialogRoomTypeName() {
        // A null list (no successful parse yet) or an empty one ends in a toast instead of an
        // empty picker.
        if (mRoomTypeNameList == null || mRoomTypeNameList.size() == 0) {
            showToast("未获取到房型");
            return;
        }
        // Room types get a search view; the category picker below has none.
        DevicePickerDialog<RoomTypeName> dialog = new DevicePickerDialog.Builder<RoomTypeName>(this)
                .setDatas(mRoomTypeNameList)
                .haveSearchView(true)
                .setOnSelectedItemListener((position, item) -> {
                    onSelectRoomTypeName(item);
                })
                .create();
        dialog.show();
    }

    private void showDialogRoomType() {
        if (mRoomTypeList == null || mRoomTypeList.size() == 0) {
            showToast("未获取到房间类型");
            return;
        }
        DevicePickerDialog<RoomType> dialog = new DevicePickerDialog.Builder<RoomType>(this)
                .setDatas(mRoomTypeList)
                .haveSearchView(false)
                .setOnSelectedItemListener((position, item) -> {
                    onSelectRoomType(item);
                })
                .create();
        dialog.show();
    }

    /**
     * Keeping the object, not just its label, lets addRoom and updateRoom send its code.
     */
    private void onSelectRoomType(RoomType item) {
        mRoomType = item;
        mTvRoomType.setText(mRoomType.getValue());
    }

    /**
     * Keeping the object lets addRoom and updateRoom send its id rather than the displayed name.
     */
    private void onSelectRoomTypeName(RoomTypeName item) {
        mRoomTypeName = item;
        mTvRoomTypeName.setText(mRoomTypeName.getRoomTypeName());
    }

}
