/*
 * Final step in binding an external display device. It lists the screen templates for the chosen
 * room's category, asks the user to confirm one, and sends the bind request for hotel, room,
 * device, template and device type. Hotel, Room, ExtType and DeviceId all arrive as intent extras
 * from EXTRoomListActivity and are read once in onCreate. Unlike the other lists, searching here
 * sends a new templateList request with the typed name instead of filtering locally. A successful
 * bind opens EXTDeviceListActivity.
 */
package com.config.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.config.R;
import com.config.adapter.ExtModelAdt;
import com.config.model.ExtModel;
import com.config.model.Hotel;
import com.config.model.Room;
import com.config.view.SearchView;
import com.core.http.ApiType;
import com.core.http.HttpMsg;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * EXT设备 屏显模板
 * **/
public class EXTModelActivity extends BaseActivity {

    private Toolbar mToolbar;
    private SearchView searchView;
    private ListView mLvExtModelList;
    private ExtModelAdt mExtModelAdt;
    /**
     * Supplies the room category for the template query and the room id for the bind.
     */
    private Room mRoom;
    private Hotel mHotel;

    /**
     * The scanned device id, passed through unchanged from the scan screen.
     */
    private String mDeviceId;

    /**
     * Falls back to 3 if the ExtType extra is absent, matching the earlier screens.
     */
    private int mExtType = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ext_model);

        Intent intent = getIntent();
        mHotel = (Hotel) intent.getSerializableExtra("Hotel");
        mRoom = (Room) intent.getSerializableExtra("Room");
        mExtType = intent.getIntExtra("ExtType", 3);
        mDeviceId = intent.getStringExtra("DeviceId");

        initToolBar();
        initView();
        // An empty name asks for all templates of the room's category.
        templateList("");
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
        if ("/ucam3/setting/app/templateList".equalsIgnoreCase(httpMsg.getMethod())) {
            setLoadingDialog(null);
            if (httpCode == 0) {
                Gson gson = new Gson();
                List<ExtModel> modelList = gson.fromJson(httpMsg.getResult().toString(),
                        new TypeToken<List<ExtModel>>() {
                        }.getType());
                // A null response leaves the adapter unchanged; an empty one empties the list.
                if (modelList != null) {
                    mExtModelAdt.addDatas(modelList);
                }
                return;
            }
            // Reached only on a non-zero code; the result text is shown as the message.
            showToast(httpMsg.getResult().toString());
        }
        if ("/ucam3/setting/app/bindRoom".equalsIgnoreCase(httpMsg.getMethod())) {
            setLoadingDialog(null);
            if (httpCode == 0) {
                showToast("配置成功");
                // Opens the device list screen after the success toast.
                goActivityEXTDeviceList();
                return;
            }
            showToast(httpMsg.getResult().toString());
        }
    }

    private void initToolBar() {
        mToolbar = findViewById(R.id.toolbar);
        mToolbar.setTitle("配置屏显");
        mToolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.colorText));
        mToolbar.setNavigationIcon(R.mipmap.back_icon_new);
        setSupportActionBar(mToolbar);

        mToolbar.setNavigationOnClickListener(v -> finish());
    }

    private void initView() {
        searchView = findViewById(R.id.searchView);
        mLvExtModelList = findViewById(R.id.lv_ext_model);

        mExtModelAdt = new ExtModelAdt(this);
        mLvExtModelList.setAdapter(mExtModelAdt);

        mLvExtModelList.setOnItemClickListener((parent, view, position, id) -> {
            onItemClickEXTModel(position);
        });

        // Each search change triggers a server request, and the reply replaces the adapter's rows
        // when it arrives.
        searchView.setSearchViewListener(SearchText -> templateList(SearchText));

    }

    private void onItemClickEXTModel(int position) {
        // The position comes straight from the ListView, and no header is added to it, so the
        // position matches the adapter index.
        ExtModel model = (ExtModel) mExtModelAdt.getItem(position);
        showDialog(model);
    }


    private void templateList(String templateName) {
        setLoadingDialog(getString(R.string.waiting));
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("hotelId", mHotel.getId());
            // Templates are filtered by the room's category as well as by the typed name.
            jsonObject.put("roomCategory", mRoom.getRoomCategory());
            jsonObject.put("templateName", templateName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        hireHttpWorker(ApiType.Console, "/ucam3/setting/app/templateList", jsonObject.toString());
    }


    private void bindRoom(ExtModel model) {
        setLoadingDialog(getString(R.string.waiting));
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("hotelId", mHotel.getId());
            jsonObject.put("roomId", mRoom.getRoomId());
            jsonObject.put("deviceId", mDeviceId);
            jsonObject.put("templateId", model.getId());
            // mExtType comes from the QR code's ExtType field, relayed through the room list.
            jsonObject.put("outDeviceType", mExtType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        hireHttpWorker(ApiType.Console, "/ucam3/setting/app/bindRoom", jsonObject.toString());
    }

    private void goActivityEXTDeviceList() {
        Intent intent = new Intent(this, EXTDeviceListActivity.class);
        // The intent carries no extras; an existing EXTDeviceListActivity that receives it reloads
        // its list in onNewIntent.
        startActivity(intent);
    }

    private void showDialog(ExtModel model) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("保存" + model.getName() + "屏显模板？");
        builder.setMessage("您确定要保存" + model.getName() + "屏显模板吗？");
        builder.setNegativeButton("否", (dialog, which) -> dialog.dismiss());
        // The bind request is sent only after the user confirms; "否" just closes the dialog.
        builder.setPositiveButton("是", (dialog, which) -> bindRoom(model));
        builder.show();
    }
}
