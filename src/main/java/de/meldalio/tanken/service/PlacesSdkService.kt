package de.meldalio.tanken.service

import android.content.Context
import com.google.android.libraries.places.api.Places
import com.google.android.libraries.places.api.model.AutocompleteSessionToken
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.api.model.TypeFilter
import com.google.android.libraries.places.api.net.FetchPlaceRequest
import com.google.android.libraries.places.api.net.FetchPlaceResponse
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse
import com.google.android.libraries.places.api.net.PlacesClient

/**
 * Address search through the Places SDK: German address predictions for a query, and the details
 * of one place. One session token joins the predictions with the place fetched after them.
 */
class PlacesSdkService {

    companion object {
        private const val PLACES_API_KEY = "YOUR_PLACES_API_KEY"
        private val PLACE_FIELDS = listOf(Place.Field.NAME, Place.Field.LAT_LNG, Place.Field.ADDRESS, Place.Field.ADDRESS_COMPONENTS)
    }

    private var placesClient: PlacesClient? = null
    private var sessionToken: AutocompleteSessionToken? = null

    fun init(context: Context) {
        Places.initialize(context.applicationContext, PLACES_API_KEY)
        placesClient = Places.createClient(context.applicationContext)
    }

    fun findAutocompletePredictions(query: String, onSuccess: (FindAutocompletePredictionsResponse) -> Unit) {
        val token = sessionToken ?: AutocompleteSessionToken.newInstance().also { sessionToken = it }
        val request = FindAutocompletePredictionsRequest.builder()
            .setCountry("de")
            .setTypeFilter(TypeFilter.ADDRESS)
            .setSessionToken(token)
            .setQuery(query)
            .build()
        placesClient?.findAutocompletePredictions(request)?.addOnSuccessListener { onSuccess(it) }
    }

    /**
     * Fetching a place ends the session, so the next query starts a new one.
     */
    fun fetchPlace(placeId: String, onSuccess: (FetchPlaceResponse) -> Unit) {
        val builder = FetchPlaceRequest.builder(placeId, PLACE_FIELDS)
        sessionToken?.let { builder.setSessionToken(it) }
        sessionToken = null
        placesClient?.fetchPlace(builder.build())?.addOnSuccessListener { onSuccess(it) }
    }
}
