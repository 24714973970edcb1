package com.pelvevex.myganeshalwp.host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Surface;

/**
 * Stand-in for the device's screen: a Surface that Robolectric cannot give a buffer to, drawing into
 * a Bitmap instead. It counts the frames posted to it.
 */
public class ScreenSurface extends Surface {
    public final Bitmap bitmap;
    public int posted;

    public ScreenSurface(int width, int height) {
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public Canvas lockCanvas(Rect dirty) {
        return new Canvas(bitmap);
    }

    @Override
    public Canvas lockHardwareCanvas() {
        return new Canvas(bitmap);
    }

    @Override
    public void unlockCanvasAndPost(Canvas canvas) {
        posted++;
    }
}
