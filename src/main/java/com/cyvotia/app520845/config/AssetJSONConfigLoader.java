/*
 * Loads the configuration JSON from an app asset whose path is fixed at construction. It supplies
 * the open and close hooks that JSONConfigLoader.loadConfig calls around parsing.
 */
package com.cyvotia.app520845.config;

import android.content.Context;

import java.io.InputStream;

import org.json.JSONObject;

public class AssetJSONConfigLoader extends JSONConfigLoader
{
    private String path;
    
    public AssetJSONConfigLoader(String path)
    {
        this.path = path;
    }

    @Override
    public InputStream openConfigStream(Context context) throws Exception
    {
        return context.getAssets().open(path);
    }
    
    @Override
    public void closeConfigStream(Context context, InputStream in, JSONObject json) throws Exception
    {
        // Close the stream if needed
        if (in != null)
        {
            in.close();
        }
    }

    protected final String getPath()
    {
        return this.path;
    }
}
