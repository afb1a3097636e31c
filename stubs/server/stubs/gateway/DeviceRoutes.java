// Stand-in for the gateway server: hosts, ZigBee devices and their control, written for this app's tests and start.
package stubs.gateway;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;

/**
 * /gateway/* (a room's hosts, their network and versions, relations between device ports),
 * /config/* of the ZHA side (devices, tags, curtain reverse, infrared appliances), /device/*,
 * /control/* (commands to hosts and devices: checked, applied to what the host holds, recorded)
 * and /product/queryProductLine.
 */
final class DeviceRoutes {

    /** The firmware a host has after /control/userControl updateFireWareVersion. */
    static final String LATEST_FIRMWARE = "FW-V1.4.0";

    private DeviceRoutes() {
    }

    static void register(GatewayServer gs) {
        Store s = gs.store();

        // {"hotelId": Hotel.id, "roomId" (optional), "pageNo", "pageSize"} -> [RoomGateway]
        gs.route("/gateway/listGatewaysConfig", req -> {
            GatewayServer.Params p = req.params();
            Store.Hotel h = s.hotel(p, "hotelId");
            Integer roomId = p.integer("roomId");
            List<Store.Room> rooms = new ArrayList<>();
            if (roomId != null) {
                rooms.add(s.room(h, roomId));
            } else {
                rooms = HotelRoutes.sortedRooms(h);
            }
            JsonArray data = new JsonArray();
            for (Store.Room r : HotelRoutes.page(rooms, Math.max(1, p.integer("pageNo", 1)),
                    Math.max(1, p.integer("pageSize", 1000)))) {
                data.add(Views.roomGateway(h, r));
            }
            return data;
        });

        // {"hotelId", "roomId", "productLine", "productType", "macAddress", "gatewayName"}
        gs.route("/gateway/addGatewayConfig", req -> {
            GatewayServer.Params p = req.params();
            Store.Hotel h = s.hotel(p, "hotelId");
            Store.Room r = s.room(h, p.needInt("roomId", "房间ID不能为空"));
            String mac = p.need("macAddress", "主机MAC地址不能为空").toUpperCase();
            if (!mac.matches("[0-9A-F]{12}")) {
                throw new GatewayServer.ApiException("主机MAC地址格式错误: " + mac);
            }
            int productLine = p.integer("productLine", 1);
            if (productLine != 1 && productLine != 2) {
                throw new GatewayServer.ApiException("产品线错误: " + productLine);
            }
            Store.Gateway existing = s.gatewayByMac(mac);
            if (existing != null) {
                Store.GatewayPlace place = s.gateway(existing.id);
                throw new GatewayServer.ApiException("主机" + mac + "已绑定" + place.hotel.hotelName + place.room.roomNo + "房间");
            }
            Store.Gateway g = new Store.Gateway();
            g.productLine = productLine;
            g.productType = p.str("productType") == null || p.opt("productType").isEmpty() ? "Host" : p.opt("productType");
            g.macAddress = mac;
            g.gatewayName = p.opt("gatewayName");
            g.ip = "192.168.1." + (10 + r.gateways.size() + h.rooms.indexOf(r) % 200);
            s.initGateway(g);
            if (productLine == 1) {
                // The host reports the devices that joined it.
                int n = 1;
                for (Store.Device join : s.joinDevices) {
                    Store.Device d = new Store.Device();
                    d.macAddress = mac + String.format("%04X", n++);
                    d.categoryKey = join.categoryKey;
                    d.onLineStatus = join.onLineStatus;
                    for (Store.Port jp : join.ports) {
                        Store.Port port = new Store.Port();
                        port.port = jp.port;
                        d.ports.add(port);
                    }
                    s.initDevice(d);
                    g.devices.add(d);
                }
            }
            r.gateways.add(g);
            return Views.gatewayCfg(h, r, g);
        });

        // {"gatewayId", "hotelId", "roomId", "gatewayName" (optional)}: moves the host to the room.
        gs.route("/gateway/updateGatewayConfig", req -> {
            GatewayServer.Params p = req.params();
            Store.GatewayPlace place = s.gateway(p.needInt("gatewayId", "主机ID不能为空"));
            Store.Hotel h = s.hotel(p, "hotelId");
            Store.Room r = s.room(h, p.needInt("roomId", "请选择房间"));
            if (p.has("gatewayName")) {
                place.gateway.gatewayName = p.opt("gatewayName");
            }
            if (place.room != r) {
                place.room.gateways.remove(place.gateway);
                r.gateways.add(place.gateway);
            }
            return Views.gatewayCfg(h, r, place.gateway);
        });

        // {"gatewayId"}: the host with its devices.
        gs.route("/gateway/deleteGatewayConfig", req -> {
            Store.GatewayPlace place = s.gateway(req.params().needInt("gatewayId", "主机ID不能为空"));
            place.room.gateways.remove(place.gateway);
            return null;
        });

        gs.route("/gateway/getNetwork", req -> {
            Store.Gateway g = onlineGateway(s, req.params());
            JsonObject data = new JsonObject();
            data.addProperty("panId", g.panId);
            data.addProperty("channel", g.channel);
            long left = Math.max(0, g.networkOpenUntil - System.currentTimeMillis()) / 1000;
            data.addProperty("openTime", left);
            return data;
        });

        gs.route("/gateway/getHardwareVersion", req -> new JsonPrimitive(onlineGateway(s, req.params()).hardwareVersion));

        gs.route("/gateway/getFirmwareVersion", req -> new JsonPrimitive(onlineGateway(s, req.params()).firmwareVersion));

        // {"gatewayId", "portId": the controlling port, "bindPortId": the controlled port,
        //  "deviceType"} -> {"id"}; a port is controlled through one relation, a new one replaces it.
        gs.route("/gateway/addDeviceRelation", req -> {
            GatewayServer.Params p = req.params();
            Store.Gateway g = s.gateway(p.needInt("gatewayId", "主机ID不能为空")).gateway;
            int portId = p.needInt("portId", "请选择关联设备");
            int bindPortId = p.needInt("bindPortId", "被关联设备端口不能为空");
            if (Store.portById(g, portId) == null) {
                throw new GatewayServer.ApiException("关联设备端口不存在: " + portId);
            }
            if (Store.portById(g, bindPortId) == null) {
                throw new GatewayServer.ApiException("被关联设备端口不存在: " + bindPortId);
            }
            if (portId == bindPortId) {
                throw new GatewayServer.ApiException("设备不能关联自身");
            }
            for (Store.Relation rel : g.relations) {
                if (rel.portId == portId && rel.bindPortId == bindPortId) {
                    throw new GatewayServer.ApiException("设备已关联");
                }
            }
            g.relations.removeIf(rel -> rel.bindPortId == bindPortId);
            Store.Relation rel = new Store.Relation();
            rel.id = s.nextId();
            rel.portId = portId;
            rel.bindPortId = bindPortId;
            rel.deviceType = p.integer("deviceType", 1);
            g.relations.add(rel);
            JsonObject data = new JsonObject();
            data.addProperty("id", rel.id);
            return data;
        });

        // {"gatewayId", "bindDeviceId"} -> the relations controlling that device's ports, each
        // with the controlling device's "deviceTag", "macAddress", "categoryName".
        gs.route("/gateway/queryDeviceRelation", req -> {
            GatewayServer.Params p = req.params();
            Store.GatewayPlace place = s.gateway(p.needInt("gatewayId", "主机ID不能为空"));
            int bindDeviceId = p.needInt("bindDeviceId", "设备ID不能为空");
            JsonArray data = new JsonArray();
            for (Store.Relation rel : place.gateway.relations) {
                Store.Device bound = Store.deviceOfPort(place.gateway, rel.bindPortId);
                Store.Device source = Store.deviceOfPort(place.gateway, rel.portId);
                if (bound == null || source == null || bound.id != bindDeviceId) continue;
                JsonObject o = new JsonObject();
                o.addProperty("id", rel.id);
                o.addProperty("portId", rel.portId);
                o.addProperty("bindPortId", rel.bindPortId);
                o.addProperty("deviceType", rel.deviceType);
                o.addProperty("deviceId", source.id);
                o.addProperty("deviceTag", Store.portById(place.gateway, rel.portId).tagName);
                o.addProperty("macAddress", source.macAddress);
                o.addProperty("categoryKey", source.categoryKey);
                o.addProperty("categoryName", s.categoryName(source.categoryKey));
                data.add(o);
            }
            return data;
        });

        // {"ids": [relation ids]}
        gs.route("/gateway/deleteDeviceRelation", req -> {
            List<Integer> ids = req.params().ids("ids");
            if (ids.isEmpty()) {
                throw new GatewayServer.ApiException("请选择要删除的关联");
            }
            List<Store.Gateway> gateways = allGateways(s);
            for (int id : ids) {
                boolean found = false;
                for (Store.Gateway g : gateways) {
                    for (Store.Relation rel : g.relations) {
                        found |= rel.id == id;
                    }
                }
                if (!found) {
                    throw new GatewayServer.ApiException("关联不存在: " + id);
                }
            }
            for (Store.Gateway g : gateways) {
                g.relations.removeIf(rel -> ids.contains(rel.id));
            }
            return null;
        });

        // ---------------------------------------------------------------- devices

        // {"hotelId", "gatewayId", "roomId", "pageNo", "pageSize"} -> [ZHAHTTPDevice], one per port
        gs.route("/config/listDevices", req -> listDevices(s, req.params()));
        gs.route("/device/listDevicesConfig", req -> listDevices(s, req.params()));

        // {"roomId", "categoryKeys": [...]} -> the room's device ports of those categories
        gs.route("/device/listRoomDeviceByCategory", req -> {
            GatewayServer.Params p = req.params();
            int roomId = p.needInt("roomId", "房间ID不能为空");
            Store.Room r = s.room(roomId);
            if (r == null) {
                throw new GatewayServer.ApiException("房间不存在: " + roomId);
            }
            List<String> keys = p.strings("categoryKeys");
            JsonArray data = new JsonArray();
            for (Store.Gateway g : r.gateways) {
                for (Store.Device d : g.devices) {
                    if (!keys.isEmpty() && !containsIgnoreCase(keys, d.categoryKey)) continue;
                    for (Store.Port port : d.ports) {
                        data.add(Views.port(s, r, g, d, port));
                    }
                }
            }
            return data;
        });

        // {"gatewayId", "macAddress", "categoryKey", "ports": ["1", "2"] (optional)}
        gs.route("/device/addDeviceConfig", req -> {
            GatewayServer.Params p = req.params();
            Store.GatewayPlace place = s.gateway(p.needInt("gatewayId", "主机ID不能为空"));
            String mac = p.need("macAddress", "设备MAC地址不能为空").toUpperCase();
            String categoryKey = p.need("categoryKey", "设备类别不能为空");
            if (s.category(categoryKey) == null) {
                throw new GatewayServer.ApiException("设备类别不存在: " + categoryKey);
            }
            for (Store.Device d : place.gateway.devices) {
                if (d.macAddress.equalsIgnoreCase(mac) && d.infraredHostId == 0) {
                    throw new GatewayServer.ApiException("设备已存在: " + mac);
                }
            }
            Store.Device d = new Store.Device();
            d.macAddress = mac;
            d.categoryKey = s.category(categoryKey).categoryKey;
            for (String name : p.strings("ports")) {
                Store.Port port = new Store.Port();
                port.port = name;
                d.ports.add(port);
            }
            s.initDevice(d);
            place.gateway.devices.add(d);
            return Views.port(s, place.room, place.gateway, d, d.ports.get(0));
        });

        // {"deviceId"}: the device, its relations and the infrared appliances learnt through it.
        gs.route("/device/deleteDeviceConfig", req -> {
            Store.DevicePlace place = s.device(req.params().needInt("deviceId", "设备ID不能为空"));
            removeDevice(place.gateway, place.device);
            return null;
        });

        // {"deviceId", "portId", "tagName": a tag of the hotel for the device's category, "" clears}
        gs.route("/config/bindDevice", req -> {
            GatewayServer.Params p = req.params();
            Store.DevicePlace place = s.device(p.needInt("deviceId", "设备ID不能为空"));
            Store.Port port = Store.port(place.device, p.integer("portId", 0));
            String tagName = p.opt("tagName");
            if (!tagName.isEmpty()) {
                boolean known = false;
                for (Store.Tag t : place.hotel.tags) {
                    known |= t.tagName.equals(tagName) && t.categoryKey.equalsIgnoreCase(place.device.categoryKey);
                }
                if (!known) {
                    throw new GatewayServer.ApiException("标签不存在: " + tagName);
                }
            }
            port.tagName = tagName;
            return Views.port(s, place.room, place.gateway, place.device, port);
        });

        // {"deviceId", "portId"} -> true when the curtain runs reversed
        gs.route("/config/queryDeviceReserveStatus", req -> {
            GatewayServer.Params p = req.params();
            return new JsonPrimitive(curtainPort(s, p).reverse);
        });

        // {"deviceId", "portId", "reverse"}
        gs.route("/config/controlDeviceReserve", req -> {
            GatewayServer.Params p = req.params();
            if (!p.has("reverse")) {
                throw new GatewayServer.ApiException("反向状态不能为空");
            }
            Store.Port port = curtainPort(s, p);
            port.reverse = p.bool("reverse");
            return new JsonPrimitive(port.reverse);
        });

        // {"deviceId": an infrared appliance} -> [ZHAHWDevice] ([] when no code set is chosen yet)
        gs.route("/config/queryInfraredDeviceBrandModel", req -> {
            Store.DevicePlace place = s.device(req.params().needInt("deviceId", "设备ID不能为空"));
            Store.Device d = place.device;
            JsonArray data = new JsonArray();
            if (d.irBrand != null) {
                JsonObject o = new JsonObject();
                o.addProperty("relationId", d.id);
                o.addProperty("deviceId", d.id);
                o.addProperty("portId", d.ports.get(0).portId);
                o.addProperty("type", d.irType);
                o.addProperty("typeName", ConfigRoutes.irType(d.irType)[1]);
                o.addProperty("brand", d.irBrand);
                o.addProperty("model", d.irModel);
                o.addProperty("tagName", d.ports.get(0).tagName);
                data.add(o);
            }
            return data;
        });

        // {"deviceId": a blaster (adds, or updates its appliance of that tag name) or an appliance
        //  (its relationId, updates it), "brand", "model", "type", "tagName"}
        // -> {"infraredDeviceId", "infraredPortId"}
        gs.route("/config/addInfraredRelation", req -> {
            GatewayServer.Params p = req.params();
            Store.DevicePlace place = s.device(p.needInt("deviceId", "设备ID不能为空"));
            String[] type = ConfigRoutes.irType(p.need("type", "请选择红外设备类型"));
            String brand = p.need("brand", "请选择品牌");
            String model = p.need("model", "请选择型号");
            ConfigRoutes.checkModel(s, type[0], brand, model);
            String tagName = p.opt("tagName");
            Store.Device appliance = null;
            if ("Infrared".equalsIgnoreCase(place.device.categoryKey)) {
                for (Store.Device d : place.gateway.devices) {
                    if (d.infraredHostId == place.device.id && !tagName.isEmpty()
                            && tagName.equals(d.ports.get(0).tagName)) {
                        appliance = d;
                    }
                }
                if (appliance == null) {
                    appliance = new Store.Device();
                    appliance.macAddress = place.device.macAddress;
                    appliance.infraredHostId = place.device.id;
                    s.initDevice(appliance);
                    place.gateway.devices.add(appliance);
                }
            } else if (place.device.infraredHostId != 0) {
                appliance = place.device;
            } else {
                throw new GatewayServer.ApiException("该设备不是红外设备");
            }
            appliance.categoryKey = type[2];
            appliance.irType = type[0];
            appliance.irBrand = brand;
            appliance.irModel = model;
            appliance.ports.get(0).tagName = tagName;
            JsonObject data = new JsonObject();
            data.addProperty("infraredDeviceId", appliance.id);
            data.addProperty("infraredPortId", appliance.ports.get(0).portId);
            data.addProperty("relationId", appliance.id);
            return data;
        });

        // ---------------------------------------------------------------- control

        // [{"gatewayId", "deviceId" (none for the host itself), "portId",
        //   "commands": [{"command", "value", "name"}]}]
        gs.route("/control/userControl", req -> {
            List<GatewayServer.Params> items = req.list();
            if (items.isEmpty()) {
                throw new GatewayServer.ApiException("控制指令不能为空");
            }
            List<Runnable> changes = new ArrayList<>();
            for (GatewayServer.Params item : items) {
                Store.Gateway g = s.gateway(item.needInt("gatewayId", "主机ID不能为空")).gateway;
                if (!"1".equals(g.onLineStatus)) {
                    throw new GatewayServer.ApiException("主机离线");
                }
                JsonArray commands = item.array("commands");
                if (commands == null || commands.size() == 0) {
                    throw new GatewayServer.ApiException("控制指令不能为空");
                }
                int deviceId = item.integer("deviceId", 0);
                Store.Device device = null;
                Store.Port port = null;
                if (deviceId != 0) {
                    for (Store.Device d : g.devices) {
                        if (d.id == deviceId) device = d;
                    }
                    if (device == null) {
                        throw new GatewayServer.ApiException("设备不在该主机下: " + deviceId);
                    }
                    if (!"1".equals(device.onLineStatus)) {
                        throw new GatewayServer.ApiException("设备离线");
                    }
                    port = Store.port(device, item.integer("portId", 0));
                }
                for (JsonElement e : commands) {
                    if (!e.isJsonObject()) {
                        throw new GatewayServer.ApiException("控制指令格式错误");
                    }
                    GatewayServer.Params c = new GatewayServer.Params(e.getAsJsonObject());
                    String command = c.need("command", "控制指令不能为空");
                    String value = c.opt("value");
                    changes.add(port == null ? hostCommand(g, command, value) : deviceCommand(port, command, value));
                    JsonObject entry = new JsonObject();
                    entry.addProperty("gatewayId", g.id);
                    if (device != null) {
                        entry.addProperty("deviceId", device.id);
                        entry.addProperty("portId", port.portId);
                    }
                    entry.addProperty("command", command);
                    entry.addProperty("value", value);
                    changes.add(() -> s.controlLog.add(entry.toString()));
                }
            }
            for (Runnable change : changes) {
                change.run();
            }
            return null;
        });

        // {"gatewayId"} or {"roomId"}: opens the room's door lock.
        gs.route("/control/openDoor", req -> lockCommand(s, req.params(), "openDoor", "1"));

        // {"gatewayId", "sceneId" or "scene"}: runs a scene on the host.
        gs.route("/control/setScene", req -> {
            GatewayServer.Params p = req.params();
            Store.Gateway g = s.gateway(p.needInt("gatewayId", "主机ID不能为空")).gateway;
            if (!"1".equals(g.onLineStatus)) {
                throw new GatewayServer.ApiException("主机离线");
            }
            String scene = p.str("sceneId") != null ? p.opt("sceneId") : p.opt("scene");
            if (scene.isEmpty()) {
                throw new GatewayServer.ApiException("场景不能为空");
            }
            JsonObject entry = new JsonObject();
            entry.addProperty("gatewayId", g.id);
            entry.addProperty("command", "setScene");
            entry.addProperty("value", scene);
            s.controlLog.add(entry.toString());
            return null;
        });

        gs.route("/product/queryProductLine", req -> {
            JsonArray data = new JsonArray();
            String[][] lines = {{"1", "ZHA"}, {"2", "NB/JZS"}};
            for (String[] line : lines) {
                JsonObject o = new JsonObject();
                o.addProperty("productLine", Integer.parseInt(line[0]));
                o.addProperty("productLineName", line[1]);
                data.add(o);
            }
            return data;
        });
    }

