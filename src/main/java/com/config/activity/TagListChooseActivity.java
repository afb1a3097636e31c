/*
 * Lets the user pick tags for the hotel passed in the intent, then either save the picked tags to
 * that hotel or open the tag-creation screen. Two requests feed the screen. The full tag list is
 * fetched once from onCreate. The category templates for the current product line are fetched
 * whenever the options menu is prepared or a product line is picked from the popup. report stores
 * each response and reruns filterProduct when the other is available, so the category and tag
 * lists are rebuilt by whichever response comes last.
 */
package com.config.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.config.R;
import com.config.adapter.TagCategoryAdapter;
import com.config.adapter.TagListAdapter;
import com.config.model.Hotel;
import com.config.model.Tag;
import com.config.model.TagTemplate;
import com.config.view.PopupWindowMenu;
import com.config.view.SearchView;
import com.core.http.ApiType;
import com.core.http.HttpMsg;
import com.core.utils.Constants;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 标签列表 选择界面
 *
 */

public class TagListChooseActivity extends BaseActivity {
    private Toolbar mToolbar;
    private TextView mTvAction;
    private TextView mTvProductLine;
    private int productLineIndex;  //1: ZHA 2: NB/JZS
    /**
     * Hotel from the intent; its id goes into every saved tag entry, and it is forwarded to the
     * create screen.
     */
    private Hotel mHotel;
    private RecyclerView rvCategory;
    private RecyclerView rvTag;

    /**
     * Starts as an empty list rather than null, so a category response that arrives before the tag
     * response still runs filterProduct, just with no tags.
     */
    private List<Tag> allTags = new ArrayList<>();
    /**
     * Null until the first category response; tag filtering waits for it, and
     * reportBatchSaveTagConfig looks up category ids in it.
     */
    private List<TagTemplate> mTagTemplateList;
    private List<Tag> productTags;  //根据产品线过滤后的标签
    /**
     * Replaced, not edited, by filterProduct, so the category click handler always indexes the
     * list last given to the adapter.
     */
    private List<String> mCategoryList = new ArrayList<>();
    /**
     * Tags of the selected category; the search box falls back to this list when the key is
     * cleared.
     */
    private List<Tag> mTagList = new ArrayList<>();

