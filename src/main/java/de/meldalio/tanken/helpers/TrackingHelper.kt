package de.meldalio.tanken.helpers

import android.content.Context
import android.preference.PreferenceManager

import de.infonline.lib.IOLSession
import de.infonline.lib.IOLSessionPrivacySetting
import de.infonline.lib.IOLSessionType
import de.infonline.lib.IOLViewEvent
import de.infonline.lib.IOLViewEvent.IOLViewEventType
import de.infonline.lib.iomb.IOMB
import de.infonline.lib.iomb.measurements.Measurement
import de.infonline.lib.iomb.measurements.iomb.IOMBSetup

/**
 * Tracking is done with the INFOnline SZM session and the IOMB (IO-Measurement Block) library.
 * * Initialize the tracking with calling [initTrackingSession].
 * * You can log events with [logAppearEvent] and [logRefreshEvent]. Category should be one of the IFO constants.
 * * Nothing is tracked while the user has opted out.
 */
class TrackingHelper {

    companion object {
        // IFOs
        const val IFO_START_PAGE = "Startseite"
        const val IFO_ONBOARDING_SCREEN = "Onboarding"
        const val IFO_ROUTE = "Route"
        const val IFO_GAS_STATION = "Gas_Station"
        const val IFO_MANUAL_LOCATION = "Manual_Location"
        const val IFO_CURRENT_LOCATION = "Current_Location"
        const val IFO_ROUTE_BEST_DEAL = "Route_Best_Deal"
        const val IFO_LOCATION_BEST_DEAL = "Location_Best_Deal"
        const val IFO_ROUTE_PRICE = "Route_Price"
        const val IFO_LOCATION_PRICE = "Location_Price"
        const val IFO_ROUTE_DISTANCE = "Route_Distance"
        const val IFO_LOCATION_DISTANCE = "Location_Distance"
        const val IFO_GAS_STATION_DETAIL = "Gas_Station_Detail"
        const val IFO_ADD_ROUTE = "Add_Route"
        const val IFO_ADD_ROUTE_ADDRESS = "Add_Route_Address"
        const val IFO_ADD_MANUAL_LOCATION = "Add_Manual_Location"
        const val IFO_ADD_CURRENT_LOCATION = "Add_Current_Location"
        const val IFO_ENTER_MANUAL_LOCATION_ADDRESS = "Enter_Manual_Location_Address"
        const val IFO_IMPRESSUM = "Impressum"
        const val IFO_ADD_GAS_STATION = "Add_Gas_Station"
        const val IFO_DATENSCHUTZ = "Datenschutz"

        // tracking parameter
        private const val OPT_OUT = "optOut"
        private const val siteId = "YOUR_OFFER_ID"
        private var optOut = false
        private var startPageSent = false

        /**
         * Stays null until IOMB.create delivers a session.
         */
        internal var IOMBSession: Measurement? = null

        /**
         * starts tracking session if the user didn't opt out
         * @param context relevant for opt out preference
         */
        fun initTrackingSession(context: Context) {
            // Defaults to false when the preference was never written, so tracking is on until the
            // user opts out.
            optOut = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(OPT_OUT, false)
            if (!optOut) {
                startTrackingSession(context)
                startIombTrackingSession()
            }
        }

        /**
         * starts tracking session.
         * can also be used as restart after opt out by user -
         * but anyway the start page event will only be sent one time.
         * @param context for initialisation
         */
        private fun startTrackingSession(context: Context) {
            // Initialises the SZM session before starting it. The same path runs at launch and
            // after opting back in.
            IOLSession.getSessionForType(IOLSessionType.SZM).initIOLSession(context, siteId, false, IOLSessionPrivacySetting.LIN)
            IOLSession.getSessionForType(IOLSessionType.SZM).startSession()
        }

        private val setup = IOMBSetup("https://data-placeholder.apps.iocnt.de", "YOUR_OFFER_ID")

        private fun startIombTrackingSession() {
            IOMB.create(setup)
                    .subscribe { session -> IOMBSession = session }
        }

        /**
         * stops tracking session
         */
        private fun terminateTrackingSession() {
            IOLSession.getSessionForType(IOLSessionType.SZM).terminateSession()
        }

        /**
         * Terminates an existing IOMB Session.
         */
        private fun terminateIombTrackingSession() {
            IOMB.delete(Measurement.Type.IOMB)
        }

        /**
         * logs an informative offer Update action
         * @param context context for logEvent
         * @param category this is a IFO string like [IFO_START_PAGE]
         */
        fun logRefreshEvent(context: Context?, category: String) {
            logEvent(context, category, IOLViewEvent.IOLViewEventType.Refreshed)
        }

        /**
         * logs an informative offer Appear action
         * @param context context for logEvent
         * @param category this is a IFO string like [IFO_START_PAGE]
         * @return true or false depending on if the event was sent or not
         */
        fun logAppearEvent(context: Context?, category: String): Boolean {
            return logEvent(context, category, IOLViewEventType.Appeared)
        }

        /**
         * logs an informative offer event
         * @param context the event is only sent if the context is not null
         * @param ifoName this is a IFO string like [IFO_START_PAGE]
         * @param eventType this is the viewEvent like [IOLViewEventType.Appeared]
         * @return true or false depending on if the event was sent or not
         */
        private fun logEvent(context: Context?, ifoName: String, eventType: IOLViewEventType): Boolean {
            // Opt-out is checked on every call, so events stop as soon as setOptOutState flips the
            // flag, before the sessions finish terminating.
            if (context == null || optOut) return false
            // The start page is counted at most once per process: startPageSent lives only in
            // memory, and opting out and back in does not reset it.
            if (ifoName == IFO_START_PAGE && startPageSent) return false

            IOLSession.getSessionForType(IOLSessionType.SZM).logEvent(IOLViewEvent(eventType, ifoName, null))

            // IOMBSession is filled in asynchronously by the IOMB.create subscription, so events
            // logged before it arrives reach only the SZM session.
            IOMBSession?.let { session ->
                val iombEventType = convertToIOMBViewEventType(eventType)
                session.logEvent(de.infonline.lib.iomb.IOLViewEvent(iombEventType, ifoName, null))
            }

            // Set only after the event has gone out, so a call dropped for a null context or
            // opt-out does not use up the single start page event.
            if (ifoName == IFO_START_PAGE) startPageSent = true

            return true
        }

        /**
         * Returns a status flag whether we already sent a 'start page start'
         * measurement in this app session.
         */
        fun isStartPageSent(): Boolean {
            // True once any start page event was sent in this process, whichever event type was
            // used.
            return startPageSent
        }

        /**
         * Converts an IOLViewEventType to an IomB compatible IOLViewEventType.
         * The library separates between two differing Tracking Approaches.
         * @param eventType Tracking approach 1
         * @return Tracking approach 2.
         */
        private fun convertToIOMBViewEventType(eventType: IOLViewEventType): de.infonline.lib.iomb.IOLViewEvent.IOLViewEventType {
            // This when is an expression over an enum, so it must be exhaustive. A new event type
            // fails to compile until it is mapped here.
            return when(eventType) {
                IOLViewEventType.Appeared -> de.infonline.lib.iomb.IOLViewEvent.IOLViewEventType.Appeared
                IOLViewEventType.Disappeared -> de.infonline.lib.iomb.IOLViewEvent.IOLViewEventType.Disappeared
                IOLViewEventType.Refreshed -> de.infonline.lib.iomb.IOLViewEvent.IOLViewEventType.Refreshed
            }
        }

        /**
         * returns the opt out status - if user decided to opt out or not
         * @return true if user opt out and false if not
         */
        fun getOptOutState(): Boolean {
            return optOut
        }

        /**
         * set opt out state - if user decides to opt out or not
         * @param state true to opt out and false to opt in
         */
        fun setOptOutState(context: Context, state: Boolean) {
            // apply() writes to disk asynchronously. The in-memory flag is set right after it, so
            // logEvent sees the new state at once and the next initTrackingSession reads it from
            // preferences.
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(OPT_OUT, state).apply()
            optOut = state
            if (optOut) {
                terminateTrackingSession()
                terminateIombTrackingSession()
            } else {
                startTrackingSession(context)
                startIombTrackingSession()
            }
        }

    }
}
