package com.cyvotia.app520845.phonegap;

import android.app.Activity;
import android.view.View;

import com.cyvotia.app520845.config.Section;
import com.cyvotia.app520845.section.SectionOnClickListener;

/**
 * 
 * Class to Handle the Section Onclick Listener for PhoneGap
 * 
 */
public class PhoneGapSectionOnClickListener extends SectionOnClickListener{

	public PhoneGapSectionOnClickListener(Activity source, View adView) {
		super(source,adView);
	}
	/**
	 * Unlike the base class, this does not open the section through the history system. It closes
	 * the tab screen instead.
	 */
	protected void goToSection(Section section, int position) {
        // The list position, counted from RESULT_FIRST_USER so the first section is not taken for
        // RESULT_CANCELED, is returned as the result code to whatever started this activity, and
        // that caller opens the section.
        source.setResult(Activity.RESULT_FIRST_USER + position);
        source.finish();
        source.overridePendingTransition(0, 0);//get rid of animation
	}
}
