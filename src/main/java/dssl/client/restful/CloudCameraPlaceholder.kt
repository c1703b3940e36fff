/*
 * Wraps one stored placeholder row, and toModel() hands back the same entity object it was given.
 */
package dssl.client.restful

import dssl.client.db.entity.CameraPlaceholderEntity

/**
 * A cloud camera known only by its stored row (guid, name, user, blocked) until the cloud lists
 * its channels.
 */
class CloudCameraPlaceholder(private val entity: CameraPlaceholderEntity) {

    fun toModel(): CameraPlaceholderEntity = entity
}
