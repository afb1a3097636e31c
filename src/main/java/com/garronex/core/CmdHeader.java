/*
 * Defines fixed two-byte arrays as public constants, grouped under device headings in the
 * comments, and declares no methods. Within most headings the entries share the first byte and
 * differ in the second. Some first bytes also appear under more than one heading, such as 0x81,
 * 0x50, 0x5C and 0x3F. Final fixes only the reference, so the two bytes of each array are shared
 * by every user and must not be written.
 */
package com.garronex.core;

/**
 * 蓝牙指令
 */
public class CmdHeader {

    //通管马崩
    public static final byte[] TGMBControl = new byte[]{0x36, 0x01};
    /**
     * Two entries with the same pair of bytes would hold identical contents, so a new entry needs
     * an unused pair. Under 0x36 the second bytes run 0x01, 0x02, 0x05, 0x03, which is not in
     * declaration order.
     */
    public static final byte[] TGMBControlLight = new byte[]{0x36, 0x02};//控制阀
    public static final byte[] TGMBConfigDefault = new byte[]{0x36, 0x05};//恢复默认设置
    public static final byte[] TGMBConfig = new byte[]{0x36, 0x03};

    //通管电控
    public static final byte[] TGDKControl = new byte[]{0x3C, 0x01};
    public static final byte[] TGDKConfig = new byte[]{0x3C, 0x03};
    //通管四电
    public static final byte[] TSDKControl = new byte[]{0x37, 0x01};
    public static final byte[] TSDKConfig = new byte[]{0x37, 0x03};
    public static final byte[] TSDKConfigCalibration = new byte[]{0x37, 0x04};
    //全电
    public static final byte[] QDBindZJ = new byte[]{0x33, 0x02};
    public static final byte[] QDControl = new byte[]{0x33, 0x05};
    public static final byte[] QDBindMS = new byte[]{0x33, 0x03};
    //200A全电
    public static final byte[] JQDBindZJ = new byte[]{(byte) 0x81, 0x0B};
    /**
     * The cast is needed because 0x81 is 129, above the byte maximum of 127; it wraps to -127 and
     * keeps the bit pattern 10000001. The 0x81 entries continue under the next heading with second
     * bytes 0x06, 0x01, 0x05 and 0x03, which differ from the 0x0B and 0x0A used here.
     */
    public static final byte[] JQDControl = new byte[]{(byte) 0x81, 0x0A};
    //晶石31S电控
    public static final byte[] JBindWK = new byte[]{(byte) 0x81, 0x06};
    public static final byte[] JDKControl = new byte[]{(byte) 0x81, 0x01};
    public static final byte[] JWKControl = new byte[]{(byte) 0x81, 0x05};
    /**
     * Has the same name as the model class JDKConfig, so a file that uses both must qualify one of
     * them.
     */
    public static final byte[] JDKConfig = new byte[]{(byte) 0x81, 0x03};
    //全电马崩阀200A
    public static final byte[] QDMBDKBLControl = new byte[]{(byte) 0x82, 0x06};
    public static final byte[] QDMBDKControl = new byte[]{(byte) 0x82, 0x02};
    public static final byte[] QDMBDKConfig = new byte[]{(byte) 0x82, 0x04};
    //电控
    public static final byte[] DKControl = new byte[]{0x32, 0x02};
    public static final byte[] DKConfig = new byte[]{0x32, 0x01};
    public static final byte[] DLDKConfig = new byte[]{0x32, 0x05};
    public static final byte[] DLDKControl = new byte[]{0x32, 0x04};
    /**
     * Has the same name as the model class SceneControl, so qualify one where both are visible. It
     * takes 0x03 among the 0x32 entries 0x01, 0x02, 0x04 and 0x05.
     */
    public static final byte[] SceneControl = new byte[]{0x32, 0x03};
    //门锁
    public static final byte[] MXControl = new byte[]{0x3D, 0x01};
    public static final byte[] MXConfig = new byte[]{0x3D, 0x02};
    //麦控器绑定设备
    public static final byte[] MCBindZJ = new byte[]{0x39, 0x02};
    //music
    public static final byte[] MUSICControl = new byte[]{(byte) 0x86, 0x01};
    public static final byte[] MUSICConfigNamePwd = new byte[]{(byte) 0x86, 0x02};//音箱名称，广播密码
    public static final byte[] MUSICConfigScene = new byte[]{(byte) 0x86, 0x05};//音箱场景
    public static final byte[] MUSICConfigSingle = new byte[]{(byte) 0x86, 0x03};//清除场景绑定，恢复出厂设置
    //窗帘
    public static final byte[] CLControl = new byte[]{0x34, 0x01};
    public static final byte[] CLConfig = new byte[]{0x34, 0x02};
    public static final byte[] CLConfigReverse = new byte[]{0x34, 0x03};//电机反转
    //黄子窗帘
    public static final byte[] VESDACLConfig = new byte[]{(byte) 0x84, 0x02};
    public static final byte[] VESDACLControl = new byte[]{(byte) 0x84, 0x01};
    public static final byte[] VESDACLConfigReverse = new byte[]{(byte) 0x84, 0x03};//电机反转
    //环网
    public static final byte[] HWControl = new byte[]{0x35, 0x01};
    /**
     * Uses first byte 0x3F, the same as RTZFControl two headings below, not the 0x35 of HWControl
     * above.
     */
    public static final byte[] HWBindZJ = new byte[]{0x3F, 0x03};
    //热泵
    public static final byte[] RTHWBindZJ = new byte[]{0x3A, 0x02};
    //智芯
    public static final byte[] RTZFControl = new byte[]{0x3F, 0x01};
    //物柜
    public static final byte[] WKBindZJ = new byte[]{0x3B, 0x02};
    public static final byte[] WKControl = new byte[]{0x3B, 0x03};
    //智慧微格
    public static final byte[] ZHWGBindZJ = new byte[]{0x3E, 0x02};
    public static final byte[] ZHWGControl = new byte[]{0x3E, 0x03};
    //麦克风
    public static final byte[] MSBindZJ = new byte[]{0x38, 0x21};//绑定主机
    public static final byte[] MSConfigTime = new byte[]{0x38, 0x03};//校准时间
    public static final byte[] MSConfigHeart = new byte[]{0x38, 0x09};//心跳间隔
    public static final byte[] MSControl = new byte[]{0x38, 0x05};//灯光与蜂鸣器控制
    public static final byte[] MSConfigSecret = new byte[]{0x38, 0x07};//密码修改
    public static final byte[] MSResetSecret = new byte[]{0x38, 0x31};//密码清除
    public static final byte[] MSResetTime = new byte[]{0x38, 0x0E};//校准时间
    //485
    public static final byte[] DeviceVersion = new byte[]{0x5C, 0x01};
    /**
     * DeviceVersion above and RadarQuary at the end of the class both begin with 0x5C, while the
     * entries from here begin with 0x87.
     */
    public static final byte[] Bind485MS = new byte[]{(byte) 0x87, 0x03};
    public static final byte[] Config485MX = new byte[]{(byte) 0x87, 0x05};
    public static final byte[] Control485MS = new byte[]{(byte) 0x87, 0x01};//mf
    public static final byte[] Control485MX = new byte[]{(byte) 0x87, 0x07};//mx

