/*
 * A BitmapDrawable that keeps its own reference to the bitmap so it can skip drawing once that
 * bitmap is null or recycled, and can recycle it itself.
 */
package com.cyvotia.app520845.ui;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;

public class SafeBitmapDrawable extends BitmapDrawable {

    private Bitmap bmp;
    
    public SafeBitmapDrawable(Resources res, Bitmap b) {
        super(res, b);
        bmp = b;
    }

    @Override
    public void draw(Canvas canvas) {
        if (bmp!=null && !bmp.isRecycled()) {
            super.draw(canvas);
        }
    }

    public boolean isRecycled() {
        return bmp==null || bmp.isRecycled();
    }
    
    /**
     * Once recycled, isRecycled reports true and draw becomes a no-op.
     */
    public void recycle() {
        if (bmp!=null) {
            bmp.recycle();
        }
    }
    
}
