package dssl.client.models

/**
 * A change to a category. A null field is left unchanged.
 */
class CategoryDiffModel(
    val name: String? = null,
    val description: String? = null,
    val unreadCount: Int? = null,
    val unprocessedCount: Int? = null
)
