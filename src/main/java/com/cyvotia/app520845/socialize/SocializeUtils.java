package com.cyvotia.app520845.socialize;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.cyvotia.app520845.SystemManager;
import com.cyvotia.app520845.config.AppConfig;
import com.cyvotia.app520845.util.StringUtils;
import com.socialize.ActionBarUtils;
import com.socialize.ConfigUtils;
import com.socialize.Socialize;
import com.socialize.config.SocializeConfig;
import com.socialize.entity.Entity;
import com.socialize.ui.actionbar.ActionBarOptions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

public class SocializeUtils {
	
	/**
	 * Never set to true here, so each lifecycle call repeats the setup checks.
	 */
	static boolean initialized = false;
	
	public static void init(Activity context) {

		if(!initialized) {

			AppConfig config = SystemManager.getInstance().getConfigSystem().getAppConfig();
			
			if(config != null && config.isSocializeEnabled()) {
				
				// Create the properties file.
				File props = context.getFileStreamPath("socialize.properties");

				// The properties file is written only once; later config changes don't rewrite it.
				if(!props.exists()) {
					
					Properties properties = new Properties();
					
					// Properties rejects null values, so a missing key or secret throws here,
					// outside the try.
					properties.put("socialize.consumer.key", config.getSocializeConsumerKey());
					properties.put("socialize.consumer.secret", config.getSocializeConsumerSecret());

		    		if(!StringUtils.isEmpty(config.getFacebookAppId())){
		    			properties.put("facebook.app.id", config.getFacebookAppId());
		    		}

		    		FileOutputStream out = null;
		    		
		    		try {
						out = context.openFileOutput("socialize.properties", Context.MODE_PRIVATE);
						
						// A write failure is only printed; setup continues with in-memory config.
						properties.store(out, null);
					} 
		    		catch (Exception e) {
		    			e.printStackTrace();
					} 
		    		finally {
		    			if(out != null) {
							try {
								out.close();
							} 
							catch (IOException e) {
								e.printStackTrace();
							}
						}
		    		}
				}
		    		
		    		String key = config.getSocializeConsumerKey();
		    		String secret = config.getSocializeConsumerSecret();
		    		String facebookId = config.getFacebookAppId();
		    		
					// Socialize config is set on every launch, not only when the file was just created.
					SocializeConfig socializeConfig = ConfigUtils.getPreInitConfig();
					// Sets CyvoTiaEntityLoader as the loader Socialize uses to open entities.
					socializeConfig.setProperty("socialize.entity.loader", CyvoTiaEntityLoader.class.getName());
					socializeConfig.setSocializeCredentials(key, secret);
		    		socializeConfig.setFacebookAppId(facebookId);
			}
		}	
	}
	
	public static void onCreate(Activity activity, Bundle savedInstanceState) {
		// Each lifecycle hook runs init first so Socialize is configured before being called.
		init(activity);
		Socialize.onCreate(activity, savedInstanceState);
	}
	
	public static void onPause(Activity activity) {
		init(activity);
		Socialize.onPause(activity);
	}
	
	public static void onResume(Activity activity) {
		init(activity);
		Socialize.onResume(activity);
	}
	
	public static void onDestroy(Activity activity) {
		init(activity);
		Socialize.onDestroy(activity);
	}

	/**
	 * Inserts the ActionBar at the defined parent node.  The entry Url is used as the
	 * key for the Entity and the feed Url is stored as its meta data.
	 */
	public View insertActionBar(Activity parent, int layoutId, String feedUrl, String entryUrl, String displayName) {
		// Any failure while building the action bar falls back to the plain layout below.
		try {
			AppConfig config = SystemManager.getInstance().getConfigSystem().getAppConfig();
			
			// Only if Socialize is enabled.
			if(config.isSocializeEnabled()) {
				Entity entity = Entity.newInstance(entryUrl, displayName);
				// Stores the feed URL as metadata so CyvoTiaEntityLoader can find the feed later.
				entity.setMetaData(feedUrl);
				ActionBarOptions options = new ActionBarOptions();
				// The scroll view is turned off, so the given layout handles its own scrolling.
				options.setAddScrollView(false);
				return ActionBarUtils.showActionBar(parent, layoutId, entity, options, null);
			}
		}
		catch (Exception e) {
			// There was an error setting up the actionbar.  Fall back to
			// the plain layout
			e.printStackTrace();
		}

		
		LayoutInflater inflater = (LayoutInflater)parent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent, so the caller must attach the returned view itself.
		return inflater.inflate(layoutId, null);
	}
	
	

}
