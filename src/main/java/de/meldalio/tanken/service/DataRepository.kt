/*
 * Central data source for the app: it wraps the Room DAOs for profiles and fuel logs, the Retrofit
 * services for fuels, stations, routes, app settings and subscriptions, the Places SDK and a
 * location service, and hands results out as LiveData or suspend return values. A single instance
 * comes from getInstance, which builds it from the database and then runs init to open the
 * database on a worker thread and set up the Places and location services. Each network call posts
 * into a new MutableLiveData, with null posted on transport failure. Caches for fuels, app
 * settings, ATU shops and map events live as long as the instance, and the settings getters return
 * defaults until fetchAppSettings succeeds. fuelLogDataSource decides, at call time, whether
 * fuel-log queries read sample rows or user rows.
 */
package de.meldalio.tanken.service

import android.content.Context
import android.location.Address
import android.location.Location
import android.text.Html
import android.text.Spanned
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import com.google.android.libraries.places.api.model.AutocompletePrediction
import com.google.android.libraries.places.api.model.Place
import com.google.firebase.crashlytics.FirebaseCrashlytics
import de.meldalio.tanken.helpers.DataHelper
import de.meldalio.tanken.helpers.JsonHelper
import de.meldalio.tanken.helpers.isValid
import de.meldalio.tanken.helpers.mapToAppSettings
import de.meldalio.tanken.service.db.ProfileDatabase
import de.meldalio.tanken.service.db.dao.FuelLogDao
import de.meldalio.tanken.service.db.dao.ProfileDao
import de.meldalio.tanken.service.model.AffiliateLink
import de.meldalio.tanken.service.model.AppSettings
import de.meldalio.tanken.service.model.AtuShopInfo
import de.meldalio.tanken.service.model.CancelSubscriptionRequestBody
import de.meldalio.tanken.service.model.CancelSubscriptionResponse
import de.meldalio.tanken.service.model.Fuel
import de.meldalio.tanken.service.model.FuelLog
import de.meldalio.tanken.service.model.GasStation
import de.meldalio.tanken.service.model.InitApiResponse
import de.meldalio.tanken.service.model.LocationService
import de.meldalio.tanken.service.model.Profile
import de.meldalio.tanken.service.model.ProfileType
import de.meldalio.tanken.service.model.Route
import de.meldalio.tanken.service.model.Routes
import de.meldalio.tanken.service.model.SaveSubscriptionRequestBody
import de.meldalio.tanken.service.model.SaveSubscriptionResponse
import de.meldalio.tanken.service.model.Search
import de.meldalio.tanken.service.model.SearchRouteRequestBody
import de.meldalio.tanken.service.model.SelectedProfile
import de.meldalio.tanken.service.model.exceptions.SubscriptionCancellationException
import de.meldalio.tanken.service.model.exceptions.SubscriptionStoreException
import de.meldalio.tanken.view.ui.tool.DouglasPeuckerReducer
import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader
import java.nio.charset.Charset
import java.util.concurrent.Executors
import kotlin.math.roundToInt
import kotlinx.coroutines.withTimeout
import com.google.gson.reflect.TypeToken
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import timber.log.Timber

class DataRepository(private val profileDatabase: ProfileDatabase) {

    companion object { 
        @Volatile
        private var instance: DataRepository? = null

        /**
         * Double-checked locking: the lock is taken only while no instance exists, and takeIf
         * re-checks inside it. If ProfileDatabase.getInstance yields null, nothing is assigned and
         * null is returned, so a later call tries again. init runs while the lock is still held.
         */
        fun getInstance(context: Context): DataRepository? {
            if (instance == null) {
                synchronized(DataRepository::class.java) {
                    ProfileDatabase.getInstance(context)?.takeIf { instance == null }?.let {
                        instance = DataRepository(it)
                        instance?.init(context)
                    }
                }
            }
            return instance
        }
    }

    enum class FuelLogsDataSource(val value: Int) {
        SAMPLE_DATA(0),
        USER_DATA(1),
    }

    /**
     * All five services are created together with the repository, so they are shared by every
     * caller of the singleton.
     */
    private val tankenService: TankenService = TankenService.create()
    private val placesSdkService = PlacesSdkService()
    private val directionsService: DirectionsService = DirectionsService.create()
    private val locationService: LocationService = LocationService()
    private val minAppVersionService: MinAppVersionService = MinAppVersionService.create()

