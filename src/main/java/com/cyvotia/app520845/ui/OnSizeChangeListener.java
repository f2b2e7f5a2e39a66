/*
 * Callback contract for a view's size change, receiving the view, its new width and height and its
 * old ones.
 */
package com.cyvotia.app520845.ui;

import android.view.View;

public abstract class OnSizeChangeListener {
   
   public abstract void onSizeChanged(View v, int width, int height,
         int oldw, int oldh);

}
