/*
 * Answers jurisdiction questions by lowercasing the UserState jurisdiction and testing for a
 * substring, so both "Italy" and "italy_x" count as Italy.
 */
package domain.jurisdiction;

import android.support.annotation.NonNull;

import domain.userState.UserState;

import util.Utils;

public class JurisdictionVerifier {

    private UserState mUserState;

    public JurisdictionVerifier(@NonNull UserState userState) {
        mUserState = Utils.checkNotNull(userState);
    }

    public boolean isItaly() {
        // Nothing is cached; each call reads the current UserState value.
        return mUserState.getJurisdiction().toLowerCase().contains("italy");
    }

    public boolean isSpain() {
        return mUserState.getJurisdiction().toLowerCase().contains("spain");
    }

    public boolean isDenmark() {
        return mUserState.getJurisdiction().toLowerCase().contains("denmark");
    }

}
