/*
 * Stand-in for the device's address book, which is not here: a content provider for the authority
 * "contacts" serving content://contacts/people (columns _id, name, number) from an in-memory SQLite
 * table, so that the app's sort order and name filter run for real. Rows go in through insert; a
 * photo query (content://contacts/people/<id>/photo) answers no row. A test registers it.
 */
package com.vallevel.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Rows live in an in-memory database and are lost with the provider; unlike the device's contacts
 * provider, it reports no MIME type and refuses update and delete.
 */
public class AddressBookProvider extends ContentProvider {

	private SQLiteDatabase people;

	@Override
	public boolean onCreate() {
		people = SQLiteDatabase.create(null);
		people.execSQL("CREATE TABLE people (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, number TEXT)");
		return true;
	}

	@Override
	public Cursor query(Uri p_Uri, String[] p_Projection, String p_Selection, String[] p_Args, String p_Sort) {
		if (p_Uri.getPathSegments().size() > 2) {
			return new MatrixCursor(p_Projection);
		}
		return people.query("people", p_Projection, p_Selection, p_Args, null, null, p_Sort);
	}

	@Override
	public Uri insert(Uri p_Uri, ContentValues p_Values) {
		return ContentUris.withAppendedId(p_Uri, people.insert("people", null, p_Values));
	}

	@Override
	public String getType(Uri p_Uri) {
		return null;
	}

	@Override
	public int update(Uri p_Uri, ContentValues p_Values, String p_Selection, String[] p_Args) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int delete(Uri p_Uri, String p_Selection, String[] p_Args) {
		throw new UnsupportedOperationException();
	}
}
