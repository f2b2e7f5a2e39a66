/*
 * Builds an AppConfig from a JSON document whose stream a subclass supplies. loadConfig reads the
 * device ID, asks openConfigStream for a stream, parses it with JSONUtils.read, and fills the
 * config from the top level and from the "application", "configuration", "build" and "modules"
 * objects. Required values are read unguarded, so any failure aborts the whole load. Optional
 * values each sit in their own try block and stay at their defaults when absent. closeConfigStream
 * always runs last, receiving the stream and the parsed JSON, either of which may be null.
 */
package com.cyvotia.app520845.config;

import android.content.Context;
import android.graphics.Color;
import android.telephony.TelephonyManager;

import com.cyvotia.app520845.error.ErrorHandler;
import com.cyvotia.app520845.util.JSONUtils;
import com.cyvotia.app520845.util.StringUtils;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class JSONConfigLoader implements IConfigLoader
{
    protected final static String BUILD                 = "build";
    /**
     * Both this and APPID are "pk", but they are looked up in different objects: this in "build",
     * APPID in "application".
     */
    protected final static String BUILDID               = "pk";
    
    protected final static String APPLICATION           = "application";
    protected final static String APPID                 = "pk";
    protected final static String DISPLAYNAME           = "display_name";
    protected final static String AD_TYPE               = "ad_type";
    protected final static String AD_TAG                = "ad_tag";
    protected static final String LOGIN                 = "login";
    protected static final String LOGIN_URL             = "login_url";
    /**
     * Read from the top level of the JSON, not from the "application" object.
     */
    protected static final String HOST                  = "cyvotia_host";
    protected static final String VERSION 	            = "version_no";
    protected static final String USER                  = "user";
    protected static final String SPLASH_URL            = "splash_url";
    protected static final String ALLOW_UNTRUSTED_SSL_CERTIFICATES = "allow_untrusted_ssl_certificates";
    
    //urban airship keys for push notifications
    protected static final String UA_APP_KEY 	        = "urbanairship_app_key";
    protected static final String UA_APP_SECRET         = "urbanairship_app_secret";
    
    //socialize/facebook connect/twitter keys
	protected static final String SOCIALIZE_CONSUMER_KEY = "socialize_consumer_key";
	protected static final String SOCIALIZE_CONSUMER_SECRET = "socialize_consumer_secret";
    protected static final String SOCIALIZE_ENABLED = "socialize_enabled";
    
    /**
     * A top-level array; each element holds a "fields" object with "company" and "key".
     */
    protected final static String THIRD_PARTY_AUTHS     = "third_party_auths";
    protected final static String THIRD_PARTY_AUTH_FIELDS   = "fields";
    protected final static String THIRD_PARTY_AUTH_COMPANY  = "company";
    protected final static String THIRD_PARTY_AUTH_KEY      = "key";
    
    protected static final String ADUPON_DISPLAY_TYPE   = "adupon_display_type";
    
    //CONFIGURATION represents style or theme info
    protected final static String CONFIGURATION         = "configuration";
    
    //STYLE info
    protected final static String HEADERBGRED           = "header_bg_red";
    protected final static String HEADERBGGREEN         = "header_bg_green";
    protected final static String HEADERBGBLUE          = "header_bg_blue";
    
    protected final static String HEADERTITLERED        = "header_title_bg_red";
    protected final static String HEADERTITLEGREEN      = "header_title_bg_green";
    protected final static String HEADERTITLEBLUE       = "header_title_bg_blue";
    
    protected final static String SECTIONHEADERTITLERED   = "section_header_bg_red";
    protected final static String SECTIONHEADERTITLEGREEN = "section_header_bg_green";
    protected final static String SECTIONHEADERTITLEBLUE  = "section_header_bg_blue";
    
    protected final static String DESCRED               = "row_desc_red";
    protected final static String DESCGREEN             = "row_desc_green";
    protected final static String DESCBLUE              = "row_desc_blue";
    
    protected final static String DESCTITLERED          = "row_title_red";
    protected final static String DESCTITLEGREEN        = "row_title_green";
    protected final static String DESCTITLEBLUE         = "row_title_blue";
    
    protected static final String HEADERIMAGE           = "header_image";
    
    //modules info
    protected final static String MODULES 			    = "modules";
    //a single module
    protected final static String FIELDS			    = "fields";
    //module name
    protected final static String NAME 				    = "name";
    //module url
    protected final static String URL 				    = "url";
    //module type
    protected final static String TYPE 				    = "type";
    //module iconPath
    protected final static String ICON 				    = "icon";
    //module CSS
    protected final static String CSSSNIPPET            = "css_snippet";
    //module JS
    protected static final String JSSNIPPET             = "js_snippet";
    
    protected final static String CHANNEL               = "channel";
    
    /**
     * No setup is needed here; subclasses override this to prepare paths or URLs before
     * openConfigStream is used.
     */
    public void init(Context context)
    {
        // do nothing
    }
    
	public AppConfig loadConfig(Context context) throws Exception
	{
		AppConfig config = new AppConfig();

		// This runs before the try block, so if getting the device ID throws, no stream has been
		// opened and closeConfigStream is not called.
		TelephonyManager tm = (TelephonyManager)context.getSystemService( Context.TELEPHONY_SERVICE );
		String udid = tm.getDeviceId();
		config.setDeviceID(udid);
		
		// Both stay null unless opening and parsing succeed, so closeConfigStream can tell a
		// failed load by a null json.
		JSONObject json = null;
		InputStream in = null;
		
		try
		{
	        in = openConfigStream(context);
	        json = JSONUtils.read(in);
	        JSONObject app = json.getJSONObject(APPLICATION);
	        // These reads are not guarded, so any exception here, including a
	        // NumberFormatException from parseInt on a non-numeric "pk", ends loadConfig after the
	        // finally block runs.
	        config.setCyvotiaHost(JSONUtils.getStringValue(json, HOST).trim());
            config.setAppID(Integer.parseInt(JSONUtils.getStringValue(app, APPID).trim()));
            config.setAppName(JSONUtils.getStringValue(app, DISPLAYNAME).trim());
            config.setVersion(JSONUtils.getStringValue(app, VERSION).trim());
            config.setUser(JSONUtils.getStringValue(app, USER).trim());
            config.setSocializeEnabled(JSONUtils.getBooleanValue(app, SOCIALIZE_ENABLED));
            // getString yields null for an absent or JSON-null key instead of throwing, so these
            // two are optional.
            config.setSocializeConsumerKey(getString(app, SOCIALIZE_CONSUMER_KEY));
            config.setSocializeConsumerSecret(getString(app, SOCIALIZE_CONSUMER_SECRET));

            // load third party auth info
            if (json.has(THIRD_PARTY_AUTHS) && !json.isNull(THIRD_PARTY_AUTHS))
            {
                JSONArray auths = json.getJSONArray(THIRD_PARTY_AUTHS);
        		if (auths.length() > 0)
                {
        	        for (int i=0; i<auths.length(); i++)
        	        {
        		        JSONObject auth = auths.getJSONObject(i);
        		        
        		        if (auth.has(THIRD_PARTY_AUTH_FIELDS) && !auth.isNull(THIRD_PARTY_AUTH_FIELDS))
        		        {
        		            JSONObject fields = auth.getJSONObject(THIRD_PARTY_AUTH_FIELDS);
        		            
        		            if (fields.has(THIRD_PARTY_AUTH_COMPANY) && !fields.isNull(THIRD_PARTY_AUTH_COMPANY))
                		    {
            		            String strCompany = JSONUtils.getStringValue(fields, THIRD_PARTY_AUTH_COMPANY).trim();
            		            
            		            // An empty company string is skipped, but a non-numeric one throws
            		            // from parseInt, and no catch here stops that from aborting the
            		            // load.
            		            if (strCompany.length() > 0)
            		            {
            		                int company = Integer.parseInt(strCompany);
                		            
                		            // Only company code 1 is used, and its key becomes the
                		            // facebook app id; if several entries carry code 1, the last
                		            // one wins.
                		            switch (company)
                		            {
                		                case 1:
                		                    config.setFacebookAppId(getString(fields, THIRD_PARTY_AUTH_KEY));
                		                    break;
                		                default:
                		                    break;                
                		            }
            		            }
                		    }
        		        }
        	        }
        		}
            }

	        // get configuration section
	        JSONObject config_json = json.getJSONObject(CONFIGURATION);
	        // theme definitions
	        config.setTheme(initTheme(config_json));
	        // splash url
	        try
	        {
	            config.setSplashUrl(JSONUtils.getStringValue(app, SPLASH_URL));
	        }
            catch (JSONException e)
            {
            }

	        // ad tagging and type
	        try
	        {
	            config.setAdTag(JSONUtils.getStringValue(config_json, AD_TAG));
            }
            catch (JSONException e)
            {
            }
	        
	        try
	        {
	            config.setAdType(JSONUtils.getStringValue(config_json, AD_TYPE));
	        }
	        catch (JSONException e)
	        {
	        }
	        // adupon tagging type
	        try
	        {
	            config.setAdUponDisplayType(JSONUtils.getStringValue(app, ADUPON_DISPLAY_TYPE));
	        }
	        catch (JSONException e)
	        {
	        }
	        try
	        {
	            config.setLogin(config_json.getBoolean(LOGIN));
	        }
	        catch (JSONException e)
	        {
	        }
	        try
	        {
	            config.setLoginUrl(JSONUtils.getStringValue(config_json, LOGIN_URL));
	        }
	        catch (JSONException e)
	        {
	        }
	        try
	        {
	            config.setAllowUntrustedSslCertificates(app.getBoolean(ALLOW_UNTRUSTED_SSL_CERTIFICATES));
	        }
	        catch (JSONException e)
	        {
	        }
	        
	        // check push integration
            try
            {
                config.setUrbanAirshipKey(JSONUtils.getStringValue(app, UA_APP_KEY));
            }
            catch (JSONException e)
            {
            }
            
            try
            {
                config.setUrbanAirshipSecret(JSONUtils.getStringValue(app, UA_APP_SECRET));
            }
            catch (JSONException e)
            {
            }
	        
	        
	        // get build ID to differentiate this version of json
            JSONObject build = json.getJSONObject(BUILD);

            config.setBuildID(build.getString(BUILDID).trim());
            // build section objects
            Map<String, Section> sections = initSections(json);
            config.setSections(sections);
            
            // The home section is the first map entry. Because put on an existing key keeps its
            // original position, modules with urls "/x", "/y", "/x" give the order "/x", "/y", and
            // home is the third module's section.
            if(sections.size() > 0){
            	config.setHomeSection(sections.values().iterator().next());
            }
		}
		finally
		{
	        // Runs even after an exception, so the subclass always gets to close or keep the
	        // stream; in is null if opening failed, and json is null if opening or parsing failed.
	        closeConfigStream(context, in, json);
		}
            
		return config;
	}
	
	/**
	 * Returns null when the key is missing or holds JSON null, so callers can treat the value as
	 * optional without catching JSONException.
	 */
	protected String getString(JSONObject root, String key) throws JSONException
	{
	    return (root.has(key) && !root.isNull(key)) ? root.getString(key) : null;
	}

	//create new theme instance
	private Theme initTheme(JSONObject config) throws Exception
	{
		// All fifteen colour components are required, and any missing or non-numeric one throws
		// out of loadConfig.
		Theme theme = new Theme(); 

		//header background
        int red = Integer.parseInt(JSONUtils.getStringValue(config, HEADERBGRED).trim());
        int green = Integer.parseInt(JSONUtils.getStringValue(config, HEADERBGGREEN).trim());
        int blue = Integer.parseInt(JSONUtils.getStringValue(config, HEADERBGBLUE).trim());
        // Color.rgb packs the components with full alpha; for example, red 255, green 128 and blue
        // 0 give 0xFFFF8000.
        theme.setHeaderBGColor(Color.rgb(red, green, blue));
        
        //header title
        red = Integer.parseInt(JSONUtils.getStringValue(config, HEADERTITLERED).trim());
        green = Integer.parseInt(JSONUtils.getStringValue(config, HEADERTITLEGREEN).trim());
        blue = Integer.parseInt(JSONUtils.getStringValue(config, HEADERTITLEBLUE).trim());
        theme.setHeaderTitleColor(Color.rgb(red, green, blue));    

        //section header
        red = Integer.parseInt(JSONUtils.getStringValue(config, SECTIONHEADERTITLERED).trim());
        green = Integer.parseInt(JSONUtils.getStringValue(config, SECTIONHEADERTITLEGREEN).trim());
        blue = Integer.parseInt(JSONUtils.getStringValue(config, SECTIONHEADERTITLEBLUE).trim());
        theme.setSectionHeaderBGColor(Color.rgb(red, green, blue));    
        
        //row description
        red = Integer.parseInt(JSONUtils.getStringValue(config, DESCRED).trim());
        green = Integer.parseInt(JSONUtils.getStringValue(config, DESCGREEN).trim());
        blue = Integer.parseInt(JSONUtils.getStringValue(config, DESCBLUE).trim());
        theme.setDescriptionColor(Color.rgb(red, green, blue));    
        
        //row description title
        red = Integer.parseInt(JSONUtils.getStringValue(config, DESCTITLERED).trim());
        green = Integer.parseInt(JSONUtils.getStringValue(config, DESCTITLEGREEN).trim());
        blue = Integer.parseInt(JSONUtils.getStringValue(config, DESCTITLEBLUE).trim());
        theme.setDescriptionTitleColor(Color.rgb(red, green, blue));    
        // This relies on red, green and blue still holding the row-title values, giving for
        // example "rgb(255,128,0)", so it has to stay directly after those three reads.
        theme.setDescriptionTitleColorHTMLRGB("rgb(" + red + "," + green + "," + blue +")");
        
        // check for header image
        String headerImage = null;
        // The header image is optional; a JSONException leaves headerImage null.
        try
        {
            headerImage = JSONUtils.getStringValue(config, HEADERIMAGE);
        }
        catch (JSONException e)
        {
            
        }
        
        boolean hasHeader = false;
        
        // hasHeader and the image URL are set together, so hasHeader is true exactly when a header
        // image URL was stored.
        if (!StringUtils.isNull(headerImage))
        {
            theme.setHeaderImageUrl(headerImage);
            hasHeader = true;
        }
        
        theme.setHasHeader(hasHeader);
        
        return theme;
    }

    /**
     * The "modules" array is required, and a missing one throws out of loadConfig. Each module is
     * wrapped in its own try, so a bad entry is reported to ErrorHandler and skipped while the
     * others are kept.
     */
    private Map<String, Section> initSections(JSONObject root) throws Exception
    {
        //get all modules from json
        JSONArray modules = root.getJSONArray(MODULES);
        //get number of modules
        int num = modules.length();
        //empty array of modules
        Map<String, Section> sections = new LinkedHashMap<String, Section>();
        for( int i=0; i< num; i++ )
        {
            try{
                //loop and get each module
                JSONObject module = modules.getJSONObject(i);
                // The module's values live in its nested "fields" object; a module without one
                // throws here and is skipped.
                module = module.getJSONObject(FIELDS);
                //get module fields
                String nameField = getValue(module, NAME);
                String urlField = getValue(module, URL);
                String typeField = getValue(module, TYPE);
                String cssSnippet = getValue(module, CSSSNIPPET);
                String jsSnippet = getValue(module, JSSNIPPET);
                String iconField = getValue(module, ICON);
                
                // Keeps the text after the last slash, so "images/icons/home.png" gives
                // "home.png". A null icon throws here and drops the module. A value made only of
                // slashes splits to an empty array and leaves iconStr null.
                String[] iconPathParts = iconField.split("/");
                String iconStr = null;
                if(iconPathParts.length>0){
                	iconStr = iconPathParts[iconPathParts.length-1];
                	iconStr = iconStr.substring(0,iconStr.length());
                }
                //temp section
                Section section = new Section();
                section.setIconPath(iconStr);
                section.setUrl(urlField);
                section.setSectionName(nameField);
                section.setSectionType(typeField);
                section.setCssSnippet(cssSnippet);
                section.setJsSnippet(jsSnippet);
                //add section to array of sections
                sections.put(urlField, section);
            }
            catch (Exception e)
            {
            	ErrorHandler.handleException(e);
            }
        }

        return sections;
    }

    /**
     * Returns null for a null module, a missing key (JSONException) or JSON null. Other values
     * pass through toString, so a number 3 becomes "3".
     */
    private String getValue(JSONObject module, String key)
    {
        if( module != null ) {
            try{
                    Object returnValue = module.get(key);
                    return returnValue == null || returnValue == JSONObject.NULL ? null: returnValue.toString();
            }catch(JSONException e){
                    return null;
            }
        }
        return null;
    }
    
    /**
     * Subclasses supply the source stream; an exception thrown here still reaches
     * closeConfigStream, with a null stream and null json.
     */
    public abstract InputStream openConfigStream(Context context) throws Exception;
    /**
     * Called from loadConfig's finally block with the stream and the parsed JSON, either of which
     * may be null; the implementation is responsible for closing the stream.
     */
    public abstract void closeConfigStream(Context context, InputStream stream, JSONObject json) throws Exception;

}
