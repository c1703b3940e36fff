/*
 * Only LIVE mode exists here.
 */
package dssl.client.video.v2.videoview;

/**
 * Stands for the video renderer's contract (the renderer cannot run here): only the view mode.
 */
public interface VideoViewContract {
    enum VideoMode {
        LIVE
    }
}
