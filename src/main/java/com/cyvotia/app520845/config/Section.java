package com.cyvotia.app520845.config;

/**
 * This class defines all properties associated with a particular section that need to 
 * persist, i.e. it is the main model class for sections.
 *
 */
public class Section
{
    /**
     * Known values for the "type" field of a module.
     */
    public static final String HTML_TYPE_NAME            = "html";
    public static final String RSS_TYPE_NAME             = "rss";
    public static final String ALBUM_TYPE_NAME           = "album";
    public static final String MESSAGE_POSTAGE_TYPE_NAME = "message";
    
    private String sectionName;
    private String type;
    private String url;
    //iconPath in configuration is just filename, not url
    private String iconPath;
    private String cssSnippet;
    private String jsSnippet;
    
    public String getSectionName()
    {
        return sectionName;
    }
    public String getIconPath()
    {
        return iconPath;
    }
    public void setSectionName(String sectionName)
    {
        this.sectionName = sectionName;
    }
    public void setIconPath(String iconPath)
    {
        this.iconPath = iconPath;
    }
    public String getUrl()
    {
        return url;
    }
    public void setUrl(String url)
    {
        this.url = url;
    }
    
    public String getSectionType()
    {
         return type;
    }
    public void setSectionType( String type )
    {
        this.type = type;
    }
    public String getCssSnippet()
    {
        return cssSnippet;
    }
    public void setCssSnippet( String snippet)
    {
        this.cssSnippet = snippet; 
    }
    
    public final String getJsSnippet()
    {
        return jsSnippet;
    }
    public final void setJsSnippet(String jsSnippet)
    {
        this.jsSnippet = jsSnippet;
    }
    
    
}
