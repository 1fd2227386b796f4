/*
 * Builds a standalone UTF-8 HTML page holding the fuel logs as a bordered table with German
 * headers. It formats dates and numbers for the German locale and escapes the free-text station
 * and fuel names.
 */
package de.meldalio.tanken.helpers

import android.text.TextUtils
import de.meldalio.tanken.service.model.FuelLog
import java.text.SimpleDateFormat
import java.util.Locale

object HtmlHelper {

    /**
     * Renders the fuel logs as one HTML document with a table, one row per log, in list order.
     */
    fun toHtmlTable(fuelLogs: List<FuelLog>?): String {
        // Created per call rather than shared, since SimpleDateFormat is not thread-safe. The
        // output is a two-digit day and month, a four-digit year and 24-hour time.
        val dateFormat = SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.GERMANY)
        val html = StringBuilder()
        html.append("<!DOCTYPE html>\n<html>\n<head>\n<meta charset=\"utf-8\">\n<title>Tanken</title>\n</head>\n<body>\n<table border=\"1\">\n")
        html.append("<tr><th>Datum</th><th>Tankstelle</th><th>Kraftstoff</th><th>Preis pro Liter (€)</th><th>Menge (l)</th><th>Gesamtpreis (€)</th></tr>\n")
        // A null or empty list still gives a valid page containing only the header row.
        fuelLogs?.forEach { log ->
            html.append("<tr>")
            html.append("<td>").append(dateFormat.format(log.time.time)).append("</td>")
            html.append("<td>").append(TextUtils.htmlEncode(log.gasStation)).append("</td>")
            html.append("<td>").append(TextUtils.htmlEncode(log.fuelType)).append("</td>")
            // German formatting uses a decimal comma, so 1.789 becomes "1,789". A null price or
            // volume leaves its cell empty, but totalPrice is formatted without a null fallback.
            html.append("<td>").append(log.pricePerLiter?.let { String.format(Locale.GERMANY, "%.3f", it) } ?: "").append("</td>")
            html.append("<td>").append(log.volumeInLiter?.let { String.format(Locale.GERMANY, "%.2f", it) } ?: "").append("</td>")
            html.append("<td>").append(String.format(Locale.GERMANY, "%.2f", log.totalPrice)).append("</td>")
            html.append("</tr>\n")
        }
        html.append("</table>\n</body>\n</html>\n")
        return html.toString()
    }
}
