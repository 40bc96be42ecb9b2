/*
 * Immutable value for one stored feed message, passed between Android components as a Parcelable.
 * writeToParcel and CREATOR must keep the same field order: id, title, text, date, link, then read
 * as an int.
 */
package ru.taltavia.faktura.multibank.api.db;

import android.os.Parcel;
import android.os.Parcelable;

public class RssMessage implements Parcelable {

    private final int id;
    private final String title;
    private final String text;
    private final String date;
    private final String link;
    private final boolean read;

    public RssMessage(int id, String title, String text, String date, String link, boolean read) {
        this.id = id;
        this.title = title;
        this.text = text;
        this.date = date;
        this.link = link;
        this.read = read;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getDate() {
        return date;
    }

    public String getLink() {
        return link;
    }

    public boolean isRead() {
        return read;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(text);
        dest.writeString(date);
        dest.writeString(link);
        // The boolean is written as 1 or 0, and createFromParcel treats only 1 as true.
        dest.writeInt(read ? 1 : 0);
    }

    public static final Parcelable.Creator<RssMessage> CREATOR = new Parcelable.Creator<RssMessage>() {
        @Override
        public RssMessage createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so these reads consume the parcel in the
            // order writeToParcel wrote it.
            return new RssMessage(in.readInt(), in.readString(), in.readString(), in.readString(),
                    in.readString(), in.readInt() == 1);
        }

        @Override
        public RssMessage[] newArray(int size) {
            return new RssMessage[size];
        }
    };
}
