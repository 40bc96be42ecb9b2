/*
 * Downloads the RSS feed whose address comes from a string resource and parses the XML with SAX
 * straight into the local database held by RssDbHelper. It then announces the stored item count by
 * local broadcast and returns the stored messages in a Bundle. Table cleanup and parsing share one
 * SQLite transaction. The CREATOR and the private Parcel constructor let the request be rebuilt
 * after being passed in a Parcel.
 */
package ru.taltavia.faktura.multibank.api.datadroid.request;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.crashlytics.android.Crashlytics;

import java.io.ByteArrayInputStream;
import java.util.Set;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONException;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.api.datadroid.handler.RssHandler;
import ru.taltavia.faktura.multibank.api.db.RssDbHelper;
import ru.taltavia.faktura.multibank.util.FakturaApp;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.request.Request;

public class RssRequest extends Request {

    /**
     * Resolved once when the class loads, so the application context from FakturaApp must already
     * exist by then.
     */
    public static final String URL = FakturaApp.getAppContext().getString(R.string.rss_url);

    public static final String ACTION_RSS_LOADED = "com.ftc.faktura.action.rss.loaded";

    public static final String BUNDLE_EXTRA_RSS_COUNT = "com.ftc.faktura.extra.rss.count";

    public RssRequest() {
        super(URL);
    }

    @Override
    public Bundle parse(String responseString) throws JSONException, CustomRequestException {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        RssDbHelper helper = RssDbHelper.getInstance();
        SQLiteDatabase db = helper.openDatabase();
        // The transaction is ended in finally, and setTransactionSuccessful is reached only when
        // parsing completes, so a parse failure rolls back the writes made through db in this
        // transaction.
        db.beginTransaction();
        try {
            SAXParser saxParser = factory.newSAXParser();
            // cleanTable runs inside the transaction, and its returned set goes to RssHandler
            // together with db.
            Set<Integer> read = helper.cleanTable();
            RssHandler rssHandler = new RssHandler(db, read);
            saxParser.parse(new ByteArrayInputStream(responseString.getBytes()), rssHandler);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Crashlytics.logException(e);
            Log.e(RssRequest.class.getName(), e.getMessage());
        } finally {
            db.endTransaction();
        }
        helper.closeDatabase();
        int amount = helper.getCount();
        Intent intent = new Intent(ACTION_RSS_LOADED);
        intent.putExtra(BUNDLE_EXTRA_RSS_COUNT, amount);
        LocalBroadcastManager.getInstance(FakturaApp.getAppContext()).sendBroadcast(intent);

        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("saved_bundle_data", helper.getMessages());
        return bundle;
    }

    public static final Parcelable.Creator<RssRequest> CREATOR = new Parcelable.Creator<RssRequest>() {
        public RssRequest createFromParcel(Parcel source) {
            return new RssRequest(source);
        }

        public RssRequest[] newArray(int size) {
            return new RssRequest[size];
        }
    };

    private RssRequest(Parcel parcel) {
        super(parcel);
    }
}
