/*
 * Home screen of a QR reader: it lays out a four-tile menu, starts an external scanner and acts on
 * the scanned text. On first start, when the application holds no client ID, it shows a progress
 * dialog and asks the server for one. A scan comes back through onActivityResult to
 * actionOnContent. That method opens ordinary web links straight in a browser. Links to the
 * service host go through HttpClientService with client and user headers, and the Location header
 * of the reply is then opened. The progressDialog field is shared across these steps, and
 * whichever path ends the flow cancels it.
 */
package com.vallevel.dpu;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallevel.data.Contact;
import com.vallevel.data.UserProfileInfo;
import com.vallevel.io.HttpClientService;
import com.vallevel.io.IHttpResponseListener;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;

import mobi.caltano.reader.R;

public class HomeActivity extends Activity {

	/**
	 * Drawables, labels and tags share indexes: tile n shows mThumbIds[n] and mTextIds[n] and
	 * carries tags[n], so the three arrays must keep the same order and length.
	 */
	private Integer[] mThumbIds = { R.drawable.personalise_large,
			R.drawable.history_large, R.drawable.info_large,R.drawable.favouite_large
			};

	private String[] mTextIds = { "Personalise", "History", "Information","Favourite"};

	/**
	 * These strings are set as view tags in setGridChildProperties and compared in gridListener;
	 * "scanlist" opens the history list and "fav" opens the favourite list.
	 */
	private String[] tags = { "personalise", "scanlist", "info","fav" };

