package com.pelvevex.myganeshalwp.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.service.wallpaper.WallpaperService;
import android.view.View;
import android.widget.ListView;
import com.android.internal.view.BaseSurfaceHolder;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Stand-in for Android's wallpaper picker and wallpaper system, which Robolectric lacks. It finds
 * the live wallpaper that the manifest registers, opens its settings screen, binds its service and
 * drives the engine's lifecycle on a ScreenSurface as the system does once the wallpaper is picked.
 * Start: mvn test -Dtest=WallpaperHost [-Dms=animation time] [-Dcolor=background to choose]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperHost {
    public static final int WIDTH = 400, HEIGHT = 640;
    public final ScreenSurface screen = new ScreenSurface(WIDTH, HEIGHT);
    public WallpaperService service;
    public WallpaperService.Engine engine;

    /** The live wallpaper as the picker lists it. */
    public static WallpaperInfo find() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(WallpaperService.SERVICE_INTERFACE);
        return new WallpaperInfo(context, context.getPackageManager()
                .queryIntentServices(intent, PackageManager.GET_META_DATA).get(0));
    }

    /** Opens the settings screen as the picker's Settings button does. */
    public static PreferenceActivity openSettings() throws Exception {
        Class<?> settings = Class.forName(find().getSettingsActivity());
        return (PreferenceActivity) Robolectric.buildActivity(settings.asSubclass(Activity.class)).setup().get();
    }

    /** Taps the list preference under key, then the dialog's entry that stores value. */
    public static void choose(PreferenceActivity activity, String key, String value) {
        ListPreference preference = (ListPreference) activity.findPreference(key);
        tap(activity.getListView(), indexOf(activity.getListView(), preference));
        tap(((AlertDialog) preference.getDialog()).getListView(), preference.findIndexOfValue(value));
    }

    private static int indexOf(ListView list, Object item) {
        int position = 0;
        while (list.getItemAtPosition(position) != item) position++;
        return position;
    }

    /** Taps a laid out list's item, then lets the screen take it in. */
    private static void tap(ListView list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Binds the wallpaper's service and starts its engine: created, given the screen, shown. */
    public void start() throws Exception {
        Class<?> serviceClass = Class.forName(find().getServiceName());
        service = Robolectric.buildService(serviceClass.asSubclass(WallpaperService.class),
                new Intent(WallpaperService.SERVICE_INTERFACE)).create().bind().get();
        engine = service.onCreateEngine();
        BaseSurfaceHolder holder = (BaseSurfaceHolder) engine.getSurfaceHolder();
        holder.mSurface = screen;
        holder.setSurfaceFrameSize(WIDTH, HEIGHT);
        Field drawingAllowed = WallpaperService.Engine.class.getDeclaredField("mDrawingAllowed");
        drawingAllowed.setAccessible(true);
        drawingAllowed.setBoolean(engine, true);
        engine.onCreate(holder);
        engine.onSurfaceCreated(holder);
        engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, WIDTH, HEIGHT);
        engine.onVisibilityChanged(true);
    }

    /** Lets the redraw loop run for ms of animation time. */
    public void run(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Hides the wallpaper, takes its screen away and destroys the engine. */
    public void stop() {
        engine.onVisibilityChanged(false);
        engine.onSurfaceDestroyed(engine.getSurfaceHolder());
        engine.onDestroy();
    }

    static void save(Bitmap bitmap, String name) throws Exception {
        File file = new File("target", name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote " + file.getAbsolutePath());
    }

    @Test
    public void pick() throws Exception {
        PreferenceActivity settings = openSettings();
        if (System.getProperty("color") != null) choose(settings, "color", System.getProperty("color"));
        View window = settings.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        save(picture, "settings.png");
        WallpaperHost host = new WallpaperHost();
        host.start();
        host.run(Long.getLong("ms", 3000));
        save(host.screen.bitmap, "wallpaper.png");
        host.stop();
    }
}
