/*
 * A stateless set of helpers in a companion object that turns addresses, prices, savings,
 * forecasts, opening hours and subscription data into display strings or Spanned text, and also
 * handles the keyboard, renders views to bitmaps and starts email intents. Most functions take
 * nullable inputs and return an empty string, an empty SpannedString or null when a required input
 * is missing, so callers can bind the results to views directly. Text built from string resources
 * that hold HTML markup is parsed with HtmlCompat in legacy mode. Functions keep no shared state,
 * so any of them can be called alone and in any order.
 */
package de.meldalio.tanken.helpers

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Typeface
import android.location.Address
import android.net.Uri
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.SpannedString
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.text.style.StyleSpan
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.Toast
import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import de.meldalio.tanken.R
import de.meldalio.tanken.service.model.Forecast
import de.meldalio.tanken.service.model.GasStation
import de.meldalio.tanken.service.model.Profile
import de.meldalio.tanken.service.model.ProfileType
import java.text.NumberFormat
import java.util.Calendar
import java.util.Currency
import java.util.Locale
import kotlin.math.roundToInt

/**
 * Provides UI operations, string processing and conversions used by the different modules
 */
class UiHelper {

    /**
     * Holds only functions and no fields, so every helper is called as UiHelper.name without
     * creating an instance.
     */
    companion object {

        /**
         * Returns the first address line of the given address.
         */
        fun formatAddress(address: Address?): String {
            if (address == null) {
                return ""
            }

            // The elvis returns an empty string when the address has no first line.
            return address.getAddressLine(0) ?: return ""
        }

        /**
         * Returns the formatted data as:
         * street, city
         */
        fun formatAddress(street: String?, city: String?): String {
            // Both parts must be non-null, so a known street with a null city still gives an empty
            // string; for example "Hauptstr. 1" and "Berlin" give "Hauptstr. 1, Berlin".
            return if (street != null && city != null)
                String.format(Locale.GERMANY, "%s, %s", street, city)
            else
                ""
        }

        /**
         * Returns the formatted data as:
         * first part of the address line, second part of the address line
         */
        fun formatAddressCompact(address: Address?): String {
            if (address == null) {
                return ""
            }

            // Joins the text before the first comma with the text between the first and second
            // comma, so "Hauptstr. 1, 10115 Berlin, Deutschland" becomes "Hauptstr. 1, 10115
            // Berlin".
            return formatAddress(formatAddressPrimary(address), formatAddressSecondary(address))
        }

        /**
         * Returns the formatted data as:
         * from address - to address
         */
        fun formatRouteAddress(fromAddress: Address?, toAddress: Address?): String {
            // A null side becomes an empty string from formatAddressCompact, so the " - "
            // separator is still present when one or both addresses are missing.
            return String.format(
                Locale.GERMANY, "%s - %s",
                formatAddressCompact(fromAddress), formatAddressCompact(toAddress)
            )
        }

        /**
         * Returns the formatted data as:
         * street, zip city
         */
        fun formatAddressCompact(street: String?, zip: String?, city: String?): String {
            // Delegates to the private three-part formatter, which returns an empty string if any
            // of street, zip or city is null.
            return formatAddress("%s, %s %s", street, zip, city)
        }

        /**
         * Returns the formatted data as:
         * street
         * zip city
         */
        fun formatAddressMultiline(street: String?, zip: String?, city: String?): String {
            return formatAddress("%s\n%s %s", street, zip, city)
        }

        /**
         * Returns the part of the address line before the first comma.
         */
        fun formatAddressPrimary(address: Address?): String {
            // For "Hauptstr. 1, 10115 Berlin, Deutschland" this gives "Hauptstr. 1"; a line
            // without a comma is returned whole and trimmed.
            return address?.getAddressLine(0)?.substringBefore(',')?.trim() ?: ""
        }

        /**
         * Returns the part of the address line between the first and the second comma.
         */
        private fun formatAddressSecondary(address: Address?): String {
            // For "Hauptstr. 1, 10115 Berlin, Deutschland" this gives "10115 Berlin"; if the line
            // has no comma, substringAfter returns the whole line, so the result is the trimmed
            // whole line.
            return address?.getAddressLine(0)?.substringAfter(',')?.substringBefore(',')?.trim()
                ?: ""
        }

        /**
         * Shared by the compact and multiline variants; the format must hold exactly three %s
         * placeholders, filled in the order street, zip, city.
         */
        private fun formatAddress(format: String, street: String?, zip: String?, city: String?): String {
            return if (street != null && zip != null && city != null)
                String.format(Locale.GERMANY, format, street, zip, city)
            else
                ""
        }

        /**
         * Computes how much money is saved by buying perQuantity litres at the lowest price
         * instead of the highest, then fills it into one of three resource templates; for example
         * lowest 1.70, highest 1.80 and the default 40 give about 4.0.
         */
        fun formatSavings(
            context: Context?, lowestPrice: Float?, highestPrice: Float?,
            perQuantity: Int = 40, isShort: Boolean = false, compact: Boolean = false
        ): Spanned {
            // A highest price of -1.0f is handled like a missing price, so no savings text is
            // shown.
            if (context == null || lowestPrice == null || highestPrice == null || highestPrice == -1.0f) {
                return SpannedString("")
            }

            // The price difference between the highest and the lowest price for the given quantity
            val priceCombined = (highestPrice - lowestPrice) * perQuantity
            // isShort is checked first, so if both flags are true the short template wins; only
            // the compact and full templates receive perQuantity as a second argument.
            val htmlFormatted =
                if (isShort) {
                    String.format(
                        Locale.GERMANY, context.getString(R.string.gas_station_item_savings_short),
                        priceCombined
                    )
                } else if (compact) {
                    String.format(
                        Locale.GERMANY, context.getString(R.string.gas_station_item_savings_compact),
                        priceCombined, perQuantity
                    )
                } else {
                    String.format(
                        Locale.GERMANY, context.getString(R.string.gas_station_item_savings),
                        priceCombined, perQuantity
                    )
                }
            // The templates contain HTML markup, which fromHtml turns into styled spans.
            return HtmlCompat.fromHtml(htmlFormatted, HtmlCompat.FROM_HTML_MODE_LEGACY)
        }

        /**
         * Fixes isShort to true and compact to false.
         */
        fun formatSavingsShort(
            context: Context?, lowestPrice: Float?, highestPrice: Float?,
            perQuantity: Int = 40
        ): Spanned {
            return formatSavings(context, lowestPrice, highestPrice, perQuantity, true, false)
        }

        /**
         * Fixes compact to true and isShort to false.
         */
        fun formatSavingsCompact(
            context: Context?, lowestPrice: Float?, highestPrice: Float?,
            perQuantity: Int = 40
        ): Spanned {
            return formatSavings(context, lowestPrice, highestPrice, perQuantity, false, true)
        }

        /**
         * German locale uses a decimal comma and one decimal place, so 3.456f gives "3,5 km".
         */
        fun formatDistance(distance: Float?): String {
            return if (distance == null)
                ""
            else
                "${String.format(Locale.GERMANY, "%.1f", distance)} km"
        }


        /**
         * Picks the opening-time entry whose day equals today; an empty list or no entry for today
         * gives an empty string.
         */
        fun formatBusinessHoursForToday(gasStation: GasStation): String {
            if (gasStation.openingTimes.isEmpty()) {
                return ""
            }
            val calendar = Calendar.getInstance(Locale.GERMANY)
            // This value must use the same day numbering as the day field of the opening times, or
            // firstOrNull finds no match.
            val today: Int = calendar.getDayOfWeek()
            return (gasStation.openingTimes.firstOrNull { it.day == today }?.readableHours) ?: ""
        }

        /**
         * Returns the current location label if currentLocation, otherwise the profile name or a short address
         */
        fun formatProfileName(context: Context?, profile: Profile): String {
            // Precedence is the current-location label, then a non-blank profile name, then the
            // part of the address between the first and second comma; with a null context a
            // current-location profile falls back to its address part.
            return if (profile.currentLocation)
                context?.getString(R.string.profile_name_current_location)
                    ?: formatAddressSecondary(profile.address)
            else if (profile.name.isNotBlank())
                profile.name
            else
                formatAddressSecondary(if (profile.type == ProfileType.ROUTE) profile.toAddress else profile.address)
        }

        /**
         * Open means either open around the clock or flagged open; the color and background
         * helpers below use the same condition so label, color and shape agree.
         */
        fun getOpenStatusLabel(context: Context?, gasStation: GasStation): String {
            if (context == null) {
                return ""
            }
            return if (gasStation.isOpenNonStop() || gasStation.isOpen)
                context.getString(R.string.gas_station_open)
            else
                context.getString(R.string.gas_station_closed)
        }

        /**
         * Returns a resolved color int rather than a resource id, so the result can be applied to
         * a TextView directly.
         */
        fun getOpenStatusTextColor(context: Context?, gasStation: GasStation): Int? {
            if (context == null) {
                return null
            }

            return if (gasStation.isOpenNonStop() || gasStation.isOpen) {
                ContextCompat.getColor(context, R.color.opened)
            } else {
                ContextCompat.getColor(context, R.color.closed)
            }
        }

        /**
         * Returns a drawable resource id; the context is not used to resolve it, but a null
         * context still gives null.
         */
        fun getOpenStatusBackground(context: Context?, gasStation: GasStation): Int? {
            if (context == null) {
                return null
            }

            return if (gasStation.isOpenNonStop() || gasStation.isOpen) {
                R.drawable.shape_background_gas_station_open
            } else {
                R.drawable.shape_background_gas_station_closed
            }
        }

        /**
         * The radius is passed as the format argument of the resource string.
         */
        fun formatRadius(context: Context?, radius: Int?): String {
            return if (context != null && radius != null)
                context.getString(R.string.profile_value_radius, radius)
            else
                ""
        }

        fun formatPriceAge(context: Context?, priceAge: Int?): String {
            if (context == null || priceAge == null) {
                return ""
            }
            // -1 stands for no age limit and selects the "all" label instead of a number.
            return if (priceAge == -1) {
                context.getString(R.string.profile_value_price_age_all)
            } else {
                context.getString(R.string.profile_value_price_age, priceAge.toString())
            }
        }

        /**
         * Hides the soft keyboard using the field's window token; HIDE_NOT_ALWAYS hides it only if
         * it was not opened explicitly by the user.
         */
        fun hideKeyboard(context: Context?, editText: EditText?) {
            if (context == null || editText == null) {
                return
            }

            (context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.hideSoftInputFromWindow(
                editText.windowToken,
                InputMethodManager.HIDE_NOT_ALWAYS
            )
        }

        /**
         * Sets the Edit Text focused and shows the keyboard.
         */
        fun showKeyboard(context: Context?, editText: EditText?) {
            if (context == null || editText == null) {
                return
            }

            // Focus is requested first so the input method attaches to this field before
            // showSoftInput is called.
            editText.requestFocus()
            (context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.showSoftInput(
                editText,
                InputMethodManager.SHOW_IMPLICIT
            )
        }

        /**
         * Renders a view that may not be attached to a window: measuring with UNSPECIFIED lets it
         * take its natural size, layout places it at the origin, and draw paints it into a bitmap
         * of that size; each step needs the one before, since measuredWidth and measuredHeight are
         * zero until measure runs and createBitmap rejects zero sizes.
         */
        fun createBitmapFromView(view: View): Bitmap {
            view.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, // layoutParams.width is ignored by measure
                ViewGroup.LayoutParams.WRAP_CONTENT, // layoutParams.height is ignored by measure
            )
            view.measure(
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            )
            view.layout(0, 0, view.measuredWidth, view.measuredHeight)

            // ARGB_4444 uses 16 bits per pixel with 4 bits per channel, halving memory compared to
            // ARGB_8888 at the cost of colour depth.
            val bitmap = Bitmap.createBitmap(view.measuredWidth, view.measuredHeight, Bitmap.Config.ARGB_4444)
            view.draw(Canvas(bitmap))
            return bitmap
        }

        /**
         * Multiplies dp by the display density and rounds, so 16 dp at density 2.75 gives 44 px
         * and 10 dp at density 2.625 gives 26 px.
         */
        fun dpToPx(context: Context, dp: Int): Int {
            val displayMetrics = DisplayMetrics()
            (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.getMetrics(
                displayMetrics
            )
            return (dp * displayMetrics.density).roundToInt()
        }

        fun formatForecast(context: Context?, forecast: Forecast?): Spanned {
            if (context == null || forecast == null) {
                return SpannedString("")
            }
            // Trend 1 means rising, -1 sinking and 0 staying; any other value gives an empty label
            // and, below, the default black color.
            val forecastTrend = when (forecast.trend) {
                1 -> context.getString(R.string.forecast_trend_rising)
                -1 -> context.getString(R.string.forecast_trend_sinking)
                0 -> context.getString(R.string.forecast_trend_staying)
                else -> ""
            }

            // Format the forecast text. Remove html line break tags
            val forecastText = forecast.text?.replace("<br>", "") ?: ""

            val forecastTextColorRes = when (forecast.trend) {
                1 -> R.color.trending_rising
                -1 -> R.color.trending_sinking
                0 -> R.color.trending_staying
                else -> R.color.on_surface_black
            }

            // Get Hex color
            val forecastTextColor =
                String.format("#%06X", (0xFFFFFF and ContextCompat.getColor(context, forecastTextColorRes)))

            // Adding color to text
            val htmlFormatted =
                "$forecastTrend $forecastText".replace("<b>", "<font color=\"$forecastTextColor\"><b>")
                    .replace("</b>", "</b></font>")

            return HtmlCompat.fromHtml(htmlFormatted, HtmlCompat.FROM_HTML_MODE_LEGACY)
        }

        /**
         * Returns the text with a clickable span over the first occurrence of the email address, a
         * plain builder if the address is null or absent, and null if text or context is null.
         */
        fun createClickableEmailSpannable(
            context: Context?, text: String?, emailAddress: String?,
            @ColorRes linkColorRes: Int, @StringRes startWithRes: Int, @StringRes failedRes: Int
        ): SpannableStringBuilder? {
            if (text == null || context == null) {
                return null
            }

            val spannableString = SpannableStringBuilder(text)
            if (spannableString.isNotEmpty() &&
                emailAddress != null &&
                text.contains(emailAddress)) {
                val clickableSpannable = object : ClickableSpan() {

                    // The typeface and linkColor are set before super, because
                    // ClickableSpan.updateDrawState copies linkColor into the paint color and
                    // turns underlining on.
                    override fun updateDrawState(textPaint: TextPaint) {
                        textPaint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
                        textPaint.linkColor = ContextCompat.getColor(context, linkColorRes)
                        super.updateDrawState(textPaint)

                        // Runs after super so that the underline super enabled is turned off
                        // again.
                        textPaint.isUnderlineText = false
                    }

                    override fun onClick(view: View) {
                        // Opens the mail chooser with only the recipient; subject and body stay
                        // empty.
                        sendEmail(context, emailAddress, null, null, startWithRes, failedRes)
                    }
                }

                // Spans the first occurrence only; for an address of length 8 found at index 10
                // the span covers 10 to 18, and flags 0 gives the default span behaviour.
                spannableString.setSpan(
                    clickableSpannable, text.indexOf(emailAddress),
                    text.indexOf(emailAddress) + emailAddress.length, 0
                )
            }
            return spannableString
        }

        /**
         * Builds an ACTION_SEND intent with recipient and optional subject and body, and shows the
         * failedRes message as a long toast if no activity can handle it.
         */
        fun sendEmail(
            context: Context?, emailAddress: String?, subject: String?, body: String?,
            @StringRes startWithRes: Int, @StringRes failedRes: Int
        ) {
            try {
                // Used as the selector below, so only apps that handle mailto links are offered
                // while the extras still travel on the ACTION_SEND intent.
                val emailSelectorIntent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))

                // Email setup
                val emailIntent = Intent(Intent.ACTION_SEND)
                emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf(emailAddress))
                if (subject != null) {
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject)
                }
                if (body != null) {
                    emailIntent.putExtra(Intent.EXTRA_TEXT, body)
                }
                emailIntent.selector = emailSelectorIntent

                // The chooser title comes from startWithRes; with a null context nothing is
                // started.
                context?.startActivity(Intent.createChooser(emailIntent, context.getString(startWithRes)))
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(context, failedRes, Toast.LENGTH_LONG)
                    .show()
            }
        }

        /**
         * Any null input gives an empty result; a period of 1 or 12 months uses a dedicated
         * template, any other count is passed as a third argument to the generic one.
         */
        fun formatSubscriptionPrice(
            context: Context?,
            priceMicros: Long?,
            currencyCodeIso4217: String?,
            periodInMonths: Int?
        ): Spanned {
            if (context == null ||
                priceMicros == null ||
                currencyCodeIso4217 == null ||
                periodInMonths == null) {
                return SpannedString("")
            }

            val priceFormatted = formatPriceMicrosToDecimalString(priceMicros)
            // getSymbol with the German locale gives the local symbol, for example "€" for EUR.
            val currencySymbol = Currency.getInstance(currencyCodeIso4217)?.getSymbol(Locale.GERMANY) ?: currencyCodeIso4217
            val htmlFormatted = when (periodInMonths) {
                1 -> context.getString(
                    R.string.premium_subscription_price_1_month,
                    priceFormatted,
                    currencySymbol
                )
                12 -> context.getString(
                    R.string.premium_subscription_price_1_year,
                    priceFormatted,
                    currencySymbol
                )
                else -> context.getString(
                    R.string.premium_subscription_price_X_months,
                    priceFormatted,
                    currencySymbol,
                    periodInMonths
                )
            }

            return HtmlCompat.fromHtml(htmlFormatted, HtmlCompat.FROM_HTML_MODE_LEGACY)
        }

        /**
         * Formats the given subscription price with its currency symbol as a per month price
         */
        fun formatSubscriptionPerMonthPrice(
            context: Context?,
            priceMicros: Long?,
            currencyCodeIso4217: String?
        ): Spanned {
            // Same guards as formatSubscriptionPrice, but the period is not needed because the
            // template always describes one month.
            if (context == null || priceMicros == null || currencyCodeIso4217 == null)
                return SpannedString("")

            val priceFormatted = formatPriceMicrosToDecimalString(priceMicros)
            val currencySymbol = Currency.getInstance(currencyCodeIso4217)?.getSymbol(Locale.GERMANY) ?: currencyCodeIso4217

            return HtmlCompat.fromHtml(
                context.getString(R.string.premium_subscription_price_per_month, priceFormatted, currencySymbol),
                HtmlCompat.FROM_HTML_MODE_LEGACY)
        }

        private fun formatPriceMicrosToDecimalString(priceMicros: Long?): String = if (priceMicros == null)
            ""
        else {
            // Dividing micros by 10,000 gives cents, rounding keeps whole cents, and dividing by
            // 100 gives the unit price, so 4,990,000 micros becomes 4.99 and then "4,99".
            val rounded = (priceMicros / 10_000f).roundToInt() / 100f
            String.format(Locale.GERMANY, "%.2f", rounded)
        }

        /**
         * Default price formatter for the German locale
         */
        fun formatPrice(value: Float): String {
            // The German currency format puts the symbol after the amount, so 1.5f gives "1,50 €".
            val formatter = NumberFormat.getCurrencyInstance(Locale.GERMANY)
            return formatter.format(value)
        }

        /**
         * Price formatter with three decimals and a decimal comma, without currency symbol
         * E.g. 1.519 => 1,519
         */
        fun formatPricePerLiter(value: Float): String {
            // Formats with the default locale and then swaps any point for a comma, so the result
            // has a comma whether or not that locale already uses one.
            return String.format("%.3f", value).replace(".", ",")
        }

        /**
         * Replaces decimal 7,9 to 7.9
         */
        fun replaceDecimalCommaToPoint(string: String): String {
            // Replaces every comma, so "1,234,5" becomes "1.234.5", not only the decimal
            // separator.
            return string.replace(",", ".")
        }

        /**
         * Replaces 7.9 to decimal 7,9
         */
        fun replaceDecimalPointToComma(string: String): String {
            // Replaces every point, so any grouping points also become commas.
            return string.replace(".", ",")
        }

        /**
         * Changes to a SpannableString the given string to StyleSpan with the bold style
         */
        fun styleToBold(string: String): SpannableString {
            val body = SpannableString(string)
            // INCLUSIVE_EXCLUSIVE makes text inserted at the start also bold, but not text
            // appended at the end.
            body.setSpan(StyleSpan(Typeface.BOLD), 0, string.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

            return body
        }

        /**
         * Checks the device is a tablet
         */
        fun checkIsTablet(ctx: Context): Boolean {
            // Compares only the screen size bits, so both LARGE and XLARGE layouts count as
            // tablets.
            return (ctx.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE
        }

        fun removeAllNonWordCharacters(string: String?): String {
            // Removes everything except ASCII letters and digits, including spaces and umlauts, so
            // "Straße 5" becomes "Strae5"; null gives an empty string.
            return string?.replace("[^a-zA-Z0-9]".toRegex(), "") ?: ""
        }

        /**
         * Gives a pretty format to a created file path
         */
        fun formatCreatedFileLocation(uri: Uri?): String {
            // For a file URI the scheme-specific part is like
            // "///storage/emulated/0/Download/x.csv", which splits into two parts, giving a new
            // line followed by "(Download/x.csv)"; any other path gives an empty string.
            val rawFileLocation = uri?.schemeSpecificPart?.split("storage/emulated/0/")
            return if (rawFileLocation != null && rawFileLocation.size == 2)
                String.format("%s", System.lineSeparator() + "(" + rawFileLocation[1] + ")")
            else
                ""
        }
    }
}
