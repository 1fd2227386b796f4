package de.meldalio.tanken.helpers

import android.content.res.ColorStateList
import android.graphics.Typeface
import android.location.Address
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.text.style.TextAppearanceSpan
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import com.android.billingclient.api.ProductDetails
import com.google.android.libraries.places.api.model.Place
import de.meldalio.tanken.service.model.AffiliateLink
import de.meldalio.tanken.service.model.AppSettings
import de.meldalio.tanken.service.model.AtuAffiliateData
import de.meldalio.tanken.service.model.AtuType
import de.meldalio.tanken.service.model.GasStation
import de.meldalio.tanken.service.model.InitApiResponse
import de.meldalio.tanken.service.model.Profile
import de.meldalio.tanken.service.model.ProfileType
import java.util.Calendar
import kotlin.math.roundToLong

/**
 * LiveData observer which gets unsubscribed after first emitted event.
 */
fun <T> LiveData<T>.observeOnce(lifecycleOwner: LifecycleOwner, observer: Observer<T>) {
  observe(lifecycleOwner, object : Observer<T> {
    override fun onChanged(t: T) {
      observer.onChanged(t)
      // Removes only this wrapper, after the first value is handed on. If the LiveData already
      // holds a value, that value counts as the first event.
      removeObserver(this)
    }
  })
}

fun Address?.differentCoordinatesThan(otherAddress: Address?): Boolean {
  return when {
    // Two null addresses count as the same, and exactly one null counts as different.
    this == null -> otherAddress != null
    otherAddress == null -> true
    else -> latitude != otherAddress.latitude || longitude != otherAddress.longitude
  }
}

/**
 * Is the current Fragment the only available Fragment in the Activity
 */
fun Fragment?.isOnlyFragment(): Boolean {
  // A null fragment or a missing activity gives false, since null never equals 0.
  return this?.activity?.supportFragmentManager?.backStackEntryCount == 0
}

/**
 * Is the current Fragment the top one on the screen?
 */
fun Fragment.isVisibleToUser(): Boolean {
  return isVisible && isResumed
}

/**
 * Renumbers Calendar's Sunday-first constants to Monday = 1 … Sunday = 7, e.g. SUNDAY (1) becomes
 * 7.
 */
fun Calendar.getDayOfWeek() = when (get(Calendar.DAY_OF_WEEK)) {
  Calendar.MONDAY -> 1
  Calendar.TUESDAY -> 2
  Calendar.WEDNESDAY -> 3
  Calendar.THURSDAY -> 4
  Calendar.FRIDAY -> 5
  Calendar.SATURDAY -> 6
  Calendar.SUNDAY -> 7
  else -> 0
}

fun TextView.setTypefaceByHighlighted(isHighlighted: Boolean) {
  if (isHighlighted) {
    setTypeface(typeface, Typeface.BOLD)
  } else {
    // Passing a bold typeface with NORMAL would keep it bold, so a non-bold variant is created
    // first.
    setTypeface(Typeface.create(typeface, Typeface.NORMAL), Typeface.NORMAL)
  }
}

fun AppCompatActivity.isContextActive(): Boolean {
  return !(this.isFinishing || this.isDestroyed)
}

fun Bundle.putProfileType(key: String, profileType: ProfileType) {
  putString(key, profileType.name)
}

fun Bundle.getProfileType(key: String, defaultValue: ProfileType? = null): ProfileType? {
  return try {
    // A missing key or a name that is no longer in ProfileType ends in the catch and yields
    // defaultValue.
    ProfileType.valueOf(getString(key, null))
  } catch (e: Exception) {
    defaultValue
  }
}

/**
 * Mapping profile objects in LiveData, so that even if observers won't get triggered
 * if any profile property was changed but emitted object is still the same instance
 * then emit only if any entity property was really changed
 **/
