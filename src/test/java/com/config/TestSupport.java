package com.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.config.activity.HomeActivity;
import com.config.activity.LoginActivity;
import com.config.activity.RoomDetailActivity;
import com.config.activity.RoomListActivity;
import com.config.model.Hotel;
import com.config.model.RoomGateway;
import com.config.view.PopupWindowMenu;
import com.contrarywind.adapter.WheelAdapter;
import com.contrarywind.view.WheelView;
import com.core.activity.CoreActivity;
import com.core.http.HttpUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.huawei.hms.hmsscankit.ScanKitActivity;
import com.huawei.hms.ml.scan.HmsScan;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.HandlerPoster;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Queue;
import java.util.Random;
import java.util.Set;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import stubs.gateway.GatewayServer;

/**
 * Shared pieces of the tests and the start: the gateway stand-in on this machine, the screens a
 * test opens (ended by {@link #tearDown()}, which every test class calls from its @After), waiting
 * for the app's background work (HTTP workers, services) while the main looper runs, and what a
 * user does on the screens.
 */
public final class TestSupport {

    /** The hotel of the gateway stand-in's starting data that the room tests add their rooms to. */
    public static final String HOTEL_NAME = "悦居测试酒店";
    public static final String HOTEL_ID = "HOTEL0001";

    private static final Random RANDOM = new Random();
    private static GatewayServer sGateway;
    /** The admin account's token, for what the tests ask the gateway stand-in outside the app. */
    private static String sToken;
    /** Every screen the test started, ended by {@link #tearDown()}. */
    private static final List<ActivityController<?>> sOpened = new ArrayList<>();
    /** The screens {@link #open} and {@link #back} work on, the one in front first. */
    private static final Deque<ActivityController<?>> sFront = new ArrayDeque<>();
    private static final Set<ActivityController<?>> sForResult = new HashSet<>();

    private TestSupport() {
    }

    /** Starts the gateway stand-in once for the JVM and points HttpWorker at it. */
    public static synchronized GatewayServer gateway() {
        if (sGateway == null) {
            try {
                sGateway = GatewayServer.start(0);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("gateway.url", sGateway.getBaseUrl());
        }
        reviveEventBus();
        return sGateway;
    }

    // ------------------------------------------------------------------ screens

    /**
     * Logs in as a user would: the account and password typed on the login screen and the login
     * button tapped. Returns the home screen that the login opens.
     */
    public static HomeActivity login(String account, String password) {
        LoginActivity login = loginScreen();
        type(login, R.id.et_name, account);
        type(login, R.id.et_pwd, password);
        login.findViewById(R.id.bt_login).performClick();
        waitFor("the home screen", () -> shadowOf(login).peekNextStartedActivity() != null);
        return next(login, HomeActivity.class);
    }

    /** The login screen as the app opens it, for a user who allowed what it asks for on first start. */
    public static LoginActivity loginScreen() {
        gateway();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return build(LoginActivity.class, null).get();
    }

    /** Starts, as Android would, the activity that the given one asked for last. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        return start(from, type).get();
    }

    /** Starts, as Android would, the activity that the given one asked for last; its controller. */
    public static <T extends Activity> ActivityController<T> start(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to be started, got " + intent);
        }
        return build(type, intent);
    }

    /** Creates, starts and resumes the activity for the intent; it is ended by {@link #tearDown()}. */
    public static <T extends Activity> ActivityController<T> build(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        sOpened.add(controller);
        return controller.setup();
    }

    /** Makes the screen the one in front, for {@link #open} and {@link #back}. */
    public static <T extends Activity> ActivityController<T> inFront(ActivityController<T> screen) {
        sFront.push(screen);
        return screen;
    }

    /**
     * Starts, over the screen in front, the activity it asked for last, as Android does: the screen
     * that was in front is paused and stopped behind it.
     */
    public static <T extends Activity> T open(Class<T> type) {
        return openScreen(type).get();
    }

    /** {@link #open}, returning the screen's controller. */
    private static <T extends Activity> ActivityController<T> openScreen(Class<T> type) {
        ActivityController<?> under = sFront.peek();
        ActivityController<T> screen = start(under.get(), type);
        under.pause().stop();
        return inFront(screen);
    }

