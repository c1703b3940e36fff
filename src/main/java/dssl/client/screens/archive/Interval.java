/*
 * Immutable span record, built from the server's answer and read by Records.
 */
package dssl.client.screens.archive;

/**
 * One recorded span of a day: start and finish in seconds from 00:00, its activity level
 * (UNKNOWN_ACTIVITY when the server tells none) and whether it has sound.
 */
public class Interval {
    public static final int UNKNOWN_ACTIVITY = -1;

    /**
     * Start and finish are not checked against each other; Records only compares start with the
     * scan window and finish with the time.
     */
    private final long start;
    private final long finish;
    private final int activity;
    private final boolean sound;

    public Interval(long start, long finish, int activity, boolean sound) {
        this.start = start;
        this.finish = finish;
        this.activity = activity;
        this.sound = sound;
    }

    public long getStart() {
        return start;
    }

    public long getFinish() {
        return finish;
    }

    public int getActivity() {
        return activity;
    }

    public boolean hasSound() {
        return sound;
    }
}
