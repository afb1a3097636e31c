// Stand-in for the gateway server: tag and tag category paths, written for this app's tests and start.
package stubs.gateway;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * /category/categoryList and /tag/*: the tag categories (per product line, 1 ZHA and 2 NB), the
 * shared tag library (hotel 0) and each hotel's own tags.
 */
final class TagRoutes {

    private TagRoutes() {
    }

    static void register(GatewayServer gs) {
        Store s = gs.store();

        // {"productLine": "" | 1 | 2, "filterExcludeType": 1, "orderBy": "sort"}; {} lists all.
        gs.route("/category/categoryList", req -> {
            GatewayServer.Params p = req.params();
            Integer productLine = p.integer("productLine");
            boolean filterExcluded = p.integer("filterExcludeType", 0) == 1;
            List<Store.Category> list = new ArrayList<>();
            for (Store.Category c : s.categories) {
                if (productLine != null && c.productLine != productLine) continue;
                if (filterExcluded && c.excludeType == 1) continue;
                list.add(c);
            }
            if ("sort".equals(p.opt("orderBy"))) {
                list.sort((a, b) -> Integer.compare(a.sort, b.sort));
            }
            JsonArray data = new JsonArray();
            for (Store.Category c : list) {
                data.add(Views.category(c));
            }
            return data;
        });

        // {"hotelId": Hotel.id or 0 for the library, "categoryKey": "" for all, "tagName": part}
        gs.route("/tag/tagList", req -> {
            GatewayServer.Params p = req.params();
            int hotelId = p.integer("hotelId", 0);
            List<Store.Tag> tags = tags(s, hotelId);
            String categoryKey = p.opt("categoryKey");
            String tagName = p.opt("tagName");
            JsonArray data = new JsonArray();
            for (Store.Tag t : tags) {
                if (!categoryKey.isEmpty() && !categoryKey.equalsIgnoreCase(t.categoryKey)) continue;
                if (!tagName.isEmpty() && !t.tagName.contains(tagName)) continue;
                data.add(Views.tag(s, hotelId, t));
            }
            return data;
        });

        // {"hotelId", "tagName", "categoryId"}
        gs.route("/tag/saveTagConfig", req -> {
            GatewayServer.Params p = req.params();
            Store.Tag tag = newTag(s, p);
            List<Store.Tag> tags = tags(s, p.needInt("hotelId", "酒店ID不能为空"));
            if (find(tags, tag) != null) {
                throw new GatewayServer.ApiException("标签已存在: " + tag.tagName);
            }
            tags.add(tag);
            return Views.tag(s, p.integer("hotelId", 0), tag);
        });

        // [{"hotelId", "categoryId", "tagName"}, ...]: tags the hotel already has are skipped.
        gs.route("/tag/batchSaveTagConfig", req -> {
            List<GatewayServer.Params> items = req.list();
            if (items.isEmpty()) {
                throw new GatewayServer.ApiException("请选择标签");
            }
            List<Store.Tag> created = new ArrayList<>();
            List<List<Store.Tag>> targets = new ArrayList<>();
            for (GatewayServer.Params p : items) {
                created.add(newTag(s, p));
                targets.add(tags(s, p.needInt("hotelId", "酒店ID不能为空")));
            }
            int added = 0;
            for (int i = 0; i < created.size(); i++) {
                if (find(targets.get(i), created.get(i)) == null) {
                    targets.get(i).add(created.get(i));
                    added++;
                }
            }
            JsonObject data = new JsonObject();
            data.addProperty("added", added);
            return data;
        });

        // {"ids": [tag ids]}
        gs.route("/tag/deleteTagConfig", req -> {
            List<Integer> ids = req.params().ids("ids");
            if (ids.isEmpty()) {
                throw new GatewayServer.ApiException("请选择要删除的标签");
            }
            for (int id : ids) {
                boolean found = false;
                for (Store.Hotel h : s.hotels) {
                    for (Store.Tag t : h.tags) {
                        found |= t.id == id;
                    }
                }
                if (!found) {
                    throw new GatewayServer.ApiException("标签不存在: " + id);
                }
            }
            for (Store.Hotel h : s.hotels) {
                h.tags.removeIf(t -> ids.contains(t.id));
            }
            return null;
        });
    }

    /**
     * The tags of the hotel with that numeric id, or the library for 0.
     */
    static List<Store.Tag> tags(Store s, int hotelId) throws GatewayServer.ApiException {
        if (hotelId == 0) {
            return s.libraryTags;
        }
        Store.Hotel h = s.hotelById(hotelId);
        if (h == null) {
            throw new GatewayServer.ApiException("酒店不存在: " + hotelId);
        }
        return h.tags;
    }

    private static Store.Tag newTag(Store s, GatewayServer.Params p) throws GatewayServer.ApiException {
        String name = p.need("tagName", "标签名称不能为空");
        String categoryId = p.need("categoryId", "请选择标签类别");
        Store.Category c = s.categoryById(categoryId);
        if (c == null) {
            throw new GatewayServer.ApiException("标签类别不存在: " + categoryId);
        }
        Store.Tag tag = new Store.Tag();
        tag.id = s.nextId();
        tag.categoryKey = c.categoryKey;
        tag.tagName = name;
        return tag;
    }

    private static Store.Tag find(List<Store.Tag> tags, Store.Tag tag) {
        for (Store.Tag t : tags) {
            if (t.categoryKey.equalsIgnoreCase(tag.categoryKey) && t.tagName.equals(tag.tagName)) return t;
        }
        return null;
    }
}