fun <T> LiveData<T>.getDistinctProfile(): LiveData<T> {
  val mediator: MediatorLiveData<T> = MediatorLiveData()
  mediator.addSource(this, object : Observer<T> {
    private var lastObj: Profile? = null
    private var initialized: Boolean = false

    override fun onChanged(obj: T) {
      // The comparison is against a copy taken at the last emission, so a Profile mutated in place
      // and re-emitted as the same instance still counts as changed. The first value always
      // passes, even null.
      if (initialized && obj == lastObj) {
        return
      }
      if (!initialized) {
        initialized = true
      }
      // Only Profile values are remembered, so for any other T, lastObj stays null and only
      // repeated nulls are dropped.
      if (obj is Profile?) {
        lastObj = obj?.copy()
      }
      // postValue delivers on the main thread, and values posted in quick succession may collapse
      // into the last one.
      mediator.postValue(obj)
    }
  })
  return mediator
}

/**
 * Adds clickable span to SpannableStringBuilder.
 *
 * @param targetText clickable text
 * @param linkColor clickable text color
 * @param textSize clickable text size
 * @param regularColor text color
 * @param clickCallback on clickable text click callback
 */
fun SpannableStringBuilder.addClickableSpan(
  targetText: String,
  linkColor: Int?,
  textSize: Int,
  @ColorInt regularColor: Int,
  clickCallback: () -> Unit
): SpannableStringBuilder {

  val text = toString()

  if (text.contains(targetText)) {
    // Only the first occurrence is styled. For "Read terms now" with target "terms": regular 0..5,
    // link 5..10, regular 10..14. Without a match the builder is returned unchanged.
    val spanBeginning = text.indexOf(targetText)
    val spanEnding = spanBeginning + targetText.length

    setSpan(
      TextAppearanceSpan(
        Typeface.DEFAULT.toString(),
        Typeface.NORMAL,
        textSize,
        ColorStateList.valueOf(regularColor),
        ColorStateList.valueOf(regularColor)
      ),
      0,
      spanBeginning,
      0
    )

    setSpan(
      object : ClickableSpan() {
        override fun updateDrawState(textPaint: TextPaint) {
          // Bold and the link colour apply only when linkColor is given. The underline is always
          // applied.
          linkColor?.let {
            textPaint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
            textPaint.linkColor = linkColor
          }
          textPaint.isUnderlineText = true
          super.updateDrawState(textPaint)
        }

        override fun onClick(widget: View) {
          clickCallback.invoke()
        }
      },
      spanBeginning,
      spanEnding,
      0
    )

    setSpan(
      TextAppearanceSpan(
        Typeface.DEFAULT.toString(),
        Typeface.NORMAL,
        textSize,
        ColorStateList.valueOf(regularColor),
        ColorStateList.valueOf(regularColor)
      ),
      spanEnding,
      text.length,
      0
    )
  }

  return this
}

/**
 * Checks whether petrol station is valid.
 *
 * @param profile currently used profile
 *
 * @return true - valid, false - invalid
 */
fun GasStation.isValid(profile: Profile): Boolean {
  // A station without a primary fuel, or whose outdated flag is null, is invalid. Closed stations
  // count only when the profile does not restrict to open ones.
  return getPrimaryFuel()?.outdated == false && (!profile.showOnlyOpen || isOpen)
}

/**
 * Adds bottom padding based on system window insets
 */
fun View?.setWindowInsetBottomPadding(shouldApplyInsets: Boolean = true) {
  this?.let {
    // Captured once, outside the listener, so repeated inset dispatches replace the extra padding
    // instead of adding to it.
    val padding = it.paddingBottom
    ViewCompat.setOnApplyWindowInsetsListener(this) { view, insets ->
      val systemBarsInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())

      if (shouldApplyInsets) {
        view.setPadding(
          view.paddingLeft,
          view.paddingTop,
          view.paddingRight,
          padding + systemBarsInsets.bottom
        )
      }

      insets
    }
  }
}

/**
 * Update the top/bottom margin of a view by the system inset
 */