    //衣架
    public static final byte[] ControlClothesRack = new byte[]{(byte) 0x88, 0x01};
    public static final byte[] ConfigClothesRackAddress = new byte[]{(byte) 0x88, 0x03};
    //微波雷达
    public static final byte[] ConfigRadarPow = new byte[]{0x50, (byte) 0x09};
    public static final byte[] ConfigRadarCFAR = new byte[]{0x50, (byte) 0x0B};
    public static final byte[] ConfigRadarWRANGE = new byte[]{0x50, (byte) 0x0C};
    public static final byte[] ConfigRadarRANGE = new byte[]{0x50, (byte) 0x0D};


    //SOS
    public static final byte[] SOSBindZJ = new byte[]{(byte) 0x89, (byte) 0x05};


    /**
     * Declared below the SOS heading but shares 0x50 with the radar configuration entries. Across
     * all seven 0x50 pairs the second bytes 0x02, 0x04, 0x06, 0x09, 0x0B, 0x0C and 0x0D are
     * distinct.
     */
    public static final byte[] RadarBindZG = new byte[]{0x50, 0x02};
    public static final byte[] RadarReset = new byte[]{0x50, 0x04};
    public static final byte[] RadarHWControl = new byte[]{0x50, 0x06};
    //雷达指令

    public static final byte[] RadarQuary = new byte[]{0x5C, 0x03};//发送指令查询32个门锁配置信息。



}
