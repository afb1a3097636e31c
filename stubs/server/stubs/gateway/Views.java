// Stand-in for the gateway server: the JSON shapes it answers with, written for this app's tests and start.
package stubs.gateway;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Builds the objects the app reads, with the member names of its model classes
 * (com.config.model.*) and of the JSONObject keys its screens read.
 */
final class Views {

    private Views() {
    }

    /** com.config.model.Hotel. */
    static JsonObject hotel(Store.Hotel h) {
        JsonObject o = new JsonObject();
        o.addProperty("id", h.id);
        o.addProperty("hotelId", h.hotelId);
        o.addProperty("hotelName", h.hotelName);
        o.addProperty("pmsCode", h.pmsCode);
        o.addProperty("pmsClient", h.pmsClient);
        o.addProperty("hotelLevelCode", h.hotelLevelCode);
        o.addProperty("hotelLevelName", h.hotelLevelName);
        o.addProperty("address", h.address);
        o.addProperty("frontDeskPhone", h.frontDeskPhone);
        o.addProperty("alipayUserId", h.alipayUserId);
        o.addProperty("acceptanceDate", h.acceptanceDate);
        o.addProperty("payWay", h.payWay);
        o.addProperty("faceUploadFlag", h.faceUploadFlag);
        o.addProperty("faceCheckFlag", h.faceCheckFlag);
        o.addProperty("collectingDeposit", h.collectingDeposit);
        o.addProperty("isTest", h.isTest);
        o.addProperty("sendMsgFlag", h.sendMsgFlag);
        return o;
    }

    /** com.config.model.RoomTypeName. */
    static JsonObject roomType(Store.Hotel h, Store.RoomType t) {
        JsonObject o = new JsonObject();
        o.addProperty("id", t.id);
        o.addProperty("hotelId", h.hotelId);
        o.addProperty("roomTypeCode", t.roomTypeCode);
        o.addProperty("roomTypeName", t.roomTypeName);
        o.addProperty("checkinType", t.checkinType);
        o.addProperty("maxCount", t.maxCount);
        o.addProperty("roomTypeDesc", t.roomTypeDesc);
        return o;
    }

    /** com.config.model.RoomInfo (room management). */
    static JsonObject roomInfo(Store store, Store.Hotel h, Store.Room r) {
        JsonObject o = new JsonObject();
        o.addProperty("id", r.id);
        o.addProperty("hotelId", h.hotelId);
        o.addProperty("roomNo", r.roomNo);
        o.addProperty("roomFloor", r.roomFloor);
        o.addProperty("roomTypeId", r.roomTypeId);
        Store.RoomType t = store.roomType(h, r.roomTypeId);
        o.addProperty("roomTypeName", t == null ? "" : t.roomTypeName);
        o.addProperty("roomCategory", r.roomCategory);
        Store.Code c = store.roomCategory(r.roomCategory);
        o.addProperty("roomCategoryName", c == null ? "" : c.value);
        o.addProperty("isSuite", r.isSuite);
        o.addProperty("roomStatus", r.roomStatus);
        return o;
    }

    /** com.config.model.Room (room pickers, floors, check-in). */
    static JsonObject room(Store.Room r) {
        JsonObject o = new JsonObject();
        o.addProperty("id", r.id);
        o.addProperty("roomId", String.valueOf(r.id));
        o.addProperty("roomNo", r.roomNo);
        o.addProperty("roomFloor", r.roomFloor);
        o.addProperty("roomCategory", r.roomCategory);
        o.addProperty("roomStatus", r.roomStatus);
        return o;
    }

    /** com.config.model.RoomGateway: a room with its gateways. */
    static JsonObject roomGateway(Store.Hotel h, Store.Room r) {
        JsonObject o = new JsonObject();
        o.addProperty("roomId", r.id);
        o.addProperty("roomNo", r.roomNo);
        o.addProperty("roomFloor", r.roomFloor);
        o.addProperty("roomStatus", r.roomStatus);
        JsonArray gateways = new JsonArray();
        for (Store.Gateway g : r.gateways) {
            gateways.add(gatewayCfg(h, r, g));
        }
        o.add("gateways", gateways);
        return o;
    }

    /** com.config.model.RoomGatewayCfg. */
    static JsonObject gatewayCfg(Store.Hotel h, Store.Room r, Store.Gateway g) {
        JsonObject o = new JsonObject();
        o.addProperty("id", g.id);
        o.addProperty("hotelId", h.id);
        o.addProperty("roomId", r.id);
        o.addProperty("productLine", g.productLine);
        o.addProperty("productType", g.productType);
        o.addProperty("macAddress", g.macAddress);
        o.addProperty("gatewayName", g.gatewayName);
        o.addProperty("ip", g.ip);
        o.addProperty("onLineStatus", g.onLineStatus);
        int devices = 0;
        int online = 0;
        if (g.productLine == 2) {
            devices = nbDeviceCount(r);
            online = "1".equals(g.onLineStatus) ? devices : 0;
        } else {
            for (Store.Device d : g.devices) {
                devices++;
                if ("1".equals(deviceOnline(g, d))) online++;
            }
        }
        o.addProperty("deviceNums", devices);
        o.addProperty("onlineDeviceNums", online);
        return o;
    }

