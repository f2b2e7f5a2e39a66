/*
 * Keeps sessions in a thread-safe FIFO queue. save persists each queued session. restore rebuilds
 * sessions from the files that SessionFileFilter accepts in the app's files directory. destroy
 * deletes those files.
 */
package com.cyvotia.app520845.session;

import android.content.Context;

import com.cyvotia.app520845.error.ErrorHandler;
import com.cyvotia.app520845.systems.LogSystem;

import java.io.File;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class SessionQueue {

	private Queue<Session> sessions = new ConcurrentLinkedQueue<Session>();

	public final Queue<Session> getSessions() {
		return sessions;
	}
	
	public synchronized void enqueue(Session session) {
		sessions.add(session);
	}

	public synchronized Session dequeue() {
		// poll returns null when the queue is empty.
		return sessions.poll();
	}

	public final void save(Context context) {	
		if(!sessions.isEmpty()) {
			for(Session s : sessions) {
				try {
					// A failing save is passed to ErrorHandler and the loop moves on to the next
					// session.
					s.save(context);
				} catch (Exception e) {
					ErrorHandler.handleException(e);
				}
			}
		}
		
	}
	
	public final synchronized void restore(Context context) {
		File[] sessionFiles = context.getFilesDir().listFiles(new SessionFileFilter());
		if(sessionFiles != null) {
			for(File file : sessionFiles) {
				try {
					// Every file is rebuilt as a base Session, whatever subclass saved it, so
					// subclass overrides such as shouldSend do not apply after restore.
					Session s = new Session(file.getName());
					LogSystem.getLogger().info("Restoring session from file [" + file.getName() + "]");
					s.restore(context);
					sessions.add(s);
				} catch (Exception e) {
					ErrorHandler.handleException(e);
				}
			}
		}
	}
	
	public final void destroy(Context context) {
		File dir = context.getFilesDir();	
		File[] list = null;
		
		if (dir != null) {
			list = dir.listFiles(new SessionFileFilter());
			if (list != null) {		
				for (File f : list) {
					// Only the files are removed; sessions already in memory stay queued, and the
					// delete result is ignored.
					f.delete();
				}
			}
		}
	}
	
	public final boolean isEmpty() {
		return sessions.isEmpty();
	}	
	
	public int size() {
		return sessions.size();
	}
}
