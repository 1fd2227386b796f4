/*
 * Stores and reads fuel logs in the fuel_log table through Room. Each date filter reads the time
 * column as epoch milliseconds and turns it into a local-time year and month with STRFTIME. Month
 * parameters are zero-based, so callers pass 0 for January and 11 for December. Methods returning
 * LiveData run again when the table changes, while suspend methods read once and must be called
 * from a coroutine. Every read except getById filters on isSampleData, which keeps the two kinds
 * of logs apart.
 */
package de.meldalio.tanken.service.db.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Transaction
import de.meldalio.tanken.service.model.FuelLog

/**
 * Reads split rows by isSampleData: 0 marks the user's own logs and 1 marks sample logs.
 */
@Dao
interface FuelLogDao {

    /**
     * Uses Room's default ABORT strategy, so a row that clashes with an existing key throws
     * instead of replacing it.
     */
    @Insert
    suspend fun insert(fuelLog: FuelLog)

    /**
     * The LiveData emits again whenever fuel_log changes, so observers see new or deleted logs
     * without querying again.
     */
    @Query("SELECT * FROM fuel_log WHERE isSampleData = 0 AND CAST(STRFTIME('%Y', datetime(time/1000, 'unixepoch', 'localtime')) AS INT) = :year AND CAST(STRFTIME('%m', datetime(time/1000, 'unixepoch', 'localtime')) AS INT) = :month+1 ORDER BY time DESC")
    fun getUserFuelLogs(year: Int, month: Int): LiveData<List<FuelLog>>

    /**
     * Example: month 2 matches logs whose local month is March, because 2+1 is compared with
     * STRFTIME's 1-based month. time/1000 drops the milliseconds before the conversion.
     */
    @Query("SELECT * FROM fuel_log WHERE isSampleData = 1 AND CAST(STRFTIME('%Y', datetime(time/1000, 'unixepoch', 'localtime')) AS INT) = :year AND CAST(STRFTIME('%m', datetime(time/1000, 'unixepoch', 'localtime')) AS INT) = :month+1 ORDER BY time DESC")
    fun getSampleFuelLogs(year: Int, month: Int): LiveData<List<FuelLog>>

    /**
     * Both month bounds are inclusive, so 4 and 6 return three months of the given year. If
     * startMonth is greater than endMonth, the query matches nothing.
     */
    @Query("SELECT * FROM fuel_log WHERE isSampleData = 0 AND CAST(STRFTIME('%Y', datetime(time/1000, 'unixepoch', 'localtime')) AS INT) = :year AND CAST(STRFTIME('%m', datetime(time/1000, 'unixepoch', 'localtime')) AS INT) >= :startMonth+1 AND CAST(STRFTIME('%m', datetime(time/1000, 'unixepoch', 'localtime')) AS INT) <= :endMonth+1 ORDER BY time DESC")
    suspend fun getUserFuelLogsForMultipleMonths(year: Int, startMonth: Int, endMonth: Int): List<FuelLog>

    @Query("SELECT * FROM fuel_log WHERE isSampleData = 0 AND CAST(STRFTIME('%Y', datetime(time/1000, 'unixepoch', 'localtime')) AS INT) = :year ORDER BY time DESC")
    suspend fun getUserFuelLogsForSpecificYear(year: Int): List<FuelLog>

    /**
     * Has no ORDER BY, so unlike the month queries the row order is not fixed.
     */
    @Query("SELECT * FROM fuel_log WHERE isSampleData = 0")
    suspend fun getUserFuelLogs(): List<FuelLog>

    /**
     * Returns null when no row has this id, and does not check isSampleData.
     */
    @Query("SELECT * FROM fuel_log WHERE id = :id")
    suspend fun getById(id: Int): FuelLog?

    @Query("DELETE FROM fuel_log WHERE id = :id")
    suspend fun delete(id: Int)

    /**
     * DISTINCT gives each year once however many logs it holds. ORDER BY time DESC puts the
     * newest year first.
     */
    @Query("SELECT DISTINCT CAST(STRFTIME('%Y', datetime(time/1000, 'unixepoch', 'localtime')) AS INT) FROM (SELECT time FROM fuel_log WHERE isSampleData = 0) ORDER BY time DESC")
    fun getPastYearsContainingUserFuelLogs(): LiveData<List<Int>>

    @Query("SELECT DISTINCT CAST(STRFTIME('%Y', datetime(time/1000, 'unixepoch', 'localtime')) AS INT) FROM (SELECT time FROM fuel_log WHERE isSampleData = 1) ORDER BY time DESC")
    fun getPastYearsContainingSampleFuelLogs(): LiveData<List<Int>>

    /**
     * SUM over no matching rows gives NULL, so a month without logs returns null rather than 0.
     */
    @Query("SELECT SUM(totalPrice) FROM fuel_log WHERE isSampleData = 0 AND CAST(STRFTIME('%Y', datetime(time/1000, 'unixepoch', 'localtime')) AS INT) = :year AND CAST(STRFTIME('%m', datetime(time/1000, 'unixepoch', 'localtime')) AS INT) = :month+1")
    suspend fun getTotalPriceForUserLogs(year: Int, month: Int): Float?

    @Query("SELECT SUM(totalPrice) FROM fuel_log WHERE isSampleData = 1 AND CAST(STRFTIME('%Y', datetime(time/1000, 'unixepoch', 'localtime')) AS INT) = :year AND CAST(STRFTIME('%m', datetime(time/1000, 'unixepoch', 'localtime')) AS INT) = :month+1")
    suspend fun getTotalPriceForSampleLogs(year: Int, month: Int): Float?

    @Query("SELECT SUM(totalPrice) FROM fuel_log WHERE isSampleData = 0 AND CAST(STRFTIME('%Y', datetime(time/1000, 'unixepoch', 'localtime')) AS INT) = :year")
    fun getTotalPriceForUserLogs(year: Int): LiveData<Float>

    @Query("SELECT SUM(totalPrice) FROM fuel_log WHERE isSampleData = 1 AND CAST(STRFTIME('%Y', datetime(time/1000, 'unixepoch', 'localtime')) AS INT) = :year")
    fun getTotalPriceForSampleLogs(year: Int): LiveData<Float>

    @Query("SELECT COUNT(id) FROM fuel_log WHERE isSampleData = 1")
    suspend fun sampleFuelLogsCount(): Int

    @Query("SELECT COUNT(id) FROM fuel_log WHERE isSampleData = 0")
    suspend fun userFuelLogsCount(): Int

    /**
     * Every insert runs inside one transaction, so if any log fails, the logs already inserted in
     * this call are rolled back.
     */
    @Transaction
    suspend fun insertAll(fuelLogs: List<FuelLog>) = fuelLogs.forEach { log ->
        insert(log)
    }

    @Query("SELECT * FROM fuel_log WHERE isSampleData = 1")
    fun getAllSampleFuelLogs(): LiveData<List<FuelLog>>

    /**
     * Returns all user logs of any date with no ordering, and emits again on every table change.
     */
    @Query("SELECT * FROM fuel_log WHERE isSampleData = 0")
    fun getAllUserFuelLogs(): LiveData<List<FuelLog>>
}
