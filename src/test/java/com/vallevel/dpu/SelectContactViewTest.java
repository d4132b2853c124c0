/*
 * Shares a history link by SMS through SelectContactView: numbers typed comma-separated or picked
 * in AddressBookActivity are listed, removed or confirmed, and Done hands the list back so the
 * history screen sends the text. Every screen is built separately, so handBack delivers each
 * finished screen's result to the one that started it. AddressBookProvider is registered under the
 * contacts authority, so rows written by insert are what the address book shows.
 */
package com.vallevel.dpu;

import static com.vallevel.dpu.URLLislActivityTest.openFromHome;
import static com.vallevel.dpu.URLLislActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.provider.Contacts.People;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.vallevel.data.Contact;
import com.vallevel.stubs.AddressBookProvider;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;

import mobi.caltano.reader.R;

public class SelectContactViewTest extends AppTestCase {

	private URLLislActivity list;
	private Intent shareIntent;
	private Intent addressBookIntent;

	@Before
	public void setUp() {
		// One history row, so share() can always tap row 0.
		app.addScannedURL("http://share.example/");
		Robolectric.setupContentProvider(AddressBookProvider.class, "contacts");
	}

	/** Share from the history row's options: the contact screen it opens. */
	private SelectContactView share() {
		list = openFromHome(R.id.top_right_corner_image);
		tap(list, 0).findViewById(R.id.shareimage).performClick();
		// Kept so handBack can match the result to this start.
		shareIntent = shadowOf(list).getNextStartedActivity();
		return Robolectric.buildActivity(SelectContactView.class, shareIntent).setup().get();
	}

	/** Hands a finished screen's result back to the one that started it. */
	private static void handBack(Activity p_From, Activity p_To, Intent p_Started) {
		assertTrue(p_From.isFinishing());
		// receiveResult takes the request code from the recorded start intent, so p_Started must
		// be the intent that opened p_From.
		shadowOf(p_To).receiveResult(p_Started, shadowOf(p_From).getResultCode(), shadowOf(p_From).getResultIntent());
	}

	private static String listed(SelectContactView p_Screen) {
		ViewGroup t_List = (ViewGroup) p_Screen.findViewById(R.id.linear_list);
		String t_Listed = "";
		for (int i = 0; i < t_List.getChildCount(); i++) {
			View t_Row = t_List.getChildAt(i);
			// An empty list shows one plain TextView with the blank_contact_list text; contact
			// rows are layouts whose number sits in contact_data_ifo.
			t_Listed += ((TextView) (t_Row instanceof TextView ? t_Row : t_Row.findViewById(R.id.contact_data_ifo))).getText() + ";";
		}
		return t_Listed;
	}

	private static String alert() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private static void add(SelectContactView p_Screen, String p_Numbers) {
		((EditText) p_Screen.findViewById(R.id.EditText01)).setText(p_Numbers);
		p_Screen.findViewById(R.id.add_more_contact).performClick();
	}

	private static void removeFirst(SelectContactView p_Screen) {
		((ViewGroup) p_Screen.findViewById(R.id.linear_list)).getChildAt(0).findViewById(R.id.remove_contact_Info).performClick();
	}

	@Test
	public void typedNumbersGetTheLinkBySms() {
		SelectContactView t_Screen = share();
		t_Screen.findViewById(R.id.done_adding_contact).performClick();
		// Done with no numbers listed alerts instead of finishing.
		assertEquals("NO_DESTINATION_SELECTED_SMS ", alert());
		// Empty input adds no row.
		add(t_Screen, "");
		assertEquals("", listed(t_Screen));
		// A comma splits the input into two rows.
		add(t_Screen, "5550101,5550102");
		assertEquals("5550101;5550102;", listed(t_Screen));
		removeFirst(t_Screen);
		removeFirst(t_Screen);
		// Removing both rows brings back the placeholder line.
		assertEquals(t_Screen.getString(R.string.blank_contact_list) + ";", listed(t_Screen));
		add(t_Screen, "5550101,5550102");
		t_Screen.findViewById(R.id.done_adding_contact).performClick();
		handBack(t_Screen, list, shareIntent);

		ShadowSmsManager.TextSmsParams t_Sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		// Only the latest send is kept, so the destination is the second listed number.
		assertEquals("5550102", t_Sms.getDestinationAddress());
		assertEquals("Found this URL interesting, take a sneak peek http://share.example/", t_Sms.getText());
		assertEquals("URL Shared with contacts", alert());

		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
		t_Screen = share();
		t_Screen.findViewById(R.id.cancel_contact_added).performClick();
		handBack(t_Screen, list, shareIntent);
		// Cancel sends nothing.
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
	}