    private static JsonArray listDevices(Store s, GatewayServer.Params p) throws GatewayServer.ApiException {
        List<Object[]> rows = new ArrayList<>();
        Integer gatewayId = p.integer("gatewayId");
        List<Store.GatewayPlace> places = new ArrayList<>();
        if (gatewayId != null) {
            places.add(s.gateway(gatewayId));
        } else {
            Store.Room r = s.room(p.needInt("roomId", "主机ID不能为空"));
            if (r == null) {
                throw new GatewayServer.ApiException("房间不存在: " + p.str("roomId"));
            }
            for (Store.Gateway g : r.gateways) {
                places.add(s.gateway(g.id));
            }
        }
        for (Store.GatewayPlace place : places) {
            for (Store.Device d : place.gateway.devices) {
                for (Store.Port port : d.ports) {
                    rows.add(new Object[]{place, d, port});
                }
            }
        }
        rows.sort((a, b) -> {
            int c = Integer.compare(((Store.Device) a[1]).id, ((Store.Device) b[1]).id);
            return c != 0 ? c : Integer.compare(((Store.Port) a[2]).portId, ((Store.Port) b[2]).portId);
        });
        JsonArray data = new JsonArray();
        for (Object[] row : HotelRoutes.page(rows, Math.max(1, p.integer("pageNo", 1)),
                Math.max(1, p.integer("pageSize", 1000)))) {
            Store.GatewayPlace place = (Store.GatewayPlace) row[0];
            data.add(Views.port(s, place.room, place.gateway, (Store.Device) row[1], (Store.Port) row[2]));
        }
        return data;
    }

