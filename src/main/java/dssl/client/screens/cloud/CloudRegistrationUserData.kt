package dssl.client.screens.cloud

import java.io.Serializable

/** What the registration forms collected for a new cloud account. */
class CloudRegistrationUserData(val email: String) : Serializable
