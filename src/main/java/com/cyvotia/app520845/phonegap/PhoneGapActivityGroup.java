package com.cyvotia.app520845.phonegap;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 *
 * Class to Wrap all PhoneGap related Activities  
 *
 */
public class PhoneGapActivityGroup extends ActivityGroup {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The intent reuses this group's extras, so the section value reaches PhoneGapActivity.
		Intent phoneGapActivity = new Intent(this, PhoneGapActivity.class);

        phoneGapActivity.putExtras(this.getIntent().getExtras()); //pass along extras (i.e. section)
        // The child runs inside the group, and its decor view becomes this group's content. The
        // "PhoneGapActivity" id ties it to the local activity manager.
        View phoneGapView = getLocalActivityManager().startActivity("PhoneGapActivity", phoneGapActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();

        //start activity with content view
        setContentView(phoneGapView);
	}
}
