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

    @Test
    public void flowersDriftOutwardFromTheCentre() {
        flower.eraseColor(Color.RED);
        flowers shower = new flowers(flower, 2);
        shower.cx[0] = 100;
        shower.cy[0] = 300;
        shower.cx[1] = 300;
        shower.cy[1] = 500;
        shower.shower_flowers(new Canvas(screen), 800, 400, new Paint());
        assertArrayEquals(new int[] {96, 304}, shower.cx);
        assertArrayEquals(new int[] {292, 508}, shower.cy);
        assertEquals(Color.RED, screen.getPixel(97, 293));
        assertEquals(Color.RED, screen.getPixel(305, 509));
    }

    @Test
    public void flowerOffTheScreenComesBackUnseenAtARandomPlace() {
        flower.eraseColor(Color.RED);
        flowers shower = new flowers(flower, 3);
        shower.cx[0] = 2;
        shower.cy[0] = 300;
        shower.cx[1] = 300;
        shower.cy[1] = 796;
        shower.shower_flowers(new Canvas(screen), 800, 400, new Paint());
        for (int i = 0; i < 3; i++) {
            assertTrue(shower.cx[i] >= 0 && shower.cx[i] < 380 && shower.cy[i] >= 0 && shower.cy[i] < 800);
        }
        assertTrue(screen.sameAs(Bitmap.createBitmap(400, 800, Bitmap.Config.ARGB_8888)));
    }
}
