package dssl.client.serialization

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * Serializes the objects of a sealed class as their toString(); a string matching none of
 * values() becomes unknownValueOf(string).
 */
abstract class SealedStringSerializer<T : Any>(name: String) : KSerializer<T> {

    override val descriptor = PrimitiveSerialDescriptor(name, PrimitiveKind.STRING)

    abstract fun values(): Array<T>

    open fun unknownValueOf(string: String): T = throw SerializationException("${descriptor.serialName}: $string")

    fun valueOf(string: String): T = values().firstOrNull { it.toString() == string } ?: unknownValueOf(string)

    override fun serialize(encoder: Encoder, value: T) = encoder.encodeString(value.toString())

    override fun deserialize(decoder: Decoder): T = valueOf(decoder.decodeString())
}