    private static Store.Gateway onlineGateway(Store s, GatewayServer.Params p) throws GatewayServer.ApiException {
        Store.Gateway g = s.gateway(p.needInt("gatewayId", "主机ID不能为空")).gateway;
        if (!"1".equals(g.onLineStatus)) {
            throw new GatewayServer.ApiException("主机离线");
        }
        return g;
    }

    private static Store.Port curtainPort(Store s, GatewayServer.Params p) throws GatewayServer.ApiException {
        Store.DevicePlace place = s.device(p.needInt("deviceId", "设备ID不能为空"));
        if (!"Curtain".equalsIgnoreCase(place.device.categoryKey)) {
            throw new GatewayServer.ApiException("该设备不是窗帘");
        }
        return Store.port(place.device, p.integer("portId", 0));
    }

    /**
     * Checks a command to the host itself and returns what it changes.
     */
    private static Runnable hostCommand(Store.Gateway g, String command, String value) throws GatewayServer.ApiException {
        switch (command) {
            case "openNetwork": {
                int seconds = number(value, "开网时间");
                if (seconds < 0 || seconds > 200) {
                    throw new GatewayServer.ApiException("开网时间范围：0~200");
                }
                return () -> g.networkOpenUntil = System.currentTimeMillis() + seconds * 1000L;
            }
            case "closeNetwork":
                return () -> g.networkOpenUntil = 0;
            case "controlWifi": {
                int on = number(value, "WiFi状态");
                if (on != 0 && on != 1) {
                    throw new GatewayServer.ApiException("WiFi状态错误: " + value);
                }
                return () -> g.wifi = on;
            }
            case "selectCoordinatorChannelNumber": {
                int channel = number(value, "信道号");
                if (channel < 11 || channel > 26) {
                    throw new GatewayServer.ApiException("信道号范围：11~26");
                }
                return () -> g.channel = String.valueOf(channel);
            }
            case "restartCoordinator":
            case "restartGateway":
                return () -> g.networkOpenUntil = 0;
            case "updateFireWareVersion":
                return () -> g.firmwareVersion = LATEST_FIRMWARE;
            default:
                throw new GatewayServer.ApiException("主机不支持该指令: " + command);
        }
    }

