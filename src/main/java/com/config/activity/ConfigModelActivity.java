/*
 * Shows the configuration templates of the hotel passed in the launching intent and lets the user
 * rename or delete each one. onCreate reads the Hotel extra, builds the toolbar and list, then
 * requests the template list. Every request here goes out through hireHttpWorker, and the reply
 * comes back in report, which picks a branch by request path. The adapter's action callback stores
 * the tapped model in mConfigModel before a rename or delete is sent, so report can refresh or
 * remove that same entry once the server succeeds.
 */
package com.config.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.config.R;
import com.config.adapter.ConfigModelAdt;
import com.config.model.ConfigModel;
import com.config.model.Hotel;
import com.config.view.SearchView;
import com.core.http.ApiType;
import com.core.http.HttpMsg;
import com.core.utils.Constants;
import com.core.utils.LogUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigModelActivity extends BaseActivity {

    private Toolbar mToolbar;
    /**
     * Supplied by the caller under the key "Hotel"; getList reads its id for every list request,
     * so it must be set before getList runs.
     */
    private Hotel mHotel;
    private SearchView searchView;
    private PullToRefreshListView mLvConfigModel;

    private ConfigModelAdt mConfigModelAdt;
    /**
     * The template last tapped in the list. It is overwritten on each tap, so a reply always acts
     * on the most recent tap, not on the one that sent the request.
     */
    private ConfigModel mConfigModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config_model);
        mHotel = (Hotel) getIntent().getSerializableExtra("Hotel");
        initToolBar();
        // initView must come before getList, because the list reply uses mLvConfigModel and
        // mConfigModelAdt.
        initView();
        getList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void report(HttpMsg httpMsg) {
        super.report(httpMsg);
        int code = httpMsg.getCode();
        if ("/configTemplate/getList".equalsIgnoreCase(httpMsg.getMethod())) {
            // Stops the pull-to-refresh spinner whether the list was asked for by a pull or by
            // onCreate.
            mLvConfigModel.onRefreshComplete();
            setLoadingDialog(null);
            if (code == Constants.HttpCode_success) {
                try {
                    // The result is parsed as a JSON array first; a body that is not an array
                    // throws JSONException and falls through to the raw-result toast below.
                    JSONArray array = new JSONArray(httpMsg.getResult().toString());
                    Gson gson = new Gson();
                    List<ConfigModel> configModelList = gson.fromJson(array.toString(),
                            new TypeToken<List<ConfigModel>>() {
                            }.getType());
                    LogUtil.Log("ConfigModelActivity-Method_getList-configModelList:" + configModelList);
                    // A null or empty list only shows a toast and leaves the adapter as it was.
                    if (configModelList == null || configModelList.isEmpty()) {
                        showToast("未查找到模板");
                        return;
                    }
                    mConfigModelAdt.addDatas(configModelList);
                    return;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                showToast(httpMsg.getResult()
                                 .toString());
                return;
            }
            showToast(httpMsg.getResult()
                             .toString());
            return;
        }
        if ("/configTemplate/addOrUpdate".equalsIgnoreCase(httpMsg.getMethod())) {
            setLoadingDialog(null);
            if (code == Constants.HttpCode_success) {
                // onClickDialogOK already wrote the new name into the model, so a redraw is enough
                // to show it.
                if (mConfigModel != null) {
                    mConfigModelAdt.notifyDataSetChanged();
                }
                showToast("提交成功");
                return;
            }
            // The model already holds the unsaved name, so the list is read again from the server.
            getList();
            showToast(httpMsg.getResult()
                             .toString());
            return;
        }
        if ("/configTemplate/delete".equalsIgnoreCase(httpMsg.getMethod())) {
            setLoadingDialog(null);
            if (code == Constants.HttpCode_success) {
                if (mConfigModel != null) {
                    // Drops the stored model from the adapter so the row vanishes without
                    // reloading the list.
                    mConfigModelAdt.remove(mConfigModel);
                }
                showToast("删除成功");
                return;
            }
            showToast(httpMsg.getResult()
                             .toString());
            return;
        }

    }

    private void initToolBar() {
        mToolbar = findViewById(R.id.toolbar);
        mToolbar.setTitle("模板管理");
        mToolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.colorText));
        mToolbar.setNavigationIcon(R.mipmap.back_icon_new);
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initView() {
        searchView = findViewById(R.id.searchView);
        mLvConfigModel = findViewById(R.id.lv_config_model);
        mConfigModelAdt = new ConfigModelAdt(this);
        mLvConfigModel.getRefreshableView()
                      .setAdapter(mConfigModelAdt);
        mLvConfigModel.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                getList();
            }
        });
        // The model is saved before dispatch so that report knows which entry the reply concerns.
        mConfigModelAdt.setOnActionClickInter((view, action, position, model) -> {
            mConfigModel = model;
            onActionClick(action, position, model);
        });
    }

    /**
     * Action 1 opens the rename dialog; any other value deletes the template.
     */
    public void onActionClick(int action, int position, ConfigModel model) {
        if (1 == action) {
            showDialog(model);
        } else {
            delete(model);
        }
    }

    /**
     * Sends a body holding only the hotel id, e.g. id 5 gives {"hotelId":5}.
     */
    public void getList() {
        try {
            Gson gson = new Gson();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("hotelId", mHotel.getId());
            setLoadingDialog(getString(R.string.waiting));
            hireHttpWorker(ApiType.Console, "/configTemplate/getList", jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showDialog(final ConfigModel model) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("重命名");

        final EditText editText = new EditText(this);
        // Names are limited to 20 characters. The text is trimmed on confirm, and nothing checks
        // for emptiness, so a blank entry is sent as an empty name.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        editText.setText(model.getTemplateName());
        editText.setHint("请输入模板名称");
        builder.setView(editText);
        builder.setNegativeButton("否", (dialog, which) -> dialog.dismiss());
        builder.setPositiveButton("是", (dialog, which) -> onClickDialogOK(model,
                editText.getText()
                        .toString()
                        .trim()));
        builder.show();
    }

    private void onClickDialogOK(ConfigModel model, String str) {
        // The model is changed before the server answers; on failure report reloads the list to
        // replace the local edit.
        model.setTemplateName(str);
        addOrUpdate(model);
    }

    /**
     * The body names the template by its hotelId and roomId together with the new templateName.
     */
    private void addOrUpdate(ConfigModel model) {
        try {
            Gson gson = new Gson();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("hotelId", model.getHotelId());
            jsonObject.put("roomId", model.getRoomId());
            jsonObject.put("templateName", model.getTemplateName());
            setLoadingDialog(getString(R.string.waiting));
            hireHttpWorker(ApiType.Console, "/configTemplate/addOrUpdate", jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The ids are sent as an array of one element, e.g. id 12 gives {"ids":[12]}.
     */
    private void delete(ConfigModel model) {
        try {
            Gson gson = new Gson();
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(model.getId());
            jsonObject.put("ids", jsonArray);
            setLoadingDialog(getString(R.string.waiting));
            hireHttpWorker(ApiType.Console, "/configTemplate/delete", jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
