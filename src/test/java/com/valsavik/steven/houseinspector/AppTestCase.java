package com.valsavik.steven.houseinspector;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.valsavik.steven.houseinspector.activity.user.UserLoginActivity;
import com.valsavik.steven.houseinspector.db.DatabaseHelper;
import com.valsavik.steven.houseinspector.global.MyApplication;
import com.valsavik.steven.houseinspector.global.MyVariable;
import com.valsavik.steven.houseinspector.utils.ApiUtil;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import backend.BackendStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the job tests: the app runs in Robolectric and talks to the backend stand-in, which
 * is reached through the JVM's proxy settings and reset to its seed data before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected static final String INSPECTOR_PHONE = "13800000001";
    protected static final String PASSWORD = "123456";

    @Before
    public void startBackend() throws Exception {
        BackendStub.start();
        BackendStub.reset();
        // A device's SD card is mounted; MyApplication ran before Robolectric mounted it, so its start-up
        // makes the app's folders again.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        for (String name : new String[]{"initSDCardDir", "initApplicationDir"}) {
            Method init = MyApplication.class.getDeclaredMethod(name);
            init.setAccessible(true);
            init.invoke(MyApplication.getInstance());
        }
    }

    /** Static state that would otherwise outlive the test in this class loader. */
    @After
    public void clearProcessState() throws Exception {
        MyVariable.sUserBean = null;
        MyVariable.sUserBitmap = null;
        DatabaseHelper helper = (DatabaseHelper) staticField(DatabaseHelper.class, "sInstance").get(null);
        if (helper != null) {
            helper.close();
            staticField(DatabaseHelper.class, "sInstance").set(null, null);
        }
        staticField(EventBus.class, "defaultInstance").set(null, null);
    }

    private static Field staticField(Class<?> cls, String name) throws NoSuchFieldException {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** Idles the main looper, where Volley delivers its answers, until the condition holds. */
    protected static void waitUntil(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    fail("timed out waiting for " + what + "; last toast: " + ShadowToast.getTextOfLatestToast());
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    protected static void waitForToast(final String text) {
        waitUntil("toast " + text, new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.showedToast(text);
            }
        });
    }

    protected static void waitForText(final Activity activity, final int id, final String expected) {
        waitUntil(expected, new Callable<Boolean>() {
            public Boolean call() {
                return expected.equals(text(activity, id));
            }
        });
    }

    protected static void waitForRows(final ListView list, final int count) {
        waitUntil(count + " rows", new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() == count;
            }
        });
    }

    /** A finger put down at height y in the middle of the view, moved by dx, dy and lifted. */
    protected static void drag(View view, float y, float dx, float dy) {
        float x = view.getWidth() / 2f;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The list scrolled to its last row, then pulled up on its pull layout to ask for the next page. */
    protected static void loadMore(ListView list, View pullLayout) {
        list.setSelection(list.getAdapter().getCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        drag(pullLayout, list.getHeight() / 2f, 0, -300);
    }

    /** Customer 5's review of an inspector or product, sent as the customers' app sends it. */
    protected static void customerReview(String table, int postId, String content) throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", "5");
        params.put("post_table", table);
        params.put("post_id", "" + postId);
        params.put("content", content);
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> e : ApiUtil.encryptParams(params).entrySet()) {
            body.append(body.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL("http://api.example/index.php?g=App&m=Servicev1&a=SubmitCommont").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(body.toString().getBytes("UTF-8"));
        assertEquals(200, c.getResponseCode());
    }

    /** Runs the gesture with the network lost: the proxy points at a port nobody listens on. */
    protected static void offline(Runnable gesture) {
        String http = System.getProperty("http.proxyPort"), https = System.getProperty("https.proxyPort");
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", "" + closed.getLocalPort());
            System.setProperty("https.proxyPort", "" + closed.getLocalPort());
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        try {
            gesture.run();
        } finally {
            System.setProperty("http.proxyPort", http);
            System.setProperty("https.proxyPort", https);
        }
    }

    /** A load of the next page lost to the network; waits until the pull layout has let go of it. */
    protected static void loadMoreOffline(ListView list, View pullLayout) {
        offline(() -> {
            loadMore(list, pullLayout);
            waitUntil("the pull to end", () -> pullLayout.getScrollY() == 0);
        });
    }

    protected static <T extends Activity> T launch(Class<T> cls) {
        return launch(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), cls));
    }

    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T launch(Intent intent) {
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The screen that `from` started last, started as the system would start it. */
    protected static Activity follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen was started", next);
        return launch(next);
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Every text the view tree shows, in layout order. */
    protected static List<String> shownTexts(View root) {
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Logs in through the login screen, as a user does, and waits until the screen closes. */
    protected static UserLoginActivity login(String phone, String password) {
        final UserLoginActivity login = launch(UserLoginActivity.class);
        type(login, R.id.et_activity_user_login_phone, phone);
        type(login, R.id.et_activity_user_login_password, password);
        click(login, R.id.tv_activity_user_login_login);
        waitUntil("login to finish", new Callable<Boolean>() {
            public Boolean call() {
                return login.isFinishing();
            }
        });
        return login;
    }

    /** Writes a small JPEG of one colour, as a photo on the device. */
    protected static File writePhoto(File file, int color) {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return file;
    }

    /**
     * Answers the picture picker that `from` started for a result, as a user does: `count` photos
     * are put in the device's camera folder, ticked (or the one tapped) and confirmed or cropped.
     */
    protected static Activity pickPhotos(Activity from, int count) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        for (int i = 0; i < count; i++) {
            writePhoto(new File(dir, "photo" + i + ".jpg"), 0xff102030 + i * 0x203040);
        }
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertNotNull("no picker was started", started);
        Activity picker = launch(started.intent);
        GridView grid = picker.findViewById(R.id.gv_activity_select_picture);
        int first = started.intent.getBooleanExtra("show_camera", false) ? 1 : 0;
        for (int i = first; i < first + count && !picker.isFinishing(); i++) {
            grid.performItemClick(null, i, i);
        }
        if (!picker.isFinishing()) {
            // Ticked photos are confirmed; a single one picked for cropping is cropped.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            click(picker, picker.findViewById(R.id.ll_activity_select_picture_crop).getVisibility() == View.VISIBLE
                    ? R.id.tv_activity_select_picture_crop_ok : R.id.tv_activity_select_picture_ok);
        }
        shadowOf(from).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        return picker;
    }

    /**
     * A camera app as the host has one: ACTION_IMAGE_CAPTURE resolves, and the media provider
     * that Android 15 asks to turn a file:// EXTRA_OUTPUT into its own Uri answers the same file.
     */
    protected static void installCamera() {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.android.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        Robolectric.setupContentProvider(MediaFiles.class, MediaStore.AUTHORITY);
    }

    /** The camera app's answer to the capture that `from` started: a photo in EXTRA_OUTPUT. */
    protected static void answerCamera(Activity from) {
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertNotNull("no camera was started", started);
        Uri output = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writePhoto(new File(output.getPath()), 0xff3366cc);
        shadowOf(from).receiveResult(started.intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static class MediaFiles extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle answer = new Bundle();
            answer.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return answer;
        }

        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }
}
