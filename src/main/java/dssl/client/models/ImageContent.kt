/*
 * An image linked to an alarm, with optional preview, thumbnail and full URLs.
 */
package dssl.client.models

class ImageContent(
    val contentId: String,
    val previewUrl: String?,
    val thumbnailUrl: String?,
    val imageUrl: String?
)
