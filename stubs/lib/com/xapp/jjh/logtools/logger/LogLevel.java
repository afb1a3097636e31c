// Stand-in for com.xapp.jjh.logtools' LogLevel, written for this app: the lowest level XLog prints to logcat.
package com.xapp.jjh.logtools.logger;

/**
 * XLog prints a line to logcat when its level is at or above the configured one. NONE prints
 * nothing there; lines still go to the log files when file logging is allowed.
 */
public enum LogLevel {
    VERBOSE, DEBUG, INFO, WARN, ERROR, NONE
}
