/*
 * Holds one device's scene settings and packs them into byte arrays. toByteArray, toTGByteArray
 * and toTSByteArray share a head of action, MAC bytes from index 1 and the scene number at index
 * 7. After that head they add nothing, the light byte, or the four getRgbw bytes. toMusicByteArray
 * starts with the MAC instead and appends scene, volume and music. Every packer calls trim on
 * deviceMac, so a null deviceMac throws before any array is returned.
 */
package com.garronex.model;

import com.garronex.utils.ByteUtil;

public class SceneControl {

    /**
     * type : JZS_QD
     * deviceName : 全电
     * deviceMac : 0000000000000000
     * action : 0
     */
    private String type;
    /**
     * type and deviceName go into no byte array; only toString reads them.
     */
    private String deviceName;
    private String deviceMac;

    private int sceneNo;
    private int action;
    /**
     * Colour index read only by getRgbw; music and volume below are read only by toMusicByteArray.
     */
    private int rgb;
    private int light;
    private int music;
    private int volume;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceMac() {
        return deviceMac;
    }

    public void setDeviceMac(String deviceMac) {
        this.deviceMac = deviceMac;
    }

    public int getSceneNo() {
        return sceneNo;
    }

    public void setSceneNo(int sceneNo) {
        this.sceneNo = sceneNo;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public int getMusic() {
        return music;
    }

    public void setMusic(int music) {
        this.music = music;
    }

    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public int getRgb() {
        return rgb;
    }

    public void setRgb(int rgb) {
        this.rgb = rgb;
    }

    public int getLight() {
        return light;
    }

    public void setLight(int light) {
        this.light = light;
    }

    public byte[] toByteArray() {
        // The MAC may yield at most seven bytes before arraycopy throws, and a seventh byte is
        // then replaced by sceneNo at index 7. Fewer than six leave zero bytes before the scene
        // number. Example: action 1, scene 3 and MAC bytes a1..a6 give 01 a1 a2 a3 a4 a5 a6 03.
        byte[] rawByte = new byte[8];
        rawByte[0] = (byte) action;
        byte[] macByte = ByteUtil.hexStringToBytes(deviceMac.trim());
        System.arraycopy(macByte, 0, rawByte, 1, macByte.length);
        rawByte[7] = (byte) sceneNo;
        return rawByte;
    }

    public byte[] toMusicByteArray() {
        byte[] macByte = ByteUtil.hexStringToBytes(deviceMac.trim());
        // Sized from the MAC rather than fixed, so any MAC length fits. Six MAC bytes give nine,
        // with scene, volume and music at indexes 6, 7 and 8; action is not included.
        byte[] rawByte = new byte[macByte.length + 1 + 1 + 1];
        System.arraycopy(macByte, 0, rawByte, 0, macByte.length);
        rawByte[macByte.length] = (byte) sceneNo;
        rawByte[macByte.length + 1] = (byte) volume;
        rawByte[macByte.length + 2] = (byte) music;
        return rawByte;
    }

    public byte[] toTGByteArray() {
        // Same layout as toByteArray plus light at index 8, so light 100 becomes 0x64.
        byte[] rawByte = new byte[9];
        rawByte[0] = (byte) action;
        byte[] macByte = ByteUtil.hexStringToBytes(deviceMac.trim());
        System.arraycopy(macByte, 0, rawByte, 1, macByte.length);
        rawByte[7] = (byte) sceneNo;
        rawByte[8] = (byte) light;
        return rawByte;
    }

    public byte[] toTSByteArray() {
        // The toByteArray head followed by getRgbw at indexes 8 to 11. With action 0 those four
        // bytes are all zero, so light is dropped as well.
        byte[] rawByte = new byte[12];
        rawByte[0] = (byte) action;
        byte[] macByte = ByteUtil.hexStringToBytes(deviceMac.trim());
        System.arraycopy(macByte, 0, rawByte, 1, macByte.length);
        rawByte[7] = (byte) sceneNo;
        System.arraycopy(getRgbw(), 0, rawByte, 8, 4);
        return rawByte;
    }

    public byte[] getRgbw() {
        byte[] color = new byte[4];
        if (action == 0) {//如果关闭，则返回0
            return new byte[]{0x00, 0x00, 0x00, 0x00};
        }
        // Colour index 0 to 6 picks the R, G and B bytes. Any other index leaves them zero but
        // still sets W, so rgb 9 with light 80 gives 00 00 00 50.
        switch (rgb) {
            case 0://White
                color[0] = (byte) 0xFF;
                color[1] = (byte) 0xFF;
                color[2] = (byte) 0xFF;
                break;
            case 1://Green RGB
                color[0] = (byte) 0x00;
                color[1] = (byte) 0xFF;
                color[2] = (byte) 0x00;
                break;
            case 2://Cyan RGB
                color[0] = (byte) 0x00;
                color[1] = (byte) 0xFF;
                color[2] = (byte) 0xFF;
                break;
            case 3://Yellow RGB
                color[0] = (byte) 0xFF;
                color[1] = (byte) 0xFF;
                color[2] = (byte) 0x00;
                break;
            case 4://Purple RGB
                color[0] = (byte) 0xFF;
                color[1] = (byte) 0x00;
                color[2] = (byte) 0xFF;
                break;
            case 5://Red RGB
                color[0] = (byte) 0xFF;
                color[1] = (byte) 0x00;
                color[2] = (byte) 0x00;
                break;
            case 6://Blue RGB
                color[0] = (byte) 0x00;
                color[1] = (byte) 0x00;
                color[2] = (byte) 0xFF;
                break;
        }
        // The cast keeps the low eight bits, so 255 gives 0xFF and 256 gives 0x00.
        color[3] = (byte) light;
        return color;
    }

    @Override
    public String toString() {
        return "SceneControl{" +
                "type='" + type + '\'' +
                ", deviceName='" + deviceName + '\'' +
                ", deviceMac='" + deviceMac + '\'' +
                ", sceneNo=" + sceneNo +
                ", action=" + action +
                ", rgb=" + rgb +
                ", light=" + light +
                ", music=" + music +
                ", volume=" + volume +
                '}';
    }
}
