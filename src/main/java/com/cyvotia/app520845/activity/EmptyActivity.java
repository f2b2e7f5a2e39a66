/*
 * Bare activity that only runs BaseActivity's window and social setup, then shows the fortestsonly
 * layout.
 */
package com.cyvotia.app520845.activity;

import android.os.Bundle;

import com.cyvotia.app520845.R;

public class EmptyActivity extends BaseActivity {

	/* (non-Javadoc)
	 * @see com.cyvotia.app520845.activity.BaseActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.fortestsonly);
	}
	
}
