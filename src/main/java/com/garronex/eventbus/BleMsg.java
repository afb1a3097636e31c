package com.garronex.eventbus;

/**
 * EventBus message of BLEService and MQTTService. The type says what obj holds:
 * 1 status [BLEStatus, true for BLE / false for MQTT];
 * 2 sending [1, Command started] or [0, failed, Command finished (last)] or
 *   [2, failed, Command finished, Command next];
 * 3 report [AABBReport]; 5 report [ABCDReport]; 6 text [mac bytes, String].
 */
public class BleMsg {

    private int type;

    private Object[] obj;

    public BleMsg(int type, Object... obj) {
        this.type = type;
        this.obj = obj;
    }

    public int getType() {
        return type;
    }

    public Object[] getObj() {
        return obj;
    }
}
