/*
 * Parses an RSS feed with SAX and writes each item into the RSS table as one row, replacing any
 * row with the same id. Text is buffered between element events, and field values are collected
 * into a ContentValues while inside an item. The row is inserted when the item's end tag arrives.
 * Each row's read flag is 1 only when its id is in the set passed to the constructor.
 */
package ru.taltavia.faktura.multibank.api.datadroid.handler;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.util.Set;

import ru.taltavia.faktura.multibank.api.db.RssDbHelper;

public class RssHandler extends DefaultHandler {

    private final SQLiteDatabase db;
    private final Set<Integer> read;
    private final StringBuilder text = new StringBuilder();
    /**
     * Non-null only between an item's start and end tags, so elements outside any item are
     * ignored.
     */
    private ContentValues item;

    public RssHandler(SQLiteDatabase db, Set<Integer> read) {
        this.db = db;
        this.read = read;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        if ("item".equals(qName)) {
            item = new ContentValues();
        }
        // The buffer is cleared on every start tag, so a value holds only the text after the most
        // recently opened element.
        text.setLength(0);
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        text.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        if (item == null) {
            return;
        }
        String value = text.toString().trim();
        switch (qName) {
            case "guid":
                // A guid that is not a plain integer throws NumberFormatException and stops the
                // parse.
                int id = Integer.parseInt(value);
                item.put(RssDbHelper.ID, id);
                item.put(RssDbHelper.READ, read.contains(id) ? 1 : 0);
                break;
            case "title":
                item.put(RssDbHelper.TITLE, value);
                break;
            case "description":
                item.put(RssDbHelper.TEXT, value);
                break;
            case "pubDate":
                item.put(RssDbHelper.DATE, value);
                break;
            case "link":
                item.put(RssDbHelper.LINK, value);
                break;
            case "item":
                // Because of CONFLICT_REPLACE, a feed item whose id is already stored overwrites
                // the existing row.
                db.insertWithOnConflict(RssDbHelper.TABLE, null, item, SQLiteDatabase.CONFLICT_REPLACE);
                item = null;
                break;
            default:
        }
    }
}
