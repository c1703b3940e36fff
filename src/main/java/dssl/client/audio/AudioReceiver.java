/*
 * Implementers hear how a voice request ended through one of four calls: accepted with the
 * server's audio format, an error code, a message, or a timeout.
 */
package dssl.client.audio;

/**
 * Receives the server's answers to voice (talk-back) requests.
 */
public interface AudioReceiver {

    /**
     * The server accepted: its sample rate and channel mask (AudioFormat.CHANNEL_IN_MONO or
     * CHANNEL_IN_STEREO).
     */
    void renewServerResponse(int sampleRate, int channelMask);

    void parseErrorAndReact(String errorCode);

    void failWithMessage(String message);

    void gotServerResponseTimeout();
}
