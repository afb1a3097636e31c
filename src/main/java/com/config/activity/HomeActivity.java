/*
 * Shows the signed-in user's hotels and the account menu. onCreate wires the views, then starts
 * two requests: the hotel list and the user profile. Replies come back through report(), which
 * dispatches on the request path. The full server list is kept in mHotelList, and the adapter only
 * ever gets that list or a name-filtered subset of it. The list reloads on pull-to-refresh and
 * when the create-hotel screen returns 111. The menu leads to authorisation, password change or
 * logout.
 */
package com.config.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.bumptech.glide.Glide;
import com.config.R;
import com.config.adapter.HotelAdt;
import com.config.model.Hotel;
import com.config.view.CircleImageView;
import com.config.view.PopupWindowMenu;
import com.config.view.SearchView;
import com.core.http.ApiType;
import com.core.http.HttpMsg;
import com.core.utils.LogUtil;
import com.core.utils.Preference;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tencent.bugly.beta.Beta;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends BaseActivity {

    private LinearLayout mLlAdd;
    private TextView mTvAction;
    private SearchView searchView;

    private PullToRefreshListView mLvHotel;
    private LinearLayout mLlJZSConfig;
    private LinearLayout mLlZHAConfig;
    private LinearLayout mLlNBConfig;
    private LinearLayout mLlEXTConfig;

    /**
     * Receives either the full mHotelList or a filtered copy, so item positions index the
     * currently displayed subset.
     */
    private HotelAdt mHotelAdt;
    /**
     * Holds the unfiltered reply from the last successful hotel request; searches always filter
     * this list, never the adapter's contents.
     */
    private List<Hotel> mHotelList = new ArrayList<>();

    private CircleImageView mIvHeader;
    private TextView mTvName;
    private TextView mTvDes;
    private TextView mTvVersion;
    private TextView mTvExit;
    private LinearLayout mLlMine;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // Must run before the requests, because report() uses mLvHotel, searchView and mTvName as
        // soon as a reply arrives.
        initView();
        getHotelByIdOrName();
        getInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();


        // Runs on every resume, not only the first creation, so the upgrade check repeats each
        // time the user comes back to this screen.
        Beta.checkAppUpgrade(false,false);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.Log("HomeActivity-onActivityResult-requestCode:"+requestCode+"; resultCode:"+resultCode);
        // 111 is used both as the create-hotel request code and its success result code
        if ((111 == requestCode)&&(111 == resultCode)){
            // Any other request or result code, including a cancelled create screen, leaves the
            // list as it is.
            getHotelByIdOrName();
        }
    }

    @Override
    protected void report(HttpMsg msg) {
        super.report(msg);
        int iCode = msg.getCode();
        if ("/system/login/getInfo".equalsIgnoreCase(msg.getMethod())){
            // Both startup requests share one loading dialog, so whichever reply arrives first
            // hides it.
            setLoadingDialog(null);
            if (0 == iCode){
                try {
                    JSONObject jso = new JSONObject(msg.getResult().toString());
                    // getString throws if a key is missing; the catch then skips the remaining
                    // preference writes and UI updates.
                    String avatar = jso.getString("avatar");
                    String userName = jso.getString("userName");
                    String phoneNumber = jso.getString("phonenumber");
                    int id =jso.getInt("id");

                    Preference.setString(HomeActivity.this,false,"PreferencePhoneNumber",phoneNumber);
                    // ModifyPwdActivity reads this id back when it builds its change-password
                    // request.
                    Preference.setInt(HomeActivity.this,false,"PreferenceUserId",id);
                    mTvName.setText(userName);
                    if ((avatar != null)&&(!avatar.isEmpty())){
                        Glide.with(this).load(avatar).into(mIvHeader);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }else if ("/hotelOpenApi/hotel/getHotelByIdOrName".equalsIgnoreCase(msg.getMethod())){
            // Called before the code check so the refresh spinner stops on failure as well as on
            // success.
            mLvHotel.onRefreshComplete();
            setLoadingDialog(null);
            if (0 == iCode){
                try {
                    JSONArray jsonArray = new JSONArray(msg.getResult().toString());
                    mHotelList = new Gson().fromJson(jsonArray.toString(),new TypeToken<List<Hotel>>(){}.getType());
                    // Re-applies the text already in the search box, so a refresh keeps the user's
                    // filter instead of showing every hotel.
                    onClickSearch(searchView.getQueryText());
                    // Returning here skips the toast below; only failed or unparsable replies
                    // reach it.
                    return;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            showToast(msg.getResult().toString());
        }
    }

    private void initView(){
        mLlAdd = findViewById(R.id.ll_home_add);
        mTvAction = findViewById(R.id.tv_action);
        mLvHotel = findViewById(R.id.lv_hotel);
        searchView = findViewById(R.id.searchView);

        mHotelAdt = new HotelAdt(this);
        mLvHotel.setAdapter(mHotelAdt);

        mTvAction.setVisibility(View.VISIBLE);
        mTvAction.setText("创建酒店");
        mTvAction.setOnClickListener(v -> onClickAction());
        View footerView = LayoutInflater.from(this).inflate(R.layout.footerview_save,mLvHotel,false);

        // The footer is added as non-selectable (isSelectable false), so tapping it does not reach
        // the item listener.
        mLvHotel.getRefreshableView().addFooterView(footerView,null,false);
        mLvHotel.getRefreshableView().setFooterDividersEnabled(false);

        mIvHeader = findViewById(R.id.iv_header);
        mTvName = findViewById(R.id.tv_name);


        searchView.setSearchViewListener(this::onClickSearch);
        mLvHotel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // skip the pull-to-refresh header row
                int adapterPosition = i -1;
                if (adapterPosition >= 0)
                    i = adapterPosition;
                onItemClickHotel(i);
            }
        });
        mLvHotel.setOnRefreshListener(p -> {
            getHotelByIdOrName();
        });
        mLlAdd.setOnClickListener(v -> onClickAdd());

    }


    private void onClickAdd(){
        // The order of these entries is what onPopItemClick's switch relies on: 0 opens
        // authorisation, 1 opens password change, 2 logs out.
        List<PopupWindowMenu.ItemData> itemList = new ArrayList<>();
        itemList.add(new PopupWindowMenu.ItemData(R.drawable.vector_auth,"授权管理"));
        itemList.add(new PopupWindowMenu.ItemData(R.drawable.vector_modify_pwd,"修改密码"));
        itemList.add(new PopupWindowMenu.ItemData(R.drawable.vector_exit,"退出登录"));
        showPopupWindow(findViewById(R.id.ll_home_add), itemList, this::onPopItemClick);
    }

    private void onItemClickHotel(int position){
        // The position indexes the adapter's current, possibly filtered, data, not mHotelList.
        Hotel hotel = (Hotel)mHotelAdt.getItem(position);
        goActivityRoomList(hotel);
    }



    private void onClickAction(){
        goActivityCreateHotel();
    }


    private void onClickSearch(String query){
        if (query.isEmpty()){
            mHotelAdt.addDatas(mHotelList);
        }else {
            // Matches are case-insensitive substrings of the hotel name; for example, the query
            // "inn" matches "Grand INN".
            List<Hotel> list = Stream.of(mHotelList).filter(p-> p.getHotelName().toLowerCase().contains(query.toLowerCase()))
                    .collect(Collectors.toList());
            mHotelAdt.addDatas(list);
        }
    }

    private void onClickExit(){
        // Clearing preferences removes the saved token and credentials before the login screen
        // opens, and finish() keeps Back from returning here.
        Preference.clearPreference(HomeActivity.this);
        goActivityLogin();
        finish();
    }


    private void goActivityRoomList(Hotel hotel){
        Intent intent = new Intent(this, RoomListActivity.class);
        intent.putExtra("Hotel",hotel);
        startActivity(intent);
    }
    

    private void goActivityCreateHotel(){

        Intent intent = new Intent(this,CreateHotelActivity.class);
        // The request code 111 is what onActivityResult checks for before it reloads the list.
        startActivityForResult(intent,111);
    }

    private void getInfo(){
        setLoadingDialog(getString(R.string.waiting));
        hireHttpWorker(ApiType.Console, "/system/login/getInfo", "");
    }


    private void onPopItemClick(int position, PopupWindowMenu.ItemData itemData){
        switch (position){
            case 2:
                onClickExit();
                break;
            case 1:
                goActivityModifyPwd();
                break;
            case 0:
                goActivityAuthManage();
                break;
        }
    }

    private void getHotelByIdOrName(){
        setLoadingDialog(getString(R.string.waiting));
        JSONObject jso = new JSONObject();
        // The body is an empty JSON object "{}", with no id or name filter; all filtering happens
        // locally in onClickSearch.
        hireHttpWorker(ApiType.Hotel, "/hotelOpenApi/hotel/getHotelByIdOrName", jso.toString());
    }

    private void goActivityAuthManage(){
        Intent intent = new Intent(this, AuthManageActivity.class);
        startActivity(intent);
    }


    private void goActivityModifyPwd(){
        Intent intent = new Intent(this, ModifyPwdActivity.class);
        startActivity(intent);
    }
}
