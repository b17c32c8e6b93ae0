/*
 * One status entry that can travel in a Parcel, so it fits into an Intent or Bundle.
 */
package com.ellalin.smartsubwaynyc.item;

import android.os.Parcel;
import android.os.Parcelable;

/** One line group of the service status feed. */
public class ServiceItem implements Parcelable {
    public String name;
    public String text;
    public String date;
    public String time;
    public int issueCount;
    private String mStatus;

    public ServiceItem() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one order without the
     * other mixes up the fields.
     */
    protected ServiceItem(Parcel in) {
        name = in.readString();
        text = in.readString();
        date = in.readString();
        time = in.readString();
        issueCount = in.readInt();
        mStatus = in.readString();
    }

    public String getStatus() {
        return mStatus;
    }

    public void setStatus(String status) {
        mStatus = status;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(text);
        dest.writeString(date);
        dest.writeString(time);
        dest.writeInt(issueCount);
        dest.writeString(mStatus);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable requires this static field to be named CREATOR.
     */
    public static final Creator<ServiceItem> CREATOR = new Creator<ServiceItem>() {
        @Override
        public ServiceItem createFromParcel(Parcel in) {
            return new ServiceItem(in);
        }

        @Override
        public ServiceItem[] newArray(int size) {
            return new ServiceItem[size];
        }
    };
}
