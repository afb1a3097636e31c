// Stand-in for the gateway server: its in-memory data, written for this app's tests and start.
package stubs.gateway;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Everything the stand-in holds. Hotels own their room types, rooms, tags, configuration
 * templates and external device bindings; rooms own their gateways, gateways their devices and
 * relations, devices their ports. Ids come from one counter (hotels and accounts have their own).
 * All access happens under the store's lock (GatewayServer synchronizes on it).
 */
final class Store {

    static final class Account {
        int id;
        String userName;
        /** Plain text, only as read from the accounts file. */
        String password;
        /** MD5 hex of the password, as the app sends it. */
        String passwordMd5;
        String nickName;
        String phonenumber;
        String avatar;
    }

    static final class Code {
        String code;
        String value;
    }

    static final class PmsCode {
        String pmsCode;
        String pmsName;
    }

    static final class Category {
        String categoryId;
        String categoryKey;
        String categoryName;
        int productLine;
        int sort;
        /** 1: not offered as a tag category when the caller filters excluded ones. */
        int excludeType;
    }

    static final class Tag {
        int id;
        String categoryKey;
        String tagName;
    }

    static final class Brand {
        /** 1 air conditioner, 2 set-top box, 3 projector, 4 television. */
        String type;
        String brand;
        List<String> models = new ArrayList<>();
    }

    static final class ExtTemplate {
        int id;
        String name;
        /** The room category it is made for, "" for every one. */
        String roomCategory = "";
    }

    static final class Hotel {
        int id;
        String hotelId;
        String hotelName;
        String hotelLevelCode = "";
        String hotelLevelName = "";
        String pmsClient = "";
        String pmsCode = "";
        String alipayUserId = "";
        String frontDeskPhone = "";
        String address = "";
        String acceptanceDate = "";
        int payWay;
        int faceUploadFlag;
        int faceCheckFlag;
        int collectingDeposit;
        int isTest;
        int sendMsgFlag;
        int creatorId;
        List<RoomType> roomTypes = new ArrayList<>();
        List<Room> rooms = new ArrayList<>();
        List<Tag> tags = new ArrayList<>();
        List<Template> templates = new ArrayList<>();
        List<ExtDevice> extDevices = new ArrayList<>();
    }

    static final class RoomType {
        int id;
        String roomTypeCode;
        String roomTypeName;
        int checkinType = 1;
        int maxCount = 1;
        String roomTypeDesc = "";
    }

    static final class Room {
        int id;
        String roomNo;
        String roomFloor;
        int roomTypeId;
        /** Seed files name the room type instead of its id. */
        String roomType;
        String roomCategory = "1";
        int isSuite;
        /** 0 free, 1 checked in. */
        int roomStatus;
        String guestName = "";
        String guestMobile = "";
        String guestSex = "";
        String startTime = "";
        String endTime = "";
        /** Size in bytes of each face picture uploaded for the current guest. */
        List<Integer> faces = new ArrayList<>();
        /** The NB configuration last saved (/config/saveGarronexConfig), a list of devices. */
        JsonArray config;
        List<Gateway> gateways = new ArrayList<>();
    }

    static final class Gateway {
        int id;
        /** 1 ZHA (ZigBee), 2 NB. */
        int productLine = 1;
        String productType = "Host";
        String macAddress;
        String gatewayName = "";
        String ip = "";
        String onLineStatus = "1";
        String hardwareVersion = "HW-V2.0";
        String firmwareVersion = "FW-V1.3.2";
        String panId;
        String channel = "15";
        int wifi = 1;
        long networkOpenUntil;
        List<Device> devices = new ArrayList<>();
        List<Relation> relations = new ArrayList<>();
    }

    static final class Device {
        int id;
        String macAddress;
        String categoryKey;
        String onLineStatus = "1";
        List<Port> ports = new ArrayList<>();
        /** For infrared appliances learnt through a blaster: the blaster's id and the code set. */
        int infraredHostId;
        String irType;
        String irBrand;
        String irModel;
    }

