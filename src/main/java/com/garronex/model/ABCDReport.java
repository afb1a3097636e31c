package com.garronex.model;

import java.io.Serializable;

/**
 * 主机ABCD系列上报（版本信息等），帧头 0xAB 0xCD
 *
 * src : 上报的原始数据
 */

public class ABCDReport implements Serializable {

    private byte[] src;

    public byte[] getSrc() {
        return src;
    }

    public void setSrc(byte[] src) {
        this.src = src;
    }
}
