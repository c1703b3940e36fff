/*
 * Declares the storage calls for camera placeholder rows. They cover a batch upsert that
 * overwrites rows with the same key, a deferred read of the whole table, and a wipe of the table.
 */
package dssl.client.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import dssl.client.db.entity.CameraPlaceholderEntity
import io.reactivex.Maybe

@Dao
interface CameraPlaceholdersDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun saveCameraPlaceholders(placeholders: List<CameraPlaceholderEntity>)

    @Query("SELECT * FROM camera_placeholders")
    fun getCameraPlaceholders(): Maybe<List<CameraPlaceholderEntity>>

    @Query("DELETE FROM camera_placeholders")
    fun deleteCameraPlaceholders()
}
