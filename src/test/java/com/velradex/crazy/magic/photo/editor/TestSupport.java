package com.velradex.crazy.magic.photo.editor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import com.sun.net.httpserver.HttpServer;
import com.velradex.crazy.magic.photo.editor.activities.MyShareActivity;
import com.velradex.crazy.magic.photo.editor.media.Media;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.IntPredicate;

/** Small helpers shared by the tests: pictures made in the test, looper idling, screenshots. */
public final class TestSupport {
    private TestSupport() {
    }

    /** A w x h picture: the given background with a filled circle of the other colour in the middle. */
    public static Bitmap picture(int w, int h, int background, int subject) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(background);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(subject);
        new Canvas(b).drawCircle(w / 2f, h / 2f, Math.min(w, h) / 3f, p);
        return b;
    }

    /** Writes {@link #picture} as a JPEG file and returns it. */
    public static File pictureFile(File file, int w, int h) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture(w, h, Color.BLUE, Color.YELLOW).compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    /** Idles the main looper for the given time (animations, postDelayed). */
    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Idles the main looper until the condition holds (work on real threads posts back), at most the given time. */
    public static boolean waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            Thread.sleep(20);
        }
    }

    /** Idles the main looper until an activity is started, for at most the given time; null if none. */
    public static Intent awaitStartedActivity(Application app, long millis) throws InterruptedException {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null, millis);
        return next[0];
    }

    /**
     * FileProvider keeps the roots of its paths file in a static cache, which outlives the test whose (temporary)
     * storage folders it holds; tests that share files through it forget those roots first, as a fresh process would.
     */
    public static void forgetFileProviderRoots() {
        try {
            java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Draws the view into a bitmap of its size. */
    public static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** How many pixels of the bitmap pass the test. */
    public static int count(Bitmap bitmap, IntPredicate pixel) {
        int n = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                if (pixel.test(bitmap.getPixel(x, y))) n++;
            }
        }
        return n;
    }

    /**
     * The frame-server stand-in for a test: a loopback-only server on the port of R.string.frame_server serving
     * stubs/frames (404 for everything when serveFiles is false). Waits while another test run holds the port.
     */
    public static HttpServer frameServer(Context context, boolean serveFiles) throws Exception {
        int port = android.net.Uri.parse(context.getString(R.string.frame_server)).getPort();
        long end = System.currentTimeMillis() + 30000;
        HttpServer server;
        while (true) {
            try {
                server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
                break;
            } catch (BindException busy) {
                if (System.currentTimeMillis() > end) throw busy;
                Thread.sleep(200);
            }
        }
        server.createContext("/", exchange -> {
            File file = new File("stubs/frames", exchange.getRequestURI().getPath());
            byte[] body = serveFiles && file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
            exchange.sendResponseHeaders(body.length > 0 ? 200 : 404, body.length > 0 ? body.length : -1);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    /**
     * After an editor's save: MyShareActivity was opened with a one-item media_list naming the saved picture, which is
     * Pictures/CrazyMagicPhotoEditor/PREFIX<millis>.jpg with millis not before since. Returns the saved picture.
     */
    public static Bitmap savedPicture(Application app, String prefix, long since) throws Exception {
        Intent share = awaitStartedActivity(app, 10000);
        assertNotNull("the save opened no screen", share);
        assertEquals(MyShareActivity.class.getName(), share.getComponent().getClassName());
        ArrayList<Media> list = share.getParcelableArrayListExtra("media_list");
        assertEquals(1, list.size());
        Uri uri = Uri.parse(list.get(0).getUri());
        try (Cursor c = app.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DISPLAY_NAME,
                MediaStore.MediaColumns.RELATIVE_PATH}, null, null, null)) {
            assertTrue(c.moveToFirst());
            String name = c.getString(0);
            assertTrue(name, name.matches(prefix + "\\d+\\.jpg"));
            long millis = Long.parseLong(name.replaceAll("\\D", ""));
            assertTrue(millis >= since && millis <= System.currentTimeMillis());
            assertEquals("Pictures/CrazyMagicPhotoEditor/", c.getString(1));
            Media expected = new Media();
            expected.setUri(uri.toString());
            expected.setName(name);
            expected.setId(ContentUris.parseId(uri));
            assertEquals(expected, list.get(0));
        }
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    /** Draws the activity's window into a bitmap and, when a name is given, writes it to target/screens/NAME.png. */
    public static Bitmap shot(Activity activity, String name) throws Exception {
        Bitmap bitmap = draw(activity.getWindow().getDecorView());
        if (name != null) {
            File dir = new File("target/screens");
            dir.mkdirs();
            try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        return bitmap;
    }
}
