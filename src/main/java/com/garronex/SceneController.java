/*
 * Turns a Scene into one device command and appends it to a caller-supplied list. getSceneCommand
 * picks a builder by the scene's name. The builder produces a JSON string whose msgType names the
 * scene kind and whose sceneArr holds the command entries in append order. Protocol.sendABCDCmd
 * then wraps that string into a Command. The three device fields are read once from XZApi in the
 * constructor and checked by getSceneCommand before a builder runs, so builders rely on those
 * checks. Every builder catches JSONException, prints it and returns whatever JSON it had built so
 * far.
 */
package com.garronex;

import android.content.Context;

import com.core.utils.ByteUtil;
import com.garronex.core.Protocol;
import com.garronex.enumeration.DeviceType;
import com.garronex.model.Command;
import com.garronex.model.Device;
import com.garronex.model.Infrared;
import com.garronex.model.Scene;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 场景控制
 */
public class SceneController {
    /**
     * Shared XZApi singleton; it supplies the device lookups and every hex command bytes used
     * below (getQDCmd, get24JCmd, getVSceneCmdBySceneNo).
     */
    private XZApi mXZApi;
    /**
     * These three devices are a snapshot taken in the constructor; a device added to or removed
     * from XZApi later is not seen until a new SceneController is created. A null here means XZApi
     * had no such device, and getSceneCommand uses these nulls to skip scenes.
     */
    private Device m24JDevice;
    private Device mMSDevice;
    private Device mQDDevice;

    /**
     * Must run before getSceneCommand, because the guards there read the cached device fields
     * instead of asking XZApi each time.
     */
    public SceneController(Context context) {
        mXZApi = XZApi.getInstance(context);
        m24JDevice = mXZApi.get24JDevice();
        mMSDevice = mXZApi.getMSDevice();
        mQDDevice = mXZApi.getNormalQDDevice();
    }

    /**
     * 获取场景所对应的相关指令
     *
     * @param scene 场景
     * @param list 命令
     */
    public void getSceneCommand(Scene scene, List<Command> list) {
        // Builds at most one Command per call and appends it to list; list must be non-null and is
        // mutated in place. A name that matches no branch, including a null name, leaves vsceneMsg
        // null and adds nothing.
        String sceneName = scene.getSceneName();
        String vsceneMsg = null;
        // Names are compared with equalsIgnoreCase against fixed literals, so the scene name must
        // match one of these strings exactly apart from letter case.
        if ("拔卡断电".equalsIgnoreCase(sceneName)) {
            // Either device is enough here, because getPowerDown writes an empty string for
            // whichever device id is missing.
            if (mQDDevice == null && m24JDevice == null) {
                return;
            }
            vsceneMsg = getPowerDown(scene);
        } else if ("退房断电".equalsIgnoreCase(sceneName)) {
            if (mQDDevice == null && m24JDevice == null) {
                return;
            }
            vsceneMsg = getCheckout(scene);
        } else if ("欢迎场景".equalsIgnoreCase(sceneName)) {
            // Welcome needs mMSDevice present and a trigger device. getWelcome reads
            // getTriggerDevice().getDeviceMac() without a null check, so a null trigger would
            // throw there.
            if (mMSDevice == null) {
                return;
            }
            Device triggerDevice = scene.getTriggerDevice();
            if (triggerDevice == null) {
                return;
            }
            vsceneMsg = getWelcome(scene);
        } else if ("回家场景".equalsIgnoreCase(sceneName)) {
            // Same two guards as the welcome branch, for the same reason: getBackhome dereferences
            // the trigger device directly.
            if (mMSDevice == null) {
                return;
            }
            Device triggerDevice = scene.getTriggerDevice();
            if (triggerDevice == null) {
                return;
            }
            vsceneMsg = getBackhome(scene);
        } else if ("取电场景".equalsIgnoreCase(sceneName)) {
            // As with the powerdown branch, one of the two devices suffices, since get24JQD fills
            // an absent id with an empty string.
            if (mQDDevice == null && m24JDevice == null) {
                return;
            }
            vsceneMsg = get24JQD(scene);
        } else if ("离人断电".equalsIgnoreCase(sceneName)) {
            // No device guard: getLeaving handles a null bind device itself, and its entries come
            // only from the scene's own device list.
            vsceneMsg = getLeaving(scene);
        } else if ("开门场景".equalsIgnoreCase(sceneName)) {
            // Both devices are required, not either one, because getOpenDoor reads the MAC of
            // mMSDevice and of mQDDevice without a null check.
            if (mMSDevice == null || mQDDevice == null) {
                return;
            }
            vsceneMsg = getOpenDoor(scene);
        }

        // A builder only returns null if no branch above assigned it, so this also covers scenes
        // skipped by a guard.
        if (vsceneMsg == null) {
            return;
        }
        Command command = new Command();
        command.setCmd(Protocol.getInstance().sendABCDCmd(vsceneMsg));
        // The id is the list size before adding, so it equals the new element's index; for
        // example, a list holding 2 commands gives id 2 to the third.
        command.setId(list.size());
        command.setStatus(0);
        command.setDes(sceneName);
        list.add(command);
    }

