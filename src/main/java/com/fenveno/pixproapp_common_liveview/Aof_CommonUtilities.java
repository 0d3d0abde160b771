/*
 * Stateless helpers reached through one lazily built shared instance. They read resources through
 * a given Context, turn camera numbers into display text, crop a bitmap to a round picture and
 * free the bitmap shown by an ImageView.
 */
package com.fenveno.pixproapp_common_liveview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import java.util.Locale;

/** Helpers shared by the live-view screens: resources, time and aperture text, thumbnails. */
public class Aof_CommonUtilities {
    private static Aof_CommonUtilities mInstance = null;

    public static Aof_CommonUtilities getCommonUilitesInstance() {
        // Built on the first call without locking, so the lazy creation relies on calls from one
        // thread. deleteInstance only drops the reference, and the next call builds a fresh
        // instance.
        if (mInstance == null) {
            mInstance = new Aof_CommonUtilities();
        }
        return mInstance;
    }

    public static void deleteInstance() {
        mInstance = null;
    }

    public String getResString(Context ctx, int stringResId) {
        return ctx.getResources().getString(stringResId);
    }

    public int getResColor(Context ctx, int colorResId) {
        return ContextCompat.getColor(ctx, colorResId);
    }

    /** The camera gives the aperture as ten times its f-number: 28 is "F2.8". */
    public String ConvertApertureValue(long apertureValue) {
        // Integer division and remainder split the value, so 35 gives "F3.5" and 8 gives "F0.8".
        return String.format(Locale.US, "F%d.%d", apertureValue / 10, apertureValue % 10);
    }

    /** Seconds as "HH:MM:SS"; a negative count (none) shows as zero. */
    public String SwtichTimeToHHMMSS(long seconds) {
        long s = Math.max(seconds, 0);
        // Hours do not wrap at 24: 3725 s gives 01:02:05, and 90000 s gives 25:00:00.
        return String.format(Locale.US, "%02d:%02d:%02d", s / 3600, (s / 60) % 60, s % 60);
    }

    public Bitmap createCircleBitmap(Bitmap src) {
        // The diameter is the shorter side. The shader draws src from its top-left corner, so a
        // non-square source keeps its top or left part.
        int size = Math.min(src.getWidth(), src.getHeight());
        Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(src, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(out).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return out;
    }

    public void releaseBitamp(ImageView v) {
        Drawable d = v.getDrawable();
        // The view lets go of the drawable before the bitmap is recycled, so the view never draws
        // a recycled bitmap.
        v.setImageDrawable(null);
        if (d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null) {
            ((BitmapDrawable) d).getBitmap().recycle();
        }
    }
}
