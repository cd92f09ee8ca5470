/*
 * Pairs a UDI with a hash so the two can travel together through Android parcels.
 */
package data.security;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Used to keep together UDI and hash i.e. pin hash etc
 */
public class UdiHash implements Parcelable {

    private String udi;
    private String hash;

    public UdiHash(String udi, String hash) {
        this.udi = udi;
        this.hash = hash;
    }

    public String getUdi() {
        return udi;
    }

    public String getHash() {
        return hash;
    }

    /**
     * Zero declares that the contents hold no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the UDI and then the hash; the parcel constructor reads them back in this same order,
     * so both must change together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.udi);
        dest.writeString(this.hash);
    }

    protected UdiHash(Parcel in) {
        this.udi = in.readString();
        this.hash = in.readString();
    }

    /**
     * Android requires this static CREATOR field to rebuild instances from parcels.
     */
    public static final Parcelable.Creator<UdiHash> CREATOR = new Parcelable.Creator<UdiHash>() {
        @Override
        public UdiHash createFromParcel(Parcel source) {
            return new UdiHash(source);
        }

        @Override
        public UdiHash[] newArray(int size) {
            return new UdiHash[size];
        }
    };
}
