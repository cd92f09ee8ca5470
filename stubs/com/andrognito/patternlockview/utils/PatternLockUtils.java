// Stand-in for the PatternLockView library's helpers
// (com.andrognito.patternlockview.utils.PatternLockUtils).
// A small stand-in written for this project; it is not the vendor's code.
package com.andrognito.patternlockview.utils;

import com.andrognito.patternlockview.PatternLockView;

import java.util.List;

/**
 * Pattern helpers.
 */
public final class PatternLockUtils {

    private PatternLockUtils() {
    }

    /**
     * @return the ids of the dots (row * 3 + column) joined in order, e.g. "0148";
     *         empty for a null or empty pattern
     */
    public static String patternToString(PatternLockView patternLockView,
                                         List<PatternLockView.Dot> pattern) {
        if (pattern == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (PatternLockView.Dot dot : pattern) {
            builder.append(dot.getId());
        }
        return builder.toString();
    }
}
