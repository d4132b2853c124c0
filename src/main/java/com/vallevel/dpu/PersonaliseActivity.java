/*
 * Screen for editing the user profile: a sound toggle plus name, email and phone fields, each with
 * a checkbox that the profile stores as a permission. init loads the stored profile into the
 * widgets. Saving, from the options menu or from selfDestruct, writes every widget back through
 * setProfile. If the activity was started with a content extra, saving then acts on that scanned
 * link much as the home screen does. The activity finishes after opening the browser or when an
 * error alert's action runs.
 */
package com.vallevel.dpu;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;

import com.vallevel.data.UserProfileInfo;
import com.vallevel.io.HttpClientService;
import com.vallevel.io.IHttpResponseListener;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;

import mobi.caltano.reader.R;

public class PersonaliseActivity extends Activity {

	private CheckBox checkBoxSound, checkBoxName, checkBoxEmail, checkBoxPhone;
	private EditText editName, editEmail, editPhone;
	private UserProfileInfo profile;
	/**
	 * Link taken from the content extra; when it is null, saving only closes the screen.
	 */
	private String scannedContent;
	private HttpClientService communictionGateway = new HttpClientService(1, null);
	private ProgressDialog progressDialog;
	/**
	 * Item ID of the single Save menu entry, matched in onOptionsItemSelected.
	 */
	private final int MENU_ITEM_SAVE = 1111;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("onCreate()");

