/*
 * Lists a hotel's room types in a ListView and lets the user create, open or delete them. The
 * hotel arrives as the "Hotel" intent extra and is passed on under the same key to
 * CreateRoomTypeActivity for creating or editing. onResume requests the list each time the screen
 * comes to front, and report routes each response by its request path: a get response fills the
 * adapter, and a delete response removes the row that was last acted on. A waiting dialog is set
 * when a request goes out and set to null when its response arrives.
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
import com.config.adapter.ComAdt;
import com.config.model.Hotel;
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
 * RoomTypeManageActivity 房型管理
 */
public class RoomTypeManageActivity extends BaseActivity {

    private TextView mTvAction;
    private ListView mLvRoomType;
    private ComAdt<RoomTypeName> mComAdt;
    private Toolbar mToolbar;
    private Hotel mHotel;
    /**
     * List parsed from the latest successful get response.
     */
    private List<RoomTypeName> mRoomTypeNameList;
    /**
     * Row whose action was tapped most recently; it is set for both actions, and a successful
     * delete response removes it from the adapter.
     */
    private RoomTypeName mRoomTypeName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_room_type_manage);
        // The literal key "Hotel" equals Hotel.class.getSimpleName(), which is the key this screen
        // uses when it forwards the hotel.
        mHotel = (Hotel) getIntent().getSerializableExtra("Hotel");

        initToolBar();
        initView();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Fetching here rather than in onCreate reloads the list after a return from
        // CreateRoomTypeActivity.
        getRoomType();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void report(HttpMsg httpMsg) {
        super.report(httpMsg);
        int code = httpMsg.getCode();
        if ("/hotelOpenApi/roomType/getRoomType".equalsIgnoreCase(httpMsg.getMethod())) {
            // This runs before the code is checked, so the dialog ends whether the request
            // succeeded or failed.
            setLoadingDialog(null);
            if (code == Constants.HttpCode_success) {
                try {
                    JSONArray jsonArray = new JSONArray(httpMsg.getResult().toString());
                    mRoomTypeNameList = new Gson().fromJson(jsonArray.toString(), new TypeToken<List<RoomTypeName>>() {
                    }.getType());

                    LogUtil.Log("RoomTypeManageActivity-httpReport-mRoomTypeModelList:" + mRoomTypeNameList);

                    // A null or empty list leaves the adapter untouched, and the return below
                    // still skips the error toast.
                    if (null != mRoomTypeNameList && mRoomTypeNameList.isEmpty() == false) {
                        mComAdt.addDatas(mRoomTypeNameList);
                    }
                    return;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Reached on a non-success code or when the result was not a JSON array; the raw
            // result text is shown as the message.
            showToast(httpMsg.getResult().toString());
        } else if ("/hotelOpenApi/roomType/deleteRoomType".equalsIgnoreCase(httpMsg.getMethod())) {
            setLoadingDialog(null);
            if (code == Constants.HttpCode_success) {
                // Guards the removal in case no row has been acted on.
                if (null != mRoomTypeName) {
                    mComAdt.remove(mRoomTypeName);
                }
                showToast("删除成功");
            } else {
                showToast(httpMsg.getResult().toString());
            }

        }

    }

    private void initView() {
        mTvAction = findViewById(R.id.tv_action);

        mLvRoomType = findViewById(R.id.lv_roomlist);
        mComAdt = new ComAdt<>(this);
        mLvRoomType.setAdapter(mComAdt);

        mTvAction.setVisibility(View.VISIBLE);
        mTvAction.setText("创建房型");

        mTvAction.setOnClickListener(v -> goActivityCreateRoomType(null));


        // action 1 opens the room type, action 2 deletes it
        mComAdt.setOnActionClickInter((ComAdt.OnActionClickInter<RoomTypeName>) (itemView, action, position, roomTypeName) -> {
            // Stored before branching so that the delete response knows which row to drop.
            mRoomTypeName = roomTypeName;
            if (1 == action) {
                // Opens the edit screen with the adapter's item at this position.
                onItemClickRoomType(position);
            } else if (2 == action) {

                deleteRoomType(roomTypeName);
            }

        });


        View footerView = LayoutInflater.from(this).inflate(R.layout.footerview_save, mLvRoomType, false);
        // The footer is added as not selectable, so taps on it are not handled as list items.
        mLvRoomType.addFooterView(footerView, null, false);
        mLvRoomType.setFooterDividersEnabled(false);

    }


    private void initToolBar() {
        mToolbar = findViewById(R.id.toolbar);
        mToolbar.setTitle("房型管理");
        mToolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.colorText));
        mToolbar.setNavigationIcon(R.mipmap.back_icon_new);
        setSupportActionBar(mToolbar);

        mToolbar.setNavigationOnClickListener(v -> finish());
    }


    private void onItemClickRoomType(int position) {
        goActivityCreateRoomType(mComAdt.getItem(position));
    }


    private void goActivityCreateRoomType(RoomTypeName model) {
        Intent intent = new Intent(this, CreateRoomTypeActivity.class);
        intent.putExtra(Hotel.class.getSimpleName(), mHotel);
        // The room type is attached only when editing, so a null model opens the screen for
        // creation.
        if (null != model) {
            intent.putExtra(RoomTypeName.class.getSimpleName(), model);
        }
        startActivity(intent);
    }


    private void getRoomType() {
        try {
            JSONObject obj = new JSONObject();
            obj.put("hotelId", mHotel.getHotelId());
            setLoadingDialog(getString(R.string.waiting));
            hireHttpWorker(ApiType.Hotel, "/hotelOpenApi/roomType/getRoomType", obj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void deleteRoomType(RoomTypeName model) {

        try {
            JSONObject obj = new JSONObject();
            // The single room type id is sent under "ids" as a plain value, not as an array.
            obj.put("ids", model.getId());
            setLoadingDialog(getString(R.string.waiting));
            hireHttpWorker(ApiType.Hotel, "/hotelOpenApi/roomType/deleteRoomType", obj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


}