    /**
     * 获取拔卡断电场景json命令
     */
    private String getPowerDown(Scene scene) {
        // Top-level powerdown message. id_j carries the m24JDevice MAC and id the normal QD MAC,
        // each an empty string when absent, and sceneArr comes from getPowerDownScene.
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("msgType", "powerdown");
            if (m24JDevice != null) {
                jSONObject.put("id_j", m24JDevice.getDeviceMac());
            } else {
                jSONObject.put("id_j", "");
            }
            // Queries XZApi again rather than using the cached mQDDevice, so the id reflects the
            // lookup at build time.
            Device qdDevice = mXZApi.getNormalQDDevice();
            if (qdDevice != null) {
                jSONObject.put("id", qdDevice.getDeviceMac());
            } else {
                jSONObject.put("id", "");
            }
            JSONArray array = getPowerDownScene(scene);
            jSONObject.put("sceneArr", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jSONObject.toString();
    }

    /**
     * 获取拔卡断电下的场景
     */
    private JSONArray getPowerDownScene(Scene scene) {
        // Entry order is fixed: the virtual-scene hex command first, then one or more entries per
        // listed device in list order. Every entry carries delayms 300. scene.getScenes() must be
        // non-null, since its size is read directly.
        JSONArray sceneArray = new JSONArray();

        JSONObject switchOff = new JSONObject();
        try {
            switchOff.put("cmdType", "hex");
            // Scene number 158 is passed through to XZApi unchanged; the bytes are stored as a hex
            // string under cmdType "hex".
            byte[] cmd = mXZApi.getVSceneCmdBySceneNo(158);
            switchOff.put("cmd", ByteUtil.convertBytes2HexString(cmd));
            switchOff.put("delayms", 300);
            sceneArray.put(switchOff);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        List<Device> deviceList = scene.getScenes();
        for (int i = 0; i < deviceList.size(); i++) {
            Device device = deviceList.get(i);
            String deviceType = device.getType();
            JSONObject jsonObject = new JSONObject();
            // Only the WK/ZHWG and HW/RTZF types produce entries in this loop; any other device
            // type in the list is silently ignored.
            if (DeviceType.JZS_WK.value.equalsIgnoreCase(deviceType) || DeviceType.JZS_ZHWG.value.equalsIgnoreCase(deviceType)) {
                try {
                    jsonObject.put("devType", "wk");
                    jsonObject.put("cmdType", "string");
                    // Action 0 yields the "关闭" prefix; every other value, not just 1, yields "打开".
                    // The device name is appended as-is, so the command is a plain text string.
                    if (device.getAction() == 0) {
                        jsonObject.put("cmd", "关闭" + device.getDeviceName());
                    } else {
                        jsonObject.put("cmd", "打开" + device.getDeviceName());
                    }
                    jsonObject.put("devId", device.getDeviceMac());
                    jsonObject.put("delayms", 300);
                    sceneArray.put(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Infrared-type devices expand into one entry per matching infrared child, each
            // appended in the order getHWDevice returns them.
            if (DeviceType.JZS_HW.value.equalsIgnoreCase(deviceType) || DeviceType.JZS_RTZF.value.equalsIgnoreCase(deviceType)) {
                List<JSONObject> list = getHWDevice(device);
                // getHWDevice returns null both for no children and for no matching children, so
                // both are checked; continue only skips this device.
                if (list == null || list.isEmpty()) {
                    continue;
                }
                for (JSONObject json : list) {
                    sceneArray.put(json);
                }
            }
        }
        return sceneArray;
    }

    /**
     * 退房断电场景json
     */
    private String getCheckout(Scene scene) {
        // Checkout message carries no device ids, unlike powerdown; the targets are implied by the
        // hex commands inside sceneArr.
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("msgType", "checkout");
            JSONArray array = getCheckoutScene(scene);
            jSONObject.put("sceneArr", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jSONObject.toString();
    }

    /**
     * 退房断电下的场景
     */
    private JSONArray getCheckoutScene(Scene scene) {
        // Fixed prefix before the device entries: an optional 24J off command (get24JCmd(0)), then
        // the QD off command (getQDCmd(0)), then virtual scene 156.
        JSONArray sceneArray = new JSONArray();
        JSONObject jsonObject = new JSONObject();

        //24J关插座
        if (m24JDevice != null) {
            try {
                jsonObject.put("cmdType", "hex");
                byte[] bytes = mXZApi.get24JCmd(0);
                String cmd = ByteUtil.convertBytes2HexString(bytes);
                jsonObject.put("cmd", cmd);
                jsonObject.put("delayms", 300);
                sceneArray.put(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // A fresh object is required before each put: JSONArray.put stores the reference, so
        // reusing the previous object would overwrite the entry already in the array.
        jsonObject = new JSONObject();
        //关闭普通取电
        try {
            jsonObject.put("cmdType", "hex");
            // Added even when mQDDevice is null, since getSceneCommand only guarantees that one of
            // the two devices exists.
            byte[] bytes = mXZApi.getQDCmd(0);
            String cmd = ByteUtil.convertBytes2HexString(bytes);
            jsonObject.put("cmd", cmd);
            jsonObject.put("delayms", 300);
            sceneArray.put(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        jsonObject = new JSONObject();
        try {
            jsonObject.put("cmdType", "hex");
            byte[] cmd = mXZApi.getVSceneCmdBySceneNo(156);
            jsonObject.put("cmd", ByteUtil.convertBytes2HexString(cmd));
            jsonObject.put("delayms", 300);
            sceneArray.put(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Device loop identical to getPowerDownScene: WK/ZHWG become text commands and HW/RTZF
        // expand through getHWDevice.
        List<Device> deviceList = scene.getScenes();
        for (int i = 0; i < deviceList.size(); i++) {
            Device device = deviceList.get(i);
            String deviceType = device.getType();
            JSONObject wkjson = new JSONObject();
            if (DeviceType.JZS_WK.value.equalsIgnoreCase(deviceType) || DeviceType.JZS_ZHWG.value.equalsIgnoreCase(deviceType)) {
                try {
                    wkjson.put("devType", "wk");
                    wkjson.put("cmdType", "string");
                    if (device.getAction() == 0) {
                        wkjson.put("cmd", "关闭" + device.getDeviceName());
                    } else {
                        wkjson.put("cmd", "打开" + device.getDeviceName());
                    }
                    wkjson.put("devId", device.getDeviceMac());
                    wkjson.put("delayms", 300);
                    sceneArray.put(wkjson);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (DeviceType.JZS_HW.value.equalsIgnoreCase(deviceType) || DeviceType.JZS_RTZF.value.equalsIgnoreCase(deviceType)) {
                List<JSONObject> list = getHWDevice(device);
                if (list == null || list.isEmpty()) {
                    continue;
                }
                for (JSONObject json : list) {
                    sceneArray.put(json);
                }
            }
        }
        return sceneArray;
    }

    /**
     * 欢迎场景json命令
     */
    private String getWelcome(Scene scene) {
        // doorlockId is the trigger device's MAC; getSceneCommand has already ensured the trigger
        // is non-null.
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("msgType", "welcome");
            Device doorlock = scene.getTriggerDevice();
            // The trigger is read again from scene rather than passed in, so it must not change
            // between the guard and this call.
            jSONObject.put("doorlockId", doorlock.getDeviceMac());
            JSONArray array = getWelcomeScene(scene);
            jSONObject.put("sceneArr", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jSONObject.toString();
    }

    /**
     * 获取欢迎场景
     */
    private JSONArray getWelcomeScene(Scene scene) {
        // Unlike powerdown, the virtual-scene command (157) comes after all device entries. JZS_QD
        // devices are handled here by childType: 1 gives a QD entry plus an optional 24J entry, 2
        // gives only a 24J entry, and other values give nothing.
        JSONArray sceneArray = new JSONArray();
        List<Device> deviceList = scene.getScenes();

        for (int i = 0; i < deviceList.size(); i++) {
            Device device = deviceList.get(i);
            String deviceType = device.getType();
            int childType = device.getChildType();
            // One object per device; a branch that appends more than one entry replaces it first
            // so earlier entries stay intact.
            JSONObject jsonObject = new JSONObject();
            //取电开关-普通取电
            if (DeviceType.JZS_QD.value.equalsIgnoreCase(deviceType) && 1 == childType) {
                // ChildType 1: the QD command uses the device's own action, so action 1 gives
                // getQDCmd(1), with the device MAC as devId.
                try {
                    jsonObject.put("devType", "qd");
                    jsonObject.put("cmdType", "hex");
                    byte[] bytes = mXZApi.getQDCmd(device.getAction());
                    String hexString = ByteUtil.convertBytes2HexString(bytes);
                    jsonObject.put("cmd", hexString);
                    jsonObject.put("devId", device.getDeviceMac());
                    jsonObject.put("delayms", 300);
                    sceneArray.put(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The 24J socket follows the same action as the QD switch, but only when a 24J
                // device was found at construction.
                if (m24JDevice != null) {
                    // Replaced because the previous object is already in sceneArray; writing into
                    // it would change that entry instead of adding a new one.
                    jsonObject = new JSONObject();
                    try {
                        jsonObject.put("cmdType", "hex");
                        byte[] bytes = mXZApi.get24JCmd(device.getAction());
                        String hexString = ByteUtil.convertBytes2HexString(bytes);
                        jsonObject.put("cmd", hexString);
                        jsonObject.put("delayms", 300);
                        sceneArray.put(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            // ChildType 2 emits only the 24J command and has no devType or devId; with no 24J
            // device the QD device contributes nothing.
            if (DeviceType.JZS_QD.value.equalsIgnoreCase(deviceType) && 2 == childType
                    && m24JDevice != null) {
                try {
                    jsonObject.put("cmdType", "hex");
                    byte[] bytes = mXZApi.get24JCmd(device.getAction());
                    String hexString = ByteUtil.convertBytes2HexString(bytes);
                    jsonObject.put("cmd", hexString);
                    jsonObject.put("delayms", 300);
                    sceneArray.put(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (DeviceType.JZS_WK.value.equalsIgnoreCase(deviceType) || DeviceType.JZS_ZHWG.value.equalsIgnoreCase(deviceType)) {
                try {
                    jsonObject.put("devType", "wk");
                    jsonObject.put("cmdType", "string");
                    if (device.getAction() == 0) {
                        jsonObject.put("cmd", "关闭" + device.getDeviceName());
                    } else {
                        jsonObject.put("cmd", "打开" + device.getDeviceName());
                    }
                    jsonObject.put("devId", device.getDeviceMac());
                    jsonObject.put("delayms", 300);
                    sceneArray.put(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (DeviceType.JZS_HW.value.equalsIgnoreCase(deviceType) || DeviceType.JZS_RTZF.value.equalsIgnoreCase(deviceType)) {
                List<JSONObject> list = getHWDevice(device);
                if (list == null || list.isEmpty()) {
                    continue;
                }
                for (JSONObject json : list) {
                    sceneArray.put(json);
                }
            }
        }

        // Appended last so that it follows all per-device commands in the array.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cmdType", "hex");
            byte[] cmd = mXZApi.getVSceneCmdBySceneNo(157);
            jsonObject.put("cmd", ByteUtil.convertBytes2HexString(cmd));
            jsonObject.put("delayms", 300);
            sceneArray.put(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return sceneArray;
    }

    /**
     * 获取回家场景json命令
     */
    private String getBackhome(Scene scene) {
        // Same layout as getWelcome, differing in msgType "back_home" and in the closing virtual
        // scene number used by getBackhomeScene.
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("msgType", "back_home");
            Device doorlock = scene.getTriggerDevice();
            jSONObject.put("doorlockId", doorlock.getDeviceMac());
            JSONArray array = getBackhomeScene(scene);
            jSONObject.put("sceneArr", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jSONObject.toString();
    }

    /**
     * 获取回家场景
     */
    private JSONArray getBackhomeScene(Scene scene) {
        // Same per-device rules as getWelcomeScene (QD by childType, WK/ZHWG as text, HW/RTZF
        // expanded); only the trailing virtual scene number, 170, differs.
        JSONArray sceneArray = new JSONArray();
        List<Device> deviceList = scene.getScenes();

        for (int i = 0; i < deviceList.size(); i++) {
            Device device = deviceList.get(i);
            String deviceType = device.getType();
            int childType = device.getChildType();
            JSONObject jsonObject = new JSONObject();
            //取电开关-普通取电
            if (DeviceType.JZS_QD.value.equalsIgnoreCase(deviceType) && 1 == childType) {
                try {
                    jsonObject.put("devType", "qd");
                    jsonObject.put("cmdType", "hex");
                    byte[] bytes = mXZApi.getQDCmd(device.getAction());
                    String hexString = ByteUtil.convertBytes2HexString(bytes);
                    jsonObject.put("cmd", hexString);
                    jsonObject.put("devId", device.getDeviceMac());
                    jsonObject.put("delayms", 300);
                    sceneArray.put(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (m24JDevice != null) {
                    jsonObject = new JSONObject();
                    try {
                        jsonObject.put("cmdType", "hex");
                        byte[] bytes = mXZApi.get24JCmd(device.getAction());
                        String hexString = ByteUtil.convertBytes2HexString(bytes);
                        jsonObject.put("cmd", hexString);
                        jsonObject.put("delayms", 300);
                        sceneArray.put(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            //取电开关-24J取电
            if (DeviceType.JZS_QD.value.equalsIgnoreCase(deviceType) && 2 == childType
                    && m24JDevice != null) {
                try {
                    jsonObject.put("cmdType", "hex");
                    byte[] bytes = mXZApi.get24JCmd(device.getAction());
                    String hexString = ByteUtil.convertBytes2HexString(bytes);
                    jsonObject.put("cmd", hexString);
                    jsonObject.put("delayms", 300);
                    sceneArray.put(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (DeviceType.JZS_WK.value.equalsIgnoreCase(deviceType) || DeviceType.JZS_ZHWG.value.equalsIgnoreCase(deviceType)) {
                try {
                    jsonObject.put("devType", "wk");
                    jsonObject.put("cmdType", "string");
                    if (device.getAction() == 0) {
                        jsonObject.put("cmd", "关闭" + device.getDeviceName());
                    } else {
                        jsonObject.put("cmd", "打开" + device.getDeviceName());
                    }
                    jsonObject.put("devId", device.getDeviceMac());
                    jsonObject.put("delayms", 300);
                    sceneArray.put(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (DeviceType.JZS_HW.value.equalsIgnoreCase(deviceType) || DeviceType.JZS_RTZF.value.equalsIgnoreCase(deviceType)) {
                List<JSONObject> list = getHWDevice(device);
                if (list == null || list.isEmpty()) {
                    continue;
                }
                for (JSONObject json : list) {
                    sceneArray.put(json);
                }
            }
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cmdType", "hex");
            // Appended after the device loop, as in the welcome scene, so it is the last entry of
            // sceneArr.
            byte[] cmd = mXZApi.getVSceneCmdBySceneNo(170);
            jsonObject.put("cmd", ByteUtil.convertBytes2HexString(cmd));
            jsonObject.put("delayms", 300);
            sceneArray.put(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return sceneArray;
    }

    /**
     * 24J取电场景json命令
     */
    private String get24JQD(Scene scene) {
        // Poweron message; note the keys are "Id" and "Id2", not the "id_j"/"id" used by
        // powerdown, for the same two devices.
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("msgType", "poweron");

            if (m24JDevice != null) {
                // An absent 24J device is sent as an empty string rather than omitting the key.
                jSONObject.put("Id", m24JDevice.getDeviceMac());
            } else {
                jSONObject.put("Id", "");
            }

            Device qdDevice = mXZApi.getNormalQDDevice();
            if (qdDevice != null) {
                jSONObject.put("Id2", qdDevice.getDeviceMac());
            } else {
                jSONObject.put("Id2", "");
            }

            JSONArray array = get24JQDScene(scene);
            jSONObject.put("sceneArr", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jSONObject.toString();
    }

    /**
     * 24J取电-场景
     */
    private JSONArray get24JQDScene(Scene scene) {
        // Virtual scene 159 is placed first, followed by device entries; JZS_QD devices in the
        // list produce no entries here.
        JSONArray sceneArray = new JSONArray();
        JSONObject jsonObject = new JSONObject();

        //虚拟情景执行
        try {
            jsonObject.put("cmdType", "hex");
            byte[] cmd = mXZApi.getVSceneCmdBySceneNo(159);
            jsonObject.put("cmd", ByteUtil.convertBytes2HexString(cmd));
            jsonObject.put("delayms", 300);
            sceneArray.put(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Only WK/ZHWG and HW/RTZF devices contribute, built exactly as in getPowerDownScene.
        List<Device> deviceList = scene.getScenes();
        for (int i = 0; i < deviceList.size(); i++) {
            Device device = deviceList.get(i);
            String deviceType = device.getType();
            JSONObject wkjson = new JSONObject();
            if (DeviceType.JZS_WK.value.equalsIgnoreCase(deviceType) || DeviceType.JZS_ZHWG.value.equalsIgnoreCase(deviceType)) {
                try {
                    wkjson.put("devType", "wk");
                    wkjson.put("cmdType", "string");
                    if (device.getAction() == 0) {
                        wkjson.put("cmd", "关闭" + device.getDeviceName());
                    } else {
                        wkjson.put("cmd", "打开" + device.getDeviceName());
                    }
                    wkjson.put("devId", device.getDeviceMac());
                    wkjson.put("delayms", 300);
                    sceneArray.put(wkjson);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (DeviceType.JZS_HW.value.equalsIgnoreCase(deviceType) || DeviceType.JZS_RTZF.value.equalsIgnoreCase(deviceType)) {
                List<JSONObject> list = getHWDevice(device);
                if (list == null || list.isEmpty()) {
                    continue;
                }
                for (JSONObject json : list) {
                    sceneArray.put(json);
                }
            }
        }
        return sceneArray;
    }

    /**
     * 离人断电场景json命令
     */
    private String getLeaving(Scene scene) {
        // Builds the leaving_poweroff message: time window, check time, enable flag, optional
        // bound device, extra time ranges and control commands.
        JSONObject jSONObject = new JSONObject();

        String startTime = scene.getStartTime();
        // startTime and endTime must be non-null "H:M" strings. Their split happens outside the
        // try, and the Integer.valueOf parsing inside it throws NumberFormatException, which the
        // JSONException catch does not handle, so a bad value propagates out of getSceneCommand.
        String[] startT = startTime.split(":");

        String endTime = scene.getEndTime();
        String[] endT = endTime.split(":");

        int detectTime = scene.getDetectTime();

        try {
            jSONObject.put("msgType", "leaving_poweroff");
            // The bound device is optional. Without it devId is an empty string and
            // isHaveDoorsensor is false; with it, its MAC is sent and the flag is true.
            Device doorlock = scene.getBindDevice();
            String mac = "";
            if (doorlock != null) {
                mac = doorlock.getDeviceMac();
            }
            jSONObject.put("devId", mac);

            jSONObject.put("checktime", detectTime);
            // Parsed as decimal integers, so "08:05" as startTime gives start_h 8 and start_m 5.
            jSONObject.put("start_h", Integer.valueOf(startT[0]));
            jSONObject.put("start_m", Integer.valueOf(startT[1]));
            jSONObject.put("stop_h", Integer.valueOf(endT[0]));
            jSONObject.put("stop_m", Integer.valueOf(endT[1]));
            jSONObject.put("enable", scene.isEnable());
            if (doorlock == null) {
                jSONObject.put("isHaveDoorsensor", false);
            } else {
                jSONObject.put("isHaveDoorsensor", true);
            }
            // Both arrays are computed before either is put, so a parsing exception in either
            // leaves neither key set.
            JSONArray timeArray = getTimeArray(scene);
            JSONArray array = getControlCmd(scene);
            jSONObject.put("time", timeArray);
            jSONObject.put("sceneArr", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jSONObject.toString();
    }

    /**
     * Converts each entry of scene.getTimes() into an object with start_h, start_m, end_h and
     * end_m; note the keys use end_, while the top-level window uses stop_.
     */
    private JSONArray getTimeArray(Scene scene) {
        JSONArray times = new JSONArray();
        List<String> list = scene.getTimes();
        // A null list yields an empty array, so the "time" key is still sent.
        if (list == null) {
            return times;
        }
        for (int i = 0; i < list.size(); i++) {
            // 格式为 "HH:mm~HH:mm"
            String timeRange = list.get(i);
            // For example "09:00~18:30" splits into "09:00" and "18:30", giving start_h 9, start_m
            // 0, end_h 18, end_m 30. An entry without "~" or ":" throws
            // ArrayIndexOutOfBoundsException.
            String[] strings = timeRange.split("~");
            String[] start = strings[0].split(":");
            String[] end = strings[1].split(":");
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("start_h", Integer.valueOf(start[0]));
                jsonObject.put("start_m", Integer.valueOf(start[1]));
                jsonObject.put("end_h", Integer.valueOf(end[0]));
                jsonObject.put("end_m", Integer.valueOf(end[1]));
                times.put(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return times;
    }

    /**
     * Same per-device rules as getWelcomeScene, ending with virtual scene 160 after all device
     * entries.
     */
    private JSONArray getControlCmd(Scene scene) {
        List<Device> deviceList = scene.getScenes();
        JSONArray sceneArray = new JSONArray();
        for (int i = 0; i < deviceList.size(); i++) {
            Device device = deviceList.get(i);
            String deviceType = device.getType();
            int childType = device.getChildType();
            JSONObject jsonObject = new JSONObject();
            //取电开关-普通取电
            if (DeviceType.JZS_QD.value.equalsIgnoreCase(deviceType) && 1 == childType) {
                try {
                    jsonObject.put("devType", "qd");
                    jsonObject.put("cmdType", "hex");
                    byte[] bytes = mXZApi.getQDCmd(device.getAction());
                    String hexString = ByteUtil.convertBytes2HexString(bytes);
                    jsonObject.put("cmd", hexString);
                    jsonObject.put("devId", device.getDeviceMac());
                    jsonObject.put("delayms", 300);
                    sceneArray.put(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (m24JDevice != null) {
                    jsonObject = new JSONObject();
                    try {
                        jsonObject.put("cmdType", "hex");
                        byte[] bytes = mXZApi.get24JCmd(device.getAction());
                        String hexString = ByteUtil.convertBytes2HexString(bytes);
                        jsonObject.put("cmd", hexString);
                        jsonObject.put("delayms", 300);
                        sceneArray.put(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
            //取电开关-24J取电
            if (DeviceType.JZS_QD.value.equalsIgnoreCase(deviceType) && 2 == childType
                    && m24JDevice != null) {
                try {
                    jsonObject.put("cmdType", "hex");
                    byte[] bytes = mXZApi.get24JCmd(device.getAction());
                    String hexString = ByteUtil.convertBytes2HexString(bytes);
                    jsonObject.put("cmd", hexString);
                    jsonObject.put("delayms", 300);
                    sceneArray.put(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (DeviceType.JZS_WK.value.equalsIgnoreCase(deviceType) || DeviceType.JZS_ZHWG.value.equalsIgnoreCase(deviceType)) {
                try {
                    jsonObject.put("devType", "wk");
                    jsonObject.put("cmdType", "string");
                    if (device.getAction() == 0) {
                        jsonObject.put("cmd", "关闭" + device.getDeviceName());
                    } else {
                        jsonObject.put("cmd", "打开" + device.getDeviceName());
                    }
                    jsonObject.put("devId", device.getDeviceMac());
                    jsonObject.put("delayms", 300);
                    sceneArray.put(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (DeviceType.JZS_HW.value.equalsIgnoreCase(deviceType) || DeviceType.JZS_RTZF.value.equalsIgnoreCase(deviceType)) {
                List<JSONObject> list = getHWDevice(device);
                if (list == null || list.isEmpty()) {
                    continue;
                }
                for (JSONObject json : list) {
                    sceneArray.put(json);
                }
            }
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cmdType", "hex");
            // Added once per scene regardless of how many devices were listed, even when the list
            // is empty.
            byte[] cmd = mXZApi.getVSceneCmdBySceneNo(160);
            jsonObject.put("cmd", ByteUtil.convertBytes2HexString(cmd));
            jsonObject.put("delayms", 300);
            sceneArray.put(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return sceneArray;
    }

    /**
     * 开门场景json命令
     */
    private String getOpenDoor(Scene scene) {
        // mMSDevice and mQDDevice are read without null checks; getSceneCommand requires both
        // before calling. checkin_scene is always an empty array.
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("msgType", "door_open");
            jSONObject.put("doorlockId", mMSDevice.getDeviceMac());
            jSONObject.put("checkin_scene", new JSONArray());

            //出门记录
            JSONArray array = new JSONArray();
            JSONObject jsonObject2 = new JSONObject();
            jsonObject2.put("devType", "qd");
            jsonObject2.put("cmdType", "hex");
            // First checkout entry sends getQDCmd(1) to the QD device, delayed by the scene's
            // detect time.
            byte[] bytes = mXZApi.getQDCmd(1);
            String powerDown = ByteUtil.convertBytes2HexString(bytes);
            jsonObject2.put("cmd", powerDown);
            jsonObject2.put("devId", mQDDevice.getDeviceMac());
            // Converts detect time from minutes to milliseconds in int arithmetic, so 5 gives
            // 300000; values above 35791 overflow int.
            int sceneChecktime = scene.getDetectTime() * 60 * 1000;
            jsonObject2.put("delayms", sceneChecktime);

            array.put(jsonObject2);

            jsonObject2 = new JSONObject();
            jsonObject2.put("devType", "qd");
            jsonObject2.put("cmdType", "hex");

            // Second entry sends getQDCmd(0) to the same device with the usual 300 ms delay, after
            // the long-delayed first entry.
            bytes = mXZApi.getQDCmd(0);
            powerDown = ByteUtil.convertBytes2HexString(bytes);
            jsonObject2.put("cmd", powerDown);
            jsonObject2.put("devId", mQDDevice.getDeviceMac());
            jsonObject2.put("delayms", 300);
            array.put(jsonObject2);

            jSONObject.put("checkout_scene", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jSONObject.toString();
    }

    /**
     * 获取红外开关类型的子设备
     */
    private List<JSONObject> getHWDevice(Device device) {
        // Builds text commands for a device's infrared children. Only children whose type is "1"
        // are used, each named by getHwName with the parent's action and MAC. Returns null when
        // there are no children or none match, never an empty list.
        List<Infrared> list = device.getInfraredList();
        if (list == null || list.isEmpty()) {
            return null;
        }
        List<JSONObject> commands = new ArrayList<>();
        for (Infrared infrared : list) {
            if ("1".equalsIgnoreCase(infrared.getType())) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("devType", "hw");
                    jsonObject.put("cmdType", "string");
                    // The action comes from the parent device, so all infrared children of one
                    // device are switched the same way.
                    if (device.getAction() == 0) {
                        jsonObject.put("cmd", "关闭" + infrared.getHwName());
                    } else {
                        jsonObject.put("cmd", "打开" + infrared.getHwName());
                    }
                    jsonObject.put("devId", device.getDeviceMac());
                    jsonObject.put("delayms", 300);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The object is added outside the try block, so it is appended even if one of the
                // puts above threw.
                commands.add(jsonObject);
            }
        }
        // Null rather than an empty list, matching the null return above; callers check for both.
        if (commands.isEmpty()) {
            return null;
        }
        return commands;
    }

}