    static final class Port {
        int portId;
        String port;
        String tagName = "";
        boolean reverse;
        Map<String, String> state = new LinkedHashMap<>();
    }

    static final class Relation {
        int id;
        int portId;
        int bindPortId;
        int deviceType;
    }

    static final class Template {
        int id;
        int roomId;
        String templateName;
        String configJson;
    }

    static final class ExtDevice {
        String deviceId;
        int roomId;
        int templateId;
        int outDeviceType;
    }

    static final class AuthUser {
        int id;
        int granterId;
        String userName;
        String phonenumber;
        List<AuthHotel> hotels = new ArrayList<>();
    }

    static final class AuthHotel {
        int hotelId;
        String startDate;
        String endDate;
    }

    /** Where a device sits. */
    static final class DevicePlace {
        Hotel hotel;
        Room room;
        Gateway gateway;
        Device device;
    }

    /** Where a gateway sits. */
    static final class GatewayPlace {
        Hotel hotel;
        Room room;
        Gateway gateway;
    }

    final List<Account> accounts = new ArrayList<>();
    final List<Code> pmsTypes = new ArrayList<>();
    final List<PmsCode> pmsCodes = new ArrayList<>();
    final List<Code> roomCategories = new ArrayList<>();
    final List<Category> categories = new ArrayList<>();
    /** The tag library every hotel picks from (tag lists asked for hotel 0). */
    final List<Tag> libraryTags = new ArrayList<>();
    final List<Brand> brands = new ArrayList<>();
    final List<ExtTemplate> extTemplates = new ArrayList<>();
    /** The devices a newly added ZHA host reports as joined, copied for each new host. */
    final List<Device> joinDevices = new ArrayList<>();
    final List<Hotel> hotels = new ArrayList<>();
    final List<AuthUser> authUsers = new ArrayList<>();
    /** Lock keys per device MAC (/config/queryMsConfig). */
    final Map<String, String> lockKeys = new HashMap<>();
    final List<String> controlLog = new ArrayList<>();

    private int mNextId = 1000;
    private int mNextHotelId = 1;

    int nextId() {
        return mNextId++;
    }

    int nextHotelId() {
        return mNextHotelId++;
    }

    static Store load(JsonObject accountsFile, JsonObject dataFile) {
        Gson gson = new Gson();
        Store s = new Store();
        s.accounts.addAll(gson.fromJson(accountsFile.get("accounts"), new TypeToken<List<Account>>() {
        }.getType()));
        int accountId = 1;
        for (Account a : s.accounts) {
            if (a.id == 0) {
                a.id = accountId;
            }
            accountId = Math.max(accountId, a.id) + 1;
            a.passwordMd5 = md5(a.password == null ? "" : a.password);
            if (a.nickName == null) a.nickName = a.userName;
            if (a.phonenumber == null) a.phonenumber = "";
            if (a.avatar == null) a.avatar = "";
        }
        s.pmsTypes.addAll(list(gson, dataFile, "pmsTypes", new TypeToken<List<Code>>() {
        }));
        s.pmsCodes.addAll(list(gson, dataFile, "pmsCodes", new TypeToken<List<PmsCode>>() {
        }));
        s.roomCategories.addAll(list(gson, dataFile, "roomCategories", new TypeToken<List<Code>>() {
        }));
        s.categories.addAll(list(gson, dataFile, "categories", new TypeToken<List<Category>>() {
        }));
        s.brands.addAll(list(gson, dataFile, "brands", new TypeToken<List<Brand>>() {
        }));
        s.extTemplates.addAll(list(gson, dataFile, "extTemplates", new TypeToken<List<ExtTemplate>>() {
        }));
        s.joinDevices.addAll(list(gson, dataFile, "joinDevices", new TypeToken<List<Device>>() {
        }));
        for (ExtTemplate t : s.extTemplates) {
            t.id = s.nextId();
        }
        for (Tag tag : list(gson, dataFile, "libraryTags", new TypeToken<List<Tag>>() {
        })) {
            tag.id = s.nextId();
            s.libraryTags.add(tag);
        }
        for (Hotel h : list(gson, dataFile, "hotels", new TypeToken<List<Hotel>>() {
        })) {
            h.id = s.nextHotelId();
            for (RoomType t : h.roomTypes) {
                t.id = s.nextId();
                if (t.roomTypeCode == null) t.roomTypeCode = t.roomTypeName;
            }
            for (Tag tag : h.tags) {
                tag.id = s.nextId();
            }
            for (Room r : h.rooms) {
                r.id = s.nextId();
                for (RoomType t : h.roomTypes) {
                    if (t.roomTypeName.equals(r.roomType)) {
                        r.roomTypeId = t.id;
                    }
                }
                r.roomType = null;
                for (Gateway g : r.gateways) {
                    s.initGateway(g);
                    for (Device d : g.devices) {
                        s.initDevice(d);
                    }
                    // Seeded infrared appliances belong to the blaster of the same MAC.
                    for (Device d : g.devices) {
                        if (d.irType == null) continue;
                        for (Device blaster : g.devices) {
                            if ("Infrared".equalsIgnoreCase(blaster.categoryKey) && blaster.macAddress.equalsIgnoreCase(d.macAddress)) {
                                d.infraredHostId = blaster.id;
                            }
                        }
                    }
                }
            }
            s.hotels.add(h);
        }
        return s;
    }

