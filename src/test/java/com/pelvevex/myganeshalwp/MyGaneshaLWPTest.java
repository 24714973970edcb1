/*
 * Drives the wallpaper service through WallpaperHost on a 400x640 bitmap and reads each posted
 * frame back by matching sampled screen pixels against decoded drawables. The tests cover the
 * manifest entry, the trunk and hand frame order, when the redraw loop stops and resumes, flowers
 * in the ladoo state, touch handling, and how the "color" preference picks the background.
 */
package com.pelvevex.myganeshalwp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.WallpaperInfo;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.MotionEvent;
import com.pelvevex.myganeshalwp.host.WallpaperHost;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyGaneshaLWPTest {
    /**
     * Frames in animation order; shown reports the index plus one, so R.drawable.t1 is frame 1.
     */
    private static final int[] TRUNK = {R.drawable.t1, R.drawable.t2, R.drawable.t3, R.drawable.t4, R.drawable.t5,
        R.drawable.t6, R.drawable.t7, R.drawable.t8, R.drawable.t9, R.drawable.t10, R.drawable.t11, R.drawable.t12,
        R.drawable.t13, R.drawable.t14, R.drawable.t15, R.drawable.t16, R.drawable.t17, R.drawable.t18,
        R.drawable.t19, R.drawable.t20, R.drawable.t21, R.drawable.t22, R.drawable.t23};
    private static final int[] HAND = {R.drawable.b1, R.drawable.b2, R.drawable.b3, R.drawable.b4, R.drawable.b5,
        R.drawable.b6, R.drawable.b7, R.drawable.b8, R.drawable.b9, R.drawable.b10, R.drawable.b11, R.drawable.b12,
        R.drawable.b13, R.drawable.b14, R.drawable.b15, R.drawable.b16, R.drawable.b17, R.drawable.b18,
        R.drawable.b19, R.drawable.b20, R.drawable.b21, R.drawable.b22, R.drawable.b23};
    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences(MyGaneshaLWP.SHARED_PREFS_NAME, Context.MODE_PRIVATE);
    /**
     * Caches each decoded drawable so that repeated frame checks decode it only once per test.
     */
    private final Map<Integer, Bitmap> decoded = new HashMap<>();
    private final WallpaperHost host = new WallpaperHost();

    private int pixel(int drawable, int x, int y) {
        return decoded.computeIfAbsent(drawable, id -> BitmapFactory.decodeResource(app.getResources(), id))
                .getPixel(x, y);
    }

    /** Number of the frame among drawables shown at (x, y) of the 40x64 figure frames, scaled to the screen. */
    private int shown(int[] drawables, int x, int y) {
        // Returns the first drawable whose pixel matches, so frames sharing that colour resolve to
        // the earliest; it returns 0 when none match. The screen is sampled at the centre of the
        // 10x10 block, so (20, 56) reads screen (205, 565).
        for (int i = 0; i < drawables.length; i++) {
            if (pixel(drawables[i], x, y) == host.screen.bitmap.getPixel(x * 10 + 5, y * 10 + 5)) return i + 1;
        }
        return 0;
    }

    private String frame() {
        String frame = "t" + shown(TRUNK, 20, 56) + " b" + shown(HAND, 30, 52);
        // A match with eye_close at (20, 23) marks the ladoo state, giving text such as "t23 b1
        // ladoo".
        return shown(new int[] {R.drawable.eye_close}, 20, 23) == 1 ? frame + " ladoo" : frame;
    }

    private void assertBackground(int drawable) {
        // The screen's top-left corner must show the background drawable's first pixel, so nothing
        // else may cover it.
        assertEquals(pixel(drawable, 0, 0), host.screen.bitmap.getPixel(2, 2));
    }

    /** Screen pixels in the colour of the flower drawable's centre. */
    private int flowerPixels(int drawable) {
        int[] screen = new int[WallpaperHost.WIDTH * WallpaperHost.HEIGHT];
        host.screen.bitmap.getPixels(screen, 0, WallpaperHost.WIDTH, 0, 0, WallpaperHost.WIDTH, WallpaperHost.HEIGHT);
        // The flower drawable's (6, 6) pixel is the colour counted; a background pixel of the same
        // colour would also be counted.
        int flower = pixel(drawable, 6, 6), count = 0;
        for (int colour : screen) if (colour == flower) count++;
        return count;
    }

    private void touch(int action) {
        host.engine.onTouchEvent(MotionEvent.obtain(0, 0, action, 100, 100, 0));
    }

    @Test
    public void manifestRegistersTheLiveWallpaper() throws Exception {
        WallpaperInfo info = WallpaperHost.find();
        assertEquals(MyGaneshaLWP.class.getName(), info.getServiceName());
        assertEquals(Manifest.permission.BIND_WALLPAPER, info.getServiceInfo().permission);
        assertEquals(MyGaneshaLWPSettings.class.getName(), info.getSettingsActivity());
        assertEquals(app.getString(R.string.desc), info.loadDescription(app.getPackageManager()).toString());
        assertTrue(info.loadThumbnail(app.getPackageManager()) != null);
    }

    @Test
    public void visibleEngineDrawsFramesInALoop() throws Exception {
        host.start();
        host.run(20);
        assertTrue(host.screen.posted > 20);
        assertBackground(R.drawable.nuture);
        // Background pixel (12, 38) appears at screen (125, 385), which is 12*10+5 by 38*10+5.
        assertEquals(pixel(R.drawable.background, 12, 38), host.screen.bitmap.getPixel(125, 385));
        assertTrue(frame().matches("t\\d+ b1"));
    }

    @Test
    public void trunkRisesThenHandGoesUpAndDownIntoTheLadooState() throws Exception {
        List<String> expected = new ArrayList<>();
        // The sequence is 22 trunk frames with b1, then b1 up to b23 and back down to b1 (45
        // frames), one more b1, then 5 ladoo frames: 73 in all.
        for (int t = 2; t <= 23; t++) expected.add("t" + t + " b1");
        for (int b = 1; b <= 23; b++) expected.add("t23 b" + b);
        for (int b = 22; b >= 1; b--) expected.add("t23 b" + b);
        expected.add("t23 b1");
        for (int i = 0; i < 5; i++) expected.add("t23 b1 ladoo");
        host.start();
        // Frames that start already posted are skipped: if start posted one frame, first is 0 and
        // checking begins at "t2 b1". The loop then reads one frame per 1 ms until the list is
        // covered.
        int first = host.screen.posted - 1;
        List<String> seen = new ArrayList<>();
        while (first + seen.size() < expected.size()) {
            seen.add(frame());
            host.run(1);
        }
        assertEquals(expected.subList(first, expected.size()), seen);
    }

    @Test
    public void redrawLoopStopsWhenHiddenOrDestroyedAndGoesOnWhenShown() throws Exception {
        host.start();
        // A hidden engine must post nothing over 50 ms, and showing it again must post more than
        // 40 frames in the next 50 ms.
        host.engine.onVisibilityChanged(false);
        int posted = host.screen.posted;
        host.run(50);
        assertEquals(posted, host.screen.posted);
        host.engine.onVisibilityChanged(true);
        host.run(50);
        assertTrue(host.screen.posted > posted + 40);
        // With the surface gone, no frame is posted; onDestroy is then called while the engine is
        // visible, so that it alone stops the loop.
        host.engine.onSurfaceDestroyed(host.engine.getSurfaceHolder());
        posted = host.screen.posted;
        host.run(50);
        assertEquals(posted, host.screen.posted);
        host.engine.onVisibilityChanged(true);
        host.engine.onDestroy();
        posted = host.screen.posted;
        host.run(50);
        assertEquals(posted, host.screen.posted);
    }

    @Test
    public void flowersShowerOnlyInTheLadooState() throws Exception {
        host.start();
        // None of the first 60 frames may show either flower colour.
        for (int i = 0; i < 60; i++) {
            host.run(1);
            assertEquals(0, flowerPixels(R.drawable.om) + flowerPixels(R.drawable.star));
        }
        host.run(30);
        int om = 0, star = 0;
        // After 90 ms the animation has reached the ladoo state, and ten frames together must show
        // both flower colours.
        for (int i = 0; i < 10; i++, host.run(1)) {
            om += flowerPixels(R.drawable.om);
            star += flowerPixels(R.drawable.star);
        }
        assertTrue(frame().endsWith("ladoo"));
        assertTrue(om > 0 && star > 0);
    }

    @Test
    public void movingFingerRestartsAndHoldsTheAnimationOtherTouchesDoNot() throws Exception {
        host.start();
        // 100 ms is past the 73-frame sequence, so the engine sits in the ladoo state. ACTION_DOWN
        // leaves it there, ACTION_MOVE restarts at t2 and holds it for 10 ms, and after ACTION_UP
        // 3 ms advance two frames to t4.
        host.run(100);
        touch(MotionEvent.ACTION_DOWN);
        host.run(5);
        assertEquals("t23 b1 ladoo", frame());
        touch(MotionEvent.ACTION_MOVE);
        host.run(10);
        assertEquals("t2 b1", frame());
        touch(MotionEvent.ACTION_UP);
        host.run(3);
        assertEquals("t4 b1", frame());
    }

    @Test
    public void backgroundChangeReachesTheRunningEngine() throws Exception {
        host.start();
        assertBackground(R.drawable.nuture);
        // commit writes at once, so the next 1 ms redraw already shows the mountain.
        prefs.edit().putString("color", "mountain").commit();
        host.run(1);
        assertBackground(R.drawable.mountain);
        MyGaneshaLWP service = (MyGaneshaLWP) host.service;
        // After stop, a further preference change must leave the service's bkgrnd as the very same
        // Bitmap object.
        Bitmap background = service.bkgrnd;
        host.stop();
        prefs.edit().putString("color", "cloudy").commit();
        assertSame(background, service.bkgrnd);
    }

    @Test
    public void unknownOrMissingBackgroundFallsBackToNuture() throws Exception {
        // The value is stored before start, so the first frame already uses it.
        prefs.edit().putString("color", "cloudy").commit();
        host.start();
        assertBackground(R.drawable.cloudy);
        // The unknown value "purple" and a removed key both give the nuture background, while a
        // known value such as "sunrise" is drawn.
        prefs.edit().putString("color", "purple").commit();
        host.run(1);
        assertBackground(R.drawable.nuture);
        prefs.edit().putString("color", "sunrise").commit();
        host.run(1);
        assertBackground(R.drawable.sunrise);
        prefs.edit().remove("color").commit();
        host.run(1);
        assertBackground(R.drawable.nuture);
    }

    @Test
    public void settingsScreenChoiceIsStoredAndDrawn() throws Exception {
        host.start();
        // The choice goes through the settings screen's list dialog, which must store "cloudy"
        // under "color" in the same preferences file.
        WallpaperHost.choose(WallpaperHost.openSettings(), "color", "cloudy");
        assertEquals("cloudy", prefs.getString("color", null));
        host.run(1);
        assertBackground(R.drawable.cloudy);
    }
}
