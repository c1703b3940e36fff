/*
 * A named channels group; it adds nothing to DynamicChannelsGroup but its own type.
 */
package dssl.client.channelsgroup.model

class ChannelsGroup(name: String) : DynamicChannelsGroup(name)
