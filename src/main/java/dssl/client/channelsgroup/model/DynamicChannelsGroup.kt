/*
 * A group holding only a name, Serializable so it can be put in a Bundle.
 */
package dssl.client.channelsgroup.model

import java.io.Serializable

open class DynamicChannelsGroup(val name: String) : Serializable
