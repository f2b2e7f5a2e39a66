package com.cyvotia.app520845.config;

import android.content.Context;

import com.cyvotia.app520845.cache.Result;
import com.cyvotia.app520845.error.ErrorHandler;
import com.cyvotia.app520845.net.GetResult;
import com.cyvotia.app520845.net.IDownloader;
import com.cyvotia.app520845.systems.LogSystem;
import com.cyvotia.app520845.util.JSONUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.json.JSONObject;

public class LiveJSONConfigLoader extends AssetJSONConfigLoader
{
    private IDownloader downloader;
    private long maxLifeMinutes = -1;
    private String host;
    private String buildID;
    private String url;
    private String localConfigPath;
    private boolean usingLocal;
    
    public LiveJSONConfigLoader(String assetConfig, String host, String buildID)
    {
        super(assetConfig);
        this.host = host;
        this.buildID = buildID;
    }
    
    @Override
    public void init(Context context)
    {
        super.init(context);
        // The cached copy lives under the app's private files directory, at the same relative path
        // as the asset.
        this.localConfigPath = context.getFilesDir() + System.getProperty("file.separator") + getPath();
        // The build id is appended to the configured url root, which falls back to the default
        // shown if app.conf has no value.
        this.url = host + SystemConfig.getInstance().getStringProperty("config.url.root", "/app_manager/edit_app/mashup/get_app_config/?build=") + buildID;
    }
    
    /**
     * Tries to return the local config file (if within maxLifeMinutes) and if not try
     * the remote one.  If the remote one cannot be used revert to the original asset file
     * @see com.cyvotia.app520845.config.JSONConfigLoader#openConfigStream(Context)
     */
    @Override
    public InputStream openConfigStream(Context context) throws Exception
    {
        InputStream result = null;
        this.usingLocal = false;
        
        // Check to see if we have a local file and if it is within the lifetime
        // of the file
        try
        {
            LogSystem.getLogger().info("Checking local file path for config: " + this.localConfigPath);
            File local = new File(this.localConfigPath);
            
            // With the default of -1, or any value of 0 or less, the cache is never used and the
            // remote copy is always tried.
            if (local.exists() && maxLifeMinutes > 0)
            {
                long now = System.currentTimeMillis();
                long then = local.lastModified();
                
                // Converts minutes to milliseconds. For example, 60 minutes gives 3,600,000 ms.
                if ((now - then) < (maxLifeMinutes * 60 * 1000))
                {
                    LogSystem.getLogger().info("Using local file path for config: " + this.localConfigPath);
                    this.usingLocal = true;
                    return new FileInputStream(local);
                }
            }

            // Didn't use local file so check the remote
            LogSystem.getLogger().info("Checking remote file path for config: " + this.url);
            // setDownloader must have been called first. Otherwise this throws and the asset copy
            // is used instead.
            GetResult getResult = downloader.get(url, null);
            
            // Treated as success only when, of the two masked bits, the 0x01000000 bit is set and
            // the 0x10000000 bit is clear.
            if ((getResult.result & Result.MASK) == Result.SUCCESS)
            {
                LogSystem.getLogger().info("Using remote file path for config: " + this.url);
                result = getResult.stream;
            }
            else
            {
                LogSystem.getLogger().warn("Live config download failed with result [" + Result.decode(getResult.result) + "], reverting to default");
                result = super.openConfigStream(context);
            }
        }
        catch (Exception e)
        {
            ErrorHandler.handleException(e);
            // Any failure in the local or remote path falls back to the bundled asset.
            result = super.openConfigStream(context);
        }
        
        return result;
    }
    
    @Override
    public void closeConfigStream(Context context, InputStream stream, JSONObject json) throws Exception
    {
        // The input stream is closed before the file is rewritten. This matters because the input
        // may be the same local file.
        super.closeConfigStream(context, stream, json);
        
        FileOutputStream out = null;
        
        try
        {
            // Check to see if we need to save a new local file version
            if (json != null && !this.usingLocal)
            {
                // Rewrites the cached file after a successful parse of the remote or asset copy;
                // a config read from the cached file leaves it, and its modified time, alone.
                out = new FileOutputStream(this.localConfigPath);
                JSONUtils.write(json, out);
            }
        }
        finally
        {
            if (out != null)
            {
                out.close();
            }
        }
    }

    public final IDownloader getDownloader()
    {
        return this.downloader;
    }

    public final void setDownloader(IDownloader downloader)
    {
        this.downloader = downloader;
    }

    public final long getMaxLifeMinutes()
    {
        return this.maxLifeMinutes;
    }

    public final void setMaxLifeMinutes(long maxLife)
    {
        this.maxLifeMinutes = maxLife;
    }

}