		// The window feature is requested before setContentView, and init runs after it because
		// init looks up widgets in that layout; any exception here is printed and setup stops
		// where it failed.
		try {
			requestWindowFeature(Window.FEATURE_NO_TITLE);

			setContentView(R.layout.personalise);
			init();
			Bundle b = getIntent().getExtras();
			if (b != null) {
				scannedContent = b.getString("content");
			}
			findViewById(R.id.backnavigationbutton).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Takes a View, the form a layout onClick handler must have, and does the same save as the
	 * Save menu item.
	 */
	public void selfDestruct(View view){
		try {
			Log.e("QrReader - ", "VAL:"+getApplicationContext()+" "+checkBoxSound.isChecked() +" "+editName.getText().toString()+" "+checkBoxName.isChecked()+" "+editEmail.getText().toString()+" "+checkBoxEmail.isChecked()+" "+editPhone.getText().toString()+" "+checkBoxPhone.isChecked());
			// Saves all seven values in one call; the checkboxes go in as the sound, name, email
			// and phone permissions that init reads back.
			profile.setProfile(getApplicationContext(), checkBoxSound.isChecked(), editName.getText().toString(),
					checkBoxName.isChecked(), editEmail.getText().toString(), checkBoxEmail.isChecked(), editPhone
							.getText().toString(), checkBoxPhone.isChecked());
			if (scannedContent == null) {
				finish();
			} else {
				actionOnContent(scannedContent);
			}
		} catch (Exception e) {
			Log.e("Personalise Activity", "Exception " + e);
			e.printStackTrace();
		}
	}

	/**
	 * Binds the widgets and fills them from the stored profile, so the screen opens showing the
	 * last saved values. The text fields show the raw stored values, while the headers use the
	 * effective getters.
	 */
	private void init() {
		System.out.println("Init");
		checkBoxSound = (CheckBox) findViewById(R.id.checkbox_sound_settings);

		checkBoxName = (CheckBox) findViewById(R.id.checkbox_name);
		checkBoxEmail = (CheckBox) findViewById(R.id.checkbox_email);
		checkBoxPhone = (CheckBox) findViewById(R.id.checkbox_phone);

		editName = (EditText) findViewById(R.id.textfield_name);
		editEmail = (EditText) findViewById(R.id.textfield_email);
		editPhone = (EditText) findViewById(R.id.textfield_phone);

		profile = UserProfileInfo.getProfile(getApplicationContext());
		checkBoxSound.setChecked(profile.getPermission(UserProfileInfo.SOUND));

		checkBoxName.setChecked(profile.getPermission(UserProfileInfo.NAME));
		checkBoxEmail.setChecked(profile.getPermission(UserProfileInfo.EMAIL));
		checkBoxPhone.setChecked(profile.getPermission(UserProfileInfo.PHONE));

		editName.setText(profile.getUserName());
		editEmail.setText(profile.getEmail());
		editPhone.setText(profile.getPhone());
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		// Adds the Save entry in group 0 with order 0.
		menu.add(0, MENU_ITEM_SAVE, 0, "Save");
		return super.onCreateOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		System.out.println("onOptionsItemSelected: " + item.getItemId());
		// Only the Save ID is handled; any other item goes straight to the superclass, which is
		// also called after saving.
		switch (item.getItemId()) {
		case MENU_ITEM_SAVE:
			try {
				Log.e("QrReader - ", "VAL:"+getApplicationContext()+" "+checkBoxSound.isChecked() +" "+editName.getText().toString()+" "+checkBoxName.isChecked()+" "+editEmail.getText().toString()+" "+checkBoxEmail.isChecked()+" "+editPhone.getText().toString()+" "+checkBoxPhone.isChecked());
				profile.setProfile(getApplicationContext(), checkBoxSound.isChecked(), editName.getText().toString(),
						checkBoxName.isChecked(), editEmail.getText().toString(), checkBoxEmail.isChecked(), editPhone
								.getText().toString(), checkBoxPhone.isChecked());
				if (scannedContent == null) {
					finish();
				} else {
					actionOnContent(scannedContent);
				}

			} catch (Exception e) {
				Log.e("Personalise Activity", "Exception " + e);
				e.printStackTrace();
			}
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	private void actionOnContent(String p_Contents) {
		progressDialog = ProgressDialog.show(this, "", "Processing. Please wait...", false);
		progressDialog.show();
		if (p_Contents != null && (p_Contents.startsWith("http://") || p_Contents.startsWith("https://") || p_Contents.startsWith("www"))) {

			UserProfileInfo userProfile = UserProfileInfo.getProfile(this);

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
			// Recorded whatever launchBrowser does, even when its request throws and the exception
			// is caught there.
			BarcodeApplication.getInstance().addScannedURL(p_Contents);
		} else {
			progressDialog.cancel();
		}
	}

	/**
	 * Returns true only for plain http on the service host, compared ignoring case; https links,
	 * www text without a scheme and unparsable text return false.
	 */
	private static boolean isServiceUrl(String p_Url) {
		try {
			URI t_Uri = new URI(p_Url);
			return "http".equalsIgnoreCase(t_Uri.getScheme())
					&& "www.qr-reader3.example".equalsIgnoreCase(t_Uri.getHost());
		} catch (URISyntaxException e) {
			return false;
		}
	}

	private void launchBrowser(String p_URI, HashMap<String, String> p_Headers) {
		if (p_Headers != null) {
			// The anonymous listener and alert actions need the activity itself, because this
			// inside them refers to the listener.
			final PersonaliseActivity act = this;
			try {
				communictionGateway.submitRequest(p_URI, p_Headers, new IHttpResponseListener() {

					@Override
					public void onReceiveResponse(HashMap<String, String> p_Headers, String p_ResponseString) {
						System.out.println("On receive response  ::  " + p_ResponseString + "   "
								+ p_Headers.get("Location"));
						String t_Location = p_Headers.get("Location");
						// A Location that is a web link is opened in the browser, which also
						// finishes this activity; a missing one shows an alert instead.
						if (t_Location != null && (t_Location.startsWith("http://") || t_Location.startsWith("https://") || t_Location.startsWith("www"))) {
							launchBrowser(Uri.parse(p_Headers.get("Location")));
						} else {
							if (progressDialog != null) {
								progressDialog.cancel();
							}
							// Both error alerts finish this activity when their action runs.
							BarcodeApplication.getInstance().showModalInformationAlert(act,
									"Error in fetching Result. Location unavailable", new IAlertAction() {

										@Override
										public void run() {
											act.finish();
										}
									});
						}
					}

					@Override
					public void onHttpRequestError(Exception p_Exception) {
						progressDialog.cancel();
						BarcodeApplication.getInstance().showModalInformationAlert(act, "Error in fetching Result.",
								new IAlertAction() {

									@Override
									public void run() {
										act.finish();
									}
								});
					}
				});

			} catch (Exception e) {
				// An exception while submitting only cancels the dialog, and the activity stays
				// open.
				if (progressDialog != null) {
					progressDialog.cancel();
				}
				e.printStackTrace();
			}
		} else {
			return;
		}
	}

	/**
	 * Unlike the home screen version, it finishes the activity once the browser intent has
	 * started, so this screen is gone when the user comes back.
	 */
	private void launchBrowser(Uri p_URI) {
		if (progressDialog != null) {
			progressDialog.cancel();
		}
		// a www link has no scheme, and without one no browser takes it
		Intent launchBrowser = new Intent(Intent.ACTION_VIEW, p_URI.getScheme() == null ? Uri.parse("http://" + p_URI) : p_URI);
		startActivity(launchBrowser);
		finish();
	}
}
