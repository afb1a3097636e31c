/*
 * Mutable pair of ints, an action and a relay number, and the only constructor requires both. The
 * name matches the CmdHeader.JDKConfig constant, so qualify one of them where both appear.
 */
package com.garronex.model;

/**
 * 晶石继电器配置信息
 */

public class JDKConfig {

    /**
     * action : 0
     * relayNo : 0
     */

    private int action;
    private int relayNo;

    public JDKConfig(int action, int relayNo) {
        this.action = action;
        this.relayNo = relayNo;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public int getRelayNo() {
        return relayNo;
    }

    public void setRelayNo(int relayNo) {
        this.relayNo = relayNo;
    }

}
