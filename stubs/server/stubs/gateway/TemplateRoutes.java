// Stand-in for the gateway server: configuration templates and external devices, written for this app's tests and start.
package stubs.gateway;

import com.google.gson.JsonArray;

import java.util.List;

/**
 * /configTemplate/*: a hotel's configuration templates, each made from one room's saved NB
 * configuration; /ucam3/setting/app/*: the display templates of external devices (screens) and
 * which room each device is bound to.
 */
final class TemplateRoutes {

    private TemplateRoutes() {
    }

    static void register(GatewayServer gs) {
        Store s = gs.store();

        // {"hotelId": Hotel.id} -> [ConfigModel] without their configuration
        gs.route("/configTemplate/getList", req -> {
            GatewayServer.Params p = req.params();
            Store.Hotel h = s.hotel(p, "hotelId");
            String name = p.opt("templateName");
            JsonArray data = new JsonArray();
            for (Store.Template t : h.templates) {
                if (!name.isEmpty() && !t.templateName.contains(name)) continue;
                data.add(Views.template(h, t, false));
            }
            return data;
        });

        // {"id"} -> ConfigModel with "configJson" (a JSON array of devices, as text)
        gs.route("/configTemplate/getTemplateById", req -> {
            int id = req.params().needInt("id", "模板ID不能为空");
            for (Store.Hotel h : s.hotels) {
                for (Store.Template t : h.templates) {
                    if (t.id == id) return Views.template(h, t, true);
                }
            }
            throw new GatewayServer.ApiException("模板不存在: " + id);
        });

        // {"hotelId", "roomId", "templateName"}: renames the room's template, or makes one from
        // the room's saved configuration.
        gs.route("/configTemplate/addOrUpdate", req -> {
            GatewayServer.Params p = req.params();
            Store.Hotel h = s.hotel(p, "hotelId");
            String name = p.need("templateName", "模板名称不能为空");
            Store.Room r = s.room(h, p.needInt("roomId", "房间ID不能为空"));
            Store.Template t = template(h, r);
            for (Store.Template other : h.templates) {
                if (other != t && other.templateName.equals(name)) {
                    throw new GatewayServer.ApiException("模板名称已存在: " + name);
                }
            }
            if (t == null) {
                t = saveTemplate(s, h, r, name);
            }
            t.templateName = name;
            return Views.template(h, t, false);
        });

        // {"ids": [template ids]}
        gs.route("/configTemplate/delete", req -> {
            List<Integer> ids = req.params().ids("ids");
            if (ids.isEmpty()) {
                throw new GatewayServer.ApiException("请选择要删除的模板");
            }
            for (int id : ids) {
                boolean found = false;
                for (Store.Hotel h : s.hotels) {
                    for (Store.Template t : h.templates) {
                        found |= t.id == id;
                    }
                }
                if (!found) {
                    throw new GatewayServer.ApiException("模板不存在: " + id);
                }
            }
            for (Store.Hotel h : s.hotels) {
                h.templates.removeIf(t -> ids.contains(t.id));
            }
            return null;
        });

        // ---------------------------------------------------------------- external devices

        // {"hotelId", "roomCategory", "templateName": part} -> [ExtModel]
        gs.route("/ucam3/setting/app/templateList", req -> {
            GatewayServer.Params p = req.params();
            s.hotel(p, "hotelId");
            String category = p.opt("roomCategory");
            String name = p.opt("templateName");
            JsonArray data = new JsonArray();
            for (Store.ExtTemplate t : s.extTemplates) {
                if (!category.isEmpty() && !t.roomCategory.isEmpty() && !t.roomCategory.equals(category)) continue;
                if (!name.isEmpty() && !t.name.toLowerCase().contains(name.toLowerCase())) continue;
                data.add(Views.extTemplate(t));
            }
            return data;
        });

        // {"hotelId", "roomId", "deviceId", "templateId", "outDeviceType"}: a device already bound
        // elsewhere moves to this room.
        gs.route("/ucam3/setting/app/bindRoom", req -> {
            GatewayServer.Params p = req.params();
            Store.Hotel h = s.hotel(p, "hotelId");
            Store.Room r = s.room(h, p.needInt("roomId", "请选择房间"));
            String deviceId = p.need("deviceId", "设备编号不能为空");
            int templateId = p.needInt("templateId", "请选择模板");
            Store.ExtTemplate template = null;
            for (Store.ExtTemplate t : s.extTemplates) {
                if (t.id == templateId) template = t;
            }
            if (template == null) {
                throw new GatewayServer.ApiException("模板不存在: " + templateId);
            }
            for (Store.Hotel other : s.hotels) {
                other.extDevices.removeIf(e -> e.deviceId.equals(deviceId));
            }
            Store.ExtDevice e = new Store.ExtDevice();
            e.deviceId = deviceId;
            e.roomId = r.id;
            e.templateId = templateId;
            e.outDeviceType = p.integer("outDeviceType", 3);
            h.extDevices.add(e);
            return Views.extDevice(s, h, e);
        });

        // {"deviceId"}
        gs.route("/ucam3/setting/app/unbindRoom", req -> {
            String deviceId = req.params().need("deviceId", "设备编号不能为空");
            for (Store.Hotel h : s.hotels) {
                if (h.extDevices.removeIf(e -> e.deviceId.equals(deviceId))) {
                    return null;
                }
            }
            throw new GatewayServer.ApiException("设备未绑定: " + deviceId);
        });

        // {"hotelId", "outDeviceType", "deviceId": "" for all, "roomId": "" for all} -> [ExtDevice]
        gs.route("/ucam3/setting/app/outDeviceList", req -> {
            GatewayServer.Params p = req.params();
            Store.Hotel h = s.hotel(p, "hotelId");
            Integer type = p.integer("outDeviceType");
            String deviceId = p.opt("deviceId");
            Integer roomId = p.integer("roomId");
            JsonArray data = new JsonArray();
            for (Store.ExtDevice e : h.extDevices) {
                if (type != null && e.outDeviceType != type) continue;
                if (!deviceId.isEmpty() && !e.deviceId.contains(deviceId)) continue;
                if (roomId != null && e.roomId != roomId) continue;
                data.add(Views.extDevice(s, h, e));
            }
            return data;
        });
    }

    static Store.Template template(Store.Hotel h, Store.Room r) {
        for (Store.Template t : h.templates) {
            if (t.roomId == r.id) return t;
        }
        return null;
    }

    /**
     * Makes or refreshes the room's template from its saved configuration.
     */
    static Store.Template saveTemplate(Store s, Store.Hotel h, Store.Room r, String name)
            throws GatewayServer.ApiException {
        if (r.config == null || r.config.size() == 0) {
            throw new GatewayServer.ApiException("房间" + r.roomNo + "还没有保存配置");
        }
        Store.Template t = template(h, r);
        if (t == null) {
            t = new Store.Template();
            t.id = s.nextId();
            t.roomId = r.id;
            t.templateName = name;
            h.templates.add(t);
        }
        t.configJson = r.config.toString();
        return t;
    }
}
