/*
 * Stand-in for the bank's news feed (part of the stub bank server): rss.xml, an RSS 2.0 feed built
 * from data/feed.json {"title", "items": [{"id", "title", "text", "date", "link"}]}; the item's id
 * goes out as its guid, the text as its description, the date as its pubDate.
 */
package ru.taltavia.faktura.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

final class FeedApi {

    private FeedApi() {
    }

    static void register(BankServer server) {
        server.page("rss.xml", query -> {
            JSONObject feed = server.data("feed");
            StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\"><channel>")
                    .append("<title>").append(escape(feed.optString("title"))).append("</title>");
            JSONArray items = feed.getJSONArray("items");
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                xml.append("<item><guid>").append(escape(item.optString("id")))
                        .append("</guid><title>").append(escape(item.optString("title")))
                        .append("</title><description>").append(escape(item.optString("text")))
                        .append("</description><pubDate>").append(escape(item.optString("date")))
                        .append("</pubDate><link>").append(escape(item.optString("link")))
                        .append("</link></item>");
            }
            return xml.append("</channel></rss>").toString();
        });
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
