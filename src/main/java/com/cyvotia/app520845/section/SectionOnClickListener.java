/*
 * Handles taps on the section list: closes the sliding drawer if the layout has one, asks the ad
 * system to refresh the ad view when one was given, then resolves the tapped position to a section
 * and calls goToSection. By default goToSection maps the section type to a view id and navigates
 * with the history system. Subclasses override goToSection to route differently.
 */
package com.cyvotia.app520845.section;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SlidingDrawer;

import com.cyvotia.app520845.R;
import com.cyvotia.app520845.SystemManager;
import com.cyvotia.app520845.activity.BaseActivity;
import com.cyvotia.app520845.config.Section;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Class to Handle the Section OnClickListener
 * 
 */
public class SectionOnClickListener implements AdapterView.OnItemClickListener {
	protected Activity source;
	private View adView;
	private List<Section> sections;

	public SectionOnClickListener(Activity source, View adView) {
		this.source = source;
		// The position passed to onItemClick indexes this copy, so it must be built in the same
		// order as SectionAdapter's list.
		this.sections = new ArrayList<Section>(SystemManager.getInstance().getConfigSystem().getAppConfig().getSections().values());
		this.adView = adView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// Layouts without a drawer return null here, and the close is skipped.
		SlidingDrawer sliderView = (SlidingDrawer) source.findViewById(R.id.slider);
		if (sliderView != null) {
			sliderView.close();
		}
		if (adView != null) {
			// A null callback means the refresh result, success or failure, is not handled here.
			SystemManager.getInstance().getAdSystem().triggerAdUpdate(adView, null);
		}

		Section section = sections.get(position);
		goToSection(section, position);
	}

	protected void goToSection(Section section, int position) {
		int view = SystemManager.getInstance().getViewSystem().getViewForType(section.getSectionType());
		// The source must be a BaseActivity or this cast throws. PhoneGapSectionOnClickListener
		// overrides this method, so PhoneGapTabActivity never reaches the cast.
		SystemManager.getInstance().getHistorySystem().go((BaseActivity)source, section.getUrl(), section.getSectionName(), view);
	}
}
