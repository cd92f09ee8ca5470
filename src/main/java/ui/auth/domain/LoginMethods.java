/*
 * Decides which login methods (fingerprint, PIN, pattern) the auth screens may show, choosing once
 * from the jurisdiction, and carries that choice between Android components as a Parcelable.
 * createInstance checks the jurisdiction and picks a constructor. The Parcel constructor rebuilds
 * the three flags in the same order that writeToParcel wrote them.
 */
package ui.auth.domain;

import android.os.Parcel;
import android.os.Parcelable;

import domain.jurisdiction.JurisdictionVerifier;

public class LoginMethods implements Parcelable{
    /**
     * Package-private visibility flags. createInstance never sets patternVisible to true, because
     * both constructors it uses leave it false.
     */
    boolean fingerprintVisible, pinVisible, patternVisible;

    /**
     * Pattern is always hidden when built through this constructor.
     */
    private LoginMethods(boolean fingerprintVisible, boolean pinVisible){
        this(fingerprintVisible, pinVisible, false);
    }

    private LoginMethods(boolean fingerprintVisible, boolean pinVisible, boolean patternVisible){
        this.fingerprintVisible = fingerprintVisible;
        this.pinVisible = pinVisible;
        this.patternVisible = patternVisible;
    }

    private LoginMethods(){
        this.fingerprintVisible = true;
        this.pinVisible = true;
        this.patternVisible = false;
    }

    /**
     * Checks run in the order Spain, Denmark, Italy, and the first match wins. For example,
     * Denmark gives fingerprint false, PIN true, pattern false. Any other jurisdiction falls to
     * the default, which shows fingerprint and PIN, the same flags Italy gets.
     */
    public static LoginMethods createInstance(JurisdictionVerifier jurisdictionVerifier){
        if(jurisdictionVerifier.isSpain())
            return new LoginMethods(false, false);

        if(jurisdictionVerifier.isDenmark())
            return new LoginMethods(false, true);

        if(jurisdictionVerifier.isItaly())
            return new LoginMethods(true, true);

        return new LoginMethods();
    }

    public boolean isFingerprintVisible() {
        return fingerprintVisible;
    }

    public boolean isPatternVisible() {
        return patternVisible;
    }

    public boolean isPinVisible() {
        return pinVisible;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each flag takes one byte, 1 or 0, written in fingerprint, PIN, pattern order, and the
        // Parcel constructor must read them back in that order.
        dest.writeByte(this.fingerprintVisible ? (byte) 1 : (byte) 0);
        dest.writeByte(this.pinVisible ? (byte) 1 : (byte) 0);
        dest.writeByte(this.patternVisible ? (byte) 1 : (byte) 0);
    }

    protected LoginMethods(Parcel in) {
        // Any non-zero byte reads as true.
        this.fingerprintVisible = in.readByte() != 0;
        this.pinVisible = in.readByte() != 0;
        this.patternVisible = in.readByte() != 0;
    }

    public static final Parcelable.Creator<LoginMethods> CREATOR = new Parcelable.Creator<LoginMethods>() {
        @Override
        public LoginMethods createFromParcel(Parcel source) {
            return new LoginMethods(source);
        }

        @Override
        public LoginMethods[] newArray(int size) {
            return new LoginMethods[size];
        }
    };
}
