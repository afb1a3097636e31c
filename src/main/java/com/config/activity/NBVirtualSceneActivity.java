/*
 * Lists a fixed set of fourteen scene names and opens NBConfigSceneActivity for the tapped one.
 * getSceneList builds one Scene per SCENE entry, and the adapter is filled with them. A click
 * looks up the Scene by its list position and passes it on as the "Scene" extra.
 */
package com.config.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.config.R;
import com.config.adapter.NBSceneAdt;
import com.core.utils.LogUtil;
import com.garronex.model.Scene;

import java.util.ArrayList;
import java.util.List;

public class NBVirtualSceneActivity extends BaseActivity {

    private Toolbar mToolbar;

    private ListView mLvScene;

    private NBSceneAdt mNBSceneAdt;

    /**
     * Order matters: each name's index plus one becomes its scene id and number, so inserting an
     * entry renumbers every entry after it.
     */
    private static final String[] SCENE = {"开灯",
            "关灯",
            "打开窗帘",
            "关闭窗帘",
            "休闲模式",
            "浪漫模式",
            "观影模式",
            "睡眠模式",
            "起夜模式",
            "明亮模式",
            "阅读模式",
            "会客模式",
            "起床模式",
            "工作模式"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nb_virtualscene);
        initToolBar();
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initToolBar() {
        mToolbar = findViewById(R.id.toolbar);
        mToolbar.setTitle("虚拟场景");
        mToolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.colorText));
        mToolbar.setNavigationIcon(R.mipmap.back_icon_new);

        setSupportActionBar(mToolbar);
        mToolbar.setNavigationOnClickListener(view -> finish());
    }

    private void initView() {
        mLvScene = findViewById(R.id.lv_scene);
        mNBSceneAdt = new NBSceneAdt(this);
        mLvScene.setAdapter(mNBSceneAdt);

        mNBSceneAdt.addDatas(getSceneList());

        mLvScene.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LogUtil.Log("NBVirtualSceneActivity-mLvScene-position:" + position);
                onChildItemClickScene(position);
            }
        });
    }

    private void onChildItemClickScene(int position) {
        // The adapter position maps straight to the Scene built from SCENE at that index, since no
        // header is added to the list.
        Scene scene = (Scene) mNBSceneAdt.getItem(position);
        goActivitySceneConfig(scene);
    }

    private void goActivitySceneConfig(Scene scene) {
        Intent intent = new Intent(this, NBConfigSceneActivity.class);
        intent.putExtra("Scene", scene);
        startActivity(intent);
    }

    private List<Scene> getSceneList() {
        List<Scene> scenes = new ArrayList<>();
        for (int i = 0; i < SCENE.length; i++) {
            Scene scene = new Scene();
            // One-based: the first entry gets id 1 and scene number 1, and the last gets 14.
            scene.setId(i + 1);
            scene.setSceneName(SCENE[i]);
            scene.setSceneNo(i + 1);
            scenes.add(scene);
        }
        return scenes;
    }

}