    /** The devices of a room's saved NB configuration, the host left out. */
    static int nbDeviceCount(Store.Room r) {
        int count = 0;
        if (r.config != null) {
            for (int i = 0; i < r.config.size(); i++) {
                JsonObject d = r.config.get(i).isJsonObject() ? r.config.get(i).getAsJsonObject() : null;
                if (d != null && !(d.has("isGateway") && d.get("isGateway").getAsInt() == 1)) count++;
            }
        }
        return count;
    }

    /** A device shows online only while its gateway is. */
    static String deviceOnline(Store.Gateway g, Store.Device d) {
        return "1".equals(g.onLineStatus) ? d.onLineStatus : "0";
    }

    /** com.config.model.ZHAHTTPDevice: one port of a ZHA device. */
    static JsonObject port(Store store, Store.Room r, Store.Gateway g, Store.Device d, Store.Port p) {
        JsonObject o = new JsonObject();
        o.addProperty("id", d.id);
        o.addProperty("productLine", String.valueOf(g.productLine));
        o.addProperty("gatewayId", g.id);
        o.addProperty("roomId", r.id);
        o.addProperty("portId", p.portId);
        o.addProperty("port", p.port);
        o.addProperty("categoryKey", d.categoryKey);
        o.addProperty("categoryName", store.categoryName(d.categoryKey));
        o.addProperty("macAddress", d.macAddress);
        o.addProperty("tagName", p.tagName);
        o.addProperty("onLineStatus", deviceOnline(g, d));
        return o;
    }

    /** com.config.model.TagTemplate: a tag category. */
    static JsonObject category(Store.Category c) {
        JsonObject o = new JsonObject();
        o.addProperty("categoryId", c.categoryId);
        o.addProperty("categoryKey", c.categoryKey);
        o.addProperty("categoryName", c.categoryName);
        o.addProperty("productLine", c.productLine);
        o.addProperty("sort", c.sort);
        return o;
    }

    /** com.config.model.Tag. */
    static JsonObject tag(Store store, int hotelId, Store.Tag t) {
        JsonObject o = new JsonObject();
        o.addProperty("id", t.id);
        o.addProperty("hotelId", hotelId);
        Store.Category c = store.category(t.categoryKey);
        o.addProperty("categoryId", c == null ? "" : c.categoryId);
        o.addProperty("categoryKey", t.categoryKey);
        o.addProperty("categoryName", c == null ? t.categoryKey : c.categoryName);
        o.addProperty("productLine", c == null ? 0 : c.productLine);
        o.addProperty("tagName", t.tagName);
        return o;
    }

    /** com.config.model.ConfigModel; the configuration itself only when asked for. */
    static JsonObject template(Store.Hotel h, Store.Template t, boolean withConfig) {
        JsonObject o = new JsonObject();
        o.addProperty("id", t.id);
        o.addProperty("hotelId", h.id);
        o.addProperty("roomId", String.valueOf(t.roomId));
        Store.Room r = null;
        for (Store.Room room : h.rooms) {
            if (room.id == t.roomId) r = room;
        }
        o.addProperty("roomNo", r == null ? "" : r.roomNo);
        o.addProperty("templateName", t.templateName);
        if (withConfig) {
            o.addProperty("configJson", t.configJson);
        }
        return o;
    }

    /** com.config.model.ExtModel: a display template of the external devices. */
    static JsonObject extTemplate(Store.ExtTemplate t) {
        JsonObject o = new JsonObject();
        o.addProperty("id", t.id);
        o.addProperty("name", t.name);
        o.addProperty("roomCategory", t.roomCategory);
        return o;
    }

    /** com.config.model.ExtDevice: an external device bound to a room. */
    static JsonObject extDevice(Store store, Store.Hotel h, Store.ExtDevice e) {
        JsonObject o = new JsonObject();
        o.addProperty("deviceId", e.deviceId);
        o.addProperty("hotelId", h.id);
        o.addProperty("roomId", String.valueOf(e.roomId));
        Store.Room r = null;
        for (Store.Room room : h.rooms) {
            if (room.id == e.roomId) r = room;
        }
        o.addProperty("roomNo", r == null ? "" : r.roomNo);
        o.addProperty("templateId", e.templateId);
        String templateName = "";
        for (Store.ExtTemplate t : store.extTemplates) {
            if (t.id == e.templateId) templateName = t.name;
        }
        o.addProperty("templateName", templateName);
        o.addProperty("outDeviceType", e.outDeviceType);
        return o;
    }
}
