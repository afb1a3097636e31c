/*
 * Lists the user's custom scenes and routes each action. Creating a scene takes a free number from
 * XZApi and opens NBConfigSceneActivity with a new Scene, while an adapter callback opens, renames
 * or deletes an existing one. The list is reloaded from XZApi in every onResume, so initView must
 * already have created the adapter, and changes made on the configuration screen show up on
 * return. Rename and delete update the adapter and XZApi together.
 */
package com.config.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.config.R;
import com.config.adapter.NBCustomSceneAdt;
import com.core.utils.LogUtil;
import com.garronex.XZApi;
import com.garronex.model.Scene;

import java.util.List;

public class NBCustomSceneActivity extends BaseActivity {

    private Toolbar mToolbar;
    private ListView mLvScene;
    private RelativeLayout mRlCreateRoom;
    private TextView mTvAction;
    private EditText mEtContent;

    private NBCustomSceneAdt mNBSceneAdt;
    private XZApi mXZApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nb_customscene);
        mXZApi = XZApi.getInstance(this);

        initToolBar();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        List<Scene> sceneList = mXZApi.getCustomSceneList();
        LogUtil.Log("NBCustomSceneActivity-onResume-sceneList:"+sceneList);

        // A null list from XZApi leaves the adapter's current contents as they are.
        if (null != sceneList){
            mNBSceneAdt.addDatas(sceneList);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initToolBar() {
        mToolbar = findViewById(R.id.toolbar);
        mToolbar.setTitle("自定义场景");

        mToolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.colorText));
        mToolbar.setNavigationIcon(R.mipmap.back_icon_new);
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationOnClickListener(view -> finish());
    }

    private void initView(){
        mLvScene = findViewById(R.id.lv_scene);
        mTvAction = findViewById(R.id.tv_action);
        mEtContent = findViewById(R.id.et_phoneno);

        mRlCreateRoom = findViewById(R.id.rl_create_room);
        mRlCreateRoom.setVisibility(View.VISIBLE);

        // The create-scene footer is attached as not selectable, so taps on it are not handled as
        // list item clicks.
        View footerview = LayoutInflater.from(this).inflate(R.layout.footerview_create_room, mLvScene, false);
        mLvScene.addFooterView(footerview,null,false);
        mLvScene.setFooterDividersEnabled(false);

        mNBSceneAdt = new NBCustomSceneAdt(this);
        mLvScene.setAdapter(mNBSceneAdt);

        mEtContent.setHint("请输入场景名称");
        mTvAction.setText("创建场景");

        mTvAction.setOnClickListener(view -> onClickAction());

        mNBSceneAdt.setOnActionClickInter(new NBCustomSceneAdt.OnActionClickInter() {
            @Override
            public void onActionClick(View view, int action, int position) {
                // The position comes from the adapter callback and is used directly as the adapter
                // index.
                Scene scene = (Scene) mNBSceneAdt.getItem(position);
                // 1: edit name, 2: delete, otherwise open the scene
                if (1 == action){
                    showDialog(scene);
                }else if (2 == action){
                    deleteScene(scene);
                }else{
                    onItemClickScene(position);
                }
            }
        });
    }

    private void deleteScene(Scene scene){
        // The scene is removed from the adapter first so the row disappears at once, then deleted
        // in XZApi by its scene number.
        mNBSceneAdt.delete(scene);
        mXZApi.deleteScene(scene.getSceneNo());
    }

    private void onItemClickScene(int position){
        LogUtil.Log("NBCustomSceneActivity-onItemClickScene-position:"+position);
        Scene scene = (Scene) mNBSceneAdt.getItem(position);
        goActivitySceneConfig(scene);
    }

    private void onClickAction(){
        // A result of -1 means XZApi has no free custom scene number, which is treated as the
        // limit being reached.
        int no = mXZApi.getCustomSceneNo();
        if (-1 == no){
            showToast("已超过场景创建最大数量");
            return;
        }

        // The trimmed text is used as the name even when it is empty; only renaming rejects empty
        // names.
        String name = mEtContent.getText().toString().trim();
        Scene scene = new Scene();
        // The same number serves as both id and scene number. The scene is only passed on here,
        // not saved.
        scene.setId(no);
        scene.setSceneName(name);
        scene.setSceneNo(no);
        goActivitySceneConfig(scene);
    }

    private void goActivitySceneConfig(Scene scene){
        Intent intent = new Intent(this, NBConfigSceneActivity.class);
        // The scene goes to NBConfigSceneActivity as an intent extra under "Scene".
        intent.putExtra("Scene", scene);
        startActivity(intent);
    }

    private void showDialog(Scene scene) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("编辑场景名称");
        final EditText editText = new EditText(this);
        editText.setHint("请输入场景名称");
        editText.setText(scene.getSceneName());
        builder.setView(editText);
        builder.setNegativeButton("否", (dialog, which) -> dialog.dismiss());
        // Confirming hands the trimmed text to editName, which does the validation, while
        // cancelling just dismisses.
        builder.setPositiveButton("是", (dialog, which) -> {
            String name = editText.getText().toString().trim();
            editName(scene, name);
        });

        builder.show();
    }

    private void editName(Scene scene, String name){
        // An empty name shows a toast and leaves the scene, the adapter and the stored data
        // unchanged.
        if (name.isEmpty()){
            showToast("请输入场景名称");
            return;
        }

        // The same Scene object is renamed, then refreshed in the adapter and saved through
        // editScene.
        scene.setSceneName(name);
        mNBSceneAdt.edit(scene);
        mXZApi.editScene(scene);
    }
}
