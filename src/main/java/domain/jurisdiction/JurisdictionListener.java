package domain.jurisdiction;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * save() calls this before the new value is stored. The old value is read from preferences at that
 * point.
 */
public interface JurisdictionListener {
    /**
     * Callback for notifying listeners about jurisdiction changes
     *
     * @param oldJurisdiction - old jurisdiction name. It may be null for the first time
     * @param newJurisdiction - the jurisdiction to which the user changed
     */
    void onJurisdictionChange(@Nullable String oldJurisdiction, @NonNull String newJurisdiction);
}
