/*
 * Loads an XML SQL script from the app's assets and runs its statements through the inherited
 * SqlRunner logic. Subclasses supply the actual database calls.
 */
package com.cyvotia.app520845.sql;

import android.content.Context;

import com.cyvotia.app520845.error.DBException;
import com.cyvotia.app520845.error.ErrorHandler;

import java.io.IOException;
import java.io.InputStream;

/**
 * Android specific base class with conveniences for reading SQL scripts from assets.
 *
 */
public abstract class AndroidSqlRunner extends SqlRunner {
	
	private String scriptName;
	
	public AndroidSqlRunner(String scriptName) {
		this.scriptName = scriptName;
	}
	
	/**
	 * Read or parse failures are thrown as DBException. Statement failures are not, because
	 * failOnerror is false: each one is logged and skipped, and the count returned includes only
	 * statements that ran.
	 */
	public int execute(Context context) throws DBException {
		int result = -1;
		
		InputStream in = null;
		SqlScript script;
		try {
			in = context.getAssets().open(this.scriptName);
			script = SqlScript.loadScript(in);
		} catch (Exception e) {
			throw new DBException(e);
		} finally {
			if (in != null) {
				try { 
					in.close(); 
				} catch (IOException e) {
					// A close failure is reported but not thrown, so a script that parsed still
					// runs.
					ErrorHandler.handleException(e);
				}
			}
		}
		
		if (script != null) {
			result = execute(script.getStatements(), false);
		}
		return result;
	}
}