    private val profileDao: ProfileDao = profileDatabase.profileDao()
    private val fuelLogDao: FuelLogDao = profileDatabase.fuelLogDao()
    /**
     * Raw settings response; appSettings holds the mapped form that the getters read.
     */
    private var appUpdateData: InitApiResponse? = null


    /**
     * Profile list and profile count are forwarded from the DAO through these mediators, so they
     * can hold back values until the database exists (see init block).
     */
    private val _profiles: MediatorLiveData<List<Profile>> = MediatorLiveData()
    private val _selectedProfile: MutableLiveData<SelectedProfile> = MutableLiveData()
    private val location: MediatorLiveData<Address> = MediatorLiveData()
    private val _numberOfProfiles: MediatorLiveData<Int> = MediatorLiveData()

    /**
     * Guards startLocationUpdatesIfNecessary against attaching the location source to the mediator
     * twice; stopLocationUpdates resets it.
     */
    private var locationRequestsStarted = false
    /**
     * Origins of map interaction events already reported; duplicates are allowed, and the list is
     * never cleared.
     */
    private val mapInteractEvents = mutableListOf<String>()
    /**
     * Filled once by getFuels and then returned as is; the same list object goes to every caller.
     */
    private val fuels: MutableList<Fuel> = mutableListOf()
    private val atuShops: MutableList<AtuShopInfo> = mutableListOf()
    /**
     * Read on every fuel-log query, so changing it affects only LiveData requested afterwards;
     * LiveData handed out earlier keeps querying the old source.
     */
    var fuelLogDataSource: FuelLogsDataSource = FuelLogsDataSource.SAMPLE_DATA

    /**
     * An emission is forwarded only when databaseCreated holds any non-null value; an emission
     * dropped before that is not replayed, and the next DAO change is what gets through.
     */
    init {
        // Profiles are only passed on once the database has been created
        _profiles.addSource(profileDao.getAllProfiles()) {
            profileDatabase.databaseCreated.value?.let { _ ->
                _profiles.postValue(it)
            }
        }

        _numberOfProfiles.addSource(profileDao.getNumberOfProfiles()) {
            profileDatabase.databaseCreated.value?.let { _ ->
                _numberOfProfiles.postValue(it)
            }
        }
    }

    /**
     * An empty transaction on a single worker thread makes Room open the database there instead of
     * on the first caller's thread; shutdown lets that queued task finish and then releases the
     * thread.
     */
    private fun init(context: Context) {
        val service = Executors.newSingleThreadScheduledExecutor()
        service.execute {
        profileDatabase.runInTransaction {}
        }
        service.shutdown()

        placesSdkService.init(context)
        locationService.init(context)
    }

    /**
     * Stores all given profiles in the database.
     */
    suspend fun updateAllProfiles(profiles: List<Profile>) {
        profileDao.insertAllAsync(profiles)
    }

    /**
     * Automatically sets the selected profile for the start.
     * If the toggle "profile for current location" is active, it is selected by default.
     * Otherwise, the first location profile will be selected by default on startup.
     * Returns a LiveData value that indicates if the default init is complete.
     */
    fun initializeSelectedProfile(): LiveData<Boolean> {
        val data = MediatorLiveData<Boolean>()
        // postValue is asynchronous, so a profile set just before this call may not be visible
        // yet; in that case the profile list path below runs instead.
        if (getSelectedProfile().value != null) {
            data.postValue(true)
        } else {
            // The source stays attached, so every emission of the profile list repeats the choice:
            // a profile with currentLocation wins, otherwise the first LOCATION profile. An empty
            // list, or one with only route profiles, posts false.
            data.addSource(getProfiles()) { profiles ->
                val matchingProfile =
                    profiles.firstOrNull { it.currentLocation } ?: profiles.firstOrNull { it.type == ProfileType.LOCATION }
                if (matchingProfile != null) {
                    setSelectedProfile(
                        SelectedProfile(matchingProfile.id, matchingProfile.type)
                    )
                    data.postValue(true)
                } else {
                    data.postValue(false)
                }
            }
        }
        return data
    }


