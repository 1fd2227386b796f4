package de.meldalio.tanken.service.db.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Transaction
import de.meldalio.tanken.service.model.FuelLog

/**
 * Reads split rows by is_sample: 0 marks the user's own logs and 1 marks sample logs.
 */
@Dao
interface FuelLogDao {

    @Insert
    suspend fun insert(fuelLog: FuelLog)

    /**
     * The LiveData emits again whenever fuel_logs changes, so observers see new or deleted logs
     * without querying again.
     */
    @Query("SELECT * FROM fuel_logs WHERE YEAR(purchase_date) = :year AND MONTH(purchase_date) = :month  AND is_sample = 0")
    fun getUserFuelLogs(year: Int, month: Int): LiveData<List<FuelLog>>

    @Query("SELECT * FROM fuel_logs WHERE YEAR(purchase_date) = :year AND MONTH(purchase_date) = :month  AND is_sample = 1")
    fun getSampleFuelLogs(year: Int, month: Int): LiveData<List<FuelLog>>

    /**
     * Both month bounds are inclusive, so 4 and 6 return three months of the given year. If
     * startMonth is greater than endMonth, BETWEEN matches nothing.
     */
    @Query("SELECT * FROM fuel_logs WHERE YEAR(purchase_date) = :year AND MONTH(purchase_date) BETWEEN :startMonth AND :endMonth AND is_sample = 0 ORDER BY purchase_date ASC")
    suspend fun getUserFuelLogsForMultipleMonths(year: Int, startMonth: Int, endMonth: Int): List<FuelLog>

    @Query("SELECT * FROM fuel_logs WHERE YEAR(purchase_date) = :year AND is_sample = 0 ORDER BY purchase_date ASC")
    suspend fun getUserFuelLogsForSpecificYear(year: Int): List<FuelLog>

    @Query("SELECT * FROM fuel_logs WHERE is_sample = 0 ORDER BY purchase_date ASC")
    suspend fun getUserFuelLogs(): List<FuelLog>

    @Query("SELECT * FROM fuel_logs WHERE id = :id")
    suspend fun getById(id: Int): FuelLog?

    @Query("DELETE FROM fuel_logs WHERE id = :id")
    suspend fun delete(id: Int)

    /**
     * DISTINCT gives each year once however many logs it holds. There is no ORDER BY, so the order
     * of years is not fixed.
     */
    @Query("SELECT DISTINCT YEAR(purchase_date) FROM fuel_logs WHERE is_sample = 0")
    fun getPastYearsContainingUserFuelLogs(): LiveData<List<Int>>

    @Query("SELECT DISTINCT YEAR(purchase_date) FROM fuel_logs WHERE is_sample = 1")
    fun getPastYearsContainingSampleFuelLogs(): LiveData<List<Int>>

    @Query("SELECT SUM(total_price) FROM fuel_logs WHERE is_sample = 0 AND YEAR(purchase_date) = :year AND MONTH(purchase_date) = :month")
    suspend fun getTotalPriceForUserLogs(year: Int, month: Int): Float?

    @Query("SELECT SUM(total_price) FROM fuel_logs WHERE is_sample = 1 AND YEAR(purchase_date) = :year AND MONTH(purchase_date) = :month")
    suspend fun getTotalPriceForSampleLogs(year: Int, month: Int): Float?

    @Query("SELECT SUM(total_price) FROM fuel_logs WHERE is_sample = 0 AND YEAR(purchase_date) = :year")
    fun getTotalPriceForUserLogs(year: Int): LiveData<Float>

    @Query("SELECT SUM(total_price) FROM fuel_logs WHERE is_sample = 1 AND YEAR(purchase_date) = :year")
    fun getTotalPriceForSampleLogs(year: Int): LiveData<Float>

    @Query("SELECT COUNT(*) FROM fuel_logs WHERE is_sample = 1")
    suspend fun sampleFuelLogsCount(): Int

    @Query("SELECT COUNT(*) FROM fuel_logs WHERE is_sample = 0")
    suspend fun userFuelLogsCount(): Int

    /**
     * All inserts run in one transaction, so if one insert throws, the earlier ones are rolled
     * back and nothing from the list is kept.
     */
    @Transaction
    suspend fun insertAll(fuelLogs: List<FuelLog>) = fuelLogs.forEach { log ->
        insert(log)
    }

    @Query("SELECT * FROM fuel_logs WHERE is_sample = 1")
    fun getAllSampleFuelLogs(): LiveData<List<FuelLog>>

    @Query("SELECT * FROM fuel_logs WHERE is_sample = 0")
    fun getAllUserFuelLogs(): LiveData<List<FuelLog>>
}
