/*
 * Holds the settings parsed from the app's JSON configuration. JSONConfigLoader.loadConfig creates
 * one instance, fills it through the setters and returns it, and callers then read it through the
 * getters. Most setters are protected, so only code in this package can call them. Fields the JSON
 * did not supply keep their Java defaults of null, 0 or false, except buildID, which starts as an
 * empty string, and socializeEnabled, which starts true.
 */
package com.cyvotia.app520845.config;

import java.util.Map;

public final class AppConfig //structure to hold our config info
{
	private String splashUrl;
    private Theme theme;
    /**
     * The loader sets this to the first entry of sections only when that map is non-empty, so with
     * no usable modules it stays null.
     */
    private Section homeSection;
    private String  appName;
    /**
     * Parsed from the string under "pk" in the "application" object, so " 42 " becomes 42; it
     * stays 0 until set.
     */
    private int     appID;
    /**
     * Starts as an empty string rather than null, so a read before loading returns "".
     */
    private String buildID = "";
    /**
     * Filled from TelephonyManager.getDeviceId before the JSON is opened.
     */
    private String deviceID;
    private String cyvotiaHost;
    private String adType;
    private String adUponDisplayType;
    private String adTag;
    private boolean login;
    private String loginUrl;
    private boolean allowUntrustedSslCertificates;
    /**
     * Keyed by each module's url; the loader passes a LinkedHashMap, so iteration follows the
     * order of the JSON modules array.
     */
    private Map<String, Section> sections;
	private String socializeConsumerKey;
    private String socializeConsumerSecret;
    /**
     * Defaults to true, but loadConfig always overwrites it with the "socialize_enabled" value
     * from the application object.
     */
    private boolean socializeEnabled = true;
    private String facebookAppId;
    private String version;
    private String user;
    private String urbanAirshipKey;
    private String urbanAirshipSecret;
    
    public final Theme getTheme()
    {
        return theme;
    }
    protected final void setTheme(Theme theme)
    {
        this.theme = theme;
    }
    public final Section getHomeSection()
    {
        return homeSection;
    }
    protected final void setHomeSection(Section homeSection)
    {
        this.homeSection = homeSection;
    }
    public final String getAppName()
    {
        return appName;
    }
    protected final void setAppName(String appName)
    {
        this.appName = appName;
    }
    public final int getAppID()
    {
        return appID;
    }
    protected final void setAppID(int appID)
    {
        this.appID = appID;
    }

    public final String getBuildID()
    {
        return buildID;
    }
    protected final void setBuildID(String buildID)
    {
        this.buildID = buildID;
    }
    
    public final String getDeviceID()
    {
        return deviceID;
    }
    protected final void setDeviceID(String deviceID)
    {
        this.deviceID = deviceID;
    }
    
    public final String getCyvotiaHost()
    {
        return cyvotiaHost;
    }
    /**
     * Stores the "cyvotia_host" value read from the top level of the JSON.
     */
    protected final void setCyvotiaHost(String cyvotiaHost)
    {
        this.cyvotiaHost = cyvotiaHost;
    }
    public final String getAdType()
    {
        return adType;
    }
    protected final void setAdType(String adType)
    {
        this.adType = adType;
    }
    public final String getAdTag()
    {
        return adTag;
    }
    protected final void setAdTag(String adTag)
    {
        this.adTag = adTag;
    }
    
	/**
	 * Autoboxes the primitive field, so the result is never null; it is false when the JSON had no
	 * usable "login" value.
	 */
	public final Boolean getLogin()
	{
	    return this.login;
	}
	protected final void setLogin(boolean login)
	{
	    this.login = login;
	}
	public final String getLoginUrl()
	{
	    return this.loginUrl;
	}
	protected final void setLoginUrl(String loginUrl)
	{
	    this.loginUrl = loginUrl;
	}
	
	/**
	 * Like getLogin, this boxes a primitive and is false unless the application object held a
	 * boolean for this key.
	 */
	public final Boolean getAllowUntrustedSslCertificates()
    {
        return this.allowUntrustedSslCertificates;
    }
    protected final void setAllowUntrustedSslCertificates(boolean allowUntrustedSslCertificates)
    {
        this.allowUntrustedSslCertificates = allowUntrustedSslCertificates;
    }
    
    public final Map<String, Section> getSections()
    {
    	return sections;
    }
    			
    /**
     * Stores the given map itself, so later changes to that map show through getSections.
     */
    protected final void setSections(Map<String, Section> sections)
	{
		this.sections = sections;
	}
       	
	public final String getSplashUrl()
	{
	    return splashUrl;
	}
	
	protected final void setSplashUrl(String splashUrl)
	{
	    this.splashUrl = splashUrl;
	}
	
	public String getSocializeConsumerKey()
	{
	    return socializeConsumerKey;
	}
	
	/**
	 * Public, unlike most setters here, so code outside this package can replace the key after
	 * loading.
	 */
	public void setSocializeConsumerKey(String socializeConsumerKey)
	{
        this.socializeConsumerKey = socializeConsumerKey;
    }

	public String getSocializeConsumerSecret()
	{
	    return socializeConsumerSecret;
	}
	
	public void setSocializeConsumerSecret(String socializeConsumerSecret)
	{
        this.socializeConsumerSecret = socializeConsumerSecret;
    }

	public String getFacebookAppId() 
	{
        return facebookAppId;
    }

    public void setFacebookAppId(String facebookAppId) 
    {
        this.facebookAppId = facebookAppId;
    }

    public boolean isSocializeEnabled()
	{
	    return socializeEnabled;
	}
	
	public void setSocializeEnabled(boolean socializeEnabled)
	{
        this.socializeEnabled = socializeEnabled;
    }

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getAdUponDisplayType() {
		return adUponDisplayType;
	}

	protected void setAdUponDisplayType(String adUponDisplayType) {
		this.adUponDisplayType = adUponDisplayType;
	}

	public String getUrbanAirshipKey() {
	    return urbanAirshipKey;
    }

	protected void setUrbanAirshipKey(String urbanAirshipKey) {
	    this.urbanAirshipKey = urbanAirshipKey;
    }

	public String getUrbanAirshipSecret() {
	    return urbanAirshipSecret;
    }

	protected void setUrbanAirshipSecret(String urbanAirshipSecret) {
	    this.urbanAirshipSecret = urbanAirshipSecret;
    }


}