    /**
     * Requests the available fuels from the API only while none are stored.
     * The results are persisted in the repository.
     * @return List of Fuel objects
     */
    suspend fun getFuels(): List<Fuel> {
        // The list is cached only when the API returns at least one fuel; an empty answer, a null
        // body, a timeout or any other exception leaves it empty, so the next call asks again.
        if (fuels.isEmpty()) {
            try {
                // Timeout cancellation is an Exception too, so after 10 seconds the catch below
                // logs it and the method returns the empty list.
                withTimeout(10000L) {
                    tankenService.getFuelsAsync().await()?.fuels?.let {
                        if (it.isNotEmpty()) {
                            fuels.addAll(it)
                        }
                    }
                }
            } catch (e: Exception) {
                Log.d("TankenService", "Tanken service error occurred: " + e)
            }
        }

        return fuels
    }

    private var appSettings: AppSettings? = null

    /**
     * Successful settings are cached and returned without a new request; if the call fails or
     * mapping yields null, appSettings stays null and the next call retries within a 5 second
     * limit.
     */
    suspend fun fetchAppSettings(): AppSettings? {
        if (appSettings != null) return appSettings
        try {
            withTimeout(5000L) {
               appUpdateData = minAppVersionService.getMinAppVersionDataAsync().await()
            }
            appSettings = appUpdateData?.let { it.mapToAppSettings() }
        } catch (e: Exception) {
            Log.d("MinAppVersionService", "App settings service error occurred: " + e)
        }
        return appSettings
    }

    /**
     * Like the other flag getters here, this reads only the cached settings, so before
     * fetchAppSettings succeeds it returns false.
     */
    fun isAlertEnabled(): Boolean {
        return appSettings?.isAlertEnabled() ?: false
    }

    fun getAppSettings() = appSettings

    fun isSurveyEnabled(): Boolean {
        return appSettings?.isSurveyEnabled() ?: false
    }

    fun getSurveyId(): String? {
        return appSettings?.surveyId
    }

    /**
     * Unlike the other flags, this returns null instead of false while no settings have been
     * fetched.
     */
    fun isReviewEnabled(): Boolean? {
        return appSettings?.isReviewEnabled()
    }

    fun getSelectedProfile(): LiveData<SelectedProfile> {
        return _selectedProfile
    }

    fun setSelectedProfile(newSelectedProfile: SelectedProfile) {
        // postValue delivers on the main thread later, so getSelectedProfile().value does not
        // change immediately after this call.
        _selectedProfile.postValue(newSelectedProfile)
    }

    fun getProfiles(): LiveData<List<Profile>> {
        return _profiles
    }

    fun getNumberOfProfiles(): LiveData<Int> {
        return _numberOfProfiles
    }

    suspend fun getProfilesAsync(): List<Profile> {
        return profileDao.getAllProfilesAsync()
    }

    fun getProfile(id: Long): LiveData<Profile> {
        return profileDao.getDistinctProfile(id)
    }

    suspend fun updateProfile(profile: Profile) {
        profileDao.updateProfile(profile)
    }

    /**
     * Adds the profile to local storage.
     */
    suspend fun addProfile(profile: Profile): Long {
        return profileDao.insert(profile)
    }

    /**
     * Removes the profiles from local storage.
     */
    suspend fun deleteProfilesById(profileIdList: List<Long>): List<Long> {
        return profileDao.deleteProfilesById(profileIdList)
    }

    /**
     * Retrieves the corresponding gas stations asynchronously from the API service.
     * For this purpose, either the location request is sent, or the route request is sent, depending on the parameters.
     * @param profile - The profile object from which all search parameters are read.
     * @param filtered - Boolean flag that indicates whether the list is filtered or unfiltered.
     * @return Returns a LiveData value, that can be observed for changes.
     * If necessary, an empty list is returned.
     */
    fun getGasStations(profile: Profile, filtered: Boolean): LiveData<Search> {
        // A new LiveData is made per call. Profile types other than LOCATION and ROUTE, a location
        // profile without an address, or a route that reduces to null send no request, and the
        // LiveData then never emits.
        val data = MutableLiveData<Search>()

        val callback = object : Callback<Search> {
            override fun onResponse(
                call: Call<Search>,
                response: Response<Search>
            ) {
                // Any response that reaches onResponse, including an HTTP error with no body,
                // posts a Search; when the body is missing, the station list falls back to empty
                // whenever sorting yields null, and the forecast is null.
                var gasStations = response.body()?.gasStations

                gasStations?.let {
                    // Filtering applies isValid against this profile before sorting, so the sort
                    // order comes from profile.sortBy only over the stations that remain.
                    if (filtered) {
                        gasStations = gasStations?.filter {
                            it.isValid(profile)
                        }
                    }
                }

                data.postValue(
                    Search(
                        DataHelper.sortGasStations(gasStations, profile.sortBy) ?: emptyList(),
                        response.body()?.forecast
                    )
                )
            }

            override fun onFailure(call: Call<Search>, t: Throwable) {
                // Posting null on transport failure lets observers tell an unreachable service
                // apart from an empty result.
                data.postValue(null)
            }
        }

        if (profile.type == ProfileType.LOCATION) {
            getGasStationsForLocation(profile, callback)
        } else if (profile.type == ProfileType.ROUTE) {
            getGasStationsForRoute(profile, callback)
        }

        return data
    }

