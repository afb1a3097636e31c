// Stand-in for the gateway server: hotel, room, room type and check-in paths, written for this app's tests and start.
package stubs.gateway;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The hotel API (/hotel/hotelOpenApi/...): hotels, PMS lists, rooms, room types, room categories,
 * floors, check-in, check-out and guests' faces.
 */
final class HotelRoutes {

    private HotelRoutes() {
    }

    /** Room numbers in natural order: "9" before "10". */
    static final Comparator<String> NATURAL = (a, b) -> {
        boolean na = a.matches("\\d+");
        boolean nb = b.matches("\\d+");
        if (na && nb) {
            int c = Long.compare(Long.parseLong(a), Long.parseLong(b));
            return c != 0 ? c : a.compareTo(b);
        }
        return na ? -1 : nb ? 1 : a.compareTo(b);
    };

    static void register(GatewayServer gs) {
        Store s = gs.store();

        // Optional "id"/"hotelId" (exact) and "hotelName"/"name" (part of the name); {} lists all.
        gs.route("/hotelOpenApi/hotel/getHotelByIdOrName", req -> {
            GatewayServer.Params p = req.params();
            String id = p.str("id") != null ? p.str("id") : p.opt("hotelId");
            String name = p.str("hotelName") != null ? p.str("hotelName") : p.opt("name");
            JsonArray data = new JsonArray();
            for (Store.Hotel h : s.hotels) {
                if (!id.isEmpty() && !id.equals(String.valueOf(h.id)) && !id.equals(h.hotelId)) continue;
                if (!name.isEmpty() && !h.hotelName.toLowerCase().contains(name.toLowerCase())) continue;
                data.add(Views.hotel(h));
            }
            return data;
        });

        gs.route("/hotelOpenApi/getPmsClientTypeEnums", req -> {
            JsonArray data = new JsonArray();
            for (Store.Code c : s.pmsTypes) {
                JsonObject o = new JsonObject();
                o.addProperty("code", c.code);
                o.addProperty("value", c.value);
                data.add(o);
            }
            return data;
        });

        gs.route("/hotelOpenApi/queryPmsCodes", req -> {
            JsonArray data = new JsonArray();
            for (Store.PmsCode c : s.pmsCodes) {
                JsonObject o = new JsonObject();
                o.addProperty("pmsCode", c.pmsCode);
                o.addProperty("pmsName", c.pmsName);
                data.add(o);
            }
            return data;
        });

        gs.route("/hotelOpenApi/createAppHotel", req -> {
            GatewayServer.Params p = req.params();
            String name = p.need("hotelName", "酒店名称不能为空");
            String pmsClient = p.need("pmsClient", "请选择PMS类");
            boolean knownClient = false;
            for (Store.Code c : s.pmsTypes) {
                knownClient |= c.code.equals(pmsClient);
            }
            if (!knownClient) {
                throw new GatewayServer.ApiException("PMS类不存在: " + pmsClient);
            }
            String pmsCode = p.opt("pmsCode");
            if (!pmsCode.isEmpty()) {
                boolean knownCode = false;
                for (Store.PmsCode c : s.pmsCodes) {
                    knownCode |= c.pmsCode.equals(pmsCode);
                }
                if (!knownCode) {
                    throw new GatewayServer.ApiException("PMS编码不存在: " + pmsCode);
                }
            }
            String code = p.opt("hotelCode");
            for (Store.Hotel h : s.hotels) {
                if (h.hotelName.equals(name)) {
                    throw new GatewayServer.ApiException("酒店名称已存在: " + name);
                }
                if (!code.isEmpty() && code.equals(h.hotelId)) {
                    throw new GatewayServer.ApiException("酒店编码已存在: " + code);
                }
            }
            Store.Hotel h = new Store.Hotel();
            h.id = s.nextHotelId();
            h.hotelId = code.isEmpty() ? UUID.randomUUID().toString().replace("-", "").substring(0, 16) : code;
            h.hotelName = name;
            h.pmsClient = pmsClient;
            h.pmsCode = pmsCode;
            h.hotelLevelCode = p.opt("hotelLevelCode");
            h.hotelLevelName = p.opt("hotelLevelName");
            h.alipayUserId = p.opt("alipayUserId");
            h.frontDeskPhone = p.opt("frontDeskPhone");
            h.address = p.opt("address");
            h.acceptanceDate = p.opt("acceptanceDate");
            h.payWay = p.integer("payWay", 0);
            h.faceUploadFlag = p.integer("faceUploadFlag", 0);
            h.faceCheckFlag = p.integer("faceCheckFlag", 0);
            h.collectingDeposit = p.integer("collectingDeposit", 0);
            h.isTest = p.integer("isTest", 0);
            h.sendMsgFlag = p.integer("sendMsgFlag", 0);
            h.creatorId = req.account.id;
            s.hotels.add(h);
            return Views.hotel(h);
        });

        gs.route("/hotelOpenApi/getRoomCategory", req -> {
            JsonArray data = new JsonArray();
            for (Store.Code c : s.roomCategories) {
                JsonObject o = new JsonObject();
                o.addProperty("code", c.code);
                o.addProperty("value", c.value);
                data.add(o);
            }
            return data;
        });

        // ---------------------------------------------------------------- room types

        gs.route("/hotelOpenApi/roomType/getRoomType", req -> {
            Store.Hotel h = s.hotel(req.params(), "hotelId");
            JsonArray data = new JsonArray();
            for (Store.RoomType t : h.roomTypes) {
                data.add(Views.roomType(h, t));
            }
            return data;
        });

        gs.route("/hotelOpenApi/roomType/addRoomType", req -> {
            GatewayServer.Params p = req.params();
            Store.Hotel h = s.hotel(p, "hotelId");
            Store.RoomType t = new Store.RoomType();
            t.id = s.nextId();
            fillRoomType(h, t, p);
            h.roomTypes.add(t);
            return Views.roomType(h, t);
        });

        gs.route("/hotelOpenApi/roomType/updateRoomType", req -> {
            GatewayServer.Params p = req.params();
            Store.Hotel h = s.hotel(p, "hotelId");
            Store.RoomType t = s.roomType(h, p.needInt("id", "房型ID不能为空"));
            if (t == null) {
                throw new GatewayServer.ApiException("房型不存在: " + p.str("id"));
            }
            fillRoomType(h, t, p);
            return Views.roomType(h, t);
        });

        // {"ids": one id, an array or "1,2"}
        gs.route("/hotelOpenApi/roomType/deleteRoomType", req -> {
            List<Integer> ids = req.params().ids("ids");
            if (ids.isEmpty()) {
                throw new GatewayServer.ApiException("请选择要删除的房型");
            }
            for (int id : ids) {
                Store.Hotel owner = null;
                for (Store.Hotel h : s.hotels) {
                    if (s.roomType(h, id) != null) owner = h;
                }
                if (owner == null) {
                    throw new GatewayServer.ApiException("房型不存在: " + id);
                }
                for (Store.Room r : owner.rooms) {
                    if (r.roomTypeId == id) {
                        throw new GatewayServer.ApiException("房型下还有房间(" + r.roomNo + ")，不能删除");
                    }
                }
            }
            for (Store.Hotel h : s.hotels) {
                h.roomTypes.removeIf(t -> ids.contains(t.id));
            }
            return null;
        });

        // ---------------------------------------------------------------- rooms

        // {"hotelId": hotelId text, "pageNum", "pageSize"} -> {"list", "total", "pageNum", "pageSize"}
        gs.route("/hotelOpenApi/room/getRoomByPage", req -> {
            GatewayServer.Params p = req.params();
            Store.Hotel h = s.hotel(p, "hotelId");
            List<Store.Room> rooms = sortedRooms(h);
            int pageNum = Math.max(1, p.integer("pageNum", 1));
            int pageSize = Math.max(1, p.integer("pageSize", 10));
            JsonArray list = new JsonArray();
            for (Store.Room r : page(rooms, pageNum, pageSize)) {
                list.add(Views.roomInfo(s, h, r));
            }
            JsonObject data = new JsonObject();
            data.add("list", list);
            data.addProperty("total", rooms.size());
            data.addProperty("pageNum", pageNum);
            data.addProperty("pageSize", pageSize);
            return data;
        });

        // {"hotelId": Hotel.id, "pageNo", "pageSize"} -> rooms
        gs.route("/hotelOpenApi/room/getHotelRooms", req -> {
            GatewayServer.Params p = req.params();
            Store.Hotel h = s.hotel(p, "hotelId");
            JsonArray data = new JsonArray();
            for (Store.Room r : page(sortedRooms(h), Math.max(1, p.integer("pageNo", 1)),
                    Math.max(1, p.integer("pageSize", 1000)))) {
                data.add(Views.room(r));
            }
            return data;
        });

        // {"hotelId", "roomFloor", "roomNo", "roomNoEnd" ("" for one room), "roomTypeId",
        //  "roomCategory", "isSuite"}; a range such as 301..305 adds five rooms.
        gs.route("/hotelOpenApi/room/addRoom", req -> {
            GatewayServer.Params p = req.params();
            Store.Hotel h = s.hotel(p, "hotelId");
            String floor = p.need("roomFloor", "楼层不能为空");
            String start = p.need("roomNo", "起始房间号不能为空");
            String end = p.opt("roomNoEnd");
            int roomTypeId = checkRoomType(s, h, p);
            String category = checkCategory(s, p);
            List<String> numbers = new ArrayList<>();
            if (end.isEmpty() || end.equals(start)) {
                numbers.add(start);
            } else {
                if (!start.matches("\\d{1,9}") || !end.matches("\\d{1,9}")) {
                    throw new GatewayServer.ApiException("批量创建时房间号需为数字");
                }
                int from = Integer.parseInt(start);
                int to = Integer.parseInt(end);
                if (to < from) {
                    throw new GatewayServer.ApiException("结束房间号需大于起始房间号");
                }
                if (to - from >= 200) {
                    throw new GatewayServer.ApiException("一次最多创建200个房间");
                }
                for (int n = from; n <= to; n++) {
                    numbers.add(String.format("%0" + start.length() + "d", n));
                }
            }
            for (String no : numbers) {
                if (s.roomByNo(h, no) != null) {
                    throw new GatewayServer.ApiException("房间号已存在: " + no);
                }
            }
            JsonArray data = new JsonArray();
            for (String no : numbers) {
                Store.Room r = new Store.Room();
                r.id = s.nextId();
                r.roomNo = no;
                r.roomFloor = floor;
                r.roomTypeId = roomTypeId;
                r.roomCategory = category;
                r.isSuite = p.integer("isSuite", 0);
                h.rooms.add(r);
                data.add(Views.roomInfo(s, h, r));
            }
            return data;
        });

        // Same fields as addRoom: one room by "hotelId" and "roomNo", floor and category optional.
        gs.route("/hotelOpenApi/createAppRoom", req -> {
            GatewayServer.Params p = req.params();
            Store.Hotel h = s.hotel(p, "hotelId");
            String no = p.need("roomNo", "房间号不能为空");
            if (s.roomByNo(h, no) != null) {
                throw new GatewayServer.ApiException("房间号已存在: " + no);
            }
            Store.Room r = new Store.Room();
            r.id = s.nextId();
            r.roomNo = no;
            r.roomFloor = p.opt("roomFloor");
            if (p.has("roomTypeId")) r.roomTypeId = checkRoomType(s, h, p);
            if (p.has("roomCategory")) r.roomCategory = checkCategory(s, p);
            h.rooms.add(r);
            return Views.roomInfo(s, h, r);
        });

        gs.route("/hotelOpenApi/room/updateRoom", req -> {
            GatewayServer.Params p = req.params();
            Store.Hotel h = s.hotel(p, "hotelId");
            Store.Room r = s.room(h, p.needInt("id", "房间ID不能为空"));
            String floor = p.need("roomFloor", "楼层不能为空");
            String no = p.need("roomNo", "房间号不能为空");
            Store.Room same = s.roomByNo(h, no);
            if (same != null && same != r) {
                throw new GatewayServer.ApiException("房间号已存在: " + no);
            }
            int roomTypeId = checkRoomType(s, h, p);
            String category = checkCategory(s, p);
            r.roomNo = no;
            r.roomFloor = floor;
            r.roomTypeId = roomTypeId;
            r.roomCategory = category;
            r.isSuite = p.integer("isSuite", r.isSuite);
            return Views.roomInfo(s, h, r);
        });

        // {"ids": one id, an array or "1,2"}; a room with a host bound is kept.
        gs.route("/hotelOpenApi/room/deleteRoom", req -> {
            List<Integer> ids = req.params().ids("ids");
            if (ids.isEmpty()) {
                throw new GatewayServer.ApiException("请选择要删除的房间");
            }
            for (int id : ids) {
                Store.Room r = s.room(id);
                if (r == null) {
                    throw new GatewayServer.ApiException("房间不存在: " + id);
                }
                if (!r.gateways.isEmpty()) {
                    throw new GatewayServer.ApiException("房间" + r.roomNo + "已绑定主机，请先删除主机");
                }
            }
            for (Store.Hotel h : s.hotels) {
                h.rooms.removeIf(r -> ids.contains(r.id));
                h.extDevices.removeIf(e -> ids.contains(e.roomId));
            }
            return null;
        });

        // {"hotelKeyId": Hotel.id} -> [{"roomFloor", "roomList": [Room]}]
        gs.route("/hotelOpenApi/room/getFloorRoom", req -> {
            Store.Hotel h = s.hotel(req.params(), "hotelKeyId");
            Map<String, JsonArray> floors = new LinkedHashMap<>();
            List<Store.Room> rooms = new ArrayList<>(h.rooms);
            rooms.sort((a, b) -> {
                int c = NATURAL.compare(a.roomFloor, b.roomFloor);
                return c != 0 ? c : NATURAL.compare(a.roomNo, b.roomNo);
            });
            for (Store.Room r : rooms) {
                floors.computeIfAbsent(r.roomFloor, f -> new JsonArray()).add(Views.room(r));
            }
            JsonArray data = new JsonArray();
            for (Map.Entry<String, JsonArray> floor : floors.entrySet()) {
                JsonObject o = new JsonObject();
                o.addProperty("roomFloor", floor.getKey());
                o.add("roomList", floor.getValue());
                data.add(o);
            }
            return data;
        });

        // ---------------------------------------------------------------- check-in and out

        // {"hotelId": hotelId text, "roomNoList", "startTime", "endTime", "name", "mobileNo", "sex"}
        gs.route("/hotelOpenApi/room/batchCheckIn", req -> {
            GatewayServer.Params p = req.params();
            Store.Hotel h = s.hotel(p, "hotelId");
            List<Store.Room> rooms = roomsByNo(s, h, p.strings("roomNoList"));
            String name = p.need("name", "入住人姓名不能为空");
            String mobile = p.need("mobileNo", "入住人手机号不能为空");
            for (Store.Room r : rooms) {
                if (r.roomStatus == 1) {
                    throw new GatewayServer.ApiException("房间" + r.roomNo + "已入住");
                }
            }
            for (Store.Room r : rooms) {
                r.roomStatus = 1;
                r.guestName = name;
                r.guestMobile = mobile;
                r.guestSex = p.opt("sex");
                r.startTime = p.opt("startTime");
                r.endTime = p.opt("endTime");
                r.faces.clear();
            }
            return null;
        });

        // {"hotelId": hotelId text, "roomNoList"}
        gs.route("/hotelOpenApi/room/batchCheckOut", req -> {
            GatewayServer.Params p = req.params();
            Store.Hotel h = s.hotel(p, "hotelId");
            List<Store.Room> rooms = roomsByNo(s, h, p.strings("roomNoList"));
            for (Store.Room r : rooms) {
                if (r.roomStatus != 1) {
                    throw new GatewayServer.ApiException("房间" + r.roomNo + "未入住");
                }
            }
            for (Store.Room r : rooms) {
                r.roomStatus = 0;
                r.guestName = "";
                r.guestMobile = "";
                r.guestSex = "";
                r.startTime = "";
                r.endTime = "";
                r.faces.clear();
            }
            return null;
        });

        // {"hotelId": Hotel.id, "roomIdList", "name", "personPicture": "data:image/...;base64,...",
        //  "customerType"}
        gs.route("/hotelOpenApi/room/batchUploadCustomerFace", req -> {
            GatewayServer.Params p = req.params();
            Store.Hotel h = s.hotel(p, "hotelId");
            List<Integer> roomIds = p.ids("roomIdList");
            if (roomIds.isEmpty()) {
                throw new GatewayServer.ApiException("未选择房间");
            }
            String picture = p.need("personPicture", "人脸照片不能为空");
            int comma = picture.indexOf(',');
            if (!picture.startsWith("data:image/") || comma < 0 || !picture.substring(0, comma).endsWith(";base64")) {
                throw new GatewayServer.ApiException("人脸照片格式错误");
            }
            byte[] bytes;
            try {
                bytes = Base64.getMimeDecoder().decode(picture.substring(comma + 1));
            } catch (IllegalArgumentException e) {
                throw new GatewayServer.ApiException("人脸照片格式错误");
            }
            if (bytes.length == 0) {
                throw new GatewayServer.ApiException("人脸照片不能为空");
            }
            List<Store.Room> rooms = new ArrayList<>();
            for (int id : roomIds) {
                Store.Room r = s.room(h, id);
                if (r.roomStatus != 1) {
                    throw new GatewayServer.ApiException("房间" + r.roomNo + "未入住");
                }
                rooms.add(r);
            }
            for (Store.Room r : rooms) {
                r.faces.add(bytes.length);
            }
            JsonObject data = new JsonObject();
            data.addProperty("size", bytes.length);
            return data;
        });
    }