    private static <T> List<T> list(Gson gson, JsonObject data, String key, TypeToken<List<T>> type) {
        JsonElement e = data.get(key);
        if (e == null || e.isJsonNull()) {
            return new ArrayList<>();
        }
        return gson.fromJson(e, type.getType());
    }

    void initGateway(Gateway g) {
        g.id = nextId();
        if (g.panId == null) {
            g.panId = String.format("%04X", (g.macAddress == null ? g.id : g.macAddress.hashCode()) & 0xFFFF);
        }
    }

    void initDevice(Device d) {
        d.id = nextId();
        if (d.ports.isEmpty()) {
            Port p = new Port();
            p.port = "1";
            d.ports.add(p);
        }
        for (Port p : d.ports) {
            p.portId = nextId();
            if (p.tagName == null) p.tagName = "";
            if (p.state == null) p.state = new LinkedHashMap<>();
        }
    }

    // ------------------------------------------------------------------ lookups

    Account account(int id) {
        for (Account a : accounts) {
            if (a.id == id) return a;
        }
        return null;
    }

    Account accountByName(String userName) {
        for (Account a : accounts) {
            if (a.userName.equals(userName)) return a;
        }
        return null;
    }

    /**
     * The hotel named by its numeric id (Hotel.getId() in the app) or by its hotelId text
     * (Hotel.getHotelId()): a JSON number is the first, text is tried as hotelId first.
     */
    Hotel hotel(GatewayServer.Params p, String key) throws GatewayServer.ApiException {
        JsonElement e = p.object.get(key);
        if (e != null && !e.isJsonNull() && !e.isJsonPrimitive()) {
            throw new GatewayServer.ApiException("酒店ID格式错误");
        }
        if (e == null || e.isJsonNull() || e.getAsString().trim().isEmpty()) {
            throw new GatewayServer.ApiException("酒店ID不能为空");
        }
        String value = e.getAsString().trim();
        if (!e.getAsJsonPrimitive().isNumber()) {
            for (Hotel h : hotels) {
                if (value.equals(h.hotelId)) return h;
            }
        }
        try {
            int id = Integer.parseInt(value);
            for (Hotel h : hotels) {
                if (h.id == id) return h;
            }
        } catch (NumberFormatException ignored) {
            // not a numeric id
        }
        throw new GatewayServer.ApiException("酒店不存在: " + value);
    }

    Hotel hotelById(int id) {
        for (Hotel h : hotels) {
            if (h.id == id) return h;
        }
        return null;
    }

    Hotel hotelOfRoom(Room room) {
        for (Hotel h : hotels) {
            if (h.rooms.contains(room)) return h;
        }
        return null;
    }