    private fun getGasStationsForLocation(profile: Profile, callback: Callback<Search>) {
        profile.address?.let {
            tankenService.search(
                it.latitude,
                it.longitude,
                profile.priceAge,
                profile.radius,
                profile.fuel,
            ).enqueue(callback)
        }
    }

    private fun getGasStationsForRoute(profile: Profile, callback: Callback<Search>) {
        // The route polyline is thinned with tolerance 100.0 before upload, and each kept point
        // becomes a two-element array of latitude then longitude. The route request sends price
        // age and fuel but no radius.
        DouglasPeuckerReducer.reduceWithTolerance(profile.route, 100.0)
            ?.let {
                val points = it.map { listOf(it.latitude, it.longitude).toTypedArray() }
                val requestBody = SearchRouteRequestBody(points, profile.priceAge, profile.fuel)
                tankenService.search(requestBody).enqueue(callback)
            }
    }

    /**
     * Retrieves the corresponding gas station detail information asynchronously from the API service.
     * @param gasStationId - The corresponding gas station id.
     * @param priceAge - The age of the price which should be retrieved from the API.
     * @return Returns a LiveData value, that can be observed for changes.
     * If necessary, [null] is returned.
     */
    fun getGasStation(
        gasStationId: String?,
        priceAge: Int?,
        radius: Int? = null
    ): LiveData<GasStation> {
        val data = MutableLiveData<GasStation>()

        val callback = object : Callback<GasStation> {
            override fun onResponse(
                call: Call<GasStation>,
                response: Response<GasStation>
            ) {
                data.postValue(response.body())
            }

            // Failures post null, so observers are told that no value is available.
            override fun onFailure(call: Call<GasStation>, t: Throwable) {
                data.postValue(null)
            }
        }

        // A request is sent only with a non-blank id and a priceAge; otherwise the LiveData never
        // emits. radius may be null and is passed through unchanged.
        if (gasStationId != null && gasStationId.isNotBlank() && priceAge != null) {
            tankenService.gasStation(gasStationId, priceAge, radius).enqueue(callback)
        }

        return data
    }

    /**
     * Retrieves Google Places API place prediction based on the specified string.
     * @param constraint - The query value.
     * @return Returns a LiveData value that can be observed for changes.
     */
    fun getPlaceSuggestions(constraint: String): LiveData<List<AutocompletePrediction>> {
        val data = MutableLiveData<List<AutocompletePrediction>>()

        // A blank query sends no request, and the returned LiveData then never emits.
        if (constraint.isNotBlank()) {
            placesSdkService.findAutocompletePredictions(constraint, {
                data.postValue(it.autocompletePredictions)
            })
        }
        return data
    }

    /**
     * Retrieves detailed Google Places API [Place] attributes.
     * @param placeId
     */
    fun getPlace(placeId: String): LiveData<Place> {
        val data = MutableLiveData<Place>()

        // The returned LiveData emits only if the Places service invokes the given callback.
        placesSdkService.fetchPlace(placeId, {
            data.postValue(it.place)
        })

        return data
    }

