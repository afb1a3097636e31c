package com.config;

import static com.config.TestSupport.awaitToast;
import static com.config.TestSupport.login;
import static com.config.TestSupport.next;
import static com.config.TestSupport.post;
import static com.config.TestSupport.text;
import static com.config.TestSupport.turnWheel;
import static com.config.TestSupport.type;
import static com.config.TestSupport.unique;
import static com.config.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.config.activity.AuthHotelActivity;
import com.config.activity.AuthManageActivity;
import com.config.activity.AuthUserActivity;
import com.config.activity.CreateHotelActivity;
import com.config.activity.HomeActivity;
import com.config.activity.LoginActivity;
import com.config.activity.ModifyPwdActivity;
import com.config.activity.PolicyActivity;
import com.config.activity.RoomListActivity;
import com.config.utils.DateUtil;
import com.core.utils.Preference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Scanner;

/**
 * The account and hotel jobs (issue 4), run as a user runs them against the gateway stand-in:
 * log in, the privacy policy, Home, changing the password, creating a hotel and authorisations.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    @After
    public void tearDown() {
        TestSupport.tearDown();
    }

    // ---------------------------------------------------------------- log in and policy

    @Test
    public void logsInAndKeepsTheToken() {
        for (String[] account : new String[][]{{"admin", "123456"}, {"installer", "abc12345"}}) {
            HomeActivity home = home(account[0], account[1]);
            assertTrue(Preference.getString(home, true, "preference_key_access_token", "").matches("[0-9a-f]{32}"));
            assertEquals(account[1], Preference.getString(home, false, "preference_key_userpwd", ""));
        }
    }

    @Test
    public void loginChecksItsFieldsAndTheToken() {
        LoginActivity login = TestSupport.loginScreen();
        String[][] cases = {{"", "123456", "请输入用户名"}, {"admin", "  ", "请输入密码"},
                {"admin", "654321", "用户名或密码错误(500)"}};
        for (String[] c : cases) {
            type(login, R.id.et_name, c[0]);
            type(login, R.id.et_pwd, c[1]);
            login.findViewById(R.id.bt_login).performClick();
            awaitToast(c[2]);
        }
        assertNull(Shadows.shadowOf(login).getNextStartedActivity());

        // A token the gateway no longer knows sends the user back to the login screen.
        Preference.setString(login, true, "preference_key_access_token", "expired");
        HomeActivity home = TestSupport.build(HomeActivity.class, null).get();
        waitFor("the login screen", () -> Shadows.shadowOf(home).peekNextStartedActivity() != null);
        next(home, LoginActivity.class);
    }

    @Test
    public void showsThePrivacyPolicyFromAssets() throws Exception {
        LoginActivity login = TestSupport.loginScreen();
        login.findViewById(R.id.tv_private).performClick();
        PolicyActivity policy = next(login, PolicyActivity.class);

        assertEquals("隐私政策", TestSupport.title(policy));
        String url = Shadows.shadowOf((WebView) policy.findViewById(R.id.webview)).getLastLoadedUrl();
        assertTrue(url, url.matches("file:/*android_asset/policy\\.html"));
        try (InputStream in = policy.getAssets().open(url.replaceFirst("file:/*android_asset/", ""))) {
            assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("<title>隐私政策</title>"));
        }
    }

    // ---------------------------------------------------------------- home

    @Test
    public void homeShowsAccountAndSearchesRefreshesAndOpensHotels() throws Exception {
        HomeActivity home = home("admin", "123456");
        ImageView avatar = home.findViewById(R.id.iv_header);
        int avatarColor = gatewayImage("/avatar/admin.png").getPixel(0, 0);
        waitFor("the avatar", () -> avatar.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) avatar.getDrawable()).getBitmap().getPixel(0, 0) == avatarColor);

        ListView list = TestSupport.listView(home, R.id.lv_hotel);
        waitFor("the hotels", () -> shows(list, "悦居测试酒店") && shows(list, "云栖精品酒店"));
        type(home, R.id.et_search, "云栖");
        waitFor("the search", () -> shows(list, "云栖精品酒店") && !shows(list, "悦居测试酒店"));
        home.findViewById(R.id.iv_search_clear).performClick();
        waitFor("all hotels again", () -> shows(list, "悦居测试酒店") && shows(list, "云栖精品酒店"));

        // A hotel made on the gateway meanwhile shows after a pull.
        String name = unique("新开酒店");
        post("/hotel/hotelOpenApi/createAppHotel", "{\"hotelName\":\"" + name + "\",\"pmsClient\":\"XieZhuPms\"}");
        assertFalse(shows(list, name));
        TestSupport.pullDown(home.findViewById(R.id.lv_hotel));
        waitFor("the refreshed hotels", () -> shows(list, name));

        for (String hotel : new String[]{"云栖精品酒店", name}) {
            tapRow(list, hotel);
            RoomListActivity rooms = next(home, RoomListActivity.class);
            assertEquals(hotel, TestSupport.title(rooms));
        }
    }

    @Test
    public void homeMenuOpensItsScreensAndLogsOut() {
        HomeActivity home = home("installer", "abc12345");
        pickMenu(home, "授权管理");
        next(home, AuthManageActivity.class);
        pickMenu(home, "修改密码");
        next(home, ModifyPwdActivity.class);

        pickMenu(home, "退出登录");
        assertTrue(home.isFinishing());
        LoginActivity login = next(home, LoginActivity.class);
        assertEquals("installer", text(login, R.id.et_name));
        assertEquals("", text(login, R.id.et_pwd));
    }

    // ---------------------------------------------------------------- password

    /** Uses the account "frontdesk", which only this test uses: changed and changed back. */
    @Test
    public void changesThePasswordSoOnlyTheNewOneLogsIn() {
        String[] passwords = {"fd123456", "fd654321", "fd123456"};
        for (int i = 1; i < passwords.length; i++) {
            HomeActivity home = home("frontdesk", passwords[i - 1]);
            pickMenu(home, "修改密码");
            ModifyPwdActivity modify = next(home, ModifyPwdActivity.class);
            assertEquals("", text(modify, R.id.et_src_pwd));
            type(modify, R.id.et_src_pwd, passwords[i - 1]);
            type(modify, R.id.et_dst_pwd, passwords[i]);
            type(modify, R.id.et_sure_pwd, passwords[i]);
            modify.findViewById(R.id.tv_action).performClick();
            awaitToast("修改成功");
            assertTrue(modify.isFinishing());

            LoginActivity login = TestSupport.loginScreen();
            type(login, R.id.et_name, "frontdesk");
            type(login, R.id.et_pwd, passwords[i - 1]);
            login.findViewById(R.id.bt_login).performClick();
            awaitToast("用户名或密码错误(500)");
            home("frontdesk", passwords[i]);
        }
    }

    @Test
    public void changePasswordChecksItsFields() {
        HomeActivity home = home("installer", "abc12345");
        pickMenu(home, "修改密码");
        ModifyPwdActivity modify = next(home, ModifyPwdActivity.class);
        String[][] cases = {{"", "n1", "n1", "请填写原密码"}, {"abc12345", "", "n1", "请填写新密码"},
                {"abc12345", "n1", "", "请再次填写确认"}, {"abc12345", "n1", "n2", "两次填写不一致"},
                {"abc1234", "n1", "n1", "密码错误"}};
        for (String[] c : cases) {
            type(modify, R.id.et_src_pwd, c[0]);
            type(modify, R.id.et_dst_pwd, c[1]);
            type(modify, R.id.et_sure_pwd, c[2]);
            modify.findViewById(R.id.tv_action).performClick();
            awaitToast(c[3]);
        }
        assertFalse(modify.isFinishing());
        home("installer", "abc12345");
    }

    // ---------------------------------------------------------------- create a hotel

    @Test
    public void createsHotelsFoundOnHome() throws Exception {
        HomeActivity home = home("admin", "123456");
        String full = unique("南山酒店");
        CreateHotelActivity create = openCreateHotel(home);
        type(create, R.id.et_hotel_name, full);
        create.findViewById(R.id.rl_address).performClick();
        Dialog area = ShadowDialog.getLatestDialog();
        ViewGroup picker = area.findViewById(R.id.wheelview);
        turnWheel(picker.getChildAt(0), 2);
        turnWheel(picker.getChildAt(1), 1);
        turnWheel(picker.getChildAt(2), 2);
        area.findViewById(R.id.tv_ok).performClick();
        assertEquals("广东省深圳市南山区", text(create, R.id.tv_address));
        type(create, R.id.etDetailAddress, "科技园1号");
        pick(create, R.id.tv_pms_class, 1);
        pick(create, R.id.tv_pms_code, 2);
        pick(create, R.id.tv_hotel_star, 2);
        assertEquals("高档/四星 绿云PMS 华南区PMS", text(create, R.id.tv_hotel_star) + " "
                + text(create, R.id.tv_pms_class) + " " + text(create, R.id.tv_pms_code));
        type(create, R.id.et_qt_phone, "0755-86000001");
        pickDate(create, R.id.tv_end_time, 2025, 5, 30);
        create.findViewById(R.id.radioPayHotel).performClick();
        create.findViewById(R.id.radioFaceUploadYes).performClick();
        submitHotel(home, create);

        // The second keeps every default: the preselected PMS class, no area, level or code.
        String plain = unique("简易酒店");
        create = openCreateHotel(home);
        type(create, R.id.et_hotel_name, plain);
        submitHotel(home, create);

        ListView list = TestSupport.listView(home, R.id.lv_hotel);
        waitFor("the new hotels", () -> shows(list, full) && shows(list, plain));
        JSONObject h = hotelOnGateway(full);
        assertEquals(Arrays.asList("LvYunPms", "P003", "4", "高档/四星", "广东省深圳市南山区科技园1号", "0755-86000001",
                "2025-06-30", 1, 1), Arrays.asList(h.getString("pmsClient"), h.getString("pmsCode"),
                h.getString("hotelLevelCode"), h.getString("hotelLevelName"), h.getString("address"),
                h.getString("frontDeskPhone"), h.getString("acceptanceDate"), h.getInt("payWay"), h.getInt("faceUploadFlag")));
        h = hotelOnGateway(plain);
        assertEquals(Arrays.asList("XieZhuPms", "", "", "", 0, 0), Arrays.asList(h.getString("pmsClient"),
                h.getString("pmsCode"), h.getString("hotelLevelCode"), h.getString("address"), h.getInt("payWay"),
                h.getInt("faceUploadFlag")));
    }

    @Test
    public void createHotelChecksTheName() {
        HomeActivity home = home("admin", "123456");
        CreateHotelActivity create = openCreateHotel(home);
        create.findViewById(R.id.tv_action).performClick();
        awaitToast("请输入酒店名称");
        type(create, R.id.et_hotel_name, "悦居测试酒店");
        create.findViewById(R.id.tv_action).performClick();
        awaitToast("酒店名称已存在: 悦居测试酒店(500)");
        assertFalse(create.isFinishing());
    }

    // ---------------------------------------------------------------- authorisations

    @Test
    public void grantsHotelsToAPersonAndCancelsAGrant() throws Exception {
        HomeActivity home = home("admin", "123456");
        pickMenu(home, "授权管理");
        ActivityController<AuthManageActivity> manageController = TestSupport.start(home, AuthManageActivity.class);
        AuthManageActivity manage = manageController.get();
        manage.findViewById(R.id.tv_action).performClick();
        AuthHotelActivity pick = next(manage, AuthHotelActivity.class);
        ListView hotels = pick.findViewById(R.id.lv_hotel);
        waitFor("the hotels", () -> shows(hotels, "悦居测试酒店"));
        String[][] searches = {{"云栖", "云栖精品酒店", "悦居测试酒店"}, {"悦居", "悦居测试酒店", "云栖精品酒店"}};
        for (String[] search : searches) {
            type(pick, R.id.et_search, search[0]);
            waitFor("the search", () -> shows(hotels, search[1]) && !shows(hotels, search[2]));
            tapRow(hotels, search[1]);
        }
        assertEquals("已选酒店（2）", text(pick, R.id.tv_hotel_choose));
        pick.findViewById(R.id.tv_action).performClick();

        AuthUserActivity user = next(pick, AuthUserActivity.class);
        String name = unique("王工");
        String phone = TestSupport.unique("13900");
        type(user, R.id.et_name, name);
        type(user, R.id.et_phone, phone);
        user.findViewById(R.id.tv_action).performClick();
        awaitToast("授权成功");
        String start = text(user, R.id.tv_start_time);
        String end = text(user, R.id.tv_end_time);

        // The open list is brought forward (singleTask) and asks again.
        Intent again = Shadows.shadowOf(user).getNextStartedActivity();
        ActivityInfo info = manage.getPackageManager().getActivityInfo(again.getComponent(), 0);
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, info.launchMode);
        manageController.newIntent(again);
        ExpandableListView users = manage.findViewById(R.id.lv_users);
        String group = name + "(" + phone + ")";
        waitFor("the new grant", () -> shows(users, group));
        tapRow(users, group);
        waitFor("its hotels", () -> shows(users, "云栖精品酒店(" + start + "~" + end + ")")
                && shows(users, "悦居测试酒店(" + start + "~" + end + ")"));

        row(users, "云栖精品酒店(").findViewById(R.id.tv_delete).performClick();
        awaitToast("删除成功");
        waitFor("the cancelled grant gone", () -> !shows(users, "云栖精品酒店(") && shows(users, "悦居测试酒店("));
        JSONArray granted = new JSONArray(post("/console/system/app/queryAuthHotel", "{}"));
        String left = "";
        for (int i = 0; i < granted.length(); i++) {
            if (granted.getJSONObject(i).getString("userName").equals(name)) {
                left = granted.getJSONObject(i).getJSONArray("hotelModels").toString();
            }
        }
        assertTrue(left, left.contains("悦居测试酒店") && !left.contains("云栖精品酒店"));
    }

    @Test
    public void authorisationChecksItsChoicesAndFields() {
        HomeActivity home = home("admin", "123456");
        pickMenu(home, "授权管理");
        AuthManageActivity manage = next(home, AuthManageActivity.class);
        manage.findViewById(R.id.tv_action).performClick();
        AuthHotelActivity pick = next(manage, AuthHotelActivity.class);
        ListView hotels = pick.findViewById(R.id.lv_hotel);
        waitFor("the hotels", () -> shows(hotels, "悦居测试酒店"));
        pick.findViewById(R.id.tv_action).performClick();
        awaitToast("请选择授权酒店");
        tapRow(hotels, "悦居测试酒店");
        tapRow(hotels, "悦居测试酒店");
        assertEquals("已选酒店（0）", text(pick, R.id.tv_hotel_choose));
        tapRow(hotels, "悦居测试酒店");
        pick.findViewById(R.id.tv_action).performClick();

        AuthUserActivity user = next(pick, AuthUserActivity.class);
        String[][] cases = {{"", "13900000000", "请输入用户名"}, {"李工", " ", "请输入手机号"},
                {"李工", "1390000", "手机号格式错误(500)"}};
        for (String[] c : cases) {
            type(user, R.id.et_name, c[0]);
            type(user, R.id.et_phone, c[1]);
            user.findViewById(R.id.tv_action).performClick();
            awaitToast(c[2]);
        }
        // An end on the start day.
        type(user, R.id.et_phone, "13900000000");
        Calendar start = DateUtil.getDateFromString(text(user, R.id.tv_start_time), "yyyy-MM-dd");
        pickDate(user, R.id.rl_end_time, start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH));
        assertEquals(text(user, R.id.tv_start_time), text(user, R.id.tv_end_time));
        user.findViewById(R.id.tv_action).performClick();
        awaitToast("开始时间需小于结束时间");
        assertNull(Shadows.shadowOf(user).getNextStartedActivity());
    }

    // ---------------------------------------------------------------- helpers

    /** Logs in and waits until Home shows the account and its hotels. */
    private HomeActivity home(String account, String password) {
        HomeActivity home = login(account, password);
        waitFor("the account name", () -> text(home, R.id.tv_name).equals(account));
        ListView list = TestSupport.listView(home, R.id.lv_hotel);
        waitFor("the hotels", () -> list.getAdapter().getCount() > 2);
        return home;
    }

    private CreateHotelActivity openCreateHotel(HomeActivity home) {
        home.findViewById(R.id.tv_action).performClick();
        CreateHotelActivity create = next(home, CreateHotelActivity.class);
        waitFor("the PMS lists", () -> text(create, R.id.tv_pms_class).equals("默认PMS") && create.isHttpRequestEmpty());
        return create;
    }

    /** Taps 立即创建, then hands the result back to Home as Android does. */
    private static void submitHotel(HomeActivity home, CreateHotelActivity create) {
        create.findViewById(R.id.tv_action).performClick();
        awaitToast("创建成功");
        assertTrue(create.isFinishing());
        TestSupport.returnResult(create, home);
    }

    /** Opens the bottom picker from the field, turns its wheel by rows and taps 确定. */
    private static void pick(Activity activity, int field, int rows) {
        activity.findViewById(field).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        turnWheel(dialog.findViewById(R.id.wheelview), rows);
        dialog.findViewById(R.id.tv_ok).performClick();
        assertFalse(dialog.isShowing());
    }

    /** Opens the date picker from the field, sets the date (month from 0) and taps OK. */
    private static void pickDate(Activity activity, int field, int year, int month, int day) {
        activity.findViewById(field).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(year, month, day);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the date picker to close", () -> !date.isShowing());
    }

    /** Opens Home's pop-up menu and taps the entry. */
    private static void pickMenu(HomeActivity home, String entry) {
        home.findViewById(R.id.ll_home_add).performClick();
        TestSupport.pickPopup(entry);
    }

    /** Taps the row of the list that shows the text. */
    private static void tapRow(ListView list, String text) {
        View row = row(list, text);
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        waitFor("the list after the tap", () -> true);
    }

    /** Scrolls the list to the row that shows the text, as a user does, and returns the row. */
    private static View row(ListView list, String text) {
        int position = position(list, text);
        if (position < 0) {
            throw new AssertionError("no row " + text);
        }
        list.setSelection(position);
        View[] found = new View[1];
        waitFor("the row " + text, () -> {
            int i = position - list.getFirstVisiblePosition();
            found[0] = i >= 0 && i < list.getChildCount() ? list.getChildAt(i) : null;
            return found[0] != null && TestSupport.describe(found[0]).contains(text);
        });
        return found[0];
    }

    /** True when a row of the list, scrolled to, shows the text. */
    private static boolean shows(ListView list, String text) {
        return position(list, text) >= 0;
    }

    private static int position(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (TestSupport.describe(list.getAdapter().getView(i, null, list)).contains(text)) {
                return i;
            }
        }
        return -1;
    }

    /** The hotel of that name as the gateway holds it. */
    private static JSONObject hotelOnGateway(String name) throws Exception {
        JSONArray found = new JSONArray(post("/hotel/hotelOpenApi/hotel/getHotelByIdOrName",
                "{\"hotelName\":\"" + name + "\"}"));
        assertEquals(1, found.length());
        return found.getJSONObject(0);
    }

    private static Bitmap gatewayImage(String path) throws Exception {
        try (InputStream in = new URL(TestSupport.gateway().getBaseUrl() + path).openStream()) {
            return BitmapFactory.decodeStream(in);
        }
    }
}
