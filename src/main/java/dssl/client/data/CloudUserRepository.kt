/*
 * Saves a cloud user's username by wrapping it in a CloudUserEntity and passing the DAO insert to
 * runDbTask.
 */
package dssl.client.data

import dssl.client.db.dao.CloudUsersDao
import dssl.client.db.entity.CloudUserEntity
import javax.inject.Inject

class CloudUserRepository @Inject constructor(
    private val cloudUsersDao: CloudUsersDao
) : BaseRepository() {

    fun saveUser(username: String) {
        runDbTask { cloudUsersDao.insertIfEmpty(CloudUserEntity(username)) }
    }
}
