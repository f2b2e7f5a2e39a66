/*
 * A LinearLayout whose alpha, read from the layout attribute or set in code, is applied only to
 * its background drawable, while children draw unchanged. The stored value is pushed to the
 * background each time children are dispatched for drawing.
 */
package com.cyvotia.app520845.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.cyvotia.app520845.R;

public class TransparentLinearLayout extends LinearLayout {
   
   /**
    * Background alpha on the 0–255 scale Drawable.setAlpha uses; 255 means fully opaque.
    */
   private int alpha=255;

   public TransparentLinearLayout(Context context) {
      super(context);
   }

   public TransparentLinearLayout(Context context, AttributeSet attrs) {
      super(context, attrs);
      
      TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.TransparentLinearLayout);
      // The current field value (255) is the default when the attribute is absent.
      this.alpha = array.getInteger(R.styleable.TransparentLinearLayout_alpha, alpha);
      array.recycle();
   }

   
   /**
    * Returns the stored 0–255 integer widened to float.
    */
   public final float getAlpha() {
      return alpha;
   }

   public final void setAlpha(int alpha) {
      this.alpha = alpha;
   }

   
   @Override
   protected void dispatchDraw(Canvas canvas) {
      // the transparency is applied to the background only
      Drawable back = getBackground();
      if (back != null) {
         // mutate() lets this background's alpha change without affecting other drawables that
         // share its constant state.
         back.mutate().setAlpha(alpha);
      }
      
      // draw everything
      super.dispatchDraw(canvas);
   }
   
}
