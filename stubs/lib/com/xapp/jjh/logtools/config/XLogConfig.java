// Stand-in for com.xapp.jjh.logtools' XLogConfig, written for this app: where and how XLog logs.
package com.xapp.jjh.logtools.config;

import com.xapp.jjh.logtools.logger.LogLevel;

import java.io.File;

/**
 * Fluent settings for XLog.init. Log files are named TAG_yyyyMMdd plus the extension, in the log
 * dir.
 */
public class XLogConfig {

    private LogLevel logLevel = LogLevel.VERBOSE;
    private File logDir;
    private String crashLogTag = "crash";
    private String normalLogTag = "log";
    private boolean fileLogAllow;
    private String fileExtensionName = ".txt";
    private long fileClearCycle;
    private boolean saveCrashLog;
    private boolean messageTable;

    /**
     * Lowest level printed to logcat; NONE prints nothing there.
     */
    public XLogConfig setLogLevel(LogLevel logLevel) {
        this.logLevel = logLevel;
        return this;
    }

    /**
     * Folder of the log files. Null: the app's files dir, folder XLog.
     */
    public XLogConfig setLogDir(File logDir) {
        this.logDir = logDir;
        return this;
    }

    /**
     * Tag, and file name start, of crash logs.
     */
    public XLogConfig setCrashLogTag(String crashLogTag) {
        this.crashLogTag = crashLogTag;
        return this;
    }

    /**
     * Tag, and file name start, of other logs.
     */
    public XLogConfig setNormalLogTag(String normalLogTag) {
        this.normalLogTag = normalLogTag;
        return this;
    }

    /**
     * Whether logs are written to files in the log dir.
     */
    public XLogConfig setFileLogAllow(boolean fileLogAllow) {
        this.fileLogAllow = fileLogAllow;
        return this;
    }

    public XLogConfig setFileExtensionName(String fileExtensionName) {
        this.fileExtensionName = fileExtensionName;
        return this;
    }

    /**
     * Age in milliseconds after which log files are deleted at init; 0 keeps them.
     */
    public XLogConfig setFileClearCycle(long fileClearCycle) {
        this.fileClearCycle = fileClearCycle;
        return this;
    }

    /**
     * Whether uncaught exceptions are logged under the crash tag before the app goes down.
     */
    public XLogConfig setSaveCrashLog(boolean saveCrashLog) {
        this.saveCrashLog = saveCrashLog;
        return this;
    }

    /**
     * Whether each message is drawn in a box of lines.
     */
    public XLogConfig setMessageTable(boolean messageTable) {
        this.messageTable = messageTable;
        return this;
    }

    public LogLevel getLogLevel() {
        return logLevel;
    }

    public File getLogDir() {
        return logDir;
    }

    public String getCrashLogTag() {
        return crashLogTag;
    }

    public String getNormalLogTag() {
        return normalLogTag;
    }

    public boolean isFileLogAllow() {
        return fileLogAllow;
    }

    public String getFileExtensionName() {
        return fileExtensionName;
    }

    public long getFileClearCycle() {
        return fileClearCycle;
    }

    public boolean isSaveCrashLog() {
        return saveCrashLog;
    }

    public boolean isMessageTable() {
        return messageTable;
    }
}
