/*
 * Lists the hotel's rooms from the hotel API, filters them by room-number search, and lets each
 * row be edited or deleted. Every resume fetches the first page of up to 1000 rooms. report stores
 * the "list" array in mRoomInfoList and passes it through onClickSearch with the current text. The
 * adapter's action callback records the tapped row in mRoomInfo before acting, so a successful
 * delete response can drop that row locally without a refetch. Creating and editing both open
 * CreateRoomActivity with request code 111.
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

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.config.R;
import com.config.adapter.ComAdt;
import com.config.model.Hotel;
import com.config.model.RoomInfo;
import com.config.view.SearchView;
import com.core.http.ApiType;
import com.core.http.HttpMsg;
import com.core.utils.Constants;
import com.core.utils.LogUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoomManageActivity extends BaseActivity {

    private Toolbar mToolbar;
    private Hotel mHotel;
    private TextView mTvAction;
    private ListView mLvRoom;
    private List<RoomInfo> mRoomInfoList = new ArrayList<>();
    private ComAdt mComAdt;
    private SearchView searchView;
    /**
     * Last row whose action was tapped; the delete branch in report removes this object from the
     * adapter and the list.
     */
    private RoomInfo mRoomInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_room_manage);
        // The Hotel extra is required, since getRoomByPage reads its hotel id on every resume.
        mHotel = (Hotel) getIntent().getSerializableExtra("Hotel");
        initToolBar();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetching here makes rooms created, edited or deleted elsewhere show up when this
        // screen returns.
        getRoomByPage();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void report(HttpMsg msg) {
        super.report(msg);
        int code = msg.getCode();
        if("/hotelOpenApi/room/getRoomByPage".equalsIgnoreCase(msg.getMethod())){
            setLoadingDialog(null);
            if(code == Constants.HttpCode_success) {
                try {
                    JSONObject mJSONObject = new JSONObject(msg.getResult().toString());
                    // The room rows must sit in a "list" array inside the result object; a missing
                    // key throws JSONException and ends in the toast below.
                    JSONArray jsonArray = mJSONObject.getJSONArray("list");
                    mRoomInfoList = new Gson().fromJson(jsonArray.toString(), new TypeToken<List<RoomInfo>>() {
                    }.getType());
                    LogUtil.Log("RoomManageActivity-httpReport-mRoomInfoList:" + mRoomInfoList);
                    if (mRoomInfoList != null && !mRoomInfoList.isEmpty()) {
                        onClickSearch(searchView.getQueryText());
                    }
                    return;
                } catch (JSONException e) {e.printStackTrace();}
            }
            showToast(msg.getResult().toString());
        }else if("/hotelOpenApi/room/deleteRoom".equalsIgnoreCase(msg.getMethod())){
            setLoadingDialog(null);
            if(code == Constants.HttpCode_success) {
                // mRoomInfo is the row whose delete was tapped. It is removed locally, from the rows
                // shown and from the list the search filters, instead of refetching the list.
                if(mRoomInfo != null){
                    mComAdt.remove(mRoomInfo);
                    mRoomInfoList.remove(mRoomInfo);
                }
                showToast("删除成功");
                return;
            }
            showToast(msg.getResult().toString());
        }
    }

    private void initView() {
        searchView = findViewById(R.id.searchView);
        mTvAction = findViewById(R.id.tv_action);
        mTvAction.setVisibility(View.VISIBLE);
        mTvAction.setText("创建房间");
        mTvAction.setOnClickListener(v -> {
            goActivityCreateRoom(null);
        });
        mLvRoom = findViewById(R.id.lv_roomlist);
        searchView.setSearchViewListener(s -> onClickSearch(s));
        mComAdt = new ComAdt<>(this);
        mLvRoom.setAdapter(mComAdt);
        // Type 1 opens the row for editing and type 2 deletes it. mRoomInfo is set before either,
        // so the delete response knows which row to remove.
        mComAdt.setOnActionClickInter((ComAdt.OnActionClickInter<RoomInfo>) (root, type, position, obj) -> {
            mRoomInfo = obj;
            if(1 == type){
                onItemClickRoom(position);
            }else if(2 == type){
                deleteRoom(obj);
            }
        });
        // The footer is added as not selectable, and footer dividers are turned off, so it does
        // not act like a room row.
        View view = LayoutInflater.from(this).inflate(R.layout.footerview_save, mLvRoom, false);
        mLvRoom.addFooterView(view, null, false);
        mLvRoom.setFooterDividersEnabled(false);
    }
    private void initToolBar() {
        mToolbar = findViewById(R.id.toolbar);
        mToolbar.setTitle("房间管理");
        mToolbar.setTitleTextColor(ContextCompat.getColor(RoomManageActivity.this, R.color.colorText));
        mToolbar.setNavigationIcon(R.mipmap.back_icon_new);
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationOnClickListener(view -> finish());
    }

    /**
     * An empty query shows every fetched room. Otherwise rooms are kept whose number contains the
     * query, ignoring case; for example "01" keeps "101" and "2010".
     */
    private void onClickSearch(String queryText){
        if(queryText.isEmpty() && mRoomInfoList != null){
            mComAdt.addDatas(mRoomInfoList);
            return;
        }
        //按房间号模糊搜索
        List<RoomInfo> mShowRoomInfoList = Stream.of(mRoomInfoList).filter(entity -> entity.getRoomNo().toLowerCase().contains(queryText.toLowerCase()))
                .collect(Collectors.toList());
        mComAdt.addDatas(mShowRoomInfoList);
    }

    private void onItemClickRoom(int position) {
        // The footer sits after the rows, so list positions match adapter positions here without
        // any shift.
        mRoomInfo = (RoomInfo) mComAdt.getItem(position);
        goActivityCreateRoom(mRoomInfo);
    }

    /**
     * A null roomInfo opens the screen to create a room; a RoomInfo opens it to edit that room.
     */
    private void goActivityCreateRoom(RoomInfo roomInfo){
        Intent mIntent = new Intent(this, CreateRoomActivity.class);
        mIntent.putExtra("Hotel",mHotel);
        if(roomInfo != null) {
            mIntent.putExtra("RoomInfo", roomInfo);
        }
        startActivityForResult(mIntent, 111);
    }
    /**
     * 删除房间
     */
    private void deleteRoom(RoomInfo room) {
        try {
            JSONObject mJSONObject = new JSONObject();
            // The room id is sent under the key "ids". The loading dialog is shown only once the
            // body is built, so a JSON error does not leave it open.
            mJSONObject.put("ids", room.getId());
            setLoadingDialog(getString(R.string.waiting));
            hireHttpWorker(ApiType.Hotel,"/hotelOpenApi/room/deleteRoom", mJSONObject.toString());
        } catch (JSONException e) {e.printStackTrace();}
    }
    /**
     * 获取酒店的房间列表(分页)
     */
    private void getRoomByPage(){
        try {
            JSONObject mJSONObject = new JSONObject();
            // Page 1 with size 1000 is requested as numbers. The dialog is shown only after the
            // body is built and is cleared in report.
            mJSONObject.put("hotelId", mHotel.getHotelId());
            mJSONObject.put("pageNum", 1);
            mJSONObject.put("pageSize", 1000);
            setLoadingDialog(getString(R.string.waiting));
            hireHttpWorker(ApiType.Hotel, "/hotelOpenApi/room/getRoomByPage", mJSONObject.toString());
        } catch (JSONException e) {e.printStackTrace();}
    }

}