	private AddressBookActivity openAddressBook(SelectContactView p_Screen) {
		p_Screen.findViewById(R.id.set_from_addressbook).performClick();
		addressBookIntent = shadowOf(p_Screen).getNextStartedActivity();
		AddressBookActivity t_Book = Robolectric.buildActivity(AddressBookActivity.class, addressBookIntent).setup().get();
		// populateItems lays out the rows so getChildAt can return them.
		shadowOf(t_Book.getListView()).populateItems();
		return t_Book;
	}

	private void insert(String... p_NamesAndNumbers) {
		for (int i = 0; i < p_NamesAndNumbers.length; i += 2) {
			ContentValues t_Row = new ContentValues();
			t_Row.put(People.NAME, p_NamesAndNumbers[i]);
			t_Row.put(People.NUMBER, p_NamesAndNumbers[i + 1]);
			app.getContentResolver().insert(People.CONTENT_URI, t_Row);
		}
	}

	private static View tick(ListView p_List, int p_Row) {
		p_List.performItemClick(p_List.getChildAt(p_Row), p_Row, p_Row);
		return p_List.getChildAt(p_Row).findViewById(R.id.AddressBookTickView);
	}

	@Test
	public void contactsPickedFromAddressBookGetTheSms() {
		SelectContactView t_Screen = share();
		openAddressBook(t_Screen);
		// An empty address book gives an alert.
		assertEquals("No Contact Available.", alert());

		insert("Zed", "555-0199", "Ann", "555-0111", "Bob", "555-0122");
		AddressBookActivity t_Book = openAddressBook(t_Screen);
		ListView t_List = t_Book.getListView();
		// Rows are sorted by name, Ann, Bob, Zed, so row 2 is Zed.
		assertEquals("Ann", ((TextView) t_List.getChildAt(0).findViewById(R.id.name_entry)).getText());
		assertEquals("555-0199", ((TextView) t_List.getChildAt(2).findViewById(R.id.number_entry)).getText());
		assertEquals(View.INVISIBLE, t_List.getChildAt(0).findViewById(R.id.AddressBookTickView).getVisibility());
		// Menu item 2 confirms the picks; with none ticked it alerts.
		shadowOf(t_Book).clickMenuItem(2);
		assertEquals("No destination selected.", alert());

		// A tap toggles the tick: row 0 on, row 2 on, row 0 off again, leaving only Zed chosen.
		assertEquals(View.VISIBLE, tick(t_List, 0).getVisibility());
		tick(t_List, 2);
		assertEquals(View.INVISIBLE, tick(t_List, 0).getVisibility());
		shadowOf(t_Book).clickMenuItem(2);
		ArrayList<Contact> t_Chosen = shadowOf(t_Book).getResultIntent().getParcelableArrayListExtra("ContactList");
		assertEquals(1, t_Chosen.size());
		handBack(t_Book, t_Screen, addressBookIntent);
		assertEquals("Zed;", listed(t_Screen));

		t_Screen.findViewById(R.id.done_adding_contact).performClick();
		handBack(t_Screen, list, shareIntent);
		// The dash in 555-0199 is gone when sending, giving 5550199.
		assertEquals("5550199", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
	}

	@Test
	public void nameFilterKeepsNamesStartingWithTypedLetters() {
		insert("Ann", "1", "bob", "2", "Andy", "3", "Dan", "4");
		AddressBookActivity t_Book = openAddressBook(share());
		// The filter keeps names that start with the typed letters, ignoring case: "an" keeps Andy
		// and Ann but not Dan, ordered by name.
		Cursor t_Found = ((SimpleContactAdapter) t_Book.getListAdapter()).runQueryOnBackgroundThread("an");
		String t_Names = "";
		while (t_Found.moveToNext()) {
			t_Names += t_Found.getString(t_Found.getColumnIndex(People.NAME)) + ";";
		}
		assertEquals("Andy;Ann;", t_Names);
	}
}
