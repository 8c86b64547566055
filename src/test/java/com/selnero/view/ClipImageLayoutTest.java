package com.selnero.view;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClipImageLayoutTest {

    @Test
    public void clipReturnsTheFramedSquareOfTheMovedPicture() {
        // A 200x100 picture, red on the left half and blue on the right.
        Bitmap picture = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        for (int x = 0; x < 100; x++)
            for (int y = 0; y < 100; y++) picture.setPixel(x, y, Color.RED);
        ClipImageLayout layout = new ClipImageLayout(RuntimeEnvironment.getApplication(), null);
        layout.setBitmap(picture);
        layout.measure(300, 500);
        layout.layout(0, 0, 300, 500);

        // The 260 px frame shows the picture's middle square, red beside blue.
        Bitmap clip = layout.clip();
        assertEquals(260, clip.getWidth());
        assertEquals(260, clip.getHeight());
        assertEquals(Color.RED, clip.getPixel(10, 130));
        assertEquals(Color.BLUE, clip.getPixel(250, 130));

        // Moving the picture right by half the frame brings its red half under all of it.
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 250, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 230, 250, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 230, 250, 0));
        clip = layout.clip();
        assertEquals(Color.RED, clip.getPixel(10, 130));
        assertEquals(Color.RED, clip.getPixel(250, 130));
    }
}
