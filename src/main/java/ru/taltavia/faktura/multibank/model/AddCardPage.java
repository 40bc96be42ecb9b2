/*
 * Describes the web page used to add a card: its URL and three flags read by the card web view.
 * The short constructor builds the URL from the server_url resource plus the addcard path, with
 * writeOff as the query parameter. The parcel form writes the URL and flags in a fixed order that
 * CREATOR reads back in the same order.
 */
package ru.taltavia.faktura.multibank.model;

import android.os.Parcel;
import android.os.Parcelable;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.ui.fragment.card_webview.CardWebViewFragment;
import ru.taltavia.faktura.multibank.util.FakturaApp;

public class AddCardPage implements CardWebViewFragment.AddCardImpl {

    private final String url;
    private final boolean writeOff;
    private final boolean inner;
    private final boolean saveAddedCard;

    public AddCardPage(boolean writeOff, boolean inner, boolean saveAddedCard) {
        // For example, writeOff true gives the server URL followed by addcard?writeOff=true,
        // because string concatenation turns the boolean into text.
        this(FakturaApp.getAppContext().getString(R.string.server_url) + "addcard?writeOff=" + writeOff,
                writeOff, inner, saveAddedCard);
    }

    public AddCardPage(String url, boolean writeOff, boolean inner, boolean saveAddedCard) {
        this.url = url;
        this.writeOff = writeOff;
        this.inner = inner;
        this.saveAddedCard = saveAddedCard;
    }

    @Override
    public boolean isWriteOff() {
        return writeOff;
    }

    @Override
    public boolean isInner() {
        return inner;
    }

    @Override
    public boolean allowSaveAddedCard() {
        return saveAddedCard;
    }

    @Override
    public String getFullUrl() {
        return url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        // Booleans are written as 1 or 0 in the order writeOff, inner, saveAddedCard, and
        // createFromParcel must read them in this same order.
        dest.writeInt(writeOff ? 1 : 0);
        dest.writeInt(inner ? 1 : 0);
        dest.writeInt(saveAddedCard ? 1 : 0);
    }

    public static final Parcelable.Creator<AddCardPage> CREATOR = new Parcelable.Creator<AddCardPage>() {
        @Override
        public AddCardPage createFromParcel(Parcel in) {
            // Left-to-right argument evaluation keeps the reads in the order they were written.
            return new AddCardPage(in.readString(), in.readInt() == 1, in.readInt() == 1, in.readInt() == 1);
        }

        @Override
        public AddCardPage[] newArray(int size) {
            return new AddCardPage[size];
        }
    };
}
