/*
 * Shows either the scan history or the bookmarked URLs that BarcodeApplication keeps, and lets the
 * user open, bookmark, delete or share an entry by SMS. The listtype field picks the data set.
 * initScreen switches it, and the adapter rereads BarcodeApplication on every call, so a switch
 * only needs notifyDataSetChanged. Tapping a row stores its URL, date and position in fields that
 * the popup dialog's buttons then use. Sharing goes through SelectContactView and ends in
 * onActivityResult, which texts currentURL to each returned number.
 */
package com.vallevel.dpu;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.vallevel.data.Contact;
import com.vallevel.data.UserProfileInfo;
import com.vallevel.io.HttpClientService;
import com.vallevel.io.IHttpResponseListener;

import java.util.ArrayList;
import java.util.HashMap;

import mobi.caltano.reader.R;

public class URLLislActivity extends Activity {

	public static final int URL_ID = 0;
	public static final int DATE_ID = 1;
	/**
	 * "history" selects the scan history, and any other value selects bookmarks; set from the
	 * "list" extra and by initScreen.
	 */
	private String listtype;
	private URLAdapter urlAdapter;
	private String _selectedText;
	private String _selectedHistoryElementDate;
	/**
	 * Position of the last tapped row, passed with listtype to removeBookmarkedURL; -1 until a row
	 * is tapped.
	 */
	private int _selectedIndex = -1;
	protected static final int PICK_CONTACT = 1000;
	private String[] selectedDestination = new String[10];
	private String[] selectedUri;
	private HttpClientService communictionGateway = new HttpClientService(1,
			null);
	/**
	 * URL that Share sends; set by a row tap and by onCreateOptionsMenu, and null until one of
	 * them runs.
	 */
	private String currentURL;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(BarcodeApplication.TAG, "onCreate - URLListActivity");

