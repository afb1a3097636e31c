package com.config.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.config.R;
import com.config.adapter.TagCategoryExpandAdapter;
import com.config.model.Hotel;
import com.config.model.Tag;
import com.config.model.TagTemplate;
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
 * TagListActivity 标签列表
 */
public class TagListActivity extends BaseActivity {

    private TextView mTvAction;
    private Toolbar mToolbar;
    private ExpandableListView mLvDevice;
    private Hotel mHotel;
    private TagCategoryExpandAdapter expandAdapter;
    private RelativeLayout rlProductZha, rlProductNb;
    private TextView tvZha, tvLineZha, tvNb, tvLineNb;

    /**
     * Selected tab: 1 for ZHA, 2 for NB, and 0 until one is set; onClickProductLine and
     * filterProduct treat any value other than 1 as NB.
     */
    private int productLineIndex = 0;
    /**
     * Templates whose product line is 1 (ZHA) or 2 (NB), split from the category response; both
     * are null until that response arrives.
     */
    private List<TagTemplate> mTagTemplateListZHA;
    private List<TagTemplate> mTagTemplateListNB;

    /**
     * Starts as an empty list rather than null, so a category response that arrives first still
     * runs filterCheckProduct, which then finds no tags.
     */
    private List<Tag> allTags=new ArrayList<>();
    private List<Tag> productTags;
    /**
     * Set once the category response has filled both template lists; the tag response checks it
     * before filtering.
     */
    private boolean isProductResponse = false;
    /**
     * Tag picked for deletion, removed from allTags when the delete response succeeds.
     */
    private Tag deleteTag;
    private boolean isResume = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_taglist);
        mHotel = (Hotel) getIntent().getSerializableExtra("Hotel");

        initToolBar();
        initView();
        // Categories load only here, while tags reload on every onResume, so a return from
        // TagListChooseActivity refreshes the tags against the same templates.
        getCategoryList();
    }


    @Override
    protected void onResume() {
        super.onResume();
        getTagList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    private void initView() {

        mTvAction = findViewById(R.id.tv_action);
        {
            mTvAction.setVisibility(View.VISIBLE);
            mTvAction.setText("添加标签");
            // Opens the chooser for the current tab.
            mTvAction.setOnClickListener(v -> goActivityTagListChoose());
        }

        mLvDevice = findViewById(R.id.lv_device);
        View footerView = LayoutInflater.from(this).inflate(R.layout.footerview_save, mLvDevice, false);
        mLvDevice.addFooterView(footerView, null, false);
        mLvDevice.setFooterDividersEnabled(false);
        expandAdapter = new TagCategoryExpandAdapter(this);
        mLvDevice.setAdapter(expandAdapter);

        expandAdapter.setOnItemClickInter(this::onChildItemClick);
        expandAdapter.setOnActionClickInter((v, nAction, groupPosition, childPosition) -> onActionClick(nAction, groupPosition, childPosition));

        rlProductZha = findViewById(R.id.rl_product_zha);
        tvZha = findViewById(R.id.tv_zha);
        tvLineZha = findViewById(R.id.tv_line_zha);

        rlProductNb = findViewById(R.id.rl_product_nb);
        tvNb = findViewById(R.id.tv_nb);
        tvLineNb = findViewById(R.id.tv_line_nb);

        // Tab rows pass the fixed line number 1 or 2.
        rlProductZha.setOnClickListener(v -> onClickProductLine(1));
        rlProductNb.setOnClickListener(v -> onClickProductLine(2));
    }


    private void initToolBar() {
        mToolbar = findViewById(R.id.toolbar);
        // Reads mHotel, so this must run after onCreate has read the intent extra.
        mToolbar.setTitle(mHotel.getHotelName() + "酒店标签库");
        mToolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.colorText));
        mToolbar.setNavigationIcon(R.mipmap.back_icon_new);
        setSupportActionBar(mToolbar);

        mToolbar.setNavigationOnClickListener(v -> finish());
    }

    @Override
    protected void report(HttpMsg httpMsg) {
        super.report(httpMsg);
        int code = httpMsg.getCode();
        if ("/tag/tagList".equalsIgnoreCase(httpMsg.getMethod())) {
            setLoadingDialog(null);
            if (code == Constants.HttpCode_success) {
                try {
                    JSONArray jsonArray = new JSONArray(httpMsg.getResult().toString());
                    allTags = new Gson().fromJson(jsonArray.toString(), new TypeToken<List<Tag>>() {
                    }.getType());
                    // With no tags, only a toast is shown. With tags, filtering waits until the
                    // categories have arrived, because the category response filters on its own
                    // when it comes second.
                    if (null != allTags && allTags.isEmpty() == false) {
                        if (isProductResponse) {
                            filterCheckProduct();
                        }

                    } else {
                        showToast("未能找到标签数据");
                    }
                    return;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Reached on a failure code or an unparsable result; the raw result text is shown.
            showToast(httpMsg.getResult().toString());
        } else if ("/category/categoryList".equalsIgnoreCase(httpMsg.getMethod())) {
            setLoadingDialog(null);
            if (code == Constants.HttpCode_success) {
                try {
                    JSONArray jsonArray = new JSONArray(httpMsg.getResult().toString());
                    List<TagTemplate> tagTemplateList = new Gson().fromJson(jsonArray.toString(), new TypeToken<List<TagTemplate>>() {
                    }.getType());

                    // Templates are split by getProductLine: 1 goes to the ZHA list, 2 to the NB
                    // list, and any other value to neither.
                    mTagTemplateListZHA = Stream.of(tagTemplateList).filter(entity -> entity.getProductLine() == 1)
                            .collect(Collectors.toList());

                    mTagTemplateListNB = Stream.of(tagTemplateList).filter(entity -> entity.getProductLine() == 2)
                            .collect(Collectors.toList());
                    isProductResponse = true;

                    // Because allTags starts empty, this also runs when no tags have arrived yet.
                    // No row is then revealed, and index 0 selects the NB tab.
                    if (allTags != null) {
                        filterCheckProduct();
                    }
                    return;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            showToast(httpMsg.getResult().toString());
        } else if ("/tag/deleteTagConfig".equalsIgnoreCase(httpMsg.getMethod())) {
            setLoadingDialog(null);
            if (code == Constants.HttpCode_success) {
                showToast("删除成功");
                // Removes the tag from the full list and rebuilds the current tab from it rather
                // than editing the adapter directly.
                allTags.remove(deleteTag);
                filterProduct(productLineIndex);
            } else {
                showToast(httpMsg.getResult().toString());
            }
        }
    }


    /**
     * Checks NB keys first and then ZHA. Each check reveals a hidden tab row when at least one
     * tag's category key is among that line's templates, and points productLineIndex at that tab.
     * Because ZHA is checked last, it wins when both rows are newly shown: tags under one NB key
     * and one ZHA key leave the index at 1. Rows that are already visible leave the index as it
     * is, so a later reload stays on the current tab.
     */
    private void filterCheckProduct() {
        // Any tag matching one of the NB template keys reveals the NB tab.
        List<String> nbCategoryKeys = Stream.of(mTagTemplateListNB).map(item -> item.getCategoryKey())
                .collect(Collectors.toList());

        List<Tag> tagList = Stream.of(allTags).filter(tag -> nbCategoryKeys.contains(tag.getCategoryKey()))
                .collect(Collectors.toList());

        if (tagList.isEmpty() == false) {
            if (rlProductNb.getVisibility() == View.GONE) {
                rlProductNb.setVisibility(View.VISIBLE);
                productLineIndex = 2;
            }
        }

        List<String> zhaCategoryKeys = Stream.of(mTagTemplateListZHA).map(item -> item.getCategoryKey())
                .collect(Collectors.toList());

        tagList = Stream.of(allTags).filter(tag -> zhaCategoryKeys.contains(tag.getCategoryKey()))
                .collect(Collectors.toList());

        if (tagList.isEmpty() == false) {
            if (rlProductZha.getVisibility() == View.GONE) {
                rlProductZha.setVisibility(View.VISIBLE);
                productLineIndex = 1;
            }
        }
        // Applies the selection and refilters, even when no row was revealed.
        onClickProductLine(productLineIndex);

    }


    private void goActivityTagListChoose() {
        Intent intent = new Intent(this, TagListChooseActivity.class);
        intent.putExtra(Hotel.class.getSimpleName(), mHotel);
        int index = productLineIndex == 0 ? 1 : productLineIndex;
        intent.putExtra("ProductLine", index);
        startActivity(intent);
    }

    private void onChildItemClick(int groupPosition, int childPosition) {

    }

    private void onActionClick(int nAction, int groupPosition, int childPosition) {
        // action 3 deletes the tag
        if (3 == nAction) {
            // The child is cast to Tag and kept in deleteTag so that the delete response can
            // remove it from allTags.
            Tag data = (Tag) expandAdapter.getChild(groupPosition, childPosition);
            deleteTag = data;
            deleteTag(data);
        }
    }

    /**
     * Index 1 picks the ZHA templates and anything else picks NB, so this relies on the category
     * response having set both lists. Templates with an empty category name contribute no key.
     * With keys {a, b}, tags under a or b are kept and a tag under c is dropped.
     */
    private void filterProduct(int index) {
        List<TagTemplate> mTagTemplateList = index == 1 ? mTagTemplateListZHA : mTagTemplateListNB;
        List<String> categoryKeys = Stream.of(mTagTemplateList).filter(item -> !item.getCategoryName().isEmpty()).map(item -> item.getCategoryKey())
                .collect(Collectors.toList());
        productTags = Stream.of(allTags).filter(item -> categoryKeys.contains(item.getCategoryKey()))
                .collect(Collectors.toList());

        // The whole filtered list for the tab is passed to the adapter on each call.
        expandAdapter.addDatas(productTags);
    }


    private void getCategoryList() {
        setLoadingDialog(getString(R.string.waiting));
        try {
            JSONObject obj = new JSONObject();
            obj.put("productLine", "");
            obj.put("filterExcludeType", 1);
            obj.put("orderBy", "sort");
            hireHttpWorker(ApiType.Console, "/category/categoryList", obj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void getTagList() {
        setLoadingDialog(getString(R.string.waiting));
        try {
            JSONObject obj = new JSONObject();
            // Tags are requested by mHotel.getId(), with empty categoryKey and tagName fields.
            obj.put("hotelId", mHotel.getId());
            obj.put("categoryKey", "");
            obj.put("tagName", "");
            hireHttpWorker(ApiType.Console, "/tag/tagList", obj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void deleteTag(Tag tag) {
        setLoadingDialog(getString(R.string.waiting));
        try {

            JSONObject obj = new JSONObject();
            JSONArray array = new JSONArray();
            // The single id is wrapped in a JSON array under "ids".
            array.put(tag.getId());
            obj.put("ids", array);
            hireHttpWorker(ApiType.Console, "/tag/deleteTagConfig", obj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    private void onClickProductLine(int index) {
        // Stored before filtering so that a later delete or add refers to the same tab.
        productLineIndex = index;
        if (index == 1) {
            tvLineZha.setSelected(true);
            tvZha.setSelected(true);
            tvLineNb.setSelected(false);
            tvNb.setSelected(false);

        } else {
            tvLineZha.setSelected(false);
            tvZha.setSelected(false);
            tvLineNb.setSelected(true);
            tvNb.setSelected(true);
        }
        // Filtering follows the highlight so that the list matches the selected tab.
        if (allTags != null) {
            filterProduct(productLineIndex);
        }
    }
}
