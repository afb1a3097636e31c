package com.garronex.model;

import java.io.Serializable;

/**
 * 服务器下发的语音配置
 */

public class Voice implements Serializable {

    /**
     * msgInfo : {"trigger":"全开","rawData":"ff01ffff"}
     */

    private VoiceCmd msgInfo;

    public VoiceCmd getMsgInfo() {
        return msgInfo;
    }

    public void setMsgInfo(VoiceCmd msgInfo) {
        this.msgInfo = msgInfo;
    }
}
