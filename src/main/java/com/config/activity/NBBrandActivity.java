/*
 * Lets the user pick a device brand and returns it to the calling screen. The device type comes in
 * through the "Type" extra and is mapped to a numeric code by transHWType. That code is sent to
 * /config/queryBrandModel, and the reply's brands array fills mBrandList. A search filters that
 * list by substring. Tapping a row sets RESULT_OK with the brand in the "Brand" extra and closes
 * the screen.
 */
package com.config.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.config.R;
import com.config.adapter.NBHWAdt;
import com.config.view.SearchView;
import com.core.http.ApiType;
import com.core.http.HttpMsg;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NBBrandActivity extends BaseActivity {

    private Toolbar mToolbar;
    private ListView mLvHW;
    private NBHWAdt mNBHWAdt;
    private SearchView searchView;
    /**
     * Holds the full brand list from the last reply; searches filter this, and the adapter holds
     * only what is shown.
     */
    private List<String> mBrandList = new ArrayList<>();
    private String mHWType;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nbbrand);
        // May be null if the caller sent no "Type"; transHWType then falls back to "1".
        mHWType = getIntent().getStringExtra("Type");

        initToolBar();
        initView();
        queryBrandModel();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void report(HttpMsg msg) {
        super.report(msg);
        int iCode = msg.getCode();

        if ("/config/queryBrandModel".equalsIgnoreCase(msg.getMethod())){
            setLoadingDialog(null);
            if (0 == iCode){
                try {
                    JSONObject jso = new JSONObject(msg.getResult().toString());
                    JSONArray brands = jso.getJSONArray("brands");
                    // Clearing first means a repeated reply replaces the list rather than
                    // appending duplicates.
                    mBrandList.clear();
                    for (int i = 0; i < brands.length();i++){
                        mBrandList.add(brands.getString(i));
                    }
                    mNBHWAdt.addDatas(mBrandList);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void initToolBar(){
        mToolbar = findViewById(R.id.toolbar);

        mToolbar.setTitle("选择品牌");
        mToolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.colorText));

        mToolbar.setNavigationIcon(R.mipmap.back_icon_new);
        setSupportActionBar(mToolbar);

        mToolbar.setNavigationOnClickListener(v -> finish());
    }


    private void initView(){
        searchView = findViewById(R.id.searchView);
        mLvHW = findViewById(R.id.lv_hw);
        mNBHWAdt = new NBHWAdt(this);
        mLvHW.setAdapter(mNBHWAdt);

        mLvHW.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // This is a plain ListView with no header, so the position indexes the adapter's
                // current, possibly filtered, data directly.
                String brand = (String) mNBHWAdt.getItem(i);
                onItemClickHW(brand);
            }
        });
        searchView.setSearchViewListener(this::onClickSearch);
    }


    private void onClickSearch(String query){
        if (query.isEmpty()){
            mNBHWAdt.addDatas(mBrandList);
        }else {
            // Case-insensitive substring match against the full list, so clearing the query
            // restores every brand.
            List<String> list = Stream.of(mBrandList).filter(p-> p.toLowerCase().contains(query.toLowerCase()))
                    .collect(Collectors.toList());
            mNBHWAdt.addDatas(list);
        }
    }


    private void onItemClickHW(String brand){
        Intent intent = new Intent();
        intent.putExtra("Brand",brand);
        // Callers read the choice from the "Brand" extra; the Back arrow finishes without setting
        // a result.
        setResult(RESULT_OK,intent);
        finish();
    }


    private String transHWType(){//电视-4,投影仪-3,机顶盒-2,其它-1
        // Any type not matched below, including null, is sent as "1".
        String hwType = "1";
        if ("电视".equalsIgnoreCase(mHWType)){
            hwType = "4";
        }else if ("机顶盒".equalsIgnoreCase(mHWType)){
            hwType = "2";
        }else if ("投影仪".equalsIgnoreCase(mHWType)){
            hwType = "3";
        }
        return hwType;
    }

    private void queryBrandModel(){
        setLoadingDialog(getString(R.string.waiting));
        try {
            JSONObject jso = new JSONObject();
            jso.put("type",transHWType());
            hireHttpWorker(ApiType.Console, "/config/queryBrandModel", jso.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
