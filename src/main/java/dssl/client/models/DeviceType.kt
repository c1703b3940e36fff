package dssl.client.models

/**
 * Kind of device an alarm or a cloud camera comes from, stored by constant name. No value is named
 * by the code yet, so a device type is null until the constants are added here.
 */
enum class DeviceType
