/*
 * Listens for airplane-mode and connectivity broadcasts and, once they settle, passes the current
 * active network to every added callback. Each relevant broadcast cancels any pending notification
 * and schedules a new one on the main-thread handler 1500 ms later, so a burst of broadcasts leads
 * to one notification after the last. Callbacks are kept in a list without duplicates and run on
 * the main thread. register must be called before broadcasts arrive, and unregister cancels the
 * pending notification before detaching from the context.
 */
package de.meldalio.fuelcompanion.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers a <code>BroadcastReceiver</code> to receive events on airplane mode and connectivity change.
 *
 */
public class ConnectivityBroadcastReceiver extends BroadcastReceiver
{
	/**
	 * The listener in the broadcast receiver waits this many milliseconds before notifying the clients with
	 * the new network state.
	 */
	public static final int NETWORK_CHANGE_POST_DELAY = 1500;

	/**
	 * Bound to the main looper, so notifications run on the UI thread; being static, its queue is
	 * shared by all instances.
	 */
	private static final Handler handler = new Handler(Looper.getMainLooper());

	final ConnectivityManager connectivityManager;
	final List<ConnectivityChangedCallback> callbacks = new ArrayList<ConnectivityBroadcastReceiver.ConnectivityChangedCallback>();

	/**
	 * Kept as one object so removeCallbacks cancels exactly the notification this receiver queued.
	 */
	private final NetworkStateChangedRunnable networkStateRunnable = new NetworkStateChangedRunnable();

	/**
	 * Stops a second registration and stops unregisterReceiver on a receiver that is not
	 * registered, which throws IllegalArgumentException.
	 */
	private boolean registered = false;
	private final Context context;

	static final String EXTRA_AIRPLANE_STATE = "state";

	public ConnectivityBroadcastReceiver(final Context context, final ConnectivityManager connectivityManager)
	{
		this.context = context;
		this.connectivityManager = connectivityManager;
	}

	public void register()
	{
		if (!registered)
		{
			final IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
			intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

			context.registerReceiver(this, intentFilter);
			registered = true;
		}
	}

	public void unregister()
	{
		if (registered)
		{
			registered = false;
			// Dropping the queued runnable means no callback fires after unregister.
			handler.removeCallbacks(networkStateRunnable);
			context.unregisterReceiver(this);
		}
	}

	public void addCallback(final ConnectivityChangedCallback callback)
	{
		if (!callbacks.contains(callback))
		{
			callbacks.add(callback);
		}
	}

	public void removeCallback(final ConnectivityChangedCallback callback)
	{
		if (callbacks.contains(callback))
		{
			callbacks.remove(callback);
		}
	}

	@Override
	public void onReceive(final Context context, final Intent intent)
	{
		if (intent == null)
		{
			return;
		}

		final String action = intent.getAction();
		if (Intent.ACTION_AIRPLANE_MODE_CHANGED.equals(action))
		{
			// Airplane broadcasts without the state extra are ignored and do not reschedule
			// anything.
			if (!intent.hasExtra(EXTRA_AIRPLANE_STATE))
			{
				return;
			}

			// Debounce example: broadcasts at 0 ms and 800 ms leave a single run at 2300 ms.
			handler.removeCallbacks(networkStateRunnable);
			handler.postDelayed(networkStateRunnable, NETWORK_CHANGE_POST_DELAY);

		}
		else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action))
		{
			handler.removeCallbacks(networkStateRunnable);
			handler.postDelayed(networkStateRunnable, NETWORK_CHANGE_POST_DELAY);
		}
	}

	public NetworkInfo getActiveNetworkInfo()
	{
		return connectivityManager.getActiveNetworkInfo();
	}

	private class NetworkStateChangedRunnable implements Runnable
	{
		@Override
		public void run()
		{
			// Reads the state when the runnable runs, not from the intent, so callbacks see the
			// state after the delay; it is null when no network is active.
			final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

			for (ConnectivityChangedCallback connectivityChangedCallback : callbacks)
			{
				connectivityChangedCallback.onNetworkStateChange(networkInfo);
			}
		}
	}

	public interface ConnectivityChangedCallback
	{
		/**
		 * The network state has changed and the new network state is return via the method
		 * argument.
		 *
		 * @param networkInfo
		 */
		public void onNetworkStateChange(final NetworkInfo networkInfo);
	}
}