    fun getRouteWithAlternatives(fromAddress: Address, toAddress: Address): LiveData<List<Route>> {
        val data = MutableLiveData<List<Route>>()

        // Both addresses are turned into query strings by DataHelper, and alternatives = true asks
        // the directions API for more than one route.
        directionsService.getMapDirections(
            DataHelper.formatAddressAsQueryString(fromAddress),
            DataHelper.formatAddressAsQueryString(toAddress),
            alternatives = true
        ).enqueue(object : Callback<Routes> {
            override fun onResponse(call: Call<Routes>, response: Response<Routes>) {
                // An error response without a body posts null, just as a transport failure does.
                data.postValue(response.body()?.routes)
            }

            override fun onFailure(call: Call<Routes>, t: Throwable) {
                data.postValue(null)
            }
        })

        return data
    }

    fun getCurrentLocation(): LiveData<Address> {
        return locationService.getLocationSource()
    }

    /**
     * The first call attaches the location service's LiveData to the shared mediator; later calls
     * only request a new location, since the source is already attached. Every call returns the
     * same mediator, so observers survive repeated calls.
     */
    fun startLocationUpdatesIfNecessary(context: Context, addTimeout: Boolean = false): LiveData<Address> {
        if (!locationRequestsStarted) {
            val locationLiveData = locationService.getLocation(context, addTimeout)
            location.addSource(locationLiveData) {
                location.postValue(it)
            }
            locationRequestsStarted = true
        } else {
            locationService.getLocation(context, addTimeout)
        }

        return location
    }

    fun stopLocationUpdates() {
        // The source is removed before updates stop and the flag is reset, so the next
        // startLocationUpdatesIfNecessary attaches it again.
        location.removeSource(locationService.getLocationSource())
        locationService.stopLocationUpdates()
        locationRequestsStarted = false
    }

    /**
     * Map interaction event handler.
     * @param origin - Source of interaction event.
     */
    fun isMapInteractionEventSent(origin: String): Boolean {
        // Callers check this before reporting an event, so each origin is reported once per
        // repository lifetime; addMapInteractionEventToList records it.
        return mapInteractEvents.contains(origin)
    }

    /**
     * Map interaction event handler.
     * @param origin - Source of interaction event.
     */
    fun addMapInteractionEventToList(origin: String) {
        mapInteractEvents.add(origin)
    }

    suspend fun addFuelLog(fuelLog: FuelLog) {
        fuelLogDao.insert(fuelLog)
    }

    suspend fun deleteFuelLog(id: Int) {
        fuelLogDao.delete(id)
    }

    suspend fun getFuelLog(id: Int): FuelLog? {
        return fuelLogDao.getById(id)
    }

    fun getFuelLogs(year: Int, month: Int): LiveData<List<FuelLog>> {
        // Each fuel-log query below picks its DAO method from fuelLogDataSource at the moment of
        // the call; the returned LiveData then stays bound to that source.
        return when (fuelLogDataSource) {
            FuelLogsDataSource.USER_DATA -> {
                fuelLogDao.getUserFuelLogs(year, month)
            }

            FuelLogsDataSource.SAMPLE_DATA -> {
                fuelLogDao.getSampleFuelLogs(year, month)
            }
        }
    }

    suspend fun getTotalPrice(year: Int, month: Int): Float? {
        return when (fuelLogDataSource) {
            FuelLogsDataSource.USER_DATA -> {
                fuelLogDao.getTotalPriceForUserLogs(year, month)
            }

            FuelLogsDataSource.SAMPLE_DATA -> {
                fuelLogDao.getTotalPriceForSampleLogs(year, month)
            }
        }
    }

    /**
     * Returns the total price of the fuel logs in the specified year.
     */
    fun getTotalPrice(year: Int): LiveData<Float> {
        return when (fuelLogDataSource) {
            FuelLogsDataSource.USER_DATA -> {
                fuelLogDao.getTotalPriceForUserLogs(year)
            }

            FuelLogsDataSource.SAMPLE_DATA -> {
                fuelLogDao.getTotalPriceForSampleLogs(year)
            }
        }
    }

    /**
     * Returns a list of all past years that contain any fuel log in the table.
     */
    fun getPastYearsContainingFuelLogs(): LiveData<List<Int>> {
        return when (fuelLogDataSource) {
            FuelLogsDataSource.USER_DATA -> {
                fuelLogDao.getPastYearsContainingUserFuelLogs()
            }

            FuelLogsDataSource.SAMPLE_DATA -> {
                fuelLogDao.getPastYearsContainingSampleFuelLogs()
            }
        }
    }

