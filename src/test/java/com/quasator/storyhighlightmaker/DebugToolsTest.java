/*
 * Robolectric tests of the debug tools reached from the home screen: the menu opened by quick taps
 * on the title, the analytics event debugger with its recording overlay, the crash log browser and
 * the project export. Each test drives the real activities and dialogs with clicks, then reads the
 * resulting views, toasts, written files or started intents. The tap and click helpers idle the
 * main looper after acting, so posted work has run before anything is checked. Lists are read by
 * measuring and laying out their RecyclerView at 720×2000 so that their rows exist as children.
 * openFromMenu ties most tests together: it opens the menu, checks the intent it started and
 * builds that activity.
 */
package com.quasator.storyhighlightmaker;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.prilaren.crash.CrashDebugger;
import com.prilaren.crash.acitivity.CrashBrowseActivity;
import com.prilaren.crash.bean.CrashLog;
import com.prilaren.debug.DebugMenuDialog;
import com.prilaren.googleanalysis.GaManager;
import com.prilaren.googleanalysis.debug.activity.EventBrowseActivity;
import com.prilaren.googleanalysis.debug.activity.EventSelectActivity;
import com.prilaren.googleanalysis.debug.service.FloatViewService;
import com.quasator.storyhighlightmaker.activity.EditActivity;
import com.quasator.storyhighlightmaker.activity.MainActivity;
import com.quasator.storyhighlightmaker.dialog.DebugDialog;
import com.quasator.storyhighlightmaker.manager.ExportProjectManager;
import com.quasator.storyhighlightmaker.utils.FileUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The qualifiers give a 360×640 dp screen at xhdpi, so 720 px wide, the same width layout()
 * measures lists at.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DebugToolsTest {
    @Rule
    public final Isolation isolation = new Isolation();

    private Application app;
    /**
     * Built fully before each test; its title view is where the debug menu taps go.
     */
    private MainActivity home;
    /**
     * The installed package's versionName, which the event debugger lists as the current, active
     * version.
     */
    private String appVersion;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        appVersion = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        // Settings reports the draw-over-other-apps permission as granted for the whole test, so
        // any check of it before the recording overlay is shown passes.
        ShadowSettings.setCanDrawOverlays(true);
        // setup() runs create, start and resume, so the title's click handling is live before the
        // first tap.
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    // ---- the debug menu ----

    @Test
    public void fiveQuickTapsOnTheHomeTitleOpenTheDebugMenu() {
        Dialog menu = openDebugMenu();
        assertTrue(menu instanceof DebugMenuDialog);
        assertTrue(menu.isShowing());
    }

    @Test
    public void aPauseOfOverHalfASecondStartsTheTapCountAgain() throws Exception {
        View title = home.findViewById(R.id.tv_title);
        // Four taps stay one short of the five that openDebugMenu uses.
        tap(title, 4);
        // A real 600 ms sleep separates the bursts; the tap count then restarts, so the next four
        // taps only reach 4 and no menu opens.
        Thread.sleep(600);
        tap(title, 4);
        assertFalse(ShadowDialog.getLatestDialog() instanceof DebugMenuDialog);
        // This ninth tap is the fifth since the pause, so now the menu opens.
        tap(title, 1);
        assertTrue(ShadowDialog.getLatestDialog() instanceof DebugMenuDialog);
    }

    // ---- the event debugger ----

    @Test
    public void eventDebuggerListsTheVersionsAndEventsGaManagerSent() {
        EventSelectActivity events = openEventDebugger();
        // Recording is switched on before any event is sent; the switch test shows that events
        // sent while it is off are not listed.
        click(events.findViewById(R.id.view_debug_switch_state));
        GaManager.sendEvent("home_open");
        GaManager.sendEvent("home_open");
        // The category and action are joined with an underscore, as the row share_to_ins shows,
        // and the event is filed under 2.4.1 rather than the app's own version.
        GaManager.sendEventWithVersion("share", "to_ins", "2.4.1");

        // The debugger is opened again so its lists are built from the events just sent.
        List<String> rows = rows(openEventDebugger());
        // the app's own version is the newest and active: its event counts; 2.4.1 is listed, not active
        assertEquals(appVersion + "||", rows.get(0));
        // home_open was sent twice under the active version, so its count is 2, while share_to_ins
        // below stays at 0.
        assertEquals("home_open|2|", rows.get(1));
        assertEquals("2.4.1||", rows.get(2));
        assertEquals("share_to_ins|0|", rows.get(3));
    }

    @Test
    public void eventDebuggerFiltersByVersionAndByKeyword() {
        EventSelectActivity events = openEventDebugger();
        click(events.findViewById(R.id.view_debug_switch_state));
        GaManager.sendEventWithVersion("share", "to_ins", "2.4.1");
        GaManager.sendEventWithVersion("logo", "open", "2.4.1");
        GaManager.sendEventWithVersion("update", "show", "2.3.6");

        events = openEventDebugger();
        // tv_filter opens a dialog listing every known version as a check box.
        click(events.findViewById(R.id.tv_filter));
        Dialog filter = ShadowDialog.getLatestDialog();
        RecyclerView versions = filter.findViewById(R.id.rv_versions);
        layout(versions);
        // The last box is expected to be 2.3.6, the lowest version sent, which pins the order of
        // the list.
        CheckBox v236 = (CheckBox) versions.getChildAt(versions.getChildCount() - 1);
        assertEquals("2.3.6", v236.getText().toString());
        click(v236);
        click(filter.findViewById(R.id.btn_ok));
        // Only the ticked version and its single event remain in the list.
        assertEquals(List.of("2.3.6||", "update_show|0|"), rows(events));

        ((EditText) events.findViewById(R.id.et_keyword)).setText("to_");
        // The keyword to_ matches only share_to_ins, and the result shows 2.4.1, so the search is
        // not narrowed to the 2.3.6 filter chosen before it.
        click(events.findViewById(R.id.btn_search));
        assertEquals(List.of("2.4.1||", "share_to_ins|0|"), rows(events));
    }

    @Test
    public void theRecordSwitchStartsAndStopsRecordingAndTheOverlay() {
        EventSelectActivity events = openEventDebugger();
        View recordSwitch = events.findViewById(R.id.view_debug_switch_state);
        click(recordSwitch);
        assertTrue(recordSwitch.isSelected());
        // Robolectric records a started service without creating it, so the test builds
        // FloatViewService from that same intent and calls create itself.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(FloatViewService.class.getName(), started.getComponent().getClassName());
        ServiceController<FloatViewService> overlay = Robolectric.buildService(FloatViewService.class, started).create();
        // Sent while recording is on, so it must show up below with a count of 1.
        GaManager.sendEvent("before_off");

        click(recordSwitch);
        assertFalse(recordSwitch.isSelected());
        // Turning the switch off must make the overlay service stop itself.
        assertTrue(shadowOf(overlay.get()).isStoppedBySelf());
        GaManager.sendEvent("after_off");
        List<String> rows = rows(openEventDebugger());
        assertTrue(rows.contains("before_off|1|"));
        // Checked on the whole list's text, since an event recorded after switching off would
        // appear as a row of its own.
        assertFalse(rows.toString().contains("after_off"));
    }

    @Test
    public void theOverlayShowsTheNewestEventAndOpensTheRecordedEvents() {
        EventSelectActivity events = openEventDebugger();
        click(events.findViewById(R.id.view_debug_switch_state));
        // The overlay service is created by hand, as in the switch test, so its view is in the
        // window manager before any event arrives.
        Robolectric.buildService(FloatViewService.class, shadowOf(app).getNextStartedService()).create();
        GaManager.sendEvent("editor_open");
        // The looper runs a full second on after the first event and is idled after the second, so
        // the work both events post has run before the overlay is read.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        GaManager.sendEvent("editor_save");
        shadowOf(getMainLooper()).idle();

        ViewGroup floatView = overlayView();
        // Child 0 is the Data label that overlayView matches on; child 1 holds the newest event's
        // name, editor_save rather than editor_open.
        assertEquals("editor_save", ((TextView) floatView.getChildAt(1)).getText().toString());

        // A down and an up at the same point 50 ms apart, with no move between them, act as a tap
        // on the overlay and start EventBrowseActivity.
        floatView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        floatView.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 5, 5, 0));
        Intent browse = shadowOf(app).getNextStartedActivity();
        assertEquals(EventBrowseActivity.class.getName(), browse.getComponent().getClassName());
        ListView list = Robolectric.buildActivity(EventBrowseActivity.class, browse).setup().get().findViewById(R.id.lv_events);
        // Both recorded events are listed, the newest first, each with a count suffix such as x1.
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(list.getAdapter().getItem(0).toString().contains("editor_save  x1"));
    }

    @Test
    public void anEventOfAnInactiveVersionOrASwitchedOffEventIsNotCounted() {
        EventSelectActivity events = openEventDebugger();
        click(events.findViewById(R.id.view_debug_switch_state));
        GaManager.sendEvent("home_open");
        events = openEventDebugger();
        // In the rebuilt debugger, row 0 is the active version and row 1 is its only event,
        // home_open; a click on a row toggles it.
        RecyclerView versionRv = events.findViewById(R.id.rv_versions);
        layout(versionRv);
        click(versionRv.getChildAt(1)); // the event home_open off
        GaManager.sendEvent("home_open");
        click(versionRv.getChildAt(1)); // on again
        click(versionRv.getChildAt(0)); // its version off
        GaManager.sendEvent("home_open");
        // Of the three sends, only the first had both the event and its version switched on, so
        // the count is 1.
        assertEquals("home_open|1|", rows(openEventDebugger()).get(1));
    }

    // ---- the crash log ----

    @Test
    public void anUncaughtExceptionIsListedAndCanBeMarkedResolved() throws Exception {
        // The handler is installed again before the crash; freshCrashHandler explains why.
        freshCrashHandler();
        crashInAThread("cover missing");

        CrashBrowseActivity crashes = openFromMenu(R.id.tv_crash_debug, CrashBrowseActivity.class);
        // Rows are found by the exception's class name, and the trace text starts with the
        // exception's message.
        View row = crashRow(crashes, "java.lang.IllegalStateException");
        assertEquals("1", ((TextView) row.findViewById(R.id.tv_count)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.tv_exception_trace)).getText().toString().startsWith("cover missing"));

        // Ticking resolve must strike the name through and set resolved on the stored log.
        click(row.findViewById(R.id.cb_resolve));
        // The row is looked up again after a fresh layout, so the checks read it as it is bound
        // after the click.
        row = crashRow(crashes, "java.lang.IllegalStateException");
        assertTrue(((CheckBox) row.findViewById(R.id.cb_resolve)).isChecked());
        assertTrue((((TextView) row.findViewById(R.id.tv_exception_name)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        // Checked on the stored CrashLog as well as the view: the first log of TYPE_EXCEPTION must
        // be marked resolved.
        assertTrue(CrashDebugger.getCrashLogs().stream().filter(l -> l.type == CrashLog.TYPE_EXCEPTION).findFirst().get().resolved);
    }

    @Test
    public void theSameExceptionAgainCountsUpItsRowAnotherGetsItsOwn() throws Exception {
        freshCrashHandler();
        // Two crashes with the same class and message share one row counted 2; a third with
        // another message gets its own row counted 1.
        crashInAThread("cover missing");
        crashInAThread("cover missing");
        crashInAThread("font missing");

        CrashBrowseActivity crashes = openFromMenu(R.id.tv_crash_debug, CrashBrowseActivity.class);
        RecyclerView rv = crashes.findViewById(R.id.rv_crash_logs);
        layout(rv);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            String trace = ((TextView) row.findViewById(R.id.tv_exception_trace)).getText().toString();
            // The first line of the trace is the exception's message, so each row reads as
            // message|count.
            rows.add(trace.substring(0, trace.indexOf('\n')) + "|" + ((TextView) row.findViewById(R.id.tv_count)).getText());
        }
        assertTrue(rows.toString(), rows.contains("cover missing|2"));
        assertTrue(rows.toString(), rows.contains("font missing|1"));
    }

    // ---- the export ----

    @Test
    public void theExportWritesExportJsonAndTheCovers() throws Exception {
        // Work 7 holds a frame at x 100, y 100, sized 200×200, so its centre is at 200, 200 in
        // canvas pixels.
        saveWork(7);
        // the work opened once in the editor: its canvas size is what export fractions are of
        Intent edit = new Intent(app, EditActivity.class).putExtra("type", 1)
                .putExtra("templatePath", FileUtil.mStoryPath + ".work/work_7").putExtra("workId", 7L);
        // Opening the editor with type 1 on that work sets the static editViewW and editViewH that
        // the export divides by.
        Robolectric.buildActivity(EditActivity.class, edit).setup();
        // 300 ms of looper time lets the editor's layout run before the width is checked.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(EditActivity.editViewW > 0);

        // The app debug entry in the menu opens DebugDialog, which holds the export button.
        openDebugMenu().findViewById(R.id.tv_app_debug).performClick();
        shadowOf(getMainLooper()).idle();
        Dialog debug = ShadowDialog.getLatestDialog();
        assertTrue(debug instanceof DebugDialog);
        click(debug.findViewById(R.id.btn_export));
        // The export is not finished when the click returns, so the toast is polled: up to 100
        // rounds of a real 50 ms sleep plus an idle, about 5 s, before the final assertion.
        for (int i = 0; i < 100 && !"exported".equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        assertEquals("exported", ShadowToast.getTextOfLatestToast());

        // export.json is read back as UTF-8 text and parsed with Gson.
        JsonObject list = JsonParser.parseString(new String(Files.readAllBytes(new File(ExportProjectManager.jsonPath).toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        assertEquals("new", list.get("name").getAsString());
        JsonObject cover = list.getAsJsonArray("templates").get(0).getAsJsonObject();
        assertEquals("3425.webp", cover.get("name").getAsString());
        JsonObject content = cover.getAsJsonObject("content");
        assertEquals("bg_pink.webp", content.get("background").getAsString());
        assertEquals("frame_circle.webp", content.get("circleSticker").getAsString());
        // The centre is stored as fractions of the canvas, formatted with Java's float text: x is
        // (100 + 200 / 2) / editViewW, so a 600 px wide canvas would give 200 / 600, about 0.333,
        // and y works the same way.
        assertEquals("{" + 200f / EditActivity.editViewW + ", " + 200f / EditActivity.editViewH + "}", content.get("circleCenter").getAsString());
        // the frame keeps its own colour; the other sticker (no material) gets white
        assertEquals("#112233", content.get("circleColor").getAsString());
        // The star has no stickerColor in saveWork's JSON, yet it is written as white.
        assertEquals("#FFFFFF", content.get("stickerColor").getAsString());
        assertEquals("Hi", content.get("text").getAsString());

        // saveWork's 300×300 cover must come out as a 150×150 listcover_3425.png.
        Bitmap thumb = BitmapFactory.decodeFile(ExportProjectManager.exportPath + "listcover_3425.png");
        assertEquals(150, thumb.getWidth());
        assertEquals(150, thumb.getHeight());
    }

    @Test
    public void noExportBeforeTheEditViewWasMeasured() throws Exception {
        saveWork(7);
        // A width of 0 is the state before the editor was ever measured; the field is static, so
        // this sets it for the export called next.
        EditActivity.editViewW = 0;
        ExportProjectManager.getInstance().exportProject();
        shadowOf(getMainLooper()).idle();
        // The refusal shows its toast straight away, without any file being written.
        assertEquals("editViewW or editViewH is 0", ShadowToast.getTextOfLatestToast());
        // The same toast is still the latest after 300 ms of real time and an idle, so no export
        // toast followed the refusal.
        Thread.sleep(300);
        shadowOf(getMainLooper()).idle();
        assertEquals("editViewW or editViewH is 0", ShadowToast.getTextOfLatestToast());
    }

    // ---- helpers ----

    private Dialog openDebugMenu() {
        // Five taps with no pause between them, the count the menu needs.
        tap(home.findViewById(R.id.tv_title), 5);
        return ShadowDialog.getLatestDialog();
    }

    private <T extends Activity> T openFromMenu(int itemId, Class<T> activityClass) {
        click(openDebugMenu().findViewById(itemId));
        // Robolectric records startActivity without running it; the intent is checked first and
        // then built into a live activity.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(activityClass.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(activityClass, intent).setup().get();
    }

    private EventSelectActivity openEventDebugger() {
        return openFromMenu(R.id.tv_event_debug, EventSelectActivity.class);
    }

    /** Each row of the version list as "name|count|". */
    private List<String> rows(EventSelectActivity events) {
        RecyclerView rv = events.findViewById(R.id.rv_versions);
        layout(rv);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            // Version rows leave tv_count empty, which gives rows such as 2.4.1||.
            rows.add(((TextView) row.findViewById(R.id.tv_name)).getText() + "|" + ((TextView) row.findViewById(R.id.tv_count)).getText() + "|");
        }
        return rows;
    }

    /**
     * Fails the test with an AssertionError when no row shows that class name.
     */
    private View crashRow(CrashBrowseActivity crashes, String exceptionClass) {
        RecyclerView rv = crashes.findViewById(R.id.rv_crash_logs);
        layout(rv);
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            if (exceptionClass.equals(((TextView) row.findViewById(R.id.tv_exception_name)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row of " + exceptionClass);
    }

    /**
     * The overlay is the window-manager view with exactly two children whose first one reads Data.
     */
    private ViewGroup overlayView() {
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (v instanceof ViewGroup && ((ViewGroup) v).getChildCount() == 2
                    && "Data".equals(((TextView) ((ViewGroup) v).getChildAt(0)).getText().toString())) {
                return (ViewGroup) v;
            }
        }
        throw new AssertionError("no overlay");
    }

    /**
     * The default handler is global to the JVM, so one installed by a test in another Robolectric
     * sandbox would record too; in the app there is only the one its start installs.
     */
    private void freshCrashHandler() {
        // Clearing the default handler first leaves init no earlier handler in that slot.
        Thread.setDefaultUncaughtExceptionHandler(null);
        CrashDebugger.init(true, app);
    }

    /**
     * The exception escapes the thread and reaches the default handler, which runs on the dying
     * thread, so join returns only after the crash has been handled.
     */
    private static void crashInAThread(String message) throws InterruptedException {
        Thread thread = new Thread(() -> {
            throw new IllegalStateException(message);
        });
        thread.start();
        thread.join();
    }

    /** A saved work as the editor leaves it: .work/work_N (JSON) and .cover/cover_N.jpg. */
    private static void saveWork(int id) throws Exception {
        // The fields and codes are the ones the editor writes; the frame carries a stickerColor
        // that the export must write back as #112233, while the star has no colour.
        String json = "{\"backgroundType\":107,\"background\":\"bg_pink.webp\",\"stickerElements\":["
                + "{\"stickerName\":\"frame_circle.webp\",\"stickerGroup\":\"Frames\",\"type\":200,\"stickerColor\":-15654349,"
                + "\"constraints\":{\"x\":100,\"y\":100,\"w\":200,\"h\":200}},"
                + "{\"stickerName\":\"icon_star.webp\",\"stickerGroup\":\"Icons\",\"type\":201,"
                + "\"constraints\":{\"x\":500,\"y\":500,\"w\":100,\"h\":100}}],"
                + "\"textElements\":[{\"text\":\"Hi\",\"fontName\":\"serif_regular\",\"fontSize\":20,\"textType\":0,\"textColor\":-1,"
                + "\"constraints\":{\"x\":300,\"y\":700,\"w\":400,\"h\":100}}]}";
        FileUtil.checkDir(FileUtil.mStoryPath + ".work");
        FileUtil.writeStringToFile(json, FileUtil.mStoryPath + ".work/work_" + id);
        FileUtil.checkDir(FileUtil.mStoryPath + ".cover");
        // A blank 300×300 JPEG is the cover; the export test expects its thumbnail at half that
        // size, 150×150.
        Bitmap cover = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(FileUtil.mStoryPath + ".cover/cover_" + id + ".jpg")) {
            cover.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    private static void tap(View view, int times) {
        // All the taps run before the single idle at the end, so they land as one quick burst.
        for (int i = 0; i < times; i++) {
            view.performClick();
        }
        shadowOf(getMainLooper()).idle();
    }

    private static void click(View view) {
        view.performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static void layout(View view) {
        // 720 px matches the 360 dp qualifier at xhdpi; 2000 px of height gives the short lists
        // here room to lay out every row, and only laid-out rows are children.
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 720, 2000);
    }
}
