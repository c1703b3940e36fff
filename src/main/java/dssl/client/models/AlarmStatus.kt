/*
 * Lists the four review states a cloud alarm can be in.
 */
package dssl.client.models

/**
 * Review state of an alarm. Stored by constant name.
 */
enum class AlarmStatus {
    New,
    Read,
    Confirmed,
    Cancelled
}
