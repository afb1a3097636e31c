/*
 * Sets up logging and the Bugly upgrade and crash library when the process starts, and keeps one
 * process-wide list of Tag objects. onCreate configures XLog and Logger first and then calls
 * initValue, so the Beta fields are assigned before Bugly.init is called. addTagList replaces the
 * contents of the tag list, and getTagList hands out that same list.
 */
package com.config;

import com.config.model.Tag;
import com.config.utils.CommonUtil;
import com.core.CoreApp;
import com.core.utils.LogUtil;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;
import com.xapp.jjh.logtools.config.XLogConfig;
import com.xapp.jjh.logtools.logger.LogLevel;
import com.xapp.jjh.logtools.logger.Logger;
import com.xapp.jjh.logtools.tools.XLog;

import java.util.ArrayList;
import java.util.List;

public class APP extends CoreApp {

    private List<Tag> mTagList = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.Log("APP-onCreate()");

        // XLog 日志
        XLog.init(this,
                new XLogConfig()
                        .setLogLevel(LogLevel.NONE)
                        .setLogDir(getExternalFilesDir("XLog"))
                        .setCrashLogTag("CrashLogTag")
                        .setFileLogAllow(true)
                        .setNormalLogTag("NormalLogTag")
                        .setFileExtensionName(".txt")
                        .setFileClearCycle(7 * 24 * 60 * 60 * 1000L)
                        .setSaveCrashLog(true)
                        .setMessageTable(true)
        );
        Logger.init()
                .hideThreadInfo();

        initValue();

    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        LogUtil.Log("APP-onTerminate()");
    }

    private void initValue() {

        Beta.autoInit = true;                   // 设置自动初始化
        Beta.autoCheckUpgrade = true;           // 设置自动检测升级
        Beta.upgradeCheckPeriod = 30 * 1000;    // 设置升级检查周期为30s
        Beta.showInterruptedStrategy = true;    // 设置是否显示打断策略
        Beta.initDelay = 0;                     // 设置启动延时为0
        // The app id is whatever CommonUtil.getAppMetaData returns for the key bugly_APPID, and
        // the final false is the debug flag.
        Bugly.init(getApplicationContext(), CommonUtil.getAppMetaData(this,"bugly_APPID"), false);

    }

    public void addTagList(List<Tag> tags) {
        // The list is cleared and refilled rather than reassigned, so any list obtained earlier
        // from getTagList is the same instance and sees the new contents.
        mTagList.clear();
        mTagList.addAll(tags);
    }

    public List<Tag> getTagList() {
        // Returns the field itself, not a copy, so a caller that changes the result changes the
        // shared list.
        return mTagList;
    }
}
