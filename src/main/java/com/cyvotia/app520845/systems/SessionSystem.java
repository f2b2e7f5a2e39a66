/*
 * Records app sessions and delivers them in the background. Create restores a persisted session
 * queue, installs a URL transport and starts a daemon Sender thread. The thread drains the queue
 * through the transport and sleeps when the queue is empty. Each start enqueues a saved OPEN
 * session, at most one per ten seconds, and wakes the sender. A one-time NewDownload record is
 * enqueued on the first create that finds none.
 */
package com.cyvotia.app520845.systems;

import android.content.Context;

import com.cyvotia.app520845.error.ErrorHandler;
import com.cyvotia.app520845.session.ISessionTransport;
import com.cyvotia.app520845.session.NewDownload;
import com.cyvotia.app520845.session.Session;
import com.cyvotia.app520845.session.SessionQueue;
import com.cyvotia.app520845.session.SessionType;
import com.cyvotia.app520845.session.transport.UrlSessionTransport;

public class SessionSystem extends BaseSystem {
	private Sender sender = null;
	private SessionQueue queue;
	private ISessionTransport transport;
	private long lastTime = -1l;
	
	public final ISessionTransport getTransport() {
		return transport;
	}

	public final void setTransport(ISessionTransport transport) {
		this.transport = transport;
	}

	public final void clear(Context context) {
		if ( queue != null ) {
			queue.destroy(context);
		}
	}

	@Override
	protected synchronized boolean doOnCreate(Context context) throws Exception {
		queue = new SessionQueue();
		queue.restore(context);
		UrlSessionTransport trans = new UrlSessionTransport();
		trans.init(context);
		transport = trans;
    	if ( sender != null ) {
    		sender.finish();
    	}
    	sender = new Sender(context);
    	sender.setDaemon(true);
    	sender.start();
    	
    	final NewDownload newUserSession = new NewDownload();
    	// The NewDownload record is saved before it is queued, so later creates find it and skip
    	// it.
    	if ( ! newUserSession.exists(context) ) {
	    	newUserSession.save(context);
			queue.enqueue(newUserSession);
			sender.wake();
    	}
    	return true;
    }
	
	@Override
	public void onStart(Context context) throws Exception {
		super.onStart(context);
		onSessionStart(context);
	}

	@Override
    protected void doOnDestroy(Context context) throws Exception {
    	if ( sender != null ) {
    		sender.finish();
    		sender = null;
    	}
    }

	/**
	 * Needs doOnCreate to have set queue and sender.
	 */
	public void onSessionStart(Context context) throws Exception {
		queue.restore(context);
		final long time = System.currentTimeMillis();
		
		// if the session was restarted within the 'no track period' ignore it and avoid the overhead.
		if ( time - lastTime > 10000L ) {
			lastTime = time;
			Session currentSession = new Session(SessionType.OPEN);
			currentSession.start();
			currentSession.save(context);
			queue.enqueue(currentSession);
		}

		sender.wake();
	}
	
	public int getSessionQueueSize() {
		return queue.size();
	}
	
	public final boolean isRunning() {
		return sender != null && sender.running;
	}
	
	
	
	private final class Sender extends Thread {
		private Context context;
		private boolean running = true;
		
		public Sender(Context context) {
			super("Session Sender");
			this.context = context;
		}
		
		@Override
		public void run() {
			while ( running ) {
				while ( ! queue.isEmpty() && running ) {
					// since the user should never dequeue this is the only place taking session
					// there is always a session to dequeue.
					final Session session = queue.dequeue();
					if ( transport == null || ! session.shouldSend() ) {
						LogSystem.getLogger().error("No transport for session recording");
					} else {
						try {
							LogSystem.getLogger().info("Recording session of type [" + session.getSessionType() + "] " + session.getStartTimeMS() );
							// The dequeued session leaves the queue whatever happens. Its saved
							// record is destroyed only after send returns true, so a false return
							// or an exception leaves the record in place.
							if ( transport.send(context, session) ) {
								if ( session.destroy(context) ) {
									LogSystem.getLogger().info("Destroyed local session record " + session.getStartTimeMS() );
								}
							}
						} catch ( Exception e ) {
							ErrorHandler.handleSimpleWarning("Failed to record session", e);
						} 
					}
				}
				
				synchronized (this) {
					// Rechecking running and the queue under the lock keeps a finish() or wake() call
					// that arrives between the queue check and wait() from being missed.
					if ( running && queue.isEmpty() ) {	
						try {
							wait();
						} catch (InterruptedException e ) {
							// ignored, the loop checks the running flag.
						}
					}
				}
			}
		}
		
		/**
		 * Clears running and notifies, so a waiting sender leaves wait and exits its loops once
		 * the current session is done.
		 */
		public synchronized void finish() {
			running = false;
			notifyAll();
		}
		
		public synchronized void wake() {
			notifyAll();
		}
	}
}
