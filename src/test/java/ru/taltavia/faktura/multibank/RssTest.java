/*
 * Loads the news feed through RequestManager against the stub server and checks the stored
 * messages, their read marks and the unread count broadcast with ACTION_RSS_LOADED. load() runs an
 * RssRequest and waits for both the listener's result bundle and at least one broadcast count. It
 * then returns the message list parcelled in that bundle. Because the database helper is
 * process-wide, one test runs every step in order. Each step builds on the stored state left by
 * the one before: a read mark, an added item, a malformed item, then a server reset.
 */
package ru.taltavia.faktura.multibank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import ru.taltavia.faktura.multibank.api.datadroid.RequestManager;
import ru.taltavia.faktura.multibank.api.datadroid.listener.EmptyRequestListener;
import ru.taltavia.faktura.multibank.api.datadroid.request.RssRequest;
import ru.taltavia.faktura.multibank.api.db.RssDbHelper;
import ru.taltavia.faktura.multibank.api.db.RssMessage;
import ru.taltavia.faktura.network.request.Request;
import ru.taltavia.faktura.stubserver.BankServer;

/** Issue 10: the news feed through RequestManager, its read marks and a malformed feed. */
@RunWith(RobolectricTestRunner.class)
public class RssTest {

    /**
     * Counts from each broadcast; load() clears it, so each assertion sees only its own load's
     * broadcasts.
     */
    private final List<Integer> counts = new ArrayList<>();

    /** Loads the feed as the app does; the messages it answers with. */
    private ArrayList<RssMessage> load() {
        counts.clear();
        // Set from the listener callback and read inside the waitFor loop.
        AtomicReference<Bundle> result = new AtomicReference<>();
        RequestManager.from().execute(new RssRequest().addListener(new EmptyRequestListener() {
            @Override
            public void onRequestFinished(Request request, Bundle resultData) {
                result.set(resultData);
            }
        }));
        // A load counts as finished only when both the result and the broadcast have arrived.
        TestSupport.waitFor(() -> result.get() != null && !counts.isEmpty());
        return result.get().getParcelableArrayList("saved_bundle_data");
    }

    /**
     * Joins ids with an "r" after read ones, e.g. messages 3, 2 (read), 1 give "3 2r 1"; trim
     * drops the trailing space.
     */
    private static String ids(List<RssMessage> messages) {
        StringBuilder ids = new StringBuilder();
        for (RssMessage m : messages) {
            ids.append(m.getId()).append(m.isRead() ? "r " : " ");
        }
        return ids.toString().trim();
    }

    // one test: the database helper is process-wide
    @Test
    public void feedIsStoredWithReadMarksAndSurvivesMalformedFeed() throws Exception {
        BankServer server = TestSupport.server();
        Context context = RuntimeEnvironment.getApplication();
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                counts.add(intent.getIntExtra(RssRequest.BUNDLE_EXTRA_RSS_COUNT, -1));
            }
        }, new IntentFilter(RssRequest.ACTION_RSS_LOADED));

        ArrayList<RssMessage> messages = load();
        assertEquals("3 2 1", ids(messages));
        RssMessage first = messages.get(0);
        assertEquals("Кешбэк 5% на АЗС", first.getTitle());
        assertTrue(first.getText().startsWith("Выберите категорию «АЗС»"));
        assertEquals("Mon, 02 Sep 2024 10:00:00 +0300", first.getDate());
        assertEquals("http://localhost:8765/news/3", first.getLink());
        // Three messages, all unread, so the broadcast count is 3.
        assertEquals("[3]", counts.toString());

        // read before a reload, still read after it; the count is of unread news
        RssDbHelper.getInstance().setRead(2);
        // Adds a fourth item to the server's in-memory feed, which the next load picks up.
        server.data("feed").getJSONArray("items").put(new JSONObject().put("id", 4).put("title", "Вклад «Надёжный» & бонус")
                .put("text", "8% годовых").put("date", "Tue, 01 Oct 2024 10:00:00 +0300").put("link", "http://localhost:8765/news/4"));
        messages = load();
        // The mark set on 2 before the reload is kept, and 4 comes after the stored messages.
        assertEquals("3 2r 1 4", ids(messages));
        assertEquals("Вклад «Надёжный» & бонус", messages.get(3).getTitle());
        // Unread are 3, 1 and 4, so the count stays 3.
        assertEquals("[3]", counts.toString());

        // a malformed feed (an id that is not a number) is caught and logged; the stored news stay
        ShadowLog.clear();
        // An item whose id is not a number.
        server.data("feed").getJSONArray("items").put(new JSONObject().put("id", "пять").put("title", "?"));
        messages = load();
        // The stored messages are returned unchanged, and a count is still broadcast.
        assertEquals("3 2r 1 4", ids(messages));
        assertEquals("[3]", counts.toString());
        // The failure is logged under the request class's name as tag.
        assertFalse(ShadowLog.getLogsForTag(RssRequest.class.getName()).isEmpty());

        // and the next good feed is read again
        server.reset();
        // After the reset the feed holds 3, 2 and 1 again: item 4 is not listed and 2 keeps its
        // read mark.
        assertEquals("3 2r 1", ids(load()));
    }
}
