package com.garronex.model;

import com.garronex.enumeration.CmdType;

/**
 * 发送给主机的一条指令及其发送状态
 */

public class Command implements Comparable<Command> {

    private int id;
    /**
     * 指令种类，默认null（设备配置）
     */
    private CmdType cmdType;
    /**
     * 完整的指令帧
     */
    private byte[] cmd;
    /**
     * 主机的回包
     */
    private byte[] ack;
    /**
     * 显示名称
     */
    private String des;
    /**
     * 状态：0未发送, 1正在发送, 2发送成功, -1发送失败
     */
    private int status;
    /**
     * true 时写入后不等待回包
     */
    private boolean ignore;
    /**
     * 目标设备，为null时回包不按MAC匹配
     */
    private String deviceMac;
    private String type;
    private int childType;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public CmdType getCmdType() {
        return cmdType;
    }

    public void setCmdType(CmdType cmdType) {
        this.cmdType = cmdType;
    }

    public byte[] getCmd() {
        return cmd;
    }

    public void setCmd(byte[] cmd) {
        this.cmd = cmd;
    }

    public byte[] getAck() {
        return ack;
    }

    public void setAck(byte[] ack) {
        this.ack = ack;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isIgnore() {
        return ignore;
    }

    public void setIgnore(boolean ignore) {
        this.ignore = ignore;
    }

    public String getDeviceMac() {
        return deviceMac;
    }

    public void setDeviceMac(String deviceMac) {
        this.deviceMac = deviceMac;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getChildType() {
        return childType;
    }

    public void setChildType(int childType) {
        this.childType = childType;
    }

    /**
     * Orders by status, so that once sending is finished the failed commands (-1) come first and
     * the successful ones (2) last. Commands with the same status keep their order.
     */
    @Override
    public int compareTo(Command o) {
        return Integer.compare(status, o.status);
    }

    @Override
    public String toString() {
        return "Command{" +
                "id=" + id +
                ", cmdType=" + cmdType +
                ", des='" + des + '\'' +
                ", status=" + status +
                ", deviceMac='" + deviceMac + '\'' +
                '}';
    }
}
