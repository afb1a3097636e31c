package com.garronex.model;

import java.io.Serializable;

/**
 * 红外码库中的一条：按键名（也作语音指令）和红外码
 */

public class HWVoice implements Serializable {

    /**
     * key : 开机
     * code : 红外码（十六进制文本）
     */

    private String key;
    private String code;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "HWVoice{" +
                "key='" + key + '\'' +
                ", code='" + code + '\'' +
                '}';
    }
}