    /** As {@link #open}, for an activity started for a result: {@link #back} hands the result back. */
    public static <T extends Activity> T openForResult(Class<T> type) {
        ActivityController<?> under = sFront.peek();
        ShadowActivity.IntentForResult request = shadowOf(under.get()).getNextStartedActivityForResult();
        assertNotNull(type.getSimpleName() + " started for a result", request);
        assertEquals(type.getName(), request.intent.getComponent().getClassName());
        shadowOf(under.get()).getNextStartedActivity();
        ActivityController<T> screen = build(type, request.intent);
        under.pause().stop();
        sForResult.add(screen);
        return inFront(screen).get();
    }

    /**
     * Leaves the screen in front as a user does with back (unless it finishes already) and comes
     * back to the one under it: that one gets the result if it asked for one, is restarted and
     * resumed, and its requests are answered.
     */
    public static void back() {
        ActivityController<?> top = sFront.pop();
        Activity screen = top.get();
        if (!screen.isFinishing()) {
            screen.onBackPressed();
        }
        assertTrue(screen.getClass().getSimpleName() + " closes", screen.isFinishing());
        ActivityController<?> under = sFront.peek();
        if (sForResult.remove(top)) {
            returnResult(screen, under.get());
        }
        top.close();
        under.restart().resume();
        awaitAnswers();
    }

