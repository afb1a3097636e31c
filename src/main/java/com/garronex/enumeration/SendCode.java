/*
 * Four outcome constants without fields, suited to == comparison and switch.
 */
package com.garronex.enumeration;

public enum SendCode {
    Success,//发送成功
    BLEFail,//蓝牙发送失败
    CmdEmpty,
    ZJEmpty
}
