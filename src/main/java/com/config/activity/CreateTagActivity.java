/*
 * Creates a tag for one hotel. On start it fetches the tag category list. The user then picks a
 * category from a searchable picker dialog and types a name, and the create button posts both with
 * the hotel id. Requests go out through hireHttpWorker and their responses come back into report,
 * which tells them apart by endpoint path; a code of 0 means success. mTagTemplateList must be
 * loaded before the picker will open, and mCurrentTagTemplate must be set before a save is sent.
 */
package com.config.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.config.R;
import com.config.dialog.DevicePickerDialog;
import com.config.model.Hotel;
import com.config.model.TagTemplate;
import com.core.http.ApiType;
import com.core.http.HttpMsg;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建标签
 * **/
public class CreateTagActivity extends BaseActivity {

    private Toolbar mToolbar;
    private TextView mTvAction;
    private RelativeLayout mRlTagCategory;
    private TextView mTvTagCategory;
    private EditText mEtTagName;
    /**
     * Read from the "Hotel" extra in onCreate; its id is sent with each save.
     */
    private Hotel mHotel;

    /**
     * The category chosen in the picker; it stays null until onSelectTagTemplate runs, and while
     * it is null saving is blocked.
     */
    private TagTemplate mCurrentTagTemplate;
    /**
     * Replaced wholesale by the category list response; the picker shows exactly this list.
     */
    private List<TagTemplate> mTagTemplateList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nb_createtag);
        mHotel = (Hotel) getIntent().getSerializableExtra("Hotel");
        initToolBar();
        initView();
        // Starts the category fetch; the loading dialog stays up until report handles the reply.
        categoryList();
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

        if ("/category/categoryList".equalsIgnoreCase(httpMsg.getMethod())) {
            setLoadingDialog(null);
            if (httpCode == 0) {
                try {
                    // The result is parsed as a JSON array first, so a non-array body throws
                    // JSONException and falls through to the toast below instead of being stored.
                    JSONArray jsonArray = new JSONArray(httpMsg.getResult().toString());
                    Gson gson = new Gson();
                    mTagTemplateList = gson.fromJson(jsonArray.toString(),new TypeToken<List<TagTemplate>>() {}.getType());

                    return;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Reached on a non-zero code or a parse failure; the result text is shown as the
            // message.
            showToast(httpMsg.getResult().toString());
        }
        else if ("/tag/saveTagConfig".equalsIgnoreCase(httpMsg.getMethod())) {
            setLoadingDialog(null);
            if (httpCode == 0) {
                showToast("创建成功");
                return;
            }
            showToast(httpMsg.getResult().toString());
        }
    }

    private void initToolBar() {
        mToolbar = findViewById(R.id.toolbar);
        mToolbar.setTitle("创建标签");
        mToolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.colorText));
        mToolbar.setNavigationIcon(R.mipmap.back_icon_new);
        setSupportActionBar(mToolbar);

        mToolbar.setNavigationOnClickListener(v -> finish());
    }

    private void initView() {
        mTvAction = findViewById(R.id.tv_action);
        mRlTagCategory = findViewById(R.id.rl_device_type);
        mTvTagCategory = findViewById(R.id.tv_device_type);
        mEtTagName = findViewById(R.id.et_tag_name);

        mTvAction.setVisibility(View.VISIBLE);
        mTvAction.setText("立即创建");
        mRlTagCategory.setOnClickListener(v -> onClickTagCategory());
        mTvAction.setOnClickListener(v -> onClickAction());
    }


    private void onClickAction() {
        String tagName = mEtTagName.getText().toString().trim();
        // The check runs after trimming, so a name made only of spaces counts as empty.
        if (tagName.isEmpty()) {
            showToast("请输入标签名称");
            return;
        }

        String categoryName = mTvTagCategory.getText().toString().trim();
        // Both the stored template and the shown label are required; if either is missing, no save
        // request is sent.
        if (mCurrentTagTemplate == null || categoryName.isEmpty()) {
            showToast("请选择标签类别");
            return;
        }

        saveTagConfig(tagName,mCurrentTagTemplate.getCategoryId());
    }


    private void onClickTagCategory() {
        // Guards against the list not having loaded yet and against the server returning no
        // categories.
        if (mTagTemplateList == null || mTagTemplateList.isEmpty()) {
            showToast("未找到标签类型");
            return;
        }
        showTagTemplateBottomDialog();
    }

    private void showTagTemplateBottomDialog() {
        new DevicePickerDialog.Builder<TagTemplate>(this).setDatas(mTagTemplateList)
                .haveSearchView(true)
                .setOnSelectedItemListener(this::onSelectTagTemplate)
                .create().show();
    }

    private void onSelectTagTemplate(int position, TagTemplate tagTemplate) {
        mCurrentTagTemplate = tagTemplate;
        // The label text comes from TagTemplate.toString(), so it is also what onClickAction
        // checks for emptiness.
        mTvTagCategory.setText(mCurrentTagTemplate.toString());
    }

    private void categoryList() {
        setLoadingDialog(getString(R.string.waiting));
        JSONObject jsonObject = new JSONObject();
        hireHttpWorker(ApiType.Console, "/category/categoryList", jsonObject.toString());
    }

    private void saveTagConfig(String tagName,String categoryId) {
        setLoadingDialog(getString(R.string.waiting));
        JSONObject jsonObject = new JSONObject();
        try {
            // mHotel comes from the launching intent; the body carries hotelId, tagName and
            // categoryId.
            jsonObject.put("hotelId", mHotel.getId());
            jsonObject.put("tagName", tagName);
            jsonObject.put("categoryId", categoryId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        hireHttpWorker(ApiType.Console, "/tag/saveTagConfig", jsonObject.toString());
    }
}
