// Stand-in for com.xapp.jjh.logtools' XLog, written for this app: sets up logging to logcat and to daily files, and logs uncaught exceptions as crash logs.
package com.xapp.jjh.logtools.tools;

import android.content.Context;
import android.util.Log;

import com.xapp.jjh.logtools.config.XLogConfig;
import com.xapp.jjh.logtools.logger.LogLevel;
import com.xapp.jjh.logtools.logger.Logger;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * init deletes log files older than the clear cycle, logs that it started under the normal tag
 * and, with saveCrashLog, logs each uncaught exception under the crash tag before handing it on
 * to the handler that was there before. A line goes to logcat when its level reaches the
 * configured one, and is appended to TAG_yyyyMMdd + extension in the log dir when file logging
 * is allowed.
 */
public class XLog {

    private static final String TABLE_TOP = "┌────────────────────────────────────────";
    private static final String TABLE_SIDE = "│ ";
    private static final String TABLE_BOTTOM = "└────────────────────────────────────────";

    private static XLogConfig sConfig;
    private static boolean sCrashHandlerInstalled;

    public static void init(Context context, XLogConfig config) {
        if (config.getLogDir() == null) {
            config.setLogDir(new File(context.getFilesDir(), "XLog"));
        }
        sConfig = config;
        if (config.isFileLogAllow()) {
            clearOldFiles(config);
        }
        if (config.isSaveCrashLog()) {
            installCrashHandler();
        }
        log(LogLevel.INFO, config.getNormalLogTag(), "XLog init: " + context.getPackageName());
    }

    private static void clearOldFiles(XLogConfig config) {
        File[] files = config.getLogDir().listFiles();
        long cycle = config.getFileClearCycle();
        if (files == null || cycle <= 0) {
            return;
        }
        long now = System.currentTimeMillis();
        for (File file : files) {
            if (file.isFile() && now - file.lastModified() > cycle) {
                file.delete();
            }
        }
    }

    /**
     * Installed once; it reads the latest config when a crash comes.
     */
    private static synchronized void installCrashHandler() {
        if (sCrashHandlerInstalled) {
            return;
        }
        sCrashHandlerInstalled = true;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
            XLogConfig config = sConfig;
            if (config != null && config.isSaveCrashLog()) {
                StringWriter trace = new StringWriter();
                throwable.printStackTrace(new PrintWriter(trace));
                log(LogLevel.ERROR, config.getCrashLogTag(), "Crash in thread " + thread.getName() + "\n" + trace);
            }
            if (previous != null) {
                previous.uncaughtException(thread, throwable);
            }
        });
    }

    private static synchronized void log(LogLevel level, String tag, String message) {
        XLogConfig config = sConfig;
        if (config == null) {
            return;
        }
        String text = config.isMessageTable()
                ? TABLE_TOP + "\n" + TABLE_SIDE + message.replace("\n", "\n" + TABLE_SIDE) + "\n" + TABLE_BOTTOM
                : message;
        if (config.getLogLevel() != LogLevel.NONE && level.compareTo(config.getLogLevel()) >= 0) {
            Log.println(level == LogLevel.ERROR ? Log.ERROR : Log.INFO, tag, text);
        }
        if (config.isFileLogAllow()) {
            writeFile(config, tag, text);
        }
    }

    private static void writeFile(XLogConfig config, String tag, String text) {
        File dir = config.getLogDir();
        if (!dir.isDirectory() && !dir.mkdirs()) {
            Log.w("XLog", "cannot make log dir " + dir);
            return;
        }
        Date now = new Date();
        String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(now);
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(now);
        String thread = Logger.init().isShowThreadInfo() ? " [" + Thread.currentThread().getName() + "]" : "";
        File file = new File(dir, tag + "_" + day + config.getFileExtensionName());
        try (Writer writer = new FileWriter(file, true)) {
            writer.write(time + thread + " " + tag + ": " + text + "\n");
        } catch (IOException e) {
            Log.w("XLog", "cannot write " + file, e);
        }
    }
}