    fun getAllFuelLogs(): LiveData<List<FuelLog>> {
        return when (fuelLogDataSource) {
            FuelLogsDataSource.USER_DATA -> {
                fuelLogDao.getAllUserFuelLogs()
            }

            FuelLogsDataSource.SAMPLE_DATA -> {
                fuelLogDao.getAllSampleFuelLogs()
            }
        }
    }

    /**
     * These suspend reads always query user logs, regardless of fuelLogDataSource.
     */
    suspend fun getUserFuelLogs(): List<FuelLog> {
        return fuelLogDao.getUserFuelLogs()
    }

    suspend fun getUserFuelLogsForYear(year: Int): List<FuelLog> {
        return fuelLogDao.getUserFuelLogsForSpecificYear(year)
    }

    suspend fun getUserFuelLogsForYearWithStartAndEndMonth(
        year: Int,
        startMonth: Int,
        endMonth: Int
    ): List<FuelLog> {
        return fuelLogDao.getUserFuelLogsForMultipleMonths(year, startMonth, endMonth)
    }

    suspend fun insertAll(fuelLogs: List<FuelLog>) {
        return fuelLogDao.insertAll(fuelLogs)
    }

    suspend fun userFuelLogsCount(): Int {
        return fuelLogDao.userFuelLogsCount()
    }

    suspend fun sampleFuelLogsCount(): Int {
        return fuelLogDao.sampleFuelLogsCount()
    }

    fun isAffiliateLinkAvailable(): Boolean {
        // A null appSettings counts as not available, because null == true is false.
        return appSettings?.isAffiliateLinkAvailable() == true
    }

    fun getAffiliateLink(): AffiliateLink? {
        // The link is returned only when the settings report it as available; otherwise null, even
        // if a link is stored.
        return appSettings?.affiliateLink?.takeIf { isAffiliateLinkAvailable() }
    }

    // region: Atu related methods
    /**
     * reads the Atu Shops Info from a file
     */
    fun initAtuShopListData(context: Context): List<AtuShopInfo>? {
        try {
            // Reads the whole asset into one buffer sized by available(), decodes it as UTF-8 and
            // parses it with Gson as a list of shops.
            val inputStream: InputStream = context.assets.open("json/atu_shops_info.json")
            val size: Int = inputStream.available()
            val buffer = ByteArray(size)
            inputStream.read(buffer)
            inputStream.close()
            val jsonString = String(buffer, Charset.forName("UTF-8"))
            val atuList = JsonHelper.gson.fromJson<List<AtuShopInfo>>(jsonString,
                    object : TypeToken<List<AtuShopInfo>>() {}.type)
            // Each successful call appends to atuShops, so calling it twice keeps two copies of
            // every shop. If any step throws, the error is logged, atuShops stays as it was and
            // null is returned.
            atuShops.addAll(atuList)
            return atuList
        } catch (e: Exception) {
            Timber.e("Error getting json file from assests")
        }
        return null
    }

    /**
     * Calculates the distance between user's current location and the atu shops defined in the list.
     * If a shop lies within the given radius, Pair(message to be displayed, link to be opened) is returned.
     * Otherwise Pair(text for no shop nearby, null) is returned, or null if that text is empty.
     */
    fun getAtuAffiliateLinkText(currentLocation: Location, radius: Int): Pair<Spanned?, String?>? {
        // Shops are checked in list order and the first one inside the radius is used, not
        // necessarily the nearest. With an empty nearby text no shop can return, and the method
        // falls through to the no-shop text.
        atuShops.forEach {
            val distance = locationService.getDistanceToTargetInsideRadius(currentLocation, it.latitude, it.longitude, radius)

            if (distance != null) {
                val textShopNearby = appSettings?.atuAffiliateData?.textShopNearby ?: ""

                if (textShopNearby.isNotEmpty()) {
                    // format the distance
                    val formattedDistance = (distance / 1000.0).let {
                        if (it < 1.0) "${distance}m" else "${it.roundToInt()}km"
                    }

                    // The configured text may hold [location] and [distance] placeholders, which
                    // are filled with the shop name and formatted distance before the HTML is
                    // parsed.
                    val message = textShopNearby
                            .replace("[location]", it.name)
                            .replace("[distance]", formattedDistance)

                    return Pair<Spanned?, String?>(Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY), it.url)
                }
            }
        }