fun View.updateBottomAndTopMarginWithSystemInsets() {
  ViewCompat.setOnApplyWindowInsetsListener(this) { contentHolderLayout, insets ->
    val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())

    val top = systemBars.top
    val bottom = systemBars.bottom

    // Start and end margins are kept. Top and bottom are replaced by the system bar insets, so any
    // margins set in the layout are lost there.
    contentHolderLayout.setMargin(
      marginStart = (layoutParams as? ViewGroup.MarginLayoutParams)?.marginStart
        ?: 0,
      marginTop = top,
      marginEnd = (layoutParams as? ViewGroup.MarginLayoutParams)?.marginEnd
        ?: 0,
      marginBottom = bottom
    )

    insets
  }
}

/**
 * Set the margin for a view
 * @param marginStart The margin start size
 * @param marginTop The margin top size
 * @param marginEnd The margin end size
 * @param marginBottom The margin bottom size
 */
fun View.setMargin(
  marginStart: Int,
  marginTop: Int,
  marginEnd: Int,
  marginBottom: Int
) {
  (layoutParams as ViewGroup.MarginLayoutParams).apply {
    setMargins(marginStart, marginTop, marginEnd, marginBottom)
    // Reassigning layoutParams makes the view request a new layout.
    layoutParams = this
  }
}

/**
 * Get locality of the place or its name if locality is not defined
 * @return Locality or name
 */
fun Place.getLocalityOrName(): String? {
  return addressComponents?.asList()?.firstOrNull { it.types.contains("locality") }?.name
    ?: name
}

fun ProductDetails.getPriceAmountMicrosPerMonth(): Long? {
  // Uses only the first offer and its first pricing phase. first() throws if either list is empty.
  val subscriptionPeriod = subscriptionOfferDetails
    ?.first()
    ?.pricingPhases
    ?.pricingPhaseList
    ?.first()
    ?.billingPeriod
    ?: ""
  val monthsInPeriod = TimeHelper.getMonthsFromIso8601Period(subscriptionPeriod)
  val priceMicros = subscriptionOfferDetails
    ?.first()
    ?.pricingPhases
    ?.pricingPhaseList
    ?.first()
    ?.priceAmountMicros
  // A yearly price of 11_990_000 micros over 12 months gives 999_167 micros per month.
  return if (monthsInPeriod == null || priceMicros == null) {
    null
  } else {
    (priceMicros.toFloat() / monthsInPeriod).roundToLong()
  }
}

fun ProductDetails.getSubscriptionPeriodMonths(): Int? {
  val subscriptionPeriod = subscriptionOfferDetails
    ?.first()
    ?.pricingPhases
    ?.pricingPhaseList
    ?.first()
    ?.billingPeriod
    ?: ""
  return TimeHelper.getMonthsFromIso8601Period(subscriptionPeriod)
}

fun InitApiResponse.mapToAppSettings(): AppSettings {
  val affiliateLink = AffiliateLink(
    isEnabled = affiliateEnabled ?: false,
    text = affiliateText ?: "",
    url = affiliateUrl ?: "",
    background = affiliateBackground ?: ""
  )

  // An unknown or null type falls back to GENERIC.
  val atuType = when (atuType) {
    "generic" -> AtuType.GENERIC
    "klima" -> AtuType.KLIMA
    else -> AtuType.GENERIC
  }
  val affiliateData = AtuAffiliateData(
    type = atuType,
    textShopNearby = atuTextShop ?: "",
    textNoShopNearby = atuTextNoShop ?: "",
    enabled = atuEnabled ?: false
  )

  // Missing flags become false and missing texts become empty strings. minVersion is passed
  // through unchanged.
  return AppSettings(
    showAlert = showAlert ?: false,
    alertType = alertType ?: "",
    alertTitle = alertTitle ?: "",
    alertContent = alertContent ?: "",
    alertUrl = alertUrl ?: "",
    showSurvey = showSurvey ?: false,
    surveyId = surveyId ?: "",
    showRating = appRating ?: false,
    minVersion = minVersion,
    affiliateLink = affiliateLink,
    atuAffiliateData = affiliateData
  )
}
