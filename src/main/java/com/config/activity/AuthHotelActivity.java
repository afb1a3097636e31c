/*
 * Lets the user pick one or more hotels to authorise and passes their ids to AuthUserActivity.
 * onCreate builds the toolbar and the list, then sends the hotel request. The base class delivers
 * the reply to report, which stores the parsed hotels in mHotelList and loads them into
 * HotelSelAdt. The search box filters mHotelList into the adapter, and each item tap goes to the
 * adapter's modifyData before the count label is refreshed. The action button collects the
 * selected ids into the HotelIdList extra.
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
import com.config.adapter.HotelSelAdt;
import com.config.model.Hotel;
import com.config.view.SearchView;
import com.core.http.ApiType;
import com.core.http.HttpMsg;
import com.core.utils.Constants;
import com.core.utils.LogUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AuthHotelActivity extends BaseActivity {

    private Toolbar mToolbar;
    private TextView mTvAction;
    private ListView mLvHotel;
    private TextView mHotelChoose;
    private SearchView mSearchView;

    private HotelSelAdt mHotelSelAdt;

    /**
     * Holds the full, unfiltered result of the last successful request; the search filter reads
     * from here, while the adapter may hold a filtered subset.
     */
    private List<Hotel> mHotelList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth_hotel);
        initToolBar();
        initView();
        getHotelByIdOrName();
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
        int code = httpMsg.getCode();
        // Replies are matched by request path, ignoring case, and replies for other paths are
        // ignored here.
        if ("/hotelOpenApi/hotel/getHotelByIdOrName".equalsIgnoreCase(httpMsg.getMethod())) {
            setLoadingDialog(null);
            if (code == Constants.HttpCode_success) {
                try {
                    // Parsing into a JSONArray first makes a non-array result throw JSONException,
                    // and that case shows the raw result as a toast.
                    JSONArray jsonArray = new JSONArray(httpMsg.getResult().toString());

                    List<Hotel> hotels = new Gson().fromJson(jsonArray.toString(), new TypeToken<List<Hotel>>(){}.getType());


                    mHotelList = hotels;
                    // A null or empty list leaves the adapter's previous contents in place.
                    if (mHotelList != null && !mHotelList.isEmpty()) {
                        mHotelSelAdt.addDatas(mHotelList);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    showToast(httpMsg.getResult().toString());
                }
            } else {
                showToast(httpMsg.getResult().toString());
            }
        }
    }

    private void initToolBar() {
        mToolbar = findViewById(R.id.toolbar);
        mToolbar.setTitle("选择授权酒店");
        mToolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.colorText));
        mToolbar.setNavigationIcon(R.mipmap.back_icon_new);
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationOnClickListener(v -> {
            finish();
        });
    }

    private void initView() {
        mTvAction = findViewById(R.id.tv_action);
        mLvHotel = findViewById(R.id.lv_hotel);

        View view = LayoutInflater.from(this).inflate(R.layout.footerview_save, mLvHotel, false);
        // Passing false for isSelectable stops the footer from reacting to clicks. With no header,
        // list positions still match adapter indexes.
        mLvHotel.addFooterView(view, null, false);
        mLvHotel.setFooterDividersEnabled(false);

        mHotelSelAdt = new HotelSelAdt(this);
        mLvHotel.setAdapter(mHotelSelAdt);
        mLvHotel.setOnItemClickListener((parent, v, position, id) -> onItemClickHotel(position));

        mTvAction.setVisibility(View.VISIBLE);
        mTvAction.setText("下一步");
        mTvAction.setOnClickListener(v -> onClickAction());

        mHotelChoose = findViewById(R.id.tv_hotel_choose);

        mSearchView = findViewById(R.id.searchView);
        mSearchView.setSearchViewListener(input -> {
            // Searching before any hotels have loaded does nothing, and an empty query restores
            // the full list.
            if (mHotelList == null || mHotelList.isEmpty()) return;
            if (input.isEmpty()) {
                mHotelSelAdt.addDatas(mHotelList);
                return;
            }
            // Matches a substring of the hotel name without regard to case; for example, the input
            // inn matches a name containing Inn.
            List<Hotel> mhs = Stream.of(mHotelList)
                    .filter(h -> h.getHotelName().toLowerCase().contains(input.toLowerCase()))
                    .collect(Collectors.toList());
            mHotelSelAdt.addDatas(mhs);
        });
    }

    private void onItemClickHotel(int position) {
        LogUtil.Log("AuthHotelActivity-onItemClickHotel:" + position);
        Hotel hotel = mHotelSelAdt.getItem(position);
        mHotelSelAdt.modifyData(hotel);
        // The label shows how many hotels the adapter currently reports as selected.
        mHotelChoose.setText("已选酒店（" + mHotelSelAdt.getSelHotel().size() + "）");
    }

    private void onClickAction() {
        List<Hotel> selHotel = mHotelSelAdt.getSelHotel();
        if (selHotel.isEmpty()) {
            showToast("请选择授权酒店");
            return;
        }

        // Only the ids go to the next screen, under the key HotelIdList that AuthUserActivity
        // reads.
        List<Integer> hotelIds = Stream.of(selHotel).map(Hotel::getId).collect(Collectors.toList());
        goActivityAuthUser(hotelIds);

    }

    private void goActivityAuthUser(List<Integer> hotelIds) {
        Intent mIntent = new Intent(this, AuthUserActivity.class);
        mIntent.putExtra("HotelIdList", (Serializable)hotelIds);
        startActivity(mIntent);
    }

    private void getHotelByIdOrName() {
        setLoadingDialog(getString(R.string.waiting));
        JSONObject obj = new JSONObject();
        // The body is an empty JSON object, so the request carries no id or name filter. The reply
        // arrives later through report, which also dismisses the loading dialog.
        hireHttpWorker(ApiType.Hotel, "/hotelOpenApi/hotel/getHotelByIdOrName", obj.toString());

    }
}