    private static void fillRoomType(Store.Hotel h, Store.RoomType t, GatewayServer.Params p)
            throws GatewayServer.ApiException {
        String name = p.need("roomTypeName", "房型名称不能为空");
        for (Store.RoomType other : h.roomTypes) {
            if (other != t && other.roomTypeName.equals(name)) {
                throw new GatewayServer.ApiException("房型已存在: " + name);
            }
        }
        int checkinType = p.integer("checkinType", 1);
        if (checkinType != 1 && checkinType != 2) {
            throw new GatewayServer.ApiException("入住类型错误: " + checkinType);
        }
        int maxCount = p.integer("maxCount", 1);
        if (maxCount < 1) {
            throw new GatewayServer.ApiException("入住人数需大于0");
        }
        t.roomTypeName = name;
        t.roomTypeCode = p.str("roomTypeCode") == null || p.opt("roomTypeCode").isEmpty() ? name : p.opt("roomTypeCode");
        t.checkinType = checkinType;
        t.maxCount = maxCount;
        t.roomTypeDesc = p.opt("roomTypeDesc");
    }

    private static int checkRoomType(Store s, Store.Hotel h, GatewayServer.Params p) throws GatewayServer.ApiException {
        int id = p.needInt("roomTypeId", "请选择房型");
        if (s.roomType(h, id) == null) {
            throw new GatewayServer.ApiException("房型不存在: " + id);
        }
        return id;
    }