		try {

			requestWindowFeature(Window.FEATURE_NO_TITLE);

			setContentView(R.layout.listlayout);

			this.urlAdapter = new URLAdapter(this);

			// The launching intent must carry extras; if getExtras() is null, the exception skips
			// the rest of setup and lands in the catch at the end of onCreate.
			this.listtype = getIntent().getExtras().getString("list");

			ListView t_ListView = (ListView) findViewById(R.id.urllist);

			initListView(t_ListView);

			t_ListView.setAdapter(this.urlAdapter);

			t_ListView.setOnItemClickListener(new OnItemClickListener() {

				public void onItemClick(AdapterView<?> parent, View view,
						final int position, long id) {

					System.out
							.println("URLLislActivity.onCreate(...).new OnItemClickListener() {...}.onItemClick()");

					// Rows built by URLAdapter are LinearLayouts that carry the URL and date tags;
					// taps on any other view are ignored.
					if (view instanceof LinearLayout) {

						final Dialog dialog = new Dialog(URLLislActivity.this);

						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

						_selectedText = (String) view.getTag(R.string.URL_ID);

						// toString needs the date tag to be non-null, which holds only when
						// getView finished setting both tags.
						_selectedHistoryElementDate = view
								.getTag(R.string.DATE_ID).toString();

						_selectedIndex = position;

						currentURL = _selectedText;

						// Only the history dialog gets the favourites action, which copies the
						// tapped URL and its date into the bookmarks.
						if (listtype.equals("history")) {
							try {
								dialog
										.setContentView(R.layout.historymenuoptionslayout);
							} catch (Exception e) {

								e.printStackTrace();

							}

							dialog.findViewById(R.id.favouritesimage)
									.setOnClickListener(new OnClickListener() {

										public void onClick(View v) {

											BarcodeApplication
													.getInstance()
													.addBookmarkedURL(
															_selectedText,
															_selectedHistoryElementDate);

											dialog.dismiss();

										}
									});

						} else {

							try {
								dialog
										.setContentView(R.layout.favouritesmenuoptionslayout);
							} catch (Exception e) {

								e.printStackTrace();

							}

						}

						// These four ids are looked up in whichever dialog layout was loaded, so
						// both layouts must contain them; a missing one gives null, and this call
						// throws.
						dialog.findViewById(R.id.gotoimage)
								.setOnClickListener(new OnClickListener() {

									public void onClick(View v) {

										actionOnContent(_selectedText);

										dialog.dismiss();
									}
								});

						dialog.findViewById(R.id.shareimage)
								.setOnClickListener(new OnClickListener() {

									public void onClick(View v) {

										// The picked contacts come back to onActivityResult under
										// PICK_CONTACT, and currentURL, set above, is the text
										// that gets shared.
										Intent intent = new Intent(
												URLLislActivity.this,
												SelectContactView.class);
										
										

										startActivityForResult(intent,
												PICK_CONTACT);

										dialog.dismiss();

									}
								});

						dialog.findViewById(R.id.deleteimage)
								.setOnClickListener(new OnClickListener() {

									public void onClick(View v) {

										// Removes by position from the list named by listtype;
										// notifyDataSetChanged then makes the adapter reread the
										// count and rows.
										BarcodeApplication
												.getInstance()
												.removeBookmarkedURL(
														_selectedIndex,
														listtype);
										dialog.dismiss();
										urlAdapter.notifyDataSetChanged();

									}
								});

						dialog.findViewById(R.id.navigationback)
								.setOnClickListener(new OnClickListener() {

									public void onClick(View v) {

										dialog.dismiss();

									}
								});

						dialog.setCancelable(true);
						dialog.show();

					}
				}

			});

			// Runs after the adapter is set, so the title and the right-hand button match the list
			// type from the intent.
			initScreen(this.listtype);

			findViewById(R.id.backnavigationbutton).setOnClickListener(
					new OnClickListener() {

						public void onClick(View v) {

							finish();

						}
					});

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void initListView(ListView p_ListView) {

		p_ListView.setScrollingCacheEnabled(false);
		p_ListView.setFocusable(true);
		p_ListView.setClickable(true);
		p_ListView.setVerticalFadingEdgeEnabled(false);
		p_ListView.setBackgroundColor(Color.TRANSPARENT);
		p_ListView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

	}

	public class URLAdapter extends BaseAdapter {

		private Context vContext;

		public URLAdapter(Context c) {

			vContext = c;

		}

		/**
		 * Reads the size from whichever store listtype names, on every call, so it follows
		 * initScreen switches and deletions.
		 */
		public int getCount() {

			int dataSetElementsCount = 1;

			try {
				dataSetElementsCount = listtype.equals("history") ? BarcodeApplication
						.getInstance().getScannedURLs().getSize()
						: BarcodeApplication.getInstance().getBookmarkURLs()
								.getSize();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return dataSetElementsCount;
		}

		/**
		 * Items are plain positions, because getView reads the data straight from
		 * BarcodeApplication.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Builds a new row on every call without reusing convertView. Each row shows the date
		 * above the URL and carries both values as tags for onItemClick.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {

			LinearLayout linear = new LinearLayout(vContext
					.getApplicationContext());

			try {
				TextView dtv = new TextView(vContext.getApplicationContext());

				TextView tv = new TextView(vContext.getApplicationContext());

				if (listtype.equals("history")) {
					dtv.setText(BarcodeApplication.getInstance()
							.getScannedURLs().getDateElement(position));
					tv.setText(BarcodeApplication.getInstance().getScannedURLs()
							.getURLElement(position));
				} else {
					dtv.setText(BarcodeApplication.getInstance()
							.getBookmarkURLs().getDateElement(position));
					tv.setText(BarcodeApplication.getInstance()
							.getBookmarkURLs().getURLElement(position));
				}

				tv.setTextColor(Color.WHITE);
				dtv.setTextColor(Color.WHITE);

				linear.addView(dtv);
				linear.addView(tv);
				linear.setOrientation(LinearLayout.VERTICAL);
				linear.setPadding(2, 3, 2, 3);

				// The tags hold the same values shown in the row, so the click handler acts on
				// exactly what the user sees.
				if (listtype.equals("history")) {
					linear
							.setTag(
									R.string.URL_ID,
									BarcodeApplication.getInstance()
											.getScannedURLs().getURLElement(
													position));
					linear
							.setTag(
									R.string.DATE_ID,
									BarcodeApplication.getInstance()
											.getScannedURLs().getDateElement(
													position));
				} else {

					linear
							.setTag(R.string.URL_ID, BarcodeApplication
									.getInstance().getBookmarkURLs()
									.getURLElement(position));
					linear.setTag(R.string.DATE_ID, BarcodeApplication
							.getInstance().getBookmarkURLs().getDateElement(
									position));
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			return linear;
		}

		public void notifyDataSetChanged() {

			super.notifyDataSetChanged();

			Log.d(BarcodeApplication.TAG, "notifyDataSetChanged - ");

		}

	}

	private void actionOnContent(String p_Contents) {

		// if the result was an URL launch a Intent to open a Browser
		if (p_Contents != null) {
			if (p_Contents.startsWith("http://") || p_Contents.startsWith("https://") || p_Contents.startsWith("www")) {
				UserProfileInfo userProfile = UserProfileInfo
						.getProfile(this);
				// A service URL is fetched first with headers identifying the app and the user's
				// profile, and the browser opens the redirect it returns; any other URL opens
				// directly.
				if (HomeActivity.isServiceUrl(p_Contents)) { // HT URL
					HashMap<String, String> t_Headers = new HashMap<String, String>();
					t_Headers.put("X_HT_CLIENTID", BarcodeApplication
							.getInstance().getClientID());
					t_Headers.put("X_HT_VERSION", BarcodeApplication.APP_VERSION);
					t_Headers.put("X_HT_USEREMAIL", userProfile
							.getEffectiveEmail());
					t_Headers.put("X_HT_USERMSISDN", userProfile
							.getEffectivePhone());
					t_Headers.put("X_HT_USERNAME", userProfile
							.getEffectiveUsername());
					launchBrowser(p_Contents, t_Headers);
				} else {
					launchBrowser(Uri.parse(p_Contents));
				}
			}

		}

	}

	private void launchBrowser(String p_URI,
			HashMap<String, String> p_Headers) {

		// actionOnContent always passes a map, so from there the request is always submitted.
		if (p_Headers != null) {
			try {
				this.communictionGateway.submitRequest(p_URI, p_Headers,
						new IHttpResponseListener() {

							public void onReceiveResponse(
									HashMap<String, String> responseHeaders,
									String response) {

								System.out.println("On receive response  ::  "
										+ response + "   "
										+ responseHeaders.get("Location"));

								// Only a Location header holding a URL opens the browser; a
								// response without one shows nothing, and request errors are
								// ignored.
								String t_Location = responseHeaders
										.get("Location");

								if (t_Location != null
										&& (t_Location.startsWith("http://")
										|| t_Location.startsWith("https://") || t_Location.startsWith("www"))) {
									launchBrowser(Uri.parse(responseHeaders
											.get("Location")));
								}
							}

							public void onHttpRequestError(Exception error) {

							}

						});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	private void launchBrowser(Uri p_URI) {
		// a www link has no scheme, and without one no browser takes it
		Intent launchBrowser = new Intent(android.content.Intent.ACTION_VIEW,
				p_URI.getScheme() == null ? Uri.parse("http://" + p_URI) : p_URI);
		startActivity(launchBrowser);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Android builds the options menu once unless it is invalidated, so the items reflect
		// listtype at that moment even after initScreen switches lists.
		if (listtype.equals("history")) {

			try {
				// In touch mode no item is selected and the position is -1; if the lookup throws,
				// the catch leaves currentURL as it was after the last tapped row.
				ListView t_ListView = (ListView) findViewById(R.id.urllist);
				currentURL = BarcodeApplication.getInstance().getScannedURLs()
						.getURLElement(t_ListView.getSelectedItemPosition());

			} catch (Exception e) {
				e.printStackTrace();
			}
			// The ids 888, 999 and 666 here, and 777 below, are the ones onOptionsItemSelected
			// switches on.
			menu.add(Menu.NONE, 888, Menu.NONE, "Add to Bookmarks");

			menu.add(Menu.NONE, 999, Menu.NONE, "Show Bookmarks");

			menu.add(Menu.NONE, 666, Menu.NONE, "Share");
		} else {

			menu.add(Menu.NONE, 777, Menu.NONE, "Show History");

		}

		return super.onCreateOptionsMenu(menu);

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {

		if (listtype.equals("history")) {
			menu.add(Menu.NONE, 888, Menu.NONE, "Bookmark");
		}

		super.onCreateContextMenu(menu, v, menuInfo);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		
		try {
			
			// Only the request code is checked, so the 666 result code from SelectContactView is
			// accepted. If the picker ends without data, the intent is null, this line throws, and
			// the catch only logs it, so nothing is sent.
			if (requestCode == PICK_CONTACT) {

				ArrayList<Contact> t_ContactList = intent.getParcelableArrayListExtra("ContactList");
				final String[] t_ContactNumbers = new String[t_ContactList.size()];
				// Counts down from size-1 to 0 but writes each number at its own index, so the
				// array keeps the list's order; for three contacts, indexes 2, 1 and 0 are filled
				// in that order.
				for (int contactCnt = t_ContactList.size(); --contactCnt >= 0;)
				{
					final Contact t_SelectedContact = t_ContactList.get(contactCnt);
					System.out
							.println("After last activity: " + t_SelectedContact.getMobile());
					
					t_ContactNumbers[contactCnt] = t_SelectedContact.getMobile(); 
				}
				
				if (t_ContactNumbers != null && t_ContactNumbers.length > 0) {
					// launch sms
					selectedDestination = t_ContactNumbers;

					SmsManager sm = SmsManager.getDefault();

					// Sends one text per number; when currentURL is null, the word Error is sent
					// instead of the link.
					for (int i = 0; i < selectedDestination.length; i++) {

						if (currentURL != null) {

							sm
									.sendTextMessage(
											selectedDestination[i],
											null,
											"Found this URL interesting, take a sneak peek "
													+ currentURL, null, null);

						} else {
							sm.sendTextMessage(selectedDestination[i], null,
									"Error", null, null);
						}
					}
					// Shown once, after all texts have been handed to SmsManager.
					BarcodeApplication.getInstance().showInformationAlert(
							URLLislActivity.this, "URL Shared with contacts");
				}
			}
				


		} catch (Exception _ex) {

			Log.d("URL LIst activity ", "Caught Exception :: " + _ex);
		}
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnValue = true;
		switch (item.getItemId()) {

		case 666: {

			// Sharing from the menu needs a URL from a row tap or from the selected item; without
			// one, only an alert is shown.
			if (currentURL == null) {
				BarcodeApplication.getInstance().showInformationAlert(this, "No URL selected.");
				break;
			}

			Intent intent = new Intent(this, SelectContactView.class);

			startActivityForResult(intent, PICK_CONTACT);

			break;
		}

		case 999: {

			// Every list switch is followed by notifyDataSetChanged so the adapter rereads the
			// count and rows from the new source.
			initScreen("bookmarks");
			urlAdapter.notifyDataSetChanged();
			break;

		}

		case 777: {

			initScreen("history");
			urlAdapter.notifyDataSetChanged();
			break;

		}

		// Add to Bookmarks is consumed here without any action.
		case 888:
			break;

		default:
			returnValue = super.onOptionsItemSelected(item);
			break;
		}
		return returnValue;
	}

	/**
	 * Sets listtype first because the title, the right-hand button and every adapter call read it.
	 * The right-hand button is rewired on each call to switch to the other list, so it always
	 * toggles between history and bookmarks.
	 */
	private void initScreen(String p_ListType) {

		listtype = p_ListType;

		if (listtype.equals("history")) {

			((ImageView) findViewById(R.id.rightnavigationbutton))
					.setImageResource(R.drawable.favourites_small);

			findViewById(R.id.rightnavigationbutton).setOnClickListener(
					new OnClickListener() {

						public void onClick(View v) {
							initScreen("bookmarks");
							urlAdapter.notifyDataSetChanged();

						}
					});

			((TextView) findViewById(R.id.title)).setText("Scan History");

		} else {
			((ImageView) findViewById(R.id.rightnavigationbutton))
					.setImageResource(R.drawable.history_small);
			findViewById(R.id.rightnavigationbutton).setOnClickListener(
					new OnClickListener() {

						public void onClick(View v) {
							initScreen("history");
							urlAdapter.notifyDataSetChanged();

						}
					});
			((TextView) findViewById(R.id.title)).setText("Favourites");

		}

	}

}
