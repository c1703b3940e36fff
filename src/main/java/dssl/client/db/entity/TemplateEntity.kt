/*
 * Room row for a named layout template whose id is caller-assigned.
 */
package dssl.client.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "templates")
data class TemplateEntity(
    @PrimaryKey val id: Int,
    val name: String,
    val pattern: String
)