    Room room(int roomId) {
        for (Hotel h : hotels) {
            for (Room r : h.rooms) {
                if (r.id == roomId) return r;
            }
        }
        return null;
    }

    Room room(Hotel h, int roomId) throws GatewayServer.ApiException {
        for (Room r : h.rooms) {
            if (r.id == roomId) return r;
        }
        throw new GatewayServer.ApiException("房间不存在: " + roomId);
    }

    Room roomByNo(Hotel h, String roomNo) {
        for (Room r : h.rooms) {
            if (r.roomNo.equals(roomNo)) return r;
        }
        return null;
    }

    RoomType roomType(Hotel h, int id) {
        for (RoomType t : h.roomTypes) {
            if (t.id == id) return t;
        }
        return null;
    }

    Code roomCategory(String code) {
        for (Code c : roomCategories) {
            if (c.code.equals(code)) return c;
        }
        return null;
    }

    Category category(String categoryKey) {
        for (Category c : categories) {
            if (c.categoryKey.equalsIgnoreCase(categoryKey)) return c;
        }
        return null;
    }

    Category categoryById(String categoryId) {
        for (Category c : categories) {
            if (c.categoryId.equals(categoryId)) return c;
        }
        return null;
    }

    String categoryName(String categoryKey) {
        Category c = category(categoryKey);
        return c == null ? categoryKey : c.categoryName;
    }

    GatewayPlace gateway(int gatewayId) throws GatewayServer.ApiException {
        for (Hotel h : hotels) {
            for (Room r : h.rooms) {
                for (Gateway g : r.gateways) {
                    if (g.id == gatewayId) {
                        GatewayPlace place = new GatewayPlace();
                        place.hotel = h;
                        place.room = r;
                        place.gateway = g;
                        return place;
                    }
                }
            }
        }
        throw new GatewayServer.ApiException("主机不存在: " + gatewayId);
    }

    Gateway gatewayByMac(String mac) {
        for (Hotel h : hotels) {
            for (Room r : h.rooms) {
                for (Gateway g : r.gateways) {
                    if (g.macAddress.equalsIgnoreCase(mac)) return g;
                }
            }
        }
        return null;
    }

    DevicePlace device(int deviceId) throws GatewayServer.ApiException {
        for (Hotel h : hotels) {
            for (Room r : h.rooms) {
                for (Gateway g : r.gateways) {
                    for (Device d : g.devices) {
                        if (d.id == deviceId) {
                            DevicePlace place = new DevicePlace();
                            place.hotel = h;
                            place.room = r;
                            place.gateway = g;
                            place.device = d;
                            return place;
                        }
                    }
                }
            }
        }
        throw new GatewayServer.ApiException("设备不存在: " + deviceId);
    }

    /**
     * The port of the device; port 0 (not given) means the device's first port.
     */
    static Port port(Device d, int portId) throws GatewayServer.ApiException {
        for (Port p : d.ports) {
            if (p.portId == portId || portId == 0) return p;
        }
        throw new GatewayServer.ApiException("设备端口不存在: " + portId);
    }

    /**
     * The device holding the port, searched in one gateway.
     */
    static Device deviceOfPort(Gateway g, int portId) {
        for (Device d : g.devices) {
            for (Port p : d.ports) {
                if (p.portId == portId) return d;
            }
        }
        return null;
    }

    static Port portById(Gateway g, int portId) {
        Device d = deviceOfPort(g, portId);
        if (d == null) return null;
        for (Port p : d.ports) {
            if (p.portId == portId) return p;
        }
        return null;
    }

    // ------------------------------------------------------------------ helpers

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A small square picture for /avatar/NAME.png, its colour taken from the name.
     */
    static byte[] avatarPng(String path) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(path.hashCode() & 0xFFFFFF));
        g.fillRect(0, 0, 64, 64);
        g.setColor(Color.WHITE);
        g.fillOval(16, 8, 32, 32);
        g.fillOval(8, 40, 48, 40);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
