/*
 * Lists the hotel's external display devices and lets the user filter them, unbind one, or scan a
 * QR code to start binding a device to a room. The full list returned by outDeviceList is kept in
 * mDeviceList, while the adapter shows the filtered subset from onClickSearch; every refresh
 * reapplies the current search text. A scan result must be JSON carrying ExtType and Id. These are
 * passed with the hotel to EXTRoomListActivity, whose room choice leads to EXTModelActivity and
 * the bind request. Server calls go through hireHttpWorker and come back into report, keyed by
 * endpoint path.
 */
package com.config.activity;

import android.app.Activity;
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
import com.config.adapter.ExtDeviceAdt;
import com.config.model.ExtDevice;
import com.config.model.Hotel;
import com.config.view.SearchView;
import com.core.http.ApiType;
import com.core.http.HttpMsg;
import com.core.utils.LogUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * EXT外设 设备列表
 * **/
public class EXTDeviceListActivity extends BaseActivity {

    private Toolbar mToolbar;
    private SearchView searchView;
    private ListView mLvExtDeviceList;
    private ExtDeviceAdt mExtDeviceAdt;

    private TextView mTvAction;
    /**
     * Taken from the "Hotel" extra in onCreate; every list request sends its id.
     */
    private Hotel mHotel;

    /**
     * Unfiltered server list; onClickSearch reads from it and never changes it.
     */
    private List<ExtDevice> mDeviceList = new ArrayList<>();