    /** Hands the result of a finished screen back to the screen that started it for that result. */
    public static void returnResult(Activity finished, Activity to) {
        shadowOf(to).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    /** Taps the hotel on Home; returns its room list, once the hotel's rooms are listed. */
    public static ActivityController<RoomListActivity> openHotel(HomeActivity home, String hotelName) {
        ListView hotels = listView(home, R.id.lv_hotel);
        waitFor("the hotel " + hotelName, () -> position(hotels, hotelName) >= 0);
        clickRow(hotels, position(hotels, hotelName));
        ActivityController<RoomListActivity> rooms = start(home, RoomListActivity.class);
        awaitAnswers();
        return rooms;
    }

    /** In the room list in front, taps the room: its screen comes to the front. */
    public static ActivityController<RoomDetailActivity> openRoom(String roomNo) {
        ListView rooms = listView(sFront.peek().get(), R.id.lv_room);
        waitFor("room " + roomNo, () -> position(rooms, roomNo) >= 0 && basket().isEmpty());
        clickRow(rooms, position(rooms, roomNo));
        return openScreen(RoomDetailActivity.class);
    }

    /**
     * Taps the scan button; the scan stand-in reads the code (none: the user gives up) in the
     * form given; the screen, paused meanwhile, gets the result as it comes back to the front, and
     * what it asks the gateway then is answered.
     */
    public static void scan(ActivityController<? extends Activity> screen, View scanButton, String code, int form) {
        Activity activity = screen.get();
        if (code != null) {
            ScanKitActivity.setNextResult(new HmsScan(code, form));
        }
        scanButton.performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull("scan started", request);
        assertEquals(ScanKitActivity.class.getName(), request.intent.getComponent().getClassName());
        shadowOf(activity).getNextStartedActivity();
        screen.pause();
        Activity scanner = build(ScanKitActivity.class, request.intent).get();
        assertTrue(scanner.isFinishing());
        shadowOf(activity).receiveResult(request.intent, shadowOf(scanner).getResultCode(),
                shadowOf(scanner).getResultIntent());
        screen.resume();
        awaitAnswers();
    }

    /** {@link #scan(ActivityController, View, String, int)} of a text code. */
    public static void scan(ActivityController<? extends Activity> screen, View scanButton, String code) {
        scan(screen, scanButton, code, HmsScan.PURE_TEXT_FORM);
    }

    /** The toolbar button (a menu item with its own view) of the screen, once it shows. */
    public static View actionView(Activity screen, int itemId) {
        Toolbar toolbar = screen.findViewById(R.id.toolbar);
        waitFor("the toolbar button", () -> toolbar.getMenu().findItem(itemId) != null
                && toolbar.getMenu().findItem(itemId).isVisible());
        return toolbar.getMenu().findItem(itemId).getActionView();
    }

    public static String title(Activity screen) {
        CharSequence title = ((Toolbar) screen.findViewById(R.id.toolbar)).getTitle();
        return title == null ? null : title.toString();
    }

    // ------------------------------------------------------------------ the test's end

    /**
     * Every test's end (@After): the app's requests still on their way are answered while their
     * screens are alive (an answer that finds no screen registered with EventBus leaves its entry in
     * CoreActivity's request basket for good, and later screens wait for it); then the screens are
     * destroyed, the host stand-ins stopped, and the main looper runs until what the app's threads
     * post last has arrived (a message left there is dropped when Robolectric resets the looper,
     * and EventBus's main-thread poster would stay stalled).
     */
    public static void tearDown() {
        AssertionError failure = null;
        try {
            awaitAnswers();
        } catch (AssertionError e) {
            failure = new AssertionError("requests left unanswered: " + basket());
            basket().clear();
        }
        for (int i = sOpened.size() - 1; i >= 0; i--) {
            try {
                sOpened.get(i).close();
            } catch (RuntimeException e) {
                failure = failure != null ? failure : new AssertionError("a screen could not be destroyed", e);
            }
        }
        sOpened.clear();
        sFront.clear();
        sForResult.clear();
        HostSupport.stop();
        long[] quiet = {System.currentTimeMillis()};
        waitFor("the app's last messages", () -> {
            if (eventBusBusy()) {
                quiet[0] = System.currentTimeMillis();
            }
            return System.currentTimeMillis() - quiet[0] > 500;
        });
        if (failure != null) {
            throw failure;
        }
    }

    /** Waits until the app's requests (of every screen) are answered. */
    public static void awaitAnswers() {
        waitFor("the app's requests to be answered", () -> basket().isEmpty());
    }

    @SuppressWarnings("unchecked")
    private static Queue<String> basket() {
        return (Queue<String>) read(CoreActivity.class, null, "basket");
    }

    /** True while EventBus's main-thread poster has deliveries queued on the main looper. */
    private static boolean eventBusBusy() {
        Object poster = read(EventBus.class, EventBus.getDefault(), "mainThreadPoster");
        return poster instanceof HandlerPoster && (Boolean) read(HandlerPoster.class, poster, "handlerActive");
    }

    /**
     * Should a delivery of EventBus's main-thread poster have been dropped with the main looper
     * after an earlier test (the poster then waits for it for good), posts the poster's message
     * again, so its queue is run.
     */
    private static void reviveEventBus() {
        Object poster = read(EventBus.class, EventBus.getDefault(), "mainThreadPoster");
        if (eventBusBusy() && !((Handler) poster).hasMessages(0)) {
            ((Handler) poster).sendEmptyMessage(0);
        }
    }

    private static Object read(Class<?> type, Object owner, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    // ------------------------------------------------------------------ waiting

    /** Runs the main looper until the condition holds, or fails after ten seconds. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until the latest toast shows the text, then forgets the toasts shown so far. */
    public static void awaitToast(String text) {
        waitFor("the toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
    }

    /** Taps the view and waits for the toast it brings. */
    public static void tapForToast(View view, String text) {
        ShadowToast.reset();
        tap(view);
        awaitToast(text);
    }

    // ------------------------------------------------------------------ what a user does

    /** Taps a view and lets the main looper run what the tap posted (a dialog button's click). */
    public static void tap(View view) {
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Taps a switch as a finger does, so it is pressed while it changes. */
    public static void press(View view) {
        view.setPressed(true);
        view.performClick();
        view.setPressed(false);
        ShadowLooper.idleMainLooper();
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Pulls the list down from its top and lets go. */
    public static void pullDown(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 5, 0));
        for (int y = 25; y <= 405; y += 20) {
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + y, MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 500, MotionEvent.ACTION_UP, 50, 405, 0));
    }

    /** Drags a seek bar's thumb to the given progress and lets go, as a finger would. */
    public static void drag(SeekBar bar, int progress) {
        waitFor("the seek bar laid out", () -> bar.getWidth() > 0);
        int available = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
        float target = bar.getPaddingLeft() + available * progress / (float) bar.getMax();
        // The finger comes down at the far end from the thumb, then moves to the target.
        float start = bar.getProgress() < bar.getMax() / 2 ? bar.getWidth() - bar.getPaddingRight()
                : bar.getPaddingLeft();
        float y = bar.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, start, y, 0));
        float step = ViewConfiguration.get(bar.getContext()).getScaledTouchSlop() + 1;
        float x = start;
        while (Math.abs(target - x) > step) {
            x += target > x ? step : -step;
            bar.dispatchTouchEvent(MotionEvent.obtain(down, down + 10, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        bar.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_MOVE, target, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(down, down + 30, MotionEvent.ACTION_UP, target, y, 0));
        ShadowLooper.idleMainLooper();
        assertEquals("the seek bar's progress", progress, bar.getProgress());
    }

    // ------------------------------------------------------------------ lists

    /** The list of the screen (a pull-to-refresh list's own list). */
    public static ListView listView(Activity activity, int id) {
        View view = activity.findViewById(id);
        return view instanceof PullToRefreshListView ? ((PullToRefreshListView) view).getRefreshableView() : (ListView) view;
    }

    /** The position of the hotel (by name) or the room (by number) in the list, -1 when not shown. */
    public static int position(ListView list, String name) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof Hotel && name.equals(((Hotel) item).getHotelName())
                    || item instanceof RoomGateway && name.equals(((RoomGateway) item).getRoomNo())) {
                return i;
            }
        }
        return -1;
    }

    /** Taps the row at the position of the list. */
    public static void clickRow(ListView list, int position) {
        ListAdapter adapter = list.getAdapter();
        list.performItemClick(adapter.getView(position, null, list), position, adapter.getItemId(position));
        ShadowLooper.idleMainLooper();
    }

    /** The row at the position of the list, as drawn. */
    public static View row(ListView list, int position) {
        ShadowLooper.idleMainLooper();
        return list.getAdapter().getView(position, null, list);
    }

    /** What each row of the list shows (header and footer rows left out): the texts of the views, joined by a space. */
    public static List<String> rows(ListView list, int... ids) {
        ShadowLooper.idleMainLooper();
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) != null) {
                View row = adapter.getView(i, null, list);
                StringBuilder texts = new StringBuilder();
                for (int id : ids) {
                    texts.append(texts.length() > 0 ? " " : "").append(((TextView) row.findViewById(id)).getText());
                }
                rows.add(texts.toString());
            }
        }
        return rows;
    }

    // ------------------------------------------------------------------ dialogs

    /** The dialog shown last that is still open. */
    public static Dialog dialog() {
        Dialog dialog = openDialog();
        assertNotNull("an open dialog", dialog);
        return dialog;
    }

    /** What the dialog shown last that is still open shows; "" when none is. */
    public static String dialogText() {
        Dialog dialog = openDialog();
        return dialog == null ? "" : describe(dialog.getWindow().getDecorView());
    }

    private static Dialog openDialog() {
        ShadowLooper.idleMainLooper();
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** A button of the open dialog (the app's and the framework's AlertDialog). */
    public static View dialogButton(int which) {
        Dialog dialog = dialog();
        return dialog instanceof androidx.appcompat.app.AlertDialog ? ((androidx.appcompat.app.AlertDialog) dialog).getButton(which)
                : ((android.app.AlertDialog) dialog).getButton(which);
    }

    /** The field of the open dialog. */
    public static EditText dialogField() {
        EditText field = editText(dialog().getWindow().getDecorView());
        assertNotNull("a field in the dialog", field);
        return field;
    }

    private static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = editText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** In the picker with a search field (once open): the item typed into the search, then OK. */
    public static void pick(String item) {
        Dialog picker = picker(R.id.et_search);
        ((EditText) picker.findViewById(R.id.et_search)).setText(item);
        tap(picker.findViewById(R.id.tv_ok));
    }

    /** Turns the wheel of the picker (once open) to the item shown as label, then taps OK. */
    public static void pickOnWheel(String label) {
        Dialog picker = picker(R.id.wheelview);
        turnTo(picker.findViewById(R.id.wheelview), label);
        tap(picker.findViewById(R.id.tv_ok));
    }

    /** The open dialog that holds the view, once it shows (pickers wait for the gateway's lists). */
    private static Dialog picker(int viewId) {
        Dialog[] open = new Dialog[1];
        waitFor("the picker", () -> (open[0] = openDialog()) != null && open[0].findViewById(viewId) != null);
        return open[0];
    }

    /** Taps the entry of the pop-up menu shown last; the menu closes. */
    public static void pickPopup(String entry) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView items = (ListView) popup.getContentView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (entry.equals(((PopupWindowMenu.ItemData) items.getAdapter().getItem(i)).name)) {
                items.performItemClick(items.getChildAt(i), i, i);
                assertFalse(popup.isShowing());
                return;
            }
        }
        throw new AssertionError("no menu entry " + entry);
    }

    /** Turns a wheel to the item shown as label, as a drag would end. */
    public static void turnTo(WheelView wheel, String label) {
        WheelAdapter<?> adapter = (WheelAdapter<?>) read(WheelView.class, wheel, "mAdapter");
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < adapter.getItemsCount(); i++) {
            Object item = adapter.getItem(i);
            shown.add(String.valueOf(item));
            if (label.equals(String.valueOf(item))) {
                wheel.setCurrentItem(i);
                return;
            }
        }
        throw new AssertionError("no " + label + " on the wheel " + shown);
    }

    /** Turns a wheel as a user does: a tap on the row that many rows below (or above) its middle one. */
    public static void turnWheel(View wheel, int rows) {
        wheel.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        float y = wheel.getHeight() / 2f + rows * wheel.getMeasuredHeight() / 5f;
        long now = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    // ------------------------------------------------------------------ data

    /**
     * Posts to the gateway stand-in (path with its /console, /ctl or /hotel prefix) as the admin
     * account, outside the app; returns the answer's data as JSON text ("" when it has none),
     * failing on another code than 0.
     */
    public static String post(String path, String body) {
        try {
            if (sToken == null) {
                sToken = new JSONObject(send("/console/login", "{\"account\":\"admin\",\"password\":\""
                        + HttpUtil.getMD5String("123456") + "\"}", "")).getJSONObject("data").getString("access_token");
            }
            JSONObject answer = new JSONObject(send(path, body, sToken));
            assertEquals(path + ": " + answer, 0, answer.getInt("code"));
            return answer.has("data") ? answer.get("data").toString() : "";
        } catch (IOException | JSONException e) {
            throw new IllegalStateException(path, e);
        }
    }

    /** {@link #post(String, String)} of a JSON object; the answer's data as a JSONObject or JSONArray. */
    public static Object post(String path, JSONObject body) {
        try {
            return new JSONTokener(post(path, body.toString())).nextValue();
        } catch (JSONException e) {
            throw new IllegalStateException(path, e);
        }
    }

    /** Posts the body to the gateway stand-in with the token; the answer's text. */
    public static String send(String path, String body, String token) throws IOException {
        Request request = new Request.Builder()
                .url(gateway().getBaseUrl() + path)
                .addHeader("Authorization", "Bearer " + token)
                .post(RequestBody.create(body, MediaType.parse("application/json; charset=utf-8")))
                .build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return response.body().string();
        }
    }

    /** A new MAC address: 12 hex digits. */
    public static String newMac() {
        return String.format("%012X", RANDOM.nextLong() & 0xFFFFFFFFFFFFL);
    }

    /** A name or number no earlier test used: the prefix and six more characters. */
    public static String unique(String prefix) {
        return prefix + (100000 + RANDOM.nextInt(900000));
    }

    /** What a view tree shows: each visible text, hint and button, one a line. */
    public static String describe(View view) {
        StringBuilder out = new StringBuilder();
        describe(view, out, "");
        return out.toString();
    }

    private static void describe(View view, StringBuilder out, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            out.append(indent).append(view.getClass().getSimpleName()).append(": ").append(tv.getText());
            if (view instanceof EditText && tv.getHint() != null) {
                out.append(" [").append(tv.getHint()).append(']');
            }
            out.append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), out, indent + "  ");
            }
        }
    }
}
