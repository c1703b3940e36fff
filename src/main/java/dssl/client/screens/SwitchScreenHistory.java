/*
 * Plain holder of each section's open state, shared through MainActivity and written by the
 * screens as they open and close.
 */
package dssl.client.screens;

import android.util.SparseArray;

import dssl.client.screens.archive.ScreenArchive;

/**
 * What the sections had open, kept while the process lives. -1 means none.
 */
public class SwitchScreenHistory {
    public int reviewTemplateId = -1;
    public int reviewFullscreenIndex = -1;
    /**
     * Keyed by section.
     */
    public final SparseArray<ScreenArchive.State> archiveStates = new SparseArray<>();
    public ScreenVideoPager.State wallVideoPagerState;
}
