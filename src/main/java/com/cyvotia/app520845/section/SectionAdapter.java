/*
 * Feeds the configured sections to a list view, one row per section showing its name and an
 * optional icon read from the app assets. The section list is copied once from the config's
 * section map, and its order defines the positions that SectionOnClickListener and Sections.find
 * rely on. Rows are recycled through a ViewHolder kept in each view's tag, so every bind must
 * reset both the title and the image.
 */
package com.cyvotia.app520845.section;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvotia.app520845.R;
import com.cyvotia.app520845.SystemManager;
import com.cyvotia.app520845.config.Section;
import com.cyvotia.app520845.error.ErrorHandler;
import com.cyvotia.app520845.ui.ViewHolder;
import com.cyvotia.app520845.util.ImageUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Class to handle Section related Adapter
 * 
 */
public class SectionAdapter extends BaseAdapter{
	private LayoutInflater inflater;
	private Activity context;

	private List<Section> sections;

	public SectionAdapter(Activity context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		// This is a snapshot, so later config changes are not seen. SectionOnClickListener builds
		// its list the same way, and both rely on values() iterating in the same order so that a
		// clicked position maps to the row shown.
		sections = new ArrayList<Section>(SystemManager.getInstance().getConfigSystem().getAppConfig().getSections().values());
	}

	@Override
	public int getCount() {
		return sections.size();
	}

	@Override
	public Object getItem(int position) {
		return sections.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so id and position are interchangeable in click handlers.
		return position;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder holder = null;

		// A new row is inflated only when there is no recycled view, and its child lookups are
		// cached in the holder to avoid repeated findViewById calls.
		if (view == null) {
			view = inflater.inflate(R.layout.section_entry, null);
			holder = new ViewHolder();
			holder.imageView = (ImageView) view.findViewById(R.id.sectionIcon);
			holder.title = (TextView)view.findViewById(R.id.sectionName);
			view.setTag(holder);
		} else {
			holder = (ViewHolder)view.getTag();
		}

		Section entry = sections.get(position);
		holder.title.setText(entry.getSectionName());

		// Sections without an icon clear whatever bitmap the recycled view last showed.
		if(entry.getIconPath() != null){
			InputStream istr = null;
			// For example, an icon path of "news.png" opens the asset "tabbar_images/news.png".
			String url = "tabbar_images/" + entry.getIconPath();
			try {
				istr = context.getAssets().open(url);
				Bitmap bitmap = ImageUtils.load(istr);
				holder.imageView.setImageBitmap(bitmap);
			} catch (IOException e) {
				// If the asset cannot be read, the image view keeps whatever bitmap the recycled
				// row last showed.
				ErrorHandler.handleException(e);
			} finally {
				// The finally block closes the stream even when ImageUtils.load fails.
				if (istr != null) {
					try {
						istr.close();
					} catch (IOException e) {
						ErrorHandler.handleException(e);
					}
				}
			}
		} else {
			holder.imageView.setImageDrawable(null);
		}

		view.setTag(holder);

		return view;
	}
}
