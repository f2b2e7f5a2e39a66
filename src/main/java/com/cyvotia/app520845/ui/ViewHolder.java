/*
 * Public holder for one feed row's views, together with the Entity and url that row shows; callers
 * fill and read every field directly.
 */
package com.cyvotia.app520845.ui;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvotia.app520845.feed.components.Entity;

public final class ViewHolder {
   
   public ViewGroup row;
   
   public TextView title;
   public TextView pubDate;
   public TextView summary;
   public ImageView imageView;
   
   public ImageView geoIcon;
   public ImageView movieIcon;
   public ImageView audioIcon;
   
   public TextView authorName;
   
   public Entity entry;
   
   /**
    * Starts empty rather than null.
    */
   public String url = "";
   
}
