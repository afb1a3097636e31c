/*
 * Lets the user pick the room that an external display device will be bound to. It requests the
 * hotel's rooms as one page of up to 1000, filters them locally by room number, and reloads on
 * pull-to-refresh. The device id and ExtType from the scan are held only to forward them to
 * EXTModelActivity, together with the hotel and the chosen room. Responses arrive in report, keyed
 * by endpoint path.
 */
package com.config.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.config.R;
import com.config.adapter.NBRoomAdt;
import com.config.model.Hotel;
import com.config.model.Room;
import com.config.view.SearchView;
import com.core.http.ApiType;
import com.core.http.HttpMsg;
import com.core.utils.LogUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * EXT房间列表
 * **/
public class EXTRoomListActivity extends BaseActivity {

    private Toolbar mToolbar;
    private SearchView searchView;
    private PullToRefreshListView mLvRoomList;
    private NBRoomAdt mNBRoomAdt;

    /**
     * Comes from the scanned code; this screen only passes it on.
     */
    private String mDeviceId;
    private Hotel mHotel;

    /**
     * Full room list from the last successful fetch; the adapter holds the filtered view of it.
     */
    private List<Room> mRoomList = new ArrayList<>();
    private int mExtType = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ext_roomlist);

        Intent intent = getIntent();
        mHotel = (Hotel) intent.getSerializableExtra("Hotel");
        mExtType = intent.getIntExtra("ExtType", 3);
        mDeviceId = intent.getStringExtra("DeviceId");

        initToolBar();
        initView();
        getHotelRooms();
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
        int httpCode = httpMsg.getCode();
        if ("/hotelOpenApi/room/getHotelRooms".equalsIgnoreCase(httpMsg.getMethod())) {
            // Called before the code is checked, so the pull-to-refresh indicator stops on failure
            // as well as on success.
            mLvRoomList.onRefreshComplete();
            setLoadingDialog(null);
            if (httpCode == 0) {
                try {
                    // Parsing as a JSON array first means a non-array body throws and falls
                    // through to the toast below.
                    JSONArray jsonArray = new JSONArray(httpMsg.getResult().toString());
                    Gson gson = new Gson();
                    // 使用TypeToken指定正确的泛型类型
                    mRoomList = gson.fromJson(jsonArray.toString(),new TypeToken<List<Room>>() {}.getType());
                    LogUtil.Log("NBRoomListActivity-httpReport-mRoomList:" + mRoomList);
                    // Reapplies the current search text to the freshly loaded rooms.
                    onClickSearch(searchView.getQueryText());
                    return;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            showToast(httpMsg.getResult().toString());
        } else if ("/hotelOpenApi/createAppRoom".equalsIgnoreCase(httpMsg.getMethod())) {
            setLoadingDialog(null);
            if (httpCode == 0) {
                showToast("创建成功");
                // Reloads the rooms after a successful create so that the new one appears.
                getHotelRooms();
                return;
            }
            showToast(httpMsg.getResult().toString());
        }
    }

    private void initToolBar() {
        mToolbar = findViewById(R.id.toolbar);
        mToolbar.setTitle(mHotel.getHotelName());
        // Set after the hotel name, so this fixed text is the title the toolbar ends up with.
        mToolbar.setTitle("选择场地");
        mToolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.colorText));
        mToolbar.setNavigationIcon(R.mipmap.back_icon_new);
        setSupportActionBar(mToolbar);

        mToolbar.setNavigationOnClickListener(v -> finish());
    }

    private void initView() {
        searchView = findViewById(R.id.searchView);
        mLvRoomList = findViewById(R.id.lv_roomlist);
        mNBRoomAdt = new NBRoomAdt(this);
        mLvRoomList.setAdapter(mNBRoomAdt);

        // Pulling the list down issues the same request as the initial load.
        mLvRoomList.setOnRefreshListener(refreshView -> getHotelRooms());

        mLvRoomList.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The pull-to-refresh list puts a header row at position 0, so one is subtracted
                // to get the adapter index. Tapping the first room gives position 1 and index 0; a
                // negative result falls back to the raw position.
                int pos = position - 1;
                if (pos < 0) {
                    pos = position;
                }
                onItemClickRoom(pos);
            }
        });

        searchView.setSearchViewListener(SearchText -> onClickSearch(SearchText));
    }

    private void onClickSearch(String SearchText) {
        // An empty search shows all rooms.
        if (SearchText.isEmpty()) {
            mNBRoomAdt.addDatas(mRoomList);
        } else {
            // Case-insensitive substring match on room number only; for example "10" keeps both
            // "A101" and "1100".
            List<Room> deviceList = Stream.of(mRoomList)
                    .filter(item -> item.getRoomNo().toLowerCase().contains(SearchText.toLowerCase()))
                    .collect(Collectors.toList());
            mNBRoomAdt.addDatas(deviceList);
        }
    }

    private void onItemClickRoom(int position) {
        // The index points into the adapter's current filtered rows.
        Room room = (Room) mNBRoomAdt.getItem(position);
        goActivityEXTModel(room);
    }

    private void goActivityEXTModel(Room room) {
        Intent intent = new Intent(this, EXTModelActivity.class);
        intent.putExtra("Hotel", mHotel);
        intent.putExtra("ExtType", mExtType);
        intent.putExtra("DeviceId", mDeviceId);
        // All four extras are read back in EXTModelActivity.onCreate; ExtType and DeviceId pass
        // through unchanged.
        intent.putExtra("Room", room);
        startActivity(intent);
    }


    private void getHotelRooms() {
        setLoadingDialog(getString(R.string.waiting));
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("hotelId", mHotel.getId());
            // Page values are sent as strings, and the single request asks for page 1 with up to
            // 1000 rooms.
            jsonObject.put("pageNo", "1");
            jsonObject.put("pageSize", "1000");

            // Uses the Hotel API type, unlike the Console type used for the device and template
            // endpoints.
            hireHttpWorker(ApiType.Hotel, "/hotelOpenApi/room/getHotelRooms", jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