    /**
     * Request code handed to the scanner and checked in onActivityResult so that other results are
     * ignored.
     */
    private final static int REQUEST_CODE_SCAN_ONE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ext_devicelist);
        LogUtil.Log("EXTDeviceListActivity-onCreate");
        mHotel = (Hotel) getIntent().getSerializableExtra("Hotel");
        initToolBar();
        initView();
        outDeviceList();
    }


    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.Log("EXTDeviceListActivity-onResume");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.Log("EXTDeviceListActivity-onDestroy");
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtil.Log("EXTDeviceListActivity-onNewIntent");
        // Reloads the list when an existing instance receives a new intent, such as the one
        // EXTModelActivity starts after a successful bind.
        outDeviceList();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Each guard returns silently: on another request code, a cancelled scan, no intent or no
        // scan object.
        if (requestCode != REQUEST_CODE_SCAN_ONE) {
            return;
        }
        if (Activity.RESULT_OK != resultCode) {
            return;
        }
        if (null == intent) {
            return;
        }
        // 扫码返回结果
        HmsScan obj = intent.getParcelableExtra("SCAN_RESULT");
        if (null == obj) {
            return;
        }
        String qrcode = obj.getOriginalValue();
        LogUtil.Log("EXTDeviceListActivity-onActivityResult-qrcode:" + qrcode);
        try {
            // The scanned text must be a JSON object such as {"ExtType":3,"Id":"D1"}. getInt fails
            // on a missing or non-numeric ExtType and getString fails on a missing Id; either
            // failure, like non-JSON text, lands in the catch below.
            JSONObject jsonObject = new JSONObject(qrcode);
            int extType = jsonObject.getInt("ExtType");
            String deviceId = jsonObject.getString("Id");
            goActivityEXTRoomList(extType, deviceId, mHotel);

        } catch (JSONException e) {
            e.printStackTrace();
            showToast("二维码格式错误");
        }
    }

    @Override
    protected void report(HttpMsg httpMsg) {
        super.report(httpMsg);
        int httpCode = httpMsg.getCode();

        if ("/ucam3/setting/app/outDeviceList".equalsIgnoreCase(httpMsg.getMethod())) {
            setLoadingDialog(null);
            if (httpCode == 0) {
                Gson gson = new Gson();
                mDeviceList = gson.fromJson(httpMsg.getResult().toString(),
                        new TypeToken<List<ExtDevice>>() {
                        }.getType());
                // A null parse leaves mDeviceList null and skips the refresh, so the adapter keeps
                // its previous rows.
                if(mDeviceList!=null){
                    // Reapplies whatever is typed in the search box so that a reload does not drop
                    // an active filter.
                    onClickSearch(searchView.getQueryText());
                }
                return;
            }
            showToast(httpMsg.getResult().toString());
        }
        if ("/ucam3/setting/app/unbindRoom".equalsIgnoreCase(httpMsg.getMethod())) {
            setLoadingDialog(null);
            if (httpCode == 0) {
                showToast("解绑成功");
                // Fetches the list again so that the unbound device's new state is shown.
                outDeviceList();
                return;
            }
            showToast(httpMsg.getResult().toString());
        }
    }

    private void initToolBar() {
        mToolbar = findViewById(R.id.toolbar);
        mToolbar.setTitle("设备列表");
        mToolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.colorText));
        mToolbar.setNavigationIcon(R.mipmap.back_icon_new);
        setSupportActionBar(mToolbar);

        mToolbar.setNavigationOnClickListener(v -> finish());
    }

    private void initView() {
        searchView = findViewById(R.id.searchView);
        mLvExtDeviceList = findViewById(R.id.lv_ext_device);

        mTvAction = findViewById(R.id.tv_action);
        mTvAction.setVisibility(View.VISIBLE);
        mTvAction.setText("扫一扫");

        View footerView = LayoutInflater.from(this).inflate(R.layout.footerview_save, mLvExtDeviceList, false);
        // The footer is added as not selectable, so taps on it are not treated as item clicks.
        mLvExtDeviceList.addFooterView(footerView, null, false);
        mLvExtDeviceList.setFooterDividersEnabled(false);

        searchView.setSearchViewListener(SearchText -> onClickSearch(SearchText));

        mExtDeviceAdt = new ExtDeviceAdt(this);
        mLvExtDeviceList.setAdapter(mExtDeviceAdt);

        mExtDeviceAdt.setOnUnbindClickInter((view, position) -> onClickUnbind(position));
        mTvAction.setOnClickListener(v -> onClickAction());
    }


    private void onClickSearch(String SearchText) {
        // Empty search text shows the whole list.
        if (SearchText.isEmpty()) {
            mExtDeviceAdt.addDatas(mDeviceList);
        } else {
            List<ExtDevice> resultDeviceList = Stream.of(mDeviceList)
                    .filter(item -> {
                        // Case-insensitive substring match on room number or device id; for
                        // example "a1" keeps a device with room number "A101" and one with id
                        // "xa12".
                        return item.getRoomNo().toLowerCase().contains(SearchText.toLowerCase()) || item.getDeviceId().toLowerCase().contains(SearchText.toLowerCase());
                    })
                    .collect(Collectors.toList());
            mExtDeviceAdt.addDatas(resultDeviceList);
        }
    }

    private void onClickUnbind(int position) {
        // Reads the row from the adapter, so the position refers to the filtered list currently
        // shown, not to mDeviceList.
        ExtDevice device = (ExtDevice) mExtDeviceAdt.getItem(position);
        unbindRoom(device);
    }

    private void onClickAction() {
        onClickScan();
    }

    private void outDeviceList() {

        setLoadingDialog(getString(R.string.waiting));
        JSONObject jsonObject = new JSONObject();
        try {
            // deviceId and roomId are sent empty and outDeviceType is sent as 3, the same value
            // the other screens use as their default ExtType.
            jsonObject.put("deviceId","");
            jsonObject.put("roomId","");
            jsonObject.put("hotelId", mHotel.getId());
            jsonObject.put("outDeviceType",3);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        hireHttpWorker(ApiType.Console, "/ucam3/setting/app/outDeviceList", jsonObject.toString());
    }

    private void unbindRoom(ExtDevice device) {
        setLoadingDialog(getString(R.string.waiting));
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("deviceId", device.getDeviceId());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Only the device id goes in the body.
        hireHttpWorker(ApiType.Console, "/ucam3/setting/app/unbindRoom", jsonObject.toString());
    }


    private void onClickScan() {
        // The scanner returns its result to onActivityResult under REQUEST_CODE_SCAN_ONE.
        ScanUtil.startScan(this, REQUEST_CODE_SCAN_ONE, new HmsScanAnalyzerOptions.Creator().create());
    }


    private void goActivityEXTRoomList(int extType, String deviceId, Hotel hotel) {
        Intent intent = new Intent(this, EXTRoomListActivity.class);
        intent.putExtra("Hotel", hotel);
        intent.putExtra("ExtType", extType);
        intent.putExtra("DeviceId", deviceId);
        startActivity(intent);
    }
}