	/**
	 * One gateway serves both the client-ID request and the header-carrying service requests, and
	 * its callbacks cancel progressDialog.
	 */
	HttpClientService communictionGateway = new HttpClientService(1, null);
	/**
	 * Each request reassigns this field, so a callback cancels whichever dialog is current when it
	 * runs.
	 */
	ProgressDialog progressDialog;
	/**
	 * Request code matched in onActivityResult to read a returned contact list.
	 */
	protected static final int PICK_CONTACT = 1000;
	private String selectedUri[];
	/**
	 * Starts as ten empty slots and is replaced by the picked mobile numbers only when selectedUri
	 * holds at least one entry.
	 */
	private String[] selectedDestination = new String[10];

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Window features must be requested before setContentView, so this order is required.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.main);

		// The grid is inflated on its own and swapped in for whatever the main layout placed in
		// its gridview container, which removeAllViews empties first.
		View customGrid = LayoutInflater.from(this.getApplicationContext()).inflate(
				R.layout.custom_grid, null);
		setGrid(customGrid);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.gridview);
		linearLayout.removeAllViews();
		linearLayout.addView(customGrid, layoutParams);

		findViewById(R.id.barcodescanimage).setOnClickListener(mScanQRCode);
		findViewById(R.id.exitimage).setOnClickListener(mExitListener);
		
		// A server request is made only when no client ID is stored yet; the non-cancelable dialog
		// stays up until one of the callbacks cancels it.
		if (BarcodeApplication.getInstance().getClientID() ==null){
			progressDialog = ProgressDialog.show(this, "","Loading. Please wait...",false);
			progressDialog.show();
			requestForClientID();
			}
	}
	/**
	 * Asks the registration endpoint for a new client ID and stores the whole response body as
	 * that ID; on error nothing is stored and only the dialog closes.
	 */
	private void requestForClientID(){
		try {
			communictionGateway.submitRequest("http://www.qr-reader3.example/qr_api/register_reader.php?key=YOUR_API_KEY&action=REQUESTID&version=000010&clientid=UNDEFINED", new IHttpResponseListener() {
				
				@Override
				public void onReceiveResponse(HashMap<String, String> p_Headers,
						String p_ResponseString) {
					
					BarcodeApplication.getInstance().setClientID(p_ResponseString);
					progressDialog.cancel();
				}
				
				@Override
				public void onHttpRequestError(Exception p_Exception) {
					progressDialog.cancel();
				}
			});
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
	}
	private void actionOnContent(String p_Contents) {
		progressDialog = ProgressDialog.show(this, "","Processing. Please wait...",false);
		progressDialog.show();
		if (p_Contents != null && (p_Contents.startsWith("http://") || p_Contents.startsWith("https://") || p_Contents.startsWith("www"))) {

			UserProfileInfo userProfile = UserProfileInfo.getProfile(this);

			// With a profile set, the user headers come from the profile's effective getters;
			// without one, each user header is sent as UNKNOWN.
			if (userProfile.isProfileSet()) {
				// links to the own service get the client and user headers
				if (isServiceUrl(p_Contents)) {
					HashMap<String, String> t_Headers = new HashMap<String, String>();
					t_Headers.put("X_HT_CLIENTID", BarcodeApplication.getInstance().getClientID());
					t_Headers.put("X_HT_VERSION", BarcodeApplication.APP_VERSION);
					t_Headers.put("X_HT_USEREMAIL", userProfile.getEffectiveEmail());

					t_Headers.put("X_HT_USERMSISDN", userProfile.getEffectivePhone());
					t_Headers.put("X_HT_USERNAME", userProfile.getEffectiveUsername());
					launchBrowser(p_Contents, t_Headers);
				} else {
					launchBrowser(Uri.parse(p_Contents));
				}
				// The URL is recorded whatever launchBrowser does, including when its request
				// throws and the exception is caught there.
				BarcodeApplication.getInstance().addScannedURL(p_Contents);
			} else {
				if (isServiceUrl(p_Contents)) {
					HashMap<String, String> t_Headers = new HashMap<String, String>();
					t_Headers.put("X_HT_CLIENTID", BarcodeApplication.getInstance().getClientID());
					t_Headers.put("X_HT_VERSION", BarcodeApplication.APP_VERSION);
					t_Headers.put("X_HT_USEREMAIL", "UNKNOWN");

					t_Headers.put("X_HT_USERMSISDN", "UNKNOWN");
					t_Headers.put("X_HT_USERNAME", "UNKNOWN");
					launchBrowser(p_Contents, t_Headers);
				} else {
					launchBrowser(Uri.parse(p_Contents));
				}
				BarcodeApplication.getInstance().addScannedURL(p_Contents);
			}
		} else {
			progressDialog.cancel();
		}
	}

	/**
	 * Returns true only for plain http on the service host, with both compared ignoring case.
	 * Links using https, www text without a scheme and text that fails URI parsing all return
	 * false and are opened directly.
	 */
	static boolean isServiceUrl(String p_Url) {
		try {
			URI t_Uri = new URI(p_Url);
			return "http".equalsIgnoreCase(t_Uri.getScheme())
					&& "www.qr-reader3.example".equalsIgnoreCase(t_Uri.getHost());
		} catch (URISyntaxException e) {
			return false;
		}
	}

	/**
	 * Sends the link with the given headers through the gateway instead of opening it, then opens
	 * the Location header of the reply in the browser. With null headers it returns without making
	 * a request.
	 */
	private void launchBrowser(String p_URI, HashMap<String, String> p_Headers) {
		if (p_Headers != null) {
			try {
				communictionGateway.submitRequest(p_URI, p_Headers,
						new IHttpResponseListener() {

							@Override
							public void onReceiveResponse(HashMap<String, String> p_Headers,
									String p_ResponseString) {
								System.out.println("On receive response  ::  " + p_ResponseString + "   "
										+ p_Headers.get("Location"));
								String t_Location = p_Headers.get("Location");
								// A missing Location, or one that is not a web link, closes the
								// dialog and shows an alert instead of opening anything.
								if (t_Location != null && (t_Location.startsWith("http://") || t_Location.startsWith("https://") || t_Location.startsWith("www"))) {
									launchBrowser(Uri.parse(p_Headers.get("Location")));
								}
								else {
									if(progressDialog!=null){
										progressDialog.cancel();
									}
									// The alert's action is empty, so this activity stays open;
									// PersonaliseActivity finishes in the same case.
									BarcodeApplication.getInstance().showModalInformationAlert(HomeActivity.this, "Error in fetching Result. Location unavailable", new IAlertAction() {
										
										@Override
										public void run() {
										}
									});
								}
							}

							@Override
							public void onHttpRequestError(Exception p_Exception) {
								// A failed request, like an exception thrown while submitting it,
								// ends with the dialog cancelled.
								progressDialog.cancel();
								BarcodeApplication.getInstance().showInformationAlert(HomeActivity.this, "Error in fetching Result.");
							}
						});

			} catch (Exception e) {
				e.printStackTrace();
				if(progressDialog!=null){
					progressDialog.cancel();
				}
			} 
		} else {
			return;
		}
	}

	/**
	 * Closes any progress dialog, then hands the link to whatever activity handles ACTION_VIEW.
	 */
	private void launchBrowser(Uri p_URI) {
		if(progressDialog!=null){
			progressDialog.cancel();
		}
		// a www link has no scheme, and without one no browser takes it
		Intent launchBrowser = new Intent(Intent.ACTION_VIEW, p_URI.getScheme() == null ? Uri.parse("http://" + p_URI) : p_URI);
		startActivity(launchBrowser);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Request code 0 is the scanner started by mScanQRCode; a successful scan returns its text
		// in the SCAN_RESULT extra, and any other result code does nothing.
		if (requestCode == 0) {
			if (resultCode == RESULT_OK) {
				String contents = intent.getStringExtra("SCAN_RESULT");

				actionOnContent(contents);
			}
		}
		if (requestCode == PICK_CONTACT) {
			// Any failure while reading the contact list, such as a missing extra, ends in the
			// empty catch and leaves selectedDestination unchanged.
			try {
				ArrayList<Contact> t_ContactList = intent.getParcelableArrayListExtra("ContactList");
				String[] t_ContactNumbers = new String[t_ContactList.size()];
				int contactCnt = t_ContactNumbers.length;
				Contact t_SelectedContact;
				// Walks the list from last to first and copies each mobile number into the same
				// index, so order is kept; for three contacts it fills indexes 2, 1 and 0.
				while (--contactCnt >= 0) {
					t_SelectedContact = t_ContactList.get(contactCnt);
					System.out.println("After last activity: " + t_SelectedContact.getMobile());
					t_ContactNumbers[contactCnt] = t_SelectedContact.getMobile();
				}
				if (t_ContactNumbers != null && t_ContactNumbers.length > 0) {
					if (selectedUri != null && selectedUri.length > 0) {
						selectedDestination = t_ContactNumbers;
					}
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Builds a titled alert whose single OK button only dismisses it.
	 */
	private void showDialog(String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton("OK", null);
		builder.show();
	}

	/**
	 * Picks the screen by the clicked view's tag; history and favourite both open URLLislActivity
	 * and differ only in the list extra.
	 */
	public final OnClickListener gridListener = new OnClickListener() {
		@Override
		public void onClick(View v) {

			if (v.getTag().equals(tags[0])) {
				Intent i = new Intent(HomeActivity.this, PersonaliseActivity.class);
				startActivity(i);
			}
			else if (v.getTag().equals(tags[1])) {
				Intent i = new Intent(HomeActivity.this, URLLislActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("list", "history");
				i.putExtras(bundle);
				startActivity(i);
			}
			else if (v.getTag().equals(tags[2])) {
				Intent i = new Intent(HomeActivity.this, InformationActivity.class);
				startActivity(i);
			} 
			else if (v.getTag().equals(tags[3])) {
				Intent i = new Intent(HomeActivity.this, URLLislActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("list", "favourite");
				i.putExtras(bundle);
				startActivity(i);
			} 
		}
	};

	/**
	 * Adapter form of the same four tiles: each button is half the display width and 90 pixels
	 * high. It keeps its own copies of the drawable and label arrays, and getView tags each button
	 * with tags[position], so those copies must stay in the order of tags.
	 */
	public class ImageButtonAdapter extends BaseAdapter {

		private Integer[] mThumbIds = { R.drawable.personalise_large,
				R.drawable.history_large, R.drawable.info_large,R.drawable.favouite_large
				};
		private String[] mTextIds = { "Personalise", "History", "Information","Favourite" };
		private Context mContext;
		

		public ImageButtonAdapter(Context c) {
			mContext = c;
		}

		public int getCount() {
			return mThumbIds.length;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		// create a new ImageView for each item referenced by the Adapter
		public View getView(int position, View convertView, ViewGroup parent) {
			LinearLayout layout = null;
			ImageButton imageView = null;
			TextView textView = null;
			if (convertView == null) { // if it's not recycled,
				// initialize some attributes
				layout = new LinearLayout(mContext);
				imageView = new ImageButton(mContext);
				imageView.setLayoutParams(new AbsListView.LayoutParams(getWindowManager().getDefaultDisplay().getWidth() / 2, 90));
				imageView.setScaleType(ImageButton.ScaleType.FIT_XY);
				imageView.setPadding(20, 20, 20, 20);
				imageView.setAdjustViewBounds(true);
				imageView.setOnClickListener(gridListener);
				imageView.setBackgroundDrawable(null);

				textView = new TextView(mContext);
				textView.setPadding(20, 3, 20, 3);

			} else {
				imageView = (ImageButton) convertView;
			}
			imageView.setImageResource(mThumbIds[position]);
			imageView.setTag(tags[position]);
			textView.setText(mTextIds[position]);
			textView.setTextColor(android.graphics.Color.WHITE);
			layout.addView(imageView);
			layout.addView(textView);

			return layout;
		}
	}

	/**
	 * Fills the four corners of the inflated grid in reading order with indexes 0 to 3, so the
	 * top-left tile is Personalise and the bottom-right tile is Favourite.
	 */
	private void setGrid(View customGrid) {

		ImageView imageView = (ImageView) customGrid.findViewById(R.id.top_left_corner_image);
		TextView textView = (TextView) customGrid.findViewById(R.id.top_left_corner_text);
		setGridChildProperties(imageView, textView, 0);

		imageView = (ImageView) customGrid.findViewById(R.id.top_right_corner_image);
		textView = (TextView) customGrid.findViewById(R.id.top_right_corner_text);
		setGridChildProperties(imageView, textView, 1);

		imageView = (ImageView) customGrid.findViewById(R.id.bottom_left_corner_image);
		textView = (TextView) customGrid.findViewById(R.id.bottom_left_corner_text);
		setGridChildProperties(imageView, textView, 2);

		imageView = (ImageView) customGrid.findViewById(R.id.bottom_right_corner_image);
		textView = (TextView) customGrid.findViewById(R.id.bottom_right_corner_text);
		setGridChildProperties(imageView, textView, 3);
	}

	/**
	 * Only the image gets gridListener and the tag, so only a tap on the image navigates; the
	 * label just shows text.
	 */
	private void setGridChildProperties(ImageView imageView, TextView textView, int index) {
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setPadding(20, 20, 20, 20);
		imageView.setAdjustViewBounds(true);
		imageView.setOnClickListener(gridListener);
		imageView.setBackgroundDrawable(null);
		imageView.setImageResource(mThumbIds[index]);
		imageView.setTag(tags[index]);
		textView.setText(mTextIds[index]);
		textView.setTextColor(android.graphics.Color.WHITE);
	}

	/**
	 * Opens the same screen as the personalise branch of gridListener.
	 */
	public final OnClickListener mPersonalise = new OnClickListener() {
		public void onClick(View v) {
			Intent personaliseIntent = new Intent(HomeActivity.this, PersonaliseActivity.class);
			startActivity(personaliseIntent);
		}
	};

	/**
	 * Opens the same history list as the scanlist branch of gridListener.
	 */
	public final OnClickListener mHistory = new OnClickListener() {
		public void onClick(View v) {
			Intent urlList = new Intent(HomeActivity.this, URLLislActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("list", "history");
			urlList.putExtras(bundle);
			startActivity(urlList);
		}
	};

	/**
	 * Starts the scanner through its action name in QR-only mode; the result returns to
	 * onActivityResult under request code 0.
	 */
	public final OnClickListener mScanQRCode = new OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent("com.google.zxing.client.android.SCAN");
			intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
			startActivityForResult(intent, 0);
		}
	};

	public final OnClickListener mExitListener = new OnClickListener() {
		public void onClick(View v) {
			finish();
		}
	};
}
