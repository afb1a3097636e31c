package com.garronex.enumeration;

/**
 * Connect is the scan-and-connect request. Connecting and Connected are the later stages.
 */
public enum BLEStatus {
    Connect,//扫描连接
    Connecting,//连接中
    Disconnecting,//断开连接中
    Disconnected,//断开连接
    Connected,//连接成功
    Communication,//通信成功
    ConnectTimeout//连接超时
}
