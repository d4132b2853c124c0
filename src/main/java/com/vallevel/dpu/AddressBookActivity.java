/*
 * Shows the device contacts sorted by name in a list. Tapping a row toggles a tick mark and adds
 * or removes that row's Contact from the selection. The Done menu item returns the selection to
 * the caller as a parcelable list extra under "ContactList", or shows an alert when nothing is
 * picked. Both the adapter and this activity track the selection, so each tap updates both.
 */
package com.vallevel.dpu;

import android.app.ListActivity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Contacts;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.vallevel.data.Contact;

import java.util.ArrayList;

import mobi.caltano.reader.R;

public class AddressBookActivity extends ListActivity {
	Cursor cursor;
	SimpleContactAdapter mAdapter;
    private ArrayList<Contact> selectedContacts;
    /**
     * These are the result codes passed to setResult; the caller receives the code from the later
     * of the two calls in onOptionsItemSelected.
     */
    private static final int FETCH_RECOMMEND_CONTACT = 666;
    protected static final int PICK_CONTACT = 1000;
    private final int MENU_DONE = 2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    try {
	        super.onCreate(savedInstanceState);
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
	         ContentResolver cr = this.getContentResolver();
	         // Queries the legacy Contacts.People provider; the cursor is handed to the activity,
	         // so its lifecycle follows the activity.
	         cursor = cr.query(Contacts.People.CONTENT_URI , null, null,
	        		 									  null, "name ASC");
	         startManagingCursor(cursor);
	         // An empty address book shows an alert and still builds the list.
	         if(cursor.getCount() < 1) {
	        	 BarcodeApplication.getInstance().showInformationAlert(this,"No Contact Available.");
	         }

	         setContentView(R.layout.list_video);
	         init();
			 // Maps the name and number columns onto the row's two text views, in this order.
			 String[] from = new String[] { Contacts.People.NAME, Contacts.People.NUMBER };
			 mAdapter = new SimpleContactAdapter(this,			         			
			                                        R.layout.addressbooklist, // view
						  							cursor, // cursor
						  							from ,
						  							new int[] { R.id.name_entry,	R.id.number_entry });
			setListAdapter(mAdapter);
			TextView title = (TextView) findViewById(R.id.title);
			title.setText("");
	    } catch (Exception e) {
	    }
	}
	
	private void init() {
		getListView().setScrollingCacheEnabled(false);
		getListView().setFocusable(true);
		getListView().setClickable(true);
		getListView().setVerticalFadingEdgeEnabled(false);
		getListView().setBackgroundColor(Color.TRANSPARENT);
		getListView().setPadding(5, 10, 5, 10);
		getListView().setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
	}
	
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, MENU_DONE, 0,"Done");
		return true;
	}
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		case MENU_DONE:
			// A null or empty selection keeps the activity open and shows an alert instead.
			if (selectedContacts != null && selectedContacts.size() > 0) {
			    Intent t_intent = new Intent();
			    t_intent.putParcelableArrayListExtra("ContactList",
			                    								selectedContacts);
			    setResult(PICK_CONTACT, t_intent);
			    setResult(FETCH_RECOMMEND_CONTACT, t_intent);
			    finish();
			}
			else {
			   BarcodeApplication.getInstance( ).showInformationAlert(this,"No destination selected.");
			}
			result = true;
			break;
		}
		return result;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {		
		 super.onListItemClick(l, v, position, id); 
		 ImageView tickMark = (ImageView) v.findViewById(R.id.AddressBookTickView);
		 int visibility = tickMark.getVisibility();
		 // Rows whose view has no tag are ignored; the tag holds the row's Contact.
		 if (v.getTag() != null) {
		     Contact t_contact = (Contact) v.getTag();
		     if(selectedContacts == null){
		        selectedContacts = new ArrayList<Contact>();
		     }
		     // The tick's current visibility decides the toggle: if it is visible, the contact was
		     // selected, so it is removed from both this list and the adapter, which is keyed by
		     // contact id.
		     if (visibility == View.VISIBLE) {
			     selectedContacts.remove(t_contact);
			     mAdapter.removeSelectedContact(t_contact.getContactId());
			     tickMark.setVisibility(View.INVISIBLE);
		     }
		     else {
		    	selectedContacts.add(t_contact);
		    	mAdapter.setSelectedContact(t_contact.getContactId(),"true");
				tickMark.setVisibility(View.VISIBLE);
		     }
		 }
	}
}