    private TagCategoryAdapter categoryAdapter;
    private TagListAdapter tagListAdapter;
    private SearchView searchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_taglist_choose);
        Intent intent = getIntent();
        mHotel = (Hotel) intent.getSerializableExtra("Hotel");
        // Defaults to 1 when the extra is absent; the first category request uses it, from
        // onPrepareOptionsMenu.
        productLineIndex = intent.getIntExtra("ProductLine", 1);
        initToolBar();
        initView();
        // Only tags are fetched here; categories are requested from onPrepareOptionsMenu, because
        // getCategoryList writes to the menu's product-line label.
        getTagList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initView() {
        mTvAction = findViewById(R.id.tv_action);
        mTvAction.setVisibility(View.VISIBLE);
        mTvAction.setText("新建标签");
        mTvAction.setOnClickListener(v -> onClickAction());

        rvCategory = findViewById(R.id.rv_category);
        rvTag = findViewById(R.id.rv_tag);
        searchView = findViewById(R.id.searchView);
        rvCategory.setLayoutManager(new LinearLayoutManager(this));
        categoryAdapter = new TagCategoryAdapter(mCategoryList);
        rvCategory.setAdapter(categoryAdapter);
        categoryAdapter.setOnItemClickListener(position -> {
            // productTags stays null until filterProduct runs, but the category list is also empty
            // until then, so no click can reach this filter first.
            mTagList = Stream.of(productTags).filter(it -> it.getCategoryName().equals(mCategoryList.get(position))).collect(Collectors.toList());
            tagListAdapter.setData(mTagList);
            categoryAdapter.setCurrentIndex(position);
        });


        rvTag.setLayoutManager(new LinearLayoutManager(this));
        tagListAdapter = new TagListAdapter();
        rvTag.setAdapter(tagListAdapter);
        tagListAdapter.setOnItemClickListener(position -> {
            // addChooseTag returns how many tags are now chosen: a count of 3 shows 添加标签(3), and a
            // count of 0 restores 新建标签, so the next tap opens the create screen.
            int chooseTagCount = tagListAdapter.addChooseTag(position);
            if (chooseTagCount > 0) {
                mTvAction.setText("添加标签(" + chooseTagCount + ")");
            } else {
                mTvAction.setText("新建标签");
            }
        });

        searchView.setSearchViewListener(key -> {
            // An empty key shows the current category's tags again; any other key is filtered
            // inside the adapter.
            if (key.isEmpty())
                tagListAdapter.setData(mTagList);
            else
               tagListAdapter.filterSearchKey(key);
        });
    }


    private void initToolBar() {
        mToolbar = findViewById(R.id.toolbar);
        mToolbar.setTitle("选择标签");
        mToolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.colorText));
        mToolbar.setNavigationIcon(R.mipmap.back_icon_new);
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationOnClickListener(v -> finish());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_product, menu);
        MenuItem item = menu.findItem(R.id.toolbar_product);
        // Kept so getCategoryList can label the current product line and the popup can be anchored
        // to it.
        mTvProductLine = item.getActionView().findViewById(R.id.tv_name);
        item.getActionView().setOnClickListener(v -> onClickProductLine());
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // onCreateOptionsMenu runs before this and sets mTvProductLine, which getCategoryList
        // writes to. Each time the menu is prepared, the categories are requested again for
        // productLineIndex.
        getCategoryList(productLineIndex);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void report(HttpMsg msg) {
        super.report(msg);
        int code = msg.getCode();
        // Responses are matched by path, ignoring case; each success path returns early, so the
        // raw result is shown only on failure or a parse error.
        if ("/tag/tagList".equalsIgnoreCase(msg.getMethod())) {
            // Cleared only once isHttpRequestEmpty() holds, because the tag and category requests
            // can be in flight together.
            if (isHttpRequestEmpty()) {
                setLoadingDialog(null);
            }
            if (code == Constants.HttpCode_success) {
                try {
                    // The result is read as a JSON array and serialized again for Gson; a result
                    // that is not an array throws JSONException and falls through to the toast
                    // below.
                    JSONArray jsonArray = new JSONArray(msg.getResult().toString());
                    Gson gson = new Gson();
                    allTags = gson.fromJson(jsonArray.toString(), new TypeToken<List<Tag>>() {
                    }.getType());
                    if (allTags == null || allTags.isEmpty()) {
                        showToast("未能找到标签数据");
                    } else if (mTagTemplateList != null) {
                        filterProduct();
                    }
                    return;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            showToast(msg.getResult().toString());
        } else if ("/category/categoryList".equalsIgnoreCase(msg.getMethod())) {
            if (isHttpRequestEmpty()) {
                setLoadingDialog(null);
            }
            if (code == Constants.HttpCode_success) {
                try {
                    JSONArray jsonArray = new JSONArray(msg.getResult().toString());
                    Gson gson = new Gson();
                    // Replaced on every product-line change; filterProduct then rebuilds from the
                    // stored allTags without fetching tags again.
                    mTagTemplateList = gson.fromJson(jsonArray.toString(), new TypeToken<List<TagTemplate>>() {
                    }.getType());
                    if (allTags != null) {
                        filterProduct();
                    }
                    return;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            showToast(msg.getResult().toString());
        } else if ("/tag/batchSaveTagConfig".equalsIgnoreCase(msg.getMethod())) {
            // On success the chosen tags are dropped and the label is reset, so the button again
            // opens the create screen.
            setLoadingDialog(null);
            if (code == Constants.HttpCode_success) {
                showToast("添加成功");
                tagListAdapter.clearChoose();
                mTvAction.setText("新建标签");
            } else {
                showToast(msg.getResult().toString());
            }
        }
    }

    private void filterProduct() {
        // Example: templates with keys A and B keep only tags whose key is A or B. Category names
        // keep the order of the response, and blank names are left out.
        List<String> productCategoryKeyList = Stream.of(mTagTemplateList).map(TagTemplate::getCategoryKey).collect(Collectors.toList());
        productTags = Stream.of(allTags).filter(it -> productCategoryKeyList.contains(it.getCategoryKey())).collect(Collectors.toList());
        mCategoryList = Stream.of(mTagTemplateList).filter(it -> !it.getCategoryName().isEmpty()).map(TagTemplate::getCategoryName).collect(Collectors.toList());
        categoryAdapter.setData(mCategoryList);
        // The adapter's current index is reused, so the selected position carries over after a
        // product-line switch. An index past mCategoryList shows no tags.
        mTagList = Stream.of(productTags).filter(it -> categoryAdapter.getCurrentIndex() < mCategoryList.size() && it.getCategoryName().equals(mCategoryList.get(categoryAdapter.getCurrentIndex()))).collect(Collectors.toList());
        tagListAdapter.setData(mTagList);
    }

    private void onClickProductLine() {
        List<PopupWindowMenu.ItemData> itemDataList = new ArrayList<>();
        itemDataList.add(new PopupWindowMenu.ItemData(0, "ZHA"));
        itemDataList.add(new PopupWindowMenu.ItemData(0, "NB/JZS"));
        showPopupWindow(mTvProductLine, itemDataList, this::onPopItemProductLineClick);
    }

    private void onPopItemProductLineClick(int pos, PopupWindowMenu.ItemData item) {
        switch (pos) {
            case 0:
                getCategoryList(1);
                break;
            case 1:
                getCategoryList(2);
                break;
        }
    }

    private void getCategoryList(int productLine) {
        // productLineIndex and the label change before the request is sent, so they change even if
        // it fails.
        setLoadingDialog(getString(R.string.waiting));
        productLineIndex = productLine;
        mTvProductLine.setText(productLine == 1 ? "ZHA" : "NB/JZS");
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("productLine", productLine);
            jsonObject.put("filterExcludeType", 1);
            jsonObject.put("orderBy", "sort");
            hireHttpWorker(ApiType.Console, "/category/categoryList", jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void getTagList() {
        try {
            JSONObject jsonObject = new JSONObject();
            // Fixed query values; the intent's hotel is not sent with this request.
            jsonObject.put("hotelId", 0);
            jsonObject.put("categoryKey", "");
            jsonObject.put("tagName", "");
            setLoadingDialog(getString(R.string.waiting));
            hireHttpWorker(ApiType.Console, "/tag/tagList", jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void onClickAction() {
        if (tagListAdapter == null)
            return;
        // With no tags chosen the button creates a new tag; with any tags chosen it saves them.
        if (tagListAdapter.getChooseTagList().isEmpty())
            goActivityCreateTag();
        else
            reportBatchSaveTagConfig();
    }

    private void goActivityCreateTag() {
        Intent intent = new Intent(this, CreateTagActivity.class);
        intent.putExtra("Hotel", mHotel);
        startActivity(intent);
    }

    public void reportBatchSaveTagConfig() {
        try {
            JSONArray jsonArray = new JSONArray();
            // One entry per chosen tag, so two chosen tags send a two-element array.
            for (Tag tag : tagListAdapter.getChooseTagList()) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("hotelId", mHotel.getId());
                // categoryId comes from the first template with the tag's category key; if none
                // matches, the entry has no categoryId.
                for (TagTemplate tagTemplate : mTagTemplateList) {
                    if (tagTemplate.getCategoryKey().equals(tag.getCategoryKey())) {
                        jsonObject.put("categoryId", tagTemplate.getCategoryId());
                        break;
                    }
                }
                jsonObject.put("tagName", tag.getTagName());
                jsonArray.put(jsonObject);
            }
            hireHttpWorker(ApiType.Console, "/tag/batchSaveTagConfig", jsonArray.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
