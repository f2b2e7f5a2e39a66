/*
 * Holds a single registry of the app's subsystems, keyed by integer ID, and passes each lifecycle
 * call on to them. The first getInstance call registers one instance of each system. The typed
 * getters look systems up by ID in a map, while lifecycle calls walk a list in registration order,
 * and onDestroy walks a reversed copy made by onCreate. An exception from one system goes to
 * ErrorHandler so the rest still run. onDestroy empties the registry and clears the initialized
 * flag, so the next getInstance registers fresh systems.
 */
package com.cyvotia.app520845;

import android.content.Context;

import com.cyvotia.app520845.error.ErrorHandler;
import com.cyvotia.app520845.systems.AdSystem;
import com.cyvotia.app520845.systems.AnalyticsSystem;
import com.cyvotia.app520845.systems.CacheSystem;
import com.cyvotia.app520845.systems.ConfigSystem;
import com.cyvotia.app520845.systems.ConnectionSystem;
import com.cyvotia.app520845.systems.DeviceSystem;
import com.cyvotia.app520845.systems.FeedSystem;
import com.cyvotia.app520845.systems.HistorySystem;
import com.cyvotia.app520845.systems.IAppSystem;
import com.cyvotia.app520845.systems.LocationSystem;
import com.cyvotia.app520845.systems.LogSystem;
import com.cyvotia.app520845.systems.MessageSystem;
import com.cyvotia.app520845.systems.ORMSystem;
import com.cyvotia.app520845.systems.SessionSystem;
import com.cyvotia.app520845.systems.StorageSystem;
import com.cyvotia.app520845.systems.ViewSystem;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class SystemManager implements IAppSystem
{
	/**
	 * IDs serve only as map keys; lifecycle order follows registration order in init, not these
	 * numbers.
	 */
	public static int LOG_SYSTEM = 10;
	public static int DEVICE_SYSTEM = 20;
	public static int CONFIG_SYSTEM = 30;
	public static int STORAGE_SYSTEM = 40;
	public static int CACHE_SYSTEM = 50;
	public static int MESSAGE_SYSTEM = 60;
	public static int HISTORY_SYSTEM = 70;
	public static int AD_SYSTEM = 80;
	public static int ANALYTICS_SYSTEM = 90;
	public static int VIEW_SYSTEM = 100;
	public static int SESSION_SYSTEM = 110;
	public static int CONNECTION_SYSTEM = 120;
	public static int ORM_SYSTEM = 130;
	public static int FEED_SYSTEM = 140;
	public static int LOCATION_SYSTEM = 150;

	/**
	 * The instance exists from class load but is empty until the first getInstance registers the
	 * systems.
	 */
	private static SystemManager instance = new SystemManager();

	/**************************************************************************/
	/*** Private fields *******************************************************/
	/**************************************************************************/

	private Map<Integer, IAppSystem> systemMap = new TreeMap<Integer, IAppSystem>();
	/**
	 * systemSet keeps registration order for lifecycle calls, while systemMap only serves lookups
	 * by ID.
	 */
	private List<IAppSystem> systemSet = Collections.synchronizedList(new LinkedList<IAppSystem>());
	/**
	 * Filled only by onCreate, so onDestroy tears systems down in the reverse of the order they
	 * were created.
	 */
	private List<IAppSystem> systemSetReversed = Collections.synchronizedList(new LinkedList<IAppSystem>());

	private boolean initialized = false;

	private SystemManager()
	{
	}

	public static SystemManager getInstance()
	{
		// Registration happens here on first use, and again after onDestroy has reset the flag.
		if (!instance.initialized)
		{
			instance.init();
		}
		return instance;
	}

	@Override
	public boolean isAutoInit()
	{
		return true;
	}

	private void init()
	{
		// ORM_SYSTEM (130) is added right after CACHE_SYSTEM (50) and before MESSAGE_SYSTEM (60).
		// So onCreate creates ORM before message, history and the rest, and onDestroy destroys it
		// after them.
		instance.addSystem(LOG_SYSTEM, new LogSystem());
		instance.addSystem(DEVICE_SYSTEM, new DeviceSystem());
		instance.addSystem(CONFIG_SYSTEM, new ConfigSystem());
		instance.addSystem(STORAGE_SYSTEM, new StorageSystem());
		instance.addSystem(CACHE_SYSTEM, new CacheSystem());
		instance.addSystem(ORM_SYSTEM, new ORMSystem());
		instance.addSystem(MESSAGE_SYSTEM, new MessageSystem());
		instance.addSystem(HISTORY_SYSTEM, new HistorySystem());
		instance.addSystem(AD_SYSTEM, new AdSystem());
		instance.addSystem(ANALYTICS_SYSTEM, new AnalyticsSystem());
		instance.addSystem(VIEW_SYSTEM, new ViewSystem());
		instance.addSystem(SESSION_SYSTEM, new SessionSystem());
		instance.addSystem(CONNECTION_SYSTEM, new ConnectionSystem());
		instance.addSystem(FEED_SYSTEM, new FeedSystem());
		instance.addSystem(LOCATION_SYSTEM, new LocationSystem());

		initialized = true;
	}

	// Convenience methods
	public LogSystem getLogSystem()
	{
		return getSystem(LOG_SYSTEM);
	}

	public DeviceSystem getDeviceSystem()
	{
		return getSystem(DEVICE_SYSTEM);
	}

	public ConfigSystem getConfigSystem()
	{
		return getSystem(CONFIG_SYSTEM);
	}

	public StorageSystem getStorageSystem()
	{
		return getSystem(STORAGE_SYSTEM);
	}

	public CacheSystem getCacheSystem()
	{
		return getSystem(CACHE_SYSTEM);
	}

	public MessageSystem getMessageSystem()
	{
		return getSystem(MESSAGE_SYSTEM);
	}

	public HistorySystem getHistorySystem()
	{
		return getSystem(HISTORY_SYSTEM);
	}

	public AdSystem getAdSystem()
	{
		return getSystem(AD_SYSTEM);
	}

	public AnalyticsSystem getAnalyticsSystem()
	{
		return getSystem(ANALYTICS_SYSTEM);
	}

	public ViewSystem getViewSystem()
	{
		return getSystem(VIEW_SYSTEM);
	}

	public SessionSystem getSessionSystem()
	{
		return getSystem(SESSION_SYSTEM);
	}

	public ConnectionSystem getConnectionSystem()
	{
		return getSystem(CONNECTION_SYSTEM);
	}

	public ORMSystem getORMSystem()
	{
		return getSystem(ORM_SYSTEM);
	}

	public FeedSystem getFeedSystem()
	{
		return getSystem(FEED_SYSTEM);
	}

	public LocationSystem getLocationSystem()
	{
		return getSystem(LOCATION_SYSTEM);
	}

	/**
	 * Appending to systemSet fixes the system's place in lifecycle order.
	 */
	private void addSystem(int SYSTEM_ID, IAppSystem system)
	{
		systemMap.put(SYSTEM_ID, system);
		systemSet.add(system);
	}

	/**
	 * Moves the new system to the end of systemSet, so it gets lifecycle calls after every other
	 * system. If no system held the ID, current is null, nothing is removed and a warning is
	 * logged, but the new system is still registered. systemSetReversed changes only at the next
	 * onCreate.
	 */
	public void replaceSystem(int SYSTEM_ID, IAppSystem system)
	{
		IAppSystem current = systemMap.get(SYSTEM_ID);
		systemMap.put(SYSTEM_ID, system);
		if (!systemSet.remove(current))
		{
			LogSystem.getLogger().warn("Could not locate existing system with ID [" + SYSTEM_ID + "] during replace");
		}
		systemSet.add(system);
	}

	@SuppressWarnings("unchecked")
	public <T extends IAppSystem> T getSystem(int SYSTEM_ID)
	{
		// An unknown ID yields null. T is inferred from the caller, so asking for the wrong type
		// fails with ClassCastException at the caller's assignment, not here.
		return (T) systemMap.get(SYSTEM_ID);
	}

	/**************************************************************************/
	/*** Overridden methods ***************************************************/
	/**************************************************************************/

	/**
	 * {@inheritDoc}
	 */
	@Override
	public synchronized void onCreate(Context applicationContext)
	{
		// Create system list in reversed order
		systemSetReversed.clear();
		// Copies the list and reverses it, for example [Log, Device, Config, ...] becomes [...,
		// Config, Device, Log].
		systemSetReversed.addAll(systemSet);
		Collections.reverse(systemSetReversed);

		for (IAppSystem system : systemSet)
		{
			try
			{
				// Systems whose isAutoInit returns false are skipped here and in every other
				// lifecycle method.
				if (system.isAutoInit())
				{
					LogSystem.getLogger().info("Creating " + system.getClass().getSimpleName());
					system.onCreate(applicationContext);
				}
			}
			catch (Exception e)
			{
				// The failure is passed to ErrorHandler and the loop goes on to the next system.
				ErrorHandler.handleException(e);
			}
		}
		LogSystem.getLogger().info("System Manager Created");
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public synchronized void onDestroy(Context applicationContext)
	{
		// Walks the copy made at the last onCreate, so Log, registered first, is destroyed last.
		for (IAppSystem system : systemSetReversed)
		{
			try
			{
				if (system.isAutoInit())
				{
					LogSystem.getLogger().info("Destroying " + system.getClass().getSimpleName());
					system.onDestroy(applicationContext);
				}
			}
			catch (Exception e)
			{
				ErrorHandler.handleException(e);
			}
		}

		// The next getInstance sees the cleared flag and re-runs init with new system objects;
		// systemSetReversed keeps its entries until onCreate clears it.
		systemMap.clear();
		systemSet.clear();
		initialized = false;
		LogSystem.getLogger().info("System Manager Destroyed");
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public synchronized void onStart(Context applicationContext)
	{
		// onStart, onStop, onPause and onResume all walk the systems in forward registration
		// order.
		for (IAppSystem system : systemSet)
		{
			try
			{
				if (system.isAutoInit())
				{
					system.onStart(applicationContext);
				}
			}
			catch (Exception e)
			{
				ErrorHandler.handleException(e);
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public synchronized void onStop(Context applicationContext)
	{
		for (IAppSystem system : systemSet)
		{
			try
			{
				if (system.isAutoInit())
				{
					system.onStop(applicationContext);
				}
			}
			catch (Exception e)
			{
				ErrorHandler.handleException(e);
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public synchronized void onPause(Context applicationContext)
	{
		for (IAppSystem system : systemSet)
		{
			try
			{
				if (system.isAutoInit())
				{
					system.onPause(applicationContext);
				}
			}
			catch (Exception e)
			{
				ErrorHandler.handleException(e);
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public synchronized void onResume(Context applicationContext)
	{
		for (IAppSystem system : systemSet)
		{
			try
			{
				if (system.isAutoInit())
				{
					system.onResume(applicationContext);
				}
			}
			catch (Exception e)
			{
				ErrorHandler.handleException(e);
			}
		}
	}
}
