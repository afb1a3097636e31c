/*
 * Lets the user pick an infrared appliance model for a given type and brand. The models come from
 * a server query, and a search box filters them. onCreate reads the "Type" and "Brand" extras,
 * builds the views and then starts the query. report receives the reply, stores the models and
 * fills the adapter. Search filters the stored list, and tapping an entry uses setResult to return
 * the chosen model, its position and the whole list to the caller, then closes the screen.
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
import com.core.utils.Constants;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 红外附件型号
 */
public class NBModeActivity extends BaseActivity {
    private Toolbar mToolbar;

    private SearchView searchView;
    private ListView mLvHW;
    private NBHWAdt mNBHWAdt;

    /**
     * Appliance type name from the "Type" extra; transHWType turns it into the numeric code sent
     * in the query.
     */
    private String mHWType;
    private String mHWBrand;
    /**
     * Full model list from the last successful reply. Search filters from it and it is returned
     * with the selection, so filtered results are never stored here.
     */
    private List<String> mModelList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_nbmode);

        Intent intent = getIntent();
        mHWType = intent.getStringExtra("Type");
        mHWBrand = intent.getStringExtra("Brand");

        initToolBar();
        initView();
        queryBrandModel();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void report(HttpMsg httpMsg) {
        super.report(httpMsg);
        int code = httpMsg.getCode();
        
        if ("/config/queryBrandModel".equalsIgnoreCase(httpMsg.getMethod())) {
            // Closes the loading dialog opened in queryBrandModel, whatever the result code is.
            setLoadingDialog(null);

            if (code == Constants.HttpCode_success) {
                try {
                    JSONObject recv = new JSONObject(httpMsg.getResult().toString());
                    JSONArray jsonArray = recv.getJSONArray("models");
                    Gson gson = new Gson();
                    mModelList = gson.fromJson(jsonArray.toString(), new TypeToken<List<String>>() {
                    }.getType());
                    if (mModelList != null && !mModelList.isEmpty()) {
                        mNBHWAdt.addDatas(mModelList);
                    }

                    // Returning here skips the toast below. Only a parsed success reply reaches
                    // this line, so an error code or a JSON parse failure both fall through and
                    // show the raw result text.
                    return;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            showToast(httpMsg.getResult().toString());
        }

    }

    private void initToolBar() {
        mToolbar = findViewById(R.id.toolbar);

        mToolbar.setTitle("选择型号");
        mToolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.colorText));
        mToolbar.setNavigationIcon(R.mipmap.back_icon_new);
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationOnClickListener(view -> {
            finish();
        });
    }

    private void initView() {
        searchView = findViewById(R.id.searchView);
        mLvHW = findViewById(R.id.lv_hw);
        mNBHWAdt = new NBHWAdt(this);
        mLvHW.setAdapter(mNBHWAdt);
        mLvHW.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String data = (String) mNBHWAdt.getItem(position);
                onItemClickHW(data, position);
            }
        });

        searchView.setSearchViewListener(value -> {
            onClickSearch(value);
        });
    }

    private void onClickSearch(String value) {
        // An empty query restores the full list. Any other query keeps the entries that contain
        // it, ignoring case, so "ab" keeps "XAB-100".
        if (value.isEmpty()) {
            mNBHWAdt.addDatas(mModelList);
        } else {
            List<String> list = Stream.of(mModelList)
                    .filter(e -> e.toLowerCase().contains(value.toLowerCase()))
                    .collect(Collectors.toList());
            mNBHWAdt.addDatas(list);
        }
    }

    /**
     * position is the index in the adapter's current list, which may be filtered, so it can differ
     * from the model's index in the full list sent as "BrandList". The model name goes out under
     * the "Brand" key.
     */
    private void onItemClickHW(String model, int position) {
        Intent intent = new Intent();
        intent.putExtra("Brand", model);
        intent.putExtra("position", position);
        intent.putExtra("BrandList", (Serializable) mModelList);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Maps the type name to the request code: "电视" gives "4", "机顶盒" gives "2" and "投影仪" gives "3".
     * Any other value, including a missing extra, gives "1".
     */
    private String transHWType() {
        if ("电视".equalsIgnoreCase(mHWType)) {
            return "4";
        } else if ("机顶盒".equalsIgnoreCase(mHWType)) {
            return "2";
        } else if ("投影仪".equalsIgnoreCase(mHWType)) {
            return "3";
        }
        return "1";
    }

    private void queryBrandModel() {
        // report closes this dialog when the reply for this path arrives.
        setLoadingDialog(getString(R.string.waiting));
        try {
            JSONObject body = new JSONObject();
            body.put("type", transHWType());
            body.put("brand", mHWBrand);

            hireHttpWorker(ApiType.Console, "/config/queryBrandModel", body.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
