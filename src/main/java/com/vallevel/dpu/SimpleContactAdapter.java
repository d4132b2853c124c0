/*
 * Binds rows of the Contacts.People provider to a contact row layout, adding a photo, a tick mark
 * for chosen contacts and a Contact tag to each row. The chosen person ids live in
 * selectedContact. setSelectedContact and removeSelectedContact change that set, and bindView
 * reads it through isSelected, so a row must be rebound before a change shows. Filtering queries
 * People by name prefix unless a FilterQueryProvider has been set.
 */
package com.vallevel.dpu;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.Contacts.People;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;

import com.vallevel.data.Contact;

import java.util.Hashtable;

import mobi.caltano.reader.R;

public class SimpleContactAdapter extends SimpleCursorAdapter implements
		Filterable {

	/**
	 * Key of the parent view tag that getView logs.
	 */
	public static int SELECTED_CONTACT = 1000;
	/**
	 * Raw table keyed by the boxed person id; a String value is stored, but only the key is ever
	 * checked.
	 */
	Hashtable selectedContact = new Hashtable();
	private int layout;
	private Context context;

	public SimpleContactAdapter(Context context, int layout, Cursor c,
			String[] from, int[] to) {
		super(context, layout, c, from, to);
		this.context = context;
		this.layout = layout;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		System.out.println("inside getview");
		System.out.println("parent tag  :" + parent.getTag(SELECTED_CONTACT));
		return super.getView(position, convertView, parent);
	}

	@Override
	public void bindView(View v, Context context, Cursor c) {
		super.bindView(v, context, c);
		// Column indexes are looked up on every bind, so the cursor must include _ID, NAME and
		// NUMBER.
		int idCol = c.getColumnIndex(BaseColumns._ID);
		int nameCol = c.getColumnIndex(People.NAME);
		int numCol = c.getColumnIndex(People.NUMBER);

		String name = c.getString(nameCol);
		String number = c.getString(numCol);

		int id = c.getInt(idCol);
		Uri uri = ContentUris.withAppendedId(People.CONTENT_URI, id);
		// Profile Pic
		ImageView imageView = (ImageView) v.findViewById(R.id.profile_pic);
		if (imageView != null) {
			// Falls back to the default avatar resource when the person has no photo.
			Bitmap bitmap = People.loadContactPhoto(context, uri,
					R.drawable.avatar_default_man_60, null);
			imageView.setImageBitmap(bitmap);
		}
		// Tickmark icon
		ImageView tickMark = ((ImageView) v
				.findViewById(R.id.AddressBookTickView));
		tickMark.getVisibility();
		// Both branches set the visibility explicitly, because a recycled row may still show the
		// tick from another person.
		if (!isSelected(id)) {
			tickMark.setVisibility(View.INVISIBLE);
		} else {
			tickMark.setVisibility(View.VISIBLE);
		}

		// The tag lets a click handler read this row's id, name, number and URI after the cursor
		// has moved on to other rows.
		v.setTag(new Contact(id, name, number, uri));
		System.out.println("Bind ID: " + id);
	}

	@Override
	public Cursor runQueryOnBackgroundThread(CharSequence constraint) {

		Log
				.v(
						"MPap",
						"SimplecontactAdapter"
								+ ".runQueryOnBackgroundThread -- IN -- constraint : "
								+ constraint);

		Cursor cursor = null;
		// A provider set with setFilterQueryProvider takes precedence over the built-in name
		// query.
		if (getFilterQueryProvider() != null) {
			Log.v("MPap",
					"SimplecontactAdapter"
							+ ".runQueryOnBackgroundThread -- getFilterQueryProvider -- runQuery");

			cursor = getFilterQueryProvider().runQuery(constraint);
		} else {
			StringBuilder buffer = null;
			String[] args = null;
			if (constraint != null) {
				buffer = new StringBuilder();
				buffer.append("UPPER(");
				buffer.append(People.NAME);
				buffer.append(") GLOB ?");
				// Upper-casing both sides makes the match ignore case, and the trailing * makes it
				// a prefix match, so "jo" becomes "JO*" and matches any name beginning with jo.
				args = new String[] { constraint.toString().toUpperCase() + "*" };
			}
			Log
					.v(
							"MPap",
							"SimplecontactAdapter"
									+ ".runQueryOnBackgroundThread --  buffer : "
									+ buffer + ", args : " + args
									+ " --  fire query");
			// With a null constraint both the selection and the args are null, so every person is
			// returned, in the provider's default sort order.
			cursor = context.getContentResolver().query(People.CONTENT_URI,
					null, buffer == null ? null : buffer.toString(), args,
					People.DEFAULT_SORT_ORDER);
		}
		return cursor;

	}
	
	/**
	 * Putting an id that is already present replaces its value; always returns true.
	 */
	boolean setSelectedContact(int pid, String c)
	{
		selectedContact.put(pid, c);
		return true;
	}
	
	void removeSelectedContact(int pid)
	{
		selectedContact.remove(pid);
	}
	
	boolean isSelected(int pid)
	{
		return selectedContact.containsKey(pid);
	}

}
