/*
 * Manages rows of the profiles table through Room: reads ordered by position, inserts that either
 * abort or skip on key conflicts, single and batch deletes by id, and updates. Single-profile
 * reads go through getDistinctProfile, which passes the protected query's LiveData to the
 * getDistinctProfile helper.
 */
package de.meldalio.tanken.service.db.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import de.meldalio.tanken.helpers.getDistinctProfile
import de.meldalio.tanken.service.model.Profile

@Dao
abstract class ProfileDao {
    /**
     * Rows come in position order; rows of equal position have no fixed order.
     */
    @Query("SELECT * FROM profiles ORDER BY position")
    abstract fun getAllProfiles(): LiveData<List<Profile>>

    @Query("SELECT * FROM profiles ORDER BY position")
    abstract suspend fun getAllProfilesAsync(): List<Profile>

    @Query("SELECT COUNT(*) FROM profiles")
    abstract fun getNumberOfProfiles(): LiveData<Int>

    @Insert(onConflict = OnConflictStrategy.ABORT)
    abstract suspend fun insert(profile: Profile): Long

    @Insert(onConflict = OnConflictStrategy.ABORT)
    abstract fun insertAll(profiles: List<Profile>)

    /**
     * IGNORE skips profiles whose key already exists and still inserts the others.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    abstract suspend fun insertAllAsync(profiles: List<Profile>)

    @Query("SELECT * FROM profiles WHERE id = :id")
    protected abstract fun getProfile(id: Long): LiveData<Profile>

    fun getDistinctProfile(id: Long): LiveData<Profile> {
        return getProfile(id).getDistinctProfile()
    }

    @Query("DELETE from profiles WHERE id = :id")
    abstract suspend fun deleteProfileById(id: Long): Int

    /**
     * Deletes each id in one transaction and returns only the ids that removed a row. For ids 3
     * and 9 where only 3 exists, the result is [3], and a repeated id appears once.
     */
    @Transaction
    suspend fun deleteProfilesById(profileIdList: List<Long>): List<Long> {
        val listOfDeletedProfiles = mutableListOf<Long>()
        profileIdList.forEach { id ->
            val numOfDeletedRows = deleteProfileById(id)
            if (numOfDeletedRows > 0) {
                listOfDeletedProfiles.add(id)
            }
        }
        return listOfDeletedProfiles
    }

    @Update
    abstract suspend fun updateProfile(profile: Profile)
}