    /**
     * A command to a device port: its value is kept as the port's state under the command's name.
     */
    private static Runnable deviceCommand(Store.Port port, String command, String value) {
        return () -> port.state.put(command, value);
    }

    private static int number(String value, String what) throws GatewayServer.ApiException {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            throw new GatewayServer.ApiException(what + "格式错误: " + value);
        }
    }

    private static JsonElement lockCommand(Store s, GatewayServer.Params p, String command, String value)
            throws GatewayServer.ApiException {
        List<Store.Gateway> gateways = new ArrayList<>();
        Integer gatewayId = p.integer("gatewayId");
        if (gatewayId != null) {
            gateways.add(s.gateway(gatewayId).gateway);
        } else {
            Store.Room r = s.room(p.needInt("roomId", "房间ID不能为空"));
            if (r == null) {
                throw new GatewayServer.ApiException("房间不存在: " + p.str("roomId"));
            }
            gateways.addAll(r.gateways);
        }
        for (Store.Gateway g : gateways) {
            for (Store.Device d : g.devices) {
                if ("DoorLock".equalsIgnoreCase(d.categoryKey)) {
                    if (!"1".equals(g.onLineStatus) || !"1".equals(d.onLineStatus)) {
                        throw new GatewayServer.ApiException("门锁离线");
                    }
                    Store.Port port = d.ports.get(0);
                    port.state.put(command, value);
                    JsonObject entry = new JsonObject();
                    entry.addProperty("gatewayId", g.id);
                    entry.addProperty("deviceId", d.id);
                    entry.addProperty("portId", port.portId);
                    entry.addProperty("command", command);
                    entry.addProperty("value", value);
                    s.controlLog.add(entry.toString());
                    return null;
                }
            }
        }
        throw new GatewayServer.ApiException("未找到门锁");
    }

    private static void removeDevice(Store.Gateway g, Store.Device device) {
        List<Store.Device> gone = new ArrayList<>();
        gone.add(device);
        for (Store.Device d : g.devices) {
            if (d.infraredHostId == device.id) gone.add(d);
        }
        for (Store.Device d : gone) {
            for (Store.Port port : d.ports) {
                g.relations.removeIf(rel -> rel.portId == port.portId || rel.bindPortId == port.portId);
            }
        }
        g.devices.removeAll(gone);
    }

    private static List<Store.Gateway> allGateways(Store s) {
        List<Store.Gateway> gateways = new ArrayList<>();
        for (Store.Hotel h : s.hotels) {
            for (Store.Room r : h.rooms) {
                gateways.addAll(r.gateways);
            }
        }
        return gateways;
    }

    private static boolean containsIgnoreCase(List<String> list, String value) {
        for (String item : list) {
            if (item.equalsIgnoreCase(value)) return true;
        }
        return false;
    }
}