    private static String checkCategory(Store s, GatewayServer.Params p) throws GatewayServer.ApiException {
        String code = p.need("roomCategory", "请选择房间类型");
        if (s.roomCategory(code) == null) {
            throw new GatewayServer.ApiException("房间类型不存在: " + code);
        }
        return code;
    }

    private static List<Store.Room> roomsByNo(Store s, Store.Hotel h, List<String> numbers)
            throws GatewayServer.ApiException {
        if (numbers.isEmpty()) {
            throw new GatewayServer.ApiException("未选择房间");
        }
        List<Store.Room> rooms = new ArrayList<>();
        for (String no : numbers) {
            Store.Room r = s.roomByNo(h, no);
            if (r == null) {
                throw new GatewayServer.ApiException("房间不存在: " + no);
            }
            rooms.add(r);
        }
        return rooms;
    }

    static List<Store.Room> sortedRooms(Store.Hotel h) {
        List<Store.Room> rooms = new ArrayList<>(h.rooms);
        rooms.sort((a, b) -> NATURAL.compare(a.roomNo, b.roomNo));
        return rooms;
    }

    static <T> List<T> page(List<T> all, int pageNo, int pageSize) {
        int from = Math.min(all.size(), (pageNo - 1) * pageSize);
        int to = Math.min(all.size(), from + pageSize);
        return new ArrayList<>(all.subList(from, to));
    }
}
