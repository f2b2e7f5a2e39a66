package com.cyvotia.app520845.config;

import android.content.Context;

import com.cyvotia.app520845.util.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Process-wide singleton holding the properties loaded from the "app.conf" asset.
 */
public final class SystemConfig
{
    private static final SystemConfig instance = new SystemConfig();
    
    private final Properties properties = new Properties();
    private boolean initialized = false;
    
    /**
     * Get the single instance of the class
     */
    public static final SystemConfig getInstance()
    {
        return instance;
    }
    
    /**
     * An empty value counts as unset here, so the default is returned.
     */
    public String getStringProperty(String key, String defaultValue)
    {
        String property = properties.getProperty(key);
        if (StringUtils.isEmpty(property))
        {
            property = defaultValue;
        }
        return property;
    }
    
    /**
     * 
     * @param key
     * @return String
     */
    public String getProperty(String key)
    {
        return properties.getProperty(key);
    }
    
    /**
     * 
     * @param key
     * @param defaultValue
     * @return String
     */
    public String getProperty(String key, String defaultValue)
    {
        String property = getProperty(key);
        return StringUtils.isEmpty(property) ? defaultValue : property;
    }
 
    /**
     * Get float property with a default value if not set.  Deals with not found.
     * 
     * @param key
     * @param defaultValue
     */
    public float getFloatProperty(String key, float defaultValue)
    {
        String prop = this.getProperty(key);
        float result = defaultValue;
        
        // An empty string passes this null check and then fails to parse. The same holds for the
        // int and long getters.
        if (prop != null)
        {
            result = Float.parseFloat(prop);
        }
        
        return result;
    }
    
    /**
     * Get int property with a default value if not set.  Deals with not found.
     * 
     * @param key
     * @param defaultValue
     */
    public int getIntProperty(String key, int defaultValue)
    {
        String prop = this.getProperty(key);
        int result = defaultValue; 
        
        if (prop != null)
        {
            result = Integer.parseInt(prop);
        }
        
        return result;
    }
    
    /**
     * Get long property with a default value if not set.  Deals with not found.
     * 
     * @param key
     * @param defaultValue
     */
    public long getLongProperty(String key, long defaultValue)
    {
        String prop = this.getProperty(key);
        long result = defaultValue;
        
        if (prop != null)
        {
            result = Long.parseLong(prop);
        }
        
        return result;
    }
    
    /**
     * Get boolean property with default value if not set.  Deals with not found.
     * 
     * @param key
     * @param defaultValue
     */
    public boolean getBooleanProperty(String key, boolean defaultValue)
    {
        String prop = this.getProperty(key);
        boolean result = defaultValue;
        
        if (prop != null)
        {
            // Any text other than a case-insensitive "true" gives false, not the default.
            result = Boolean.parseBoolean(prop);
        }
        
        return result;
    }
    
    /**
     * Synchronized so the file is loaded only once. If loading throws, initialized stays false and
     * a later call retries.
     */
    public synchronized void init(Context context) throws IOException
    {
        if (!initialized)
        {
            InputStream in = null;
            try
            {
                in = context.getAssets().open("app.conf");
                this.properties.load(in);
            }
            finally
            {
                if (in != null)
                {
                    in.close();
                }
            }
            
            initialized = true;
        }
    }
}
