// Stand-in for com.xapp.jjh.logtools' Logger, written for this app: the shared settings of how log lines look.
package com.xapp.jjh.logtools.logger;

public class Logger {

    private static final Settings sSettings = new Settings();

    /**
     * The shared settings, to change with their fluent methods.
     */
    public static Settings init() {
        return sSettings;
    }

    public static class Settings {

        private boolean mShowThreadInfo = true;

        /**
         * Log lines leave out the name of the thread that wrote them.
         */
        public Settings hideThreadInfo() {
            mShowThreadInfo = false;
            return this;
        }

        public boolean isShowThreadInfo() {
            return mShowThreadInfo;
        }
    }
}
