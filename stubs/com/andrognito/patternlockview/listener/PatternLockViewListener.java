// Stand-in for the PatternLockView library's listener
// (com.andrognito.patternlockview.listener.PatternLockViewListener).
// A small stand-in written for this project; it is not the vendor's code.
package com.andrognito.patternlockview.listener;

import com.andrognito.patternlockview.PatternLockView;

import java.util.List;

/**
 * Told by {@link PatternLockView} about the pattern being drawn.
 */
public interface PatternLockViewListener {

    /** A new pattern was started (finger down). */
    void onStarted();

    /** A dot was added to the pattern being drawn. */
    void onProgress(List<PatternLockView.Dot> progressPattern);

    /** The finger was lifted after selecting at least one dot. */
    void onComplete(List<PatternLockView.Dot> pattern);

    /** The pattern was cleared. */
    void onCleared();
}
