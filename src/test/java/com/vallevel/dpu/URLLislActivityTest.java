/*
 * Exercises URLLislActivity, which shows either Scan History or Favourites: rows newest first, a
 * tap opening an options dialog with go-to, favourite, share and delete, and switching between the
 * lists with the right button or menu items. rows lays the ListView out and reads each row's date
 * and link; tap calls it first so the row exists before it is clicked.
 */
package com.vallevel.dpu;

import static com.vallevel.dpu.AppStart.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import mobi.caltano.reader.R;

public class URLLislActivityTest extends AppTestCase {

	/** Opens the list from the Home tile with the given id. */
	static URLLislActivity openFromHome(int p_Tile) {
		return AppStart.openFromHome(p_Tile, URLLislActivity.class);
	}

	/** The rows on screen, each as "date link". */
	static String rows(URLLislActivity p_List) {
		ListView t_ListView = (ListView) p_List.findViewById(R.id.urllist);
		shadowOf(t_ListView).populateItems();
		String t_Rows = "";
		for (int i = 0; i < t_ListView.getChildCount(); i++) {
			ViewGroup t_Row = (ViewGroup) t_ListView.getChildAt(i);
			// Child 0 of a row is the date and child 1 the link.
			t_Rows += ((TextView) t_Row.getChildAt(0)).getText() + " " + ((TextView) t_Row.getChildAt(1)).getText() + ";";
		}
		return t_Rows;
	}

	/** Taps a row and returns the options dialog it opens. */
	static Dialog tap(URLLislActivity p_List, int p_Row) {
		// Called for its populateItems side effect, so getChildAt finds the row.
		rows(p_List);
		ListView t_ListView = (ListView) p_List.findViewById(R.id.urllist);
		t_ListView.performItemClick(t_ListView.getChildAt(p_Row), p_Row, p_Row);
		return ShadowDialog.getLatestDialog();
	}

	private static String title(URLLislActivity p_List) {
		return ((TextView) p_List.findViewById(R.id.title)).getText().toString();
	}

	@Test
	public void historyRowsAddToFavouritesGoToAndDelete() {
		for (int i = 1; i <= 3; i++) {
			app.addScannedURL("http://l" + i + ".example/");
			app.getScannedURLs().p_Date.set(i - 1, "0" + i + "/01/2020");
		}
		URLLislActivity t_List = openFromHome(R.id.top_right_corner_image);
		assertEquals("Scan History", title(t_List));
		assertEquals("03/01/2020 http://l3.example/;02/01/2020 http://l2.example/;01/01/2020 http://l1.example/;",
				rows(t_List));

		// Row 1 is l2; adding it to favourites closes the options dialog.
		tap(t_List, 1).findViewById(R.id.favouritesimage).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		tap(t_List, 0).findViewById(R.id.gotoimage).performClick();
		assertEquals(Uri.parse("http://l3.example/"), shadowOf(t_List).getNextStartedActivity().getData());
		// Deleting l2 from history leaves its bookmark, as the checks after reloading show.
		tap(t_List, 1).findViewById(R.id.deleteimage).performClick();
		assertEquals("03/01/2020 http://l3.example/;01/01/2020 http://l1.example/;", rows(t_List));
		Dialog t_Options = tap(t_List, 0);
		t_Options.findViewById(R.id.navigationback).performClick();
		assertFalse(t_Options.isShowing());

		// After re-initialising, the deletion has lasted and the bookmark keeps the history row's
		// date.
		app.onCreate();
		assertEquals("03/01/2020 http://l3.example/;01/01/2020 http://l1.example/;", rows(t_List));
		assertEquals("http://l2.example/", app.getBookmarkURLs().getURLElement(0));
		assertEquals("02/01/2020", app.getBookmarkURLs().getDateElement(0));
	}

	@Test
	public void favouritesListSwitchesAndDeletes() throws Exception {
		app.addScannedURL("http://h.example/");
		app.addBookmarkedURL("http://f1.example/", "01/03/2021");
		app.addBookmarkedURL("http://www.qr-reader3.example/p?to=http%3A%2F%2Fdest.example%2F", "02/03/2021");
		app.addBookmarkedURL("http://f3.example/", "03/03/2021");
		URLLislActivity t_List = openFromHome(R.id.bottom_right_corner_image);
		await(() -> app.getClientID() != null);
		assertEquals("Favourites", title(t_List));

		// Row 1 is the service link; in Favourites the options dialog has no favourites button,
		// and go-to resolves the link through the backend.
		Dialog t_Options = tap(t_List, 1);
		assertNull(t_Options.findViewById(R.id.favouritesimage));
		t_Options.findViewById(R.id.gotoimage).performClick();
		await(() -> shadowOf(t_List).peekNextStartedActivity() != null);
		assertEquals(Uri.parse("http://dest.example/"), shadowOf(t_List).getNextStartedActivity().getData());
		assertEquals(app.getClientID(), backend.requests.get(1).get("X_HT_CLIENTID"));
		assertEquals("UNDEFINED", backend.requests.get(1).get("X_HT_USERNAME"));

		tap(t_List, 1).findViewById(R.id.deleteimage).performClick();
		// The service link is gone from the list.
		assertEquals("03/03/2021 http://f3.example/;01/03/2021 http://f1.example/;", rows(t_List));
		app.onCreate();
		// Stored index 1 is f1, the oldest remaining bookmark.
		assertEquals("01/03/2021", app.getBookmarkURLs().getDateElement(1));

		// The right button toggles between the two lists.
		t_List.findViewById(R.id.rightnavigationbutton).performClick();
		assertEquals("Scan History", title(t_List));
		assertTrue(rows(t_List).endsWith(" http://h.example/;"));
		t_List.findViewById(R.id.rightnavigationbutton).performClick();
		assertEquals("Favourites", title(t_List));
		// Menu item 777 shows history and 999 favourites, each rebuilding the rows.
		shadowOf(t_List).clickMenuItem(777);
		assertEquals("Scan History", title(t_List));
		assertTrue(rows(t_List).endsWith(" http://h.example/;"));
		shadowOf(t_List).clickMenuItem(999);
		assertEquals("Favourites", title(t_List));
		assertEquals(2, ((ListView) t_List.findViewById(R.id.urllist)).getAdapter().getCount());
		t_List.findViewById(R.id.rightnavigationbutton).performClick();
		assertEquals("Scan History", title(t_List));

		t_List.findViewById(R.id.backnavigationbutton).performClick();
		assertTrue(t_List.isFinishing());
	}

	@Test
	public void goToOpensEachFormOfLinkAndShareNeedsOne() {
		app.addScannedURL("http://www.ht000.example/p?to=http%3A%2F%2Fdest.example%2F");
		app.addScannedURL("https://secure.example/");
		app.addScannedURL("www.plain.example/");
		URLLislActivity t_List = openFromHome(R.id.top_right_corner_image);
		// Menu item 666 shares; with no row selected it alerts and starts nothing.
		shadowOf(t_List).clickMenuItem(666);
		assertEquals("No URL selected.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertNull(shadowOf(t_List).getNextStartedActivity());
		String[] t_Opened = { "http://www.plain.example/", "https://secure.example/",
				"http://www.ht000.example/p?to=http%3A%2F%2Fdest.example%2F" };
		for (int i = 0; i < t_Opened.length; i++) {
			tap(t_List, i).findViewById(R.id.gotoimage).performClick();
			assertEquals(Uri.parse(t_Opened[i]), shadowOf(t_List).getNextStartedActivity().getData());
		}
	}
}
