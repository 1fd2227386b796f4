package de.peltezo.lib;

import android.app.Activity;
import android.content.Context;

import de.peltezo.lib.model.tasks.LocalSavedRequestTask;
import de.peltezo.lib.model.tasks.MemberInvitationTask;
import de.peltezo.lib.services.PeltezoServiceImpl;
import de.peltezo.lib.utils.DataStorage;
import de.peltezo.lib.utils.DataValidator;
import de.peltezo.lib.utils.IRLogger;

/**
 * The main controller Interface of the IRLSession
 * @category Peltezo SDK
 */
public class IRLSession
{
	// Fields
	private static final String	TAG		= IRLSession.class.getName();

	/**
	 * Static, so it holds the activity passed to initIRLSession until clearSession sets it to
	 * null.
	 */
	protected static Context	mContext;

	// Public

	/**
	 * Initiates the Session with debug mode off.
	 * @param activity
	 * @param applicationIdentifier
	 * @category Peltezo SDK - Public Interface
	 */
	public static void initIRLSession(Activity activity, String applicationIdentifier)
	{
		initIRLSession(activity, applicationIdentifier, false);
	}
	
	/**
	 * Initiates the Session: stores the activity as context and saves the
	 * application identifier to the DataStorage.
	 * @param activity
	 * @param applicationIdentifier
	 * @param isDebug Set debug mode
	 * @category Peltezo SDK - Public Interface
	 */
	public static void initIRLSession(Activity activity, String applicationIdentifier, boolean isDebug)
	{
		if(activity == null)
		{
			throw new IllegalArgumentException("Activity must not be null.");
		}
		
		if(applicationIdentifier == null)
		{
			throw new IllegalArgumentException("ApplicationIdentifier must not be null.");
		}
		
		// Failures here are only logged. The caller cannot tell whether the identifier was stored.
		try
		{
			IRLogger.mode = isDebug?DebugMode.ON:DebugMode.OFF;
			IRLogger.logDebugMessage(TAG, "IRLSession Version Number: 1.3.2");
			IRLogger.logDebugMessage(TAG, "run initIRLSession");
			// The stored context is the activity itself, not its application context.
			IRLSession.mContext = activity;
			IRLogger.logDebugMessage(TAG, "save app identifier: " + applicationIdentifier);
			DataStorage.setValue(mContext, "appIdentifier", applicationIdentifier);
		}
		catch(Exception e)
		{
			IRLogger.logErrorMessage(TAG, e.getMessage());
		}
	}

	/**
	 * Starts the background tasks: sends locally saved requests and, unless
	 * the user is currently locked, requests a member invitation via
	 * {@link PeltezoServiceImpl}.
	 * @return true if the invitation task was started
	 * @category Peltezo SDK - Public Interface
	 */
	public static boolean startSession()
	{
		// initIRLSession must run first. Without it, nothing starts and false is returned.
		if ( mContext == null )
		{
			IRLogger.logDebugMessage(TAG, "Missing ApplicationContext.");
			return false;
		}

		try
		{
			IRLogger.logDebugMessage(TAG, "start Session");

			// Locally saved requests are sent on every start, even when the user is locked.
			new LocalSavedRequestTask().execute(mContext);
			
			// A locked user gets no invitation request, and false is returned.
			if(DataValidator.isUserCurrentlyLocked(mContext)){
				return false;
			}
			else{
				new MemberInvitationTask(mContext, new PeltezoServiceImpl(mContext)).execute();
				
				return true;
			}
		}
		catch(Exception e)
		{
			IRLogger.logErrorMessage(TAG, e.getMessage());
		}
		return false;
	}

	/**
	 * Ends the User Session,clears the DataStorage and all Session specific objects
	 * @return boolean
	 * @category Peltezo SDK - Public Interface
	 */
	public static boolean terminateSession()
	{
		// Always returns true. An error while clearing is only logged.
		IRLogger.logDebugMessage(TAG, "terminating Session");
		try
		{
			clearSession();
		}
		catch(Exception e)
		{
			IRLogger.logInfoMessage(TAG, "DataStorage couldn't be cleared");
		}
		IRLogger.logDebugMessage(TAG, "Session terminated");
		return true;
	}

	// Private

	/**
	 * Helper Method to clear the DataStorage and the Context
	 */
	private static void clearSession()
	{
		if(mContext != null)
		{
			DataStorage.clearData(mContext);
		}
		// Reached only if clearData did not throw. After this, startSession returns false until
		// initIRLSession runs again.
		mContext = null;
	}

	/**
	 * Only static members are used, so no instances are created.
	 */
	private IRLSession()
	{
	}
}