        // Reached when no shop is in range or the nearby text is empty. The no-shop text is
        // returned without a link, and null is returned when that text is empty too.
        val textNoShopNearby = appSettings?.atuAffiliateData?.textNoShopNearby ?: ""
        if (textNoShopNearby.isNotEmpty()) {
            return Pair<Spanned?, String?>(Html.fromHtml(textNoShopNearby, Html.FROM_HTML_MODE_LEGACY), null)
        }

        return null
    }
    // endregion

    /**
     * Saves the subscription through the API service and passes the returned expiry time on.
     * @param purchaseToken - The corresponding google payment token.
     * @param orderId - The corresponding order id.
     */
    fun fetchAndSaveSubscriptionInfo(
        orderId: String,
        purchaseToken: String,
        onSaveCompleted: (expiryDate: String) -> Unit) {
        val requestBody = SaveSubscriptionRequestBody(purchaseToken = purchaseToken, orderId = orderId)

        tankenService.saveSubscription(
            body = requestBody
        ).enqueue(object : Callback<SaveSubscriptionResponse> {
            override fun onResponse(
                call: Call<SaveSubscriptionResponse>,
                response: Response<SaveSubscriptionResponse>
            ) {
                // Any 2xx code calls onSaveCompleted, with an empty string if the body has no
                // expiry time. Codes from 300 to 399 call nothing, and codes of 400 or more are
                // only recorded to Crashlytics, so the caller hears nothing on failure.
                if (response.code() in 200..299) {
                    onSaveCompleted(response.body()?.expiryTime ?: "")
                } else if (response.code() >= 400) {
                    val errorMessage = getErrorMessage(response.code(), response.errorBody())
                    FirebaseCrashlytics.getInstance().recordException(SubscriptionStoreException(errorMessage.toString()))
                }
            }

            override fun onFailure(call: Call<SaveSubscriptionResponse>, t: Throwable) {
                // A transport failure is only recorded; onSaveCompleted is not called.
                FirebaseCrashlytics.getInstance().recordException(t)
            }
        })
    }

    /**
     * Cancels the user's subscription through API service.
     * @param purchaseToken - The corresponding google payment token.
     */
    fun cancelSubscription(purchaseToken: String, onCancelCompleted: () -> Unit, onSubAlreadyCanceled: () -> Unit) {
        val requestBody = CancelSubscriptionRequestBody(purchaseToken = purchaseToken)

        tankenService.cancelSubscription(
            body = requestBody
        ).enqueue(object : Callback<CancelSubscriptionResponse> {
            override fun onResponse(
                call: Call<CancelSubscriptionResponse>,
                response: Response<CancelSubscriptionResponse>
            ) {
                // 200 means cancelled now and 201 means it was already cancelled. Other codes
                // below 400 call neither callback, and both errors and transport failures are only
                // recorded to Crashlytics.
                if (response.code() == 200) {
                    onCancelCompleted()
                } else if (response.code() == 201) {
                    onSubAlreadyCanceled()
                } else if (response.code() >= 400) {
                    val errorMessage = getErrorMessage(response.code(), response.errorBody())
                    FirebaseCrashlytics.getInstance().recordException(SubscriptionCancellationException(errorMessage.toString()))
                }
            }

            override fun onFailure(call: Call<CancelSubscriptionResponse>, t: Throwable) {
                FirebaseCrashlytics.getInstance().recordException(t)
            }
        })
    }

    /**
     * Extracts error messages out of a raw HTTP response.
     * @param responseCode  - Usually >= 400 response codes
     * @param errorBody     - The corresponding error body with error text information
     */
    fun getErrorMessage(responseCode: Int, errorBody: ResponseBody?) : StringBuilder {
        // Builds "Http code 404: " followed by every line of the error body joined without
        // separators. A null errorBody makes the reader constructor throw, so the catch appends
        // the exception message, or UNKNOWN CAUSE when it has none.
        val errorMsgStringBuilder = StringBuilder()
        errorMsgStringBuilder.append("Http code $responseCode: ")
        try {
            val reader = BufferedReader(InputStreamReader(errorBody?.byteStream()))
            var msg = reader.readLine()
            while (msg != null) {
                errorMsgStringBuilder.append(msg)
                msg = reader.readLine()
            }
        } catch (e: Exception) {
            errorMsgStringBuilder.append(e.message ?: "UNKNOWN CAUSE")
        }

        return errorMsgStringBuilder
    }
}
