/*
 * Holds the four string fields of a push payload: marketing URL, message text, message id and
 * delivery id. It can be built from an FCM data map, from an intent Bundle or from explicit
 * values. It is Parcelable so it can travel as an intent extra. The map and Bundle constructors
 * read the same four keys, so either source yields the same object.
 */
package domain.notifications;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Map;

public class FcmNotification implements Parcelable {
    private static final String URL_KEY = "marketing_url";
    private static final String MSG_KEY = "_msg";
    private static final String MESSAGE_ID_KEY = "_mId";
    private static final String DELIVERY_ID_KEY = "_dId";


    private String mMarketingUrl;
    private String mMsg;
    private String mMessageId;
    private String mDeliveryId;

    /**
     * Gives empty strings in all four fields; the two-string constructor below likewise blanks
     * both ids rather than leaving them null.
     */
    private FcmNotification() {
        this("", "");
    }

    public FcmNotification(String marketingUrl, String msg) {
        this(marketingUrl, msg, "", "");
    }

    public FcmNotification(String marketingUrl, String msg, String messageId, String deliveryId) {
        this.mMarketingUrl = marketingUrl;
        this.mMsg = msg;
        this.mMessageId = messageId;
        this.mDeliveryId = deliveryId;
    }

    public FcmNotification(Map<String, String> data) {
        // Keys absent from the map become null fields rather than empty strings.
        this(data.get(URL_KEY), data.get(MSG_KEY), data.get(MESSAGE_ID_KEY), data.get(DELIVERY_ID_KEY));
    }

    public boolean isMarketingPromotion() {
        // Both a null URL and "" count as not a promotion.
        return mMarketingUrl != null && !mMarketingUrl.isEmpty();
    }

    public FcmNotification(Bundle extras) {
        this(extras.getString(URL_KEY), extras.getString(MSG_KEY), extras.getString(MESSAGE_ID_KEY),
                extras.getString(DELIVERY_ID_KEY));
    }

    @Override
    public String toString() {
        return "FcmNotification{" +
                "mMarketingUrl='" + mMarketingUrl + '\'' +
                ", mMsg='" + mMsg + '\'' +
                ", mMessageId='" + mMessageId + '\'' +
                ", mDeliveryId='" + mDeliveryId + '\'' +
                '}';
    }

    public String getMarketingUrl() {
        return mMarketingUrl;
    }

    public String getMsg() {
        return mMsg;
    }

    public String getMessageId() {
        return mMessageId;
    }

    public String getDeliveryId() {
        return mDeliveryId;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, hence zero.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the reads in the Parcel constructor, or values land in
        // the wrong fields.
        dest.writeString(this.mMarketingUrl);
        dest.writeString(this.mMsg);
        dest.writeString(this.mMessageId);
        dest.writeString(this.mDeliveryId);
    }

    protected FcmNotification(Parcel in) {
        this.mMarketingUrl = in.readString();
        this.mMsg = in.readString();
        this.mMessageId = in.readString();
        this.mDeliveryId = in.readString();
    }

    /**
     * Parcelable needs this creator so getParcelableExtra can rebuild the object from its parcel.
     */
    public static final Parcelable.Creator<FcmNotification> CREATOR = new Parcelable.Creator<FcmNotification>() {
        @Override
        public FcmNotification createFromParcel(Parcel source) {
            return new FcmNotification(source);
        }

        @Override
        public FcmNotification[] newArray(int size) {
            return new FcmNotification[size];
        }
    };
}
