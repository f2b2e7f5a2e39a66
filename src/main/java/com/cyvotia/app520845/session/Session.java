/*
 * Session record with start and end times and a type, persisted through the base class as a string
 * map. serialize copies the fields into the shared data map, and deserialize reads them back, so a
 * session rebuilt with the id-only constructor gets its times and type from stored data. start and
 * stop set the times and the running flag.
 */
package com.cyvotia.app520845.session;

import android.content.Context;

import com.cyvotia.app520845.cache.store.InternalStoragePersistable;

import java.util.HashMap;
import java.util.Map;

public class Session extends InternalStoragePersistable {

	/**
	 * -1 marks a time not yet set; start resets endTimeMS to it.
	 */
	private long startTimeMS = -1;
	private long endTimeMS = -1;
	/**
	 * Not serialized, so a restored session reports not running.
	 */
	private boolean running = false;
	private SessionType sessionType = SessionType.OPEN;

	/**
	 * Subclasses put their own entries here, and serialize returns this same map, so those entries
	 * are saved with the times and type.
	 */
	protected final Map<String,String> data = new HashMap<String, String>();
	
	// Used when restoring a session from its stored file
	protected Session(String id) {
        super(id);
    }
	
	public Session(String type, SessionType sessionType) {
		super(type, "session_");
		this.sessionType = sessionType;
	}
	
	public Session(SessionType sessionType) {
	    // The id is the lowercased type name plus the current millis, e.g. OPEN at 12345 ms gives
	    // "open12345".
	    this(sessionType.name().toLowerCase() + System.currentTimeMillis(), sessionType);
	}
	
	@Override
	public Map<String,String> serialize(Context context) {
		data.put("startTimeMS", String.valueOf(startTimeMS));
		data.put("endTimeMS", String.valueOf(endTimeMS));
		data.put("sessionType", String.valueOf(sessionType.name()));
		
		return data;
	}

	@Override
	public void deserialize(Context context, Map<String,String> data) {
		// A missing key leaves the time at -1.
		startTimeMS = data.get("startTimeMS") == null ? -1 : Long.parseLong(data.get("startTimeMS"));
		endTimeMS   = data.get("endTimeMS")   != null ? Long.parseLong(data.get("endTimeMS")) : -1;
		
		String sessionType = data.get("sessionType");
		// If the key is absent, the current type is kept: OPEN from the field initializer on
		// restore.
		if(sessionType != null) {
		    try {
                // valueOf throws for a name that matches no constant, which falls back to OPEN.
                this.sessionType = SessionType.valueOf(sessionType);
            }
            catch(Exception e) {
                e.printStackTrace();
                this.sessionType = SessionType.OPEN;
            }
		}
	}

	public final long getStartTimeMS() {
		return startTimeMS;
	}

	public final long getEndTimeMS() {
		return endTimeMS;
	}

	public void start() {
		startTimeMS = System.currentTimeMillis();
		endTimeMS = -1;
		running = true;
	}

	public void stop() {
		endTimeMS = System.currentTimeMillis();
		running = false;
	}

	public boolean isRunning() {
		return running;
	}
	
	public boolean shouldSend() {
	    return true;
	}

    public SessionType getSessionType() {
        return sessionType;
    }
}
