/*
 * Maps a channel's resource type to and from its stored integer; getByValue() scans the constants,
 * so 1 gives CHANNEL_LOST and 2 gives null.
 */
package dssl.client.restful;

/**
 * Parsing of cloud replies. Here only the resource type of a channel, whose value is stored in the
 * channels table (resource_type), so the values must stay as they are.
 */
public class CloudResponseParser {

    public enum ChannelResourceType {
        CHANNEL(0),
        CHANNEL_LOST(1);

        private final int value;

        ChannelResourceType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * null for a value no type has.
         */
        public static ChannelResourceType getByValue(int value) {
            for (ChannelResourceType type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            // An unknown stored value yields null rather than a default type, and readers must
            // handle it.
            return null;
        }
    }
}
