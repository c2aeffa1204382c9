package com.solritix.lucky.block.race.items;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One linked app: its name and its link. MainActivity receives a list of them in the "args"
 * bundle of its starting intent.
 */
public class MoreLinkItem implements Parcelable {

    private final String name;
    private final String link;

    public MoreLinkItem(String name, String link) {
        this.name = name;
        this.link = link;
    }

    protected MoreLinkItem(Parcel in) {
        name = in.readString();
        link = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(link);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MoreLinkItem> CREATOR = new Creator<MoreLinkItem>() {
        @Override
        public MoreLinkItem createFromParcel(Parcel in) {
            return new MoreLinkItem(in);
        }

        @Override
        public MoreLinkItem[] newArray(int size) {
            return new MoreLinkItem[size];
        }
    };
}
