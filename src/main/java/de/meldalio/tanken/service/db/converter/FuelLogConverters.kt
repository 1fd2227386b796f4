/*
 * Lets Room store a Calendar as epoch milliseconds and read it back as a Calendar in the device's
 * default time zone. Only the instant is kept, not the original zone.
 */
package de.meldalio.tanken.service.db.converter

import androidx.room.TypeConverter
import java.util.Calendar

/**
 * Functions to convert between elementary database types and Calendar.
 */
object FuelLogConverters {
    @TypeConverter
    @JvmStatic
    fun toCalendar(timeInMillis: Long) : Calendar {
        val calendar = Calendar.getInstance()
        calendar.setTimeInMillis(timeInMillis)
        return calendar!!
    }

    @TypeConverter
    @JvmStatic
    fun fromCalendar(calendar: Calendar) : Long {
        return calendar.getTimeInMillis()
    }
}
