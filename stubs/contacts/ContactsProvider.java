// Stand-in for Android's contacts provider (a host part, not here): raw contacts and their data
// rows in an in-memory SQLite database. Examples and tests register it under the authority
// com.android.contacts. It answers queries on the data rows only, and each raw contact stands for
// one contact.
package contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

public class ContactsProvider extends ContentProvider {
    /** Each data row with its contact's id and the display name taken from the contact's name row. */
    private static final String DATA_VIEW = "(SELECT data.*, raw_contact_id AS contact_id, 1 AS in_visible_group,"
            + " (SELECT coalesce(name.data1, name.data2) FROM data AS name WHERE name.raw_contact_id = data.raw_contact_id"
            + " AND name.mimetype = 'vnd.android.cursor.item/name') AS display_name FROM data)";

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_type TEXT, account_name TEXT)");
                db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER NOT NULL,"
                        + " mimetype TEXT NOT NULL, is_primary INTEGER, data1 TEXT, data2 TEXT, data4 TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /** Inserts into the table that the uri names: raw_contacts or data. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = helper.getWritableDatabase().insertOrThrow(uri.getLastPathSegment(), null, values);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(DATA_VIEW);
        // The uri is not read: every query goes to the data rows, while Android's provider answers
        // each of its uris, such as contacts or raw contacts, from its own tables.
        return builder.query(helper.getReadableDatabase(), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        // Gives null for every uri, unlike Android's provider, which names a MIME type for the
        // uris it serves.
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("the stand-in keeps no updates");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("the stand-in keeps no deletes");
    }
}
