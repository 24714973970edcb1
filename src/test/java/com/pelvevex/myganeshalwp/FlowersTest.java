/*
 * Checks one step of the flower shower on a 400x800 bitmap with 4x4 red flowers: positions move
 * away from the screen centre, and a flower pushed off the screen gets new on-screen coordinates
 * and is not drawn.
 */
package com.pelvevex.myganeshalwp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FlowersTest {
    private final Bitmap screen = Bitmap.createBitmap(400, 800, Bitmap.Config.ARGB_8888);
    private final Bitmap flower = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);

    /** Red flowers placed at cx, cy, after one step of the shower on the 400x800 screen. */
    private flowers showerOnce(int[] cx, int[] cy) {
        flower.eraseColor(Color.RED);
        flowers shower = new flowers(flower, cx.length);
        System.arraycopy(cx, 0, shower.cx, 0, cx.length);
        System.arraycopy(cy, 0, shower.cy, 0, cy.length);
        // Passes 800 then 400, the screen's height and width; the screen bitmap is a field, so
        // each test starts from a blank one.
        shower.shower_flowers(new Canvas(screen), 800, 400, new Paint());
        return shower;
    }

    @Test
    public void flowersDriftOutwardFromTheCentre() {
        flowers shower = showerOnce(new int[] {100, 300}, new int[] {300, 500});
        // From the centre (200, 400), (100, 300) moves by (-4, -8) to (96, 292), and (300, 500)
        // moves by (+4, +8) to (304, 508); each 4x4 flower then covers (97, 293) and (305, 509).
        assertArrayEquals(new int[] {96, 304}, shower.cx);
        assertArrayEquals(new int[] {292, 508}, shower.cy);
        assertEquals(Color.RED, screen.getPixel(97, 293));
        assertEquals(Color.RED, screen.getPixel(305, 509));
    }

    @Test
    public void flowerOffTheScreenComesBackUnseenAtARandomPlace() {
        // x 2 and y 796 are one step from leaving the screen, and (0, 0) leaves at once; all three
        // must come back inside 0..379 by 0..799, and the screen must stay all zero.
        flowers shower = showerOnce(new int[] {2, 300, 0}, new int[] {300, 796, 0});
        for (int i = 0; i < 3; i++) {
            assertTrue(shower.cx[i] >= 0 && shower.cx[i] < 380 && shower.cy[i] >= 0 && shower.cy[i] < 800);
        }
        assertTrue(screen.sameAs(Bitmap.createBitmap(400, 800, Bitmap.Config.ARGB_8888)));
    }
}
