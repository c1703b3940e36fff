package dssl.client.models

/**
 * Priority of an alarm, stored by constant name. No value is named by the code yet, so an alarm's
 * priority is null until the constants are added here.
 */
enum class AlarmPriority
