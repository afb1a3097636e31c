// Stand-in for the gateway server: login, account and authorisation paths, written for this app's tests and start.
package stubs.gateway;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Iterator;
import java.util.List;

/**
 * /login, /system/login/getInfo, /system/user/changePwd and the authorisations an account grants
 * to other people (/system/app/queryAuthHotel, addAuthHotel, cancelAuthHotel).
 */
final class AccountRoutes {

    private AccountRoutes() {
    }

    static void register(GatewayServer gs) {
        Store s = gs.store();

        // {"account", "password": MD5 hex} -> {"access_token"}
        gs.route("/login", req -> {
            GatewayServer.Params p = req.params();
            String account = p.opt("account");
            String password = p.opt("password");
            if (account.isEmpty() || password.isEmpty()) {
                throw new GatewayServer.ApiException("用户名或密码不能为空");
            }
            Store.Account a = s.accountByName(account);
            if (a == null || !a.passwordMd5.equalsIgnoreCase(password)) {
                throw new GatewayServer.ApiException("用户名或密码错误");
            }
            JsonObject data = new JsonObject();
            data.addProperty("access_token", gs.issueToken(a));
            data.addProperty("expires_in", 720);
            return data;
        });

        // The logged-in account: id, userName, nickName, phonenumber, avatar.
        gs.route("/system/login/getInfo", req -> {
            Store.Account a = req.account;
            JsonObject data = new JsonObject();
            data.addProperty("id", a.id);
            data.addProperty("userName", a.userName);
            data.addProperty("nickName", a.nickName);
            data.addProperty("phonenumber", a.phonenumber);
            // A path of this server ("/avatar/x.png") is given as a full address.
            data.addProperty("avatar", a.avatar.startsWith("/") ? req.baseUrl + a.avatar : a.avatar);
            return data;
        });

        // {"id": account id, "password": MD5 hex of the new password}
        gs.route("/system/user/changePwd", req -> {
            GatewayServer.Params p = req.params();
            int id = p.needInt("id", "用户ID不能为空");
            String password = p.need("password", "新密码不能为空");
            if (id != req.account.id) {
                throw new GatewayServer.ApiException("只能修改当前登录用户的密码");
            }
            if (!password.matches("[0-9a-fA-F]{32}")) {
                throw new GatewayServer.ApiException("密码格式错误");
            }
            req.account.passwordMd5 = password.toLowerCase();
            return null;
        });

        // {"authUserId"} -> the people this account granted hotels to, each with its hotels.
        gs.route("/system/app/queryAuthHotel", req -> {
            JsonArray data = new JsonArray();
            for (Store.AuthUser u : s.authUsers) {
                if (u.granterId != req.account.id) continue;
                JsonObject o = new JsonObject();
                o.addProperty("id", u.id);
                o.addProperty("userName", u.userName);
                o.addProperty("phonenumber", u.phonenumber);
                JsonArray hotels = new JsonArray();
                for (Store.AuthHotel ah : u.hotels) {
                    Store.Hotel h = s.hotelById(ah.hotelId);
                    JsonObject ho = new JsonObject();
                    ho.addProperty("hotelId", ah.hotelId);
                    ho.addProperty("hotelName", h == null ? "" : h.hotelName);
                    ho.addProperty("startDate", ah.startDate);
                    ho.addProperty("endDate", ah.endDate);
                    hotels.add(ho);
                }
                o.add("hotelModels", hotels);
                data.add(o);
            }
            return data;
        });

        // {"authUserId", "name", "phoneNumber", "hotelIds": [Hotel.id], "startDate", "endDate"}
        gs.route("/system/app/addAuthHotel", req -> {
            GatewayServer.Params p = req.params();
            String name = p.need("name", "用户名不能为空");
            String phone = p.need("phoneNumber", "手机号不能为空");
            if (!phone.matches("1\\d{10}")) {
                throw new GatewayServer.ApiException("手机号格式错误");
            }
            List<Integer> hotelIds = p.ids("hotelIds");
            if (hotelIds.isEmpty()) {
                throw new GatewayServer.ApiException("请选择授权酒店");
            }
            for (int hotelId : hotelIds) {
                if (s.hotelById(hotelId) == null) {
                    throw new GatewayServer.ApiException("酒店不存在: " + hotelId);
                }
            }
            String start = p.need("startDate", "开始时间不能为空");
            String end = p.need("endDate", "结束时间不能为空");
            if (end.compareTo(start) <= 0) {
                throw new GatewayServer.ApiException("开始时间需小于结束时间");
            }
            Store.AuthUser user = null;
            for (Store.AuthUser u : s.authUsers) {
                if (u.granterId == req.account.id && u.phonenumber.equals(phone)) user = u;
            }
            if (user == null) {
                user = new Store.AuthUser();
                user.id = s.nextId();
                user.granterId = req.account.id;
                user.phonenumber = phone;
                s.authUsers.add(user);
            }
            user.userName = name;
            for (int hotelId : hotelIds) {
                Store.AuthHotel grant = null;
                for (Store.AuthHotel ah : user.hotels) {
                    if (ah.hotelId == hotelId) grant = ah;
                }
                if (grant == null) {
                    grant = new Store.AuthHotel();
                    grant.hotelId = hotelId;
                    user.hotels.add(grant);
                }
                grant.startDate = start;
                grant.endDate = end;
            }
            JsonObject data = new JsonObject();
            data.addProperty("id", user.id);
            return data;
        });

        // {"authUserId", "userId": AuthUser id, "hotelId"}
        gs.route("/system/app/cancelAuthHotel", req -> {
            GatewayServer.Params p = req.params();
            int userId = p.needInt("userId", "授权用户ID不能为空");
            int hotelId = p.needInt("hotelId", "酒店ID不能为空");
            for (Iterator<Store.AuthUser> users = s.authUsers.iterator(); users.hasNext(); ) {
                Store.AuthUser u = users.next();
                if (u.id != userId || u.granterId != req.account.id) continue;
                for (Iterator<Store.AuthHotel> grants = u.hotels.iterator(); grants.hasNext(); ) {
                    if (grants.next().hotelId == hotelId) {
                        grants.remove();
                        // A person left without hotels is no longer listed.
                        if (u.hotels.isEmpty()) users.remove();
                        return null;
                    }
                }
            }
            throw new GatewayServer.ApiException("授权不存在");
        });
    }
}
