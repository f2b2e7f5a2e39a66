/*
 * Reads the "section" extra from the launching intent, replaces it with its MD5 hash, and loads
 * www/<hash>/index.html from the app assets into the PhoneGap web view.
 */
package com.cyvotia.app520845.phonegap;

import android.os.Bundle;

import com.cyvotia.app520845.util.HashUtils;
import com.phonegap.DroidGap;

public class PhoneGapActivity extends DroidGap {
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    String section = getIntent().getExtras().getString("section");

    section = HashUtils.getMd5Hash(section); //turn section into hash
    String url = "file:///android_asset/www/" + section + "/index.html";
    super.loadUrl(url);
  }
}
