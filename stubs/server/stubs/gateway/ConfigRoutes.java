// Stand-in for the gateway server: NB room configuration and infrared code paths, written for this app's tests and start.
package stubs.gateway;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The NB side's /config/* paths: a room's saved device configuration, its voice commands, the
 * lock key of a door lock, and the infrared code library (brands, models, codes).
 */
final class ConfigRoutes {

    /** Infrared type codes as the app sends them, with the names its screens show. */
    static final String[][] IR_TYPES = {{"1", "空调", "InfraredAc"}, {"2", "机顶盒", "InfraredBox"},
            {"3", "投影仪", "InfraredProjector"}, {"4", "电视", "InfraredTv"}};

    /** The keys of a code set for appliances other than air conditioners. */
    private static final String[] KEYS = {"打开", "关闭", "向上", "向下", "向左", "向右", "声音大", "声音小",
            "上一个频道", "下一个频道", "静音", "返回", "频道0", "频道1", "频道2", "频道3", "频道4", "频道5",
            "频道6", "频道7", "频道8", "频道9"};

    private ConfigRoutes() {
    }

    static void register(GatewayServer gs) {
        Store s = gs.store();

        // {"hotelId", "roomId"} -> the room's saved devices ([] when none)
        gs.route("/config/searchConfig", req -> {
            GatewayServer.Params p = req.params();
            Store.Room r = s.room(s.hotel(p, "hotelId"), p.needInt("roomId", "房间ID不能为空"));
            return r.config == null ? new JsonArray() : r.config.deepCopy();
        });

        // {"hotelId", "roomId", "isSaveTemplate", "data": [Device]}: keeps the devices, registers
        // the NB host among the room's gateways, and with isSaveTemplate refreshes the room's
        // configuration template.
        gs.route("/config/saveGarronexConfig", req -> {
            GatewayServer.Params p = req.params();
            Store.Hotel h = s.hotel(p, "hotelId");
            Store.Room r = s.room(h, p.needInt("roomId", "房间ID不能为空"));
            JsonArray devices = p.array("data");
            if (devices == null) {
                throw new GatewayServer.ApiException("配置数据不能为空");
            }
            JsonObject host = null;
            for (JsonElement e : devices) {
                if (!e.isJsonObject()) {
                    throw new GatewayServer.ApiException("配置数据格式错误");
                }
                JsonObject d = e.getAsJsonObject();
                if (d.has("isGateway") && d.get("isGateway").getAsInt() == 1) host = d;
            }
            Store.Gateway nb = null;
            if (host != null) {
                String mac = host.has("deviceMac") ? host.get("deviceMac").getAsString().toUpperCase() : "";
                if (mac.isEmpty()) {
                    throw new GatewayServer.ApiException("主机MAC不能为空");
                }
                Store.Gateway other = s.gatewayByMac(mac);
                for (Store.Gateway g : r.gateways) {
                    if (g.productLine == 2) nb = g;
                }
                if (other != null && other != nb && !r.gateways.contains(other)) {
                    throw new GatewayServer.ApiException("主机" + mac + "已绑定其他房间");
                }
                if (nb == null) {
                    nb = new Store.Gateway();
                    nb.productLine = 2;
                    nb.macAddress = mac;
                    s.initGateway(nb);
                    r.gateways.add(nb);
                }
                nb.macAddress = mac;
                nb.productType = host.has("type") ? host.get("type").getAsString() : "NB";
                nb.gatewayName = host.has("deviceName") ? host.get("deviceName").getAsString() : "";
            }
            r.config = devices.deepCopy();
            if (p.bool("isSaveTemplate")) {
                TemplateRoutes.saveTemplate(s, h, r, r.roomNo + "模板");
            }
            return null;
        });

        // {"hotelId", "roomId"} -> [Voice {"msgInfo": {"trigger", "rawData"}}] from the saved devices
        gs.route("/config/getCommands", req -> {
            GatewayServer.Params p = req.params();
            Store.Room r = s.room(s.hotel(p, "hotelId"), p.needInt("roomId", "房间ID不能为空"));
            if (r.config == null || r.config.size() == 0) {
                throw new GatewayServer.ApiException("房间" + r.roomNo + "还没有保存配置");
            }
            List<String> triggers = new ArrayList<>();
            triggers.add("我要睡觉");
            triggers.add("我要起床");
            for (JsonElement e : r.config) {
                JsonObject d = e.getAsJsonObject();
                boolean gateway = d.has("isGateway") && d.get("isGateway").getAsInt() == 1;
                String name = d.has("deviceName") && !d.get("deviceName").isJsonNull() ? d.get("deviceName").getAsString() : "";
                if (!gateway && !name.isEmpty() && !triggers.contains("打开" + name)) {
                    triggers.add("打开" + name);
                    triggers.add("关闭" + name);
                }
            }
            JsonArray data = new JsonArray();
            for (String trigger : triggers) {
                JsonObject msgInfo = new JsonObject();
                msgInfo.addProperty("trigger", trigger);
                msgInfo.addProperty("rawData", hex(trigger.getBytes(StandardCharsets.UTF_8)));
                JsonObject voice = new JsonObject();
                voice.add("msgInfo", msgInfo);
                data.add(voice);
            }
            return data;
        });

        // {"hotelId", "roomId", "deviceMac"} -> {"keyStr": the lock's 13 character key,
        // "currentTimestamp": seconds}
        gs.route("/config/queryMsConfig", req -> {
            GatewayServer.Params p = req.params();
            s.room(s.hotel(p, "hotelId"), p.needInt("roomId", "房间ID不能为空"));
            String mac = p.need("deviceMac", "门锁MAC不能为空").toUpperCase();
            String key = s.lockKeys.computeIfAbsent(mac, m -> Store.md5("lock:" + m).substring(0, 13));
            JsonObject data = new JsonObject();
            data.addProperty("keyStr", key);
            data.addProperty("currentTimestamp", String.valueOf(System.currentTimeMillis() / 1000));
            return data;
        });

        // {"type", "brand" (optional)} -> {"brands": [...], "models": [...of the brand]}
        gs.route("/config/queryBrandModel", req -> {
            GatewayServer.Params p = req.params();
            String type = irType(p.need("type", "设备类型不能为空"))[0];
            String brand = p.opt("brand");
            JsonArray brands = new JsonArray();
            JsonArray models = new JsonArray();
            boolean found = brand.isEmpty();
            for (Store.Brand b : s.brands) {
                if (!b.type.equals(type)) continue;
                brands.add(b.brand);
                if (b.brand.equals(brand)) {
                    found = true;
                    for (String m : b.models) {
                        models.add(m);
                    }
                }
            }
            if (!found) {
                throw new GatewayServer.ApiException("品牌不存在: " + brand);
            }
            JsonObject data = new JsonObject();
            data.add("brands", brands);
            data.add("models", models);
            return data;
        });

        // {"hotelId", "roomId", "macAddress", "infraredMac", "type", "brand", "model", "name"}
        // -> the code set of that model: [HWVoice {"key", "code"}]
        gs.route("/config/infraCode", req -> {
            GatewayServer.Params p = req.params();
            s.room(s.hotel(p, "hotelId"), p.needInt("roomId", "房间ID不能为空"));
            String type = irType(p.need("type", "设备类型不能为空"))[0];
            String brand = p.need("brand", "请选择品牌");
            String model = p.need("model", "请选择型号");
            checkModel(s, type, brand, model);
            JsonArray data = new JsonArray();
            String[] keys = "1".equals(type) ? new String[]{"打开", "关闭"} : KEYS;
            for (String key : keys) {
                JsonObject o = new JsonObject();
                o.addProperty("key", key);
                o.addProperty("code", irCode(type, brand, model, key));
                data.add(o);
            }
            return data;
        });

        // {"macAddress", "infraredMac", "code"}: a code sent to try it, recorded.
        gs.route("/config/infraCodeTest", req -> {
            GatewayServer.Params p = req.params();
            String code = p.need("code", "红外码不能为空");
            if (!code.matches("([0-9a-fA-F]{2})+")) {
                throw new GatewayServer.ApiException("红外码格式错误");
            }
            JsonObject entry = new JsonObject();
            entry.addProperty("macAddress", p.opt("macAddress"));
            entry.addProperty("infraredMac", p.opt("infraredMac"));
            entry.addProperty("command", "infraCodeTest");
            entry.addProperty("value", code);
            s.controlLog.add(entry.toString());
            return null;
        });
    }

