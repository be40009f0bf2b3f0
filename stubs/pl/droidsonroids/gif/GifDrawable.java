/*
 * Stand-in for android-gif-drawable, whose decoder is a native Android library that no JVM loads:
 * shows the GIF's first frame, decoded by BitmapFactory, and keeps the loop count it is given.
 */
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

public class GifDrawable extends BitmapDrawable {

    private int loopCount;

    public GifDrawable(Resources res, int id) {
        super(res, BitmapFactory.decodeResource(res, id));
    }

    /** 0 loops with no end. */
    public void setLoopCount(int loopCount) {
        this.loopCount = loopCount;
    }
}
