package com.garronex.enumeration;

/**
 * Kinds of request: MQTT state change, scene change, voice command.
 */
public enum CmdType {
    EnableMQTT,//修改MQTT连接状态
    SceneCfg,//修改场景
    VoiceCmd//语音指令
}