    /**
     * The type's row of IR_TYPES: code, name, category key.
     */
    static String[] irType(String type) throws GatewayServer.ApiException {
        for (String[] t : IR_TYPES) {
            if (t[0].equals(type)) return t;
        }
        throw new GatewayServer.ApiException("设备类型错误: " + type);
    }

    static void checkModel(Store s, String type, String brand, String model) throws GatewayServer.ApiException {
        for (Store.Brand b : s.brands) {
            if (b.type.equals(type) && b.brand.equals(brand)) {
                if (b.models.contains(model)) return;
                throw new GatewayServer.ApiException("型号不存在: " + brand + " " + model);
            }
        }
        throw new GatewayServer.ApiException("品牌不存在: " + brand);
    }

    /**
     * A 16 byte code, the same for the same appliance and key; its last byte is the sum of the
     * others, as the app writes it.
     */
    static String irCode(String type, String brand, String model, String key) {
        String md5 = Store.md5(type + "|" + brand + "|" + model + "|" + key);
        byte[] code = new byte[16];
        for (int i = 0; i < 16; i++) {
            code[i] = (byte) Integer.parseInt(md5.substring(i * 2, i * 2 + 2), 16);
        }
        code[15] = 0;
        for (int i = 0; i < 15; i++) {
            code[15] += code[i];
        }
        return hex(code).toUpperCase();
    }

    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xFF));
        }
        return sb.toString();
    }
}
