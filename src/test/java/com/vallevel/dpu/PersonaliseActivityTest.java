/*
 * Covers PersonaliseActivity: saved fields and ticks come back on reopening, an unticked box or a
 * blank field makes the effective value UNDEFINED, Back discards edits, and a save started with
 * scanned content also acts on that content the way a scan does. fill, text and ticked reach the
 * form by view id.
 */
package com.vallevel.dpu;

import static com.vallevel.dpu.AppStart.await;
import static com.vallevel.dpu.AppStart.launchHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.EditText;

import com.vallevel.data.UserProfileInfo;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import mobi.caltano.reader.R;

public class PersonaliseActivityTest extends AppTestCase {

	/**
	 * The top-left Home tile opens this screen.
	 */
	private static PersonaliseActivity openFromHome() {
		return AppStart.openFromHome(R.id.top_left_corner_image, PersonaliseActivity.class);
	}

	private static void fill(PersonaliseActivity p_Screen, String p_Name, String p_Email, String p_Phone) {
		((EditText) p_Screen.findViewById(R.id.textfield_name)).setText(p_Name);
		((EditText) p_Screen.findViewById(R.id.textfield_email)).setText(p_Email);
		((EditText) p_Screen.findViewById(R.id.textfield_phone)).setText(p_Phone);
	}

	private static String text(PersonaliseActivity p_Screen, int p_Id) {
		return ((EditText) p_Screen.findViewById(p_Id)).getText().toString();
	}

	private static boolean ticked(PersonaliseActivity p_Screen, int p_Id) {
		return ((CheckBox) p_Screen.findViewById(p_Id)).isChecked();
	}

	@Test
	public void savedProfileIsShownAgainAndSentAsEffectiveValues() {
		PersonaliseActivity t_Screen = openFromHome();
		assertEquals("", text(t_Screen, R.id.textfield_name) + text(t_Screen, R.id.textfield_email));
		// On a fresh profile every box starts ticked.
		assertTrue(ticked(t_Screen, R.id.checkbox_sound_settings) && ticked(t_Screen, R.id.checkbox_name)
				&& ticked(t_Screen, R.id.checkbox_email) && ticked(t_Screen, R.id.checkbox_phone));

		fill(t_Screen, "Ann", "ann@example.org", "5550100");
		// A click toggles, so email and sound go from ticked to unticked.
		t_Screen.findViewById(R.id.checkbox_email).performClick();
		t_Screen.findViewById(R.id.checkbox_sound_settings).performClick();
		t_Screen.findViewById(R.id.saveButton).performClick();
		assertTrue(t_Screen.isFinishing());
		// The sound box is stored under KEY_PLAY_BEEP in the default preferences; reading it with
		// a default of true shows that false was really written.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(UserProfileInfo.KEY_PLAY_BEEP, true));

		t_Screen = openFromHome();
		assertEquals("Ann", text(t_Screen, R.id.textfield_name));
		assertEquals("ann@example.org", text(t_Screen, R.id.textfield_email));
		assertFalse(ticked(t_Screen, R.id.checkbox_email) || ticked(t_Screen, R.id.checkbox_sound_settings));
		// Effective values follow the boxes: name ticked gives Ann, email unticked gives UNDEFINED
		// although the address is stored, phone ticked gives 5550100.
		UserProfileInfo t_Profile = UserProfileInfo.getProfile(app);
		assertEquals("Ann", t_Profile.getEffectiveUsername());
		assertEquals(UserProfileInfo.UNDEFINED, t_Profile.getEffectiveEmail());
		assertEquals("5550100", t_Profile.getEffectivePhone());

		fill(t_Screen, "Bob", "", "");
		// Back finishes without saving, so the stored name is still Ann.
		t_Screen.findViewById(R.id.backnavigationbutton).performClick();
		assertTrue(t_Screen.isFinishing());
		assertEquals("Ann", UserProfileInfo.getProfile(app).getUserName());

		t_Screen = openFromHome();
		// A name of only spaces counts as blank, and an empty phone gives UNDEFINED even though
		// its box is still ticked.
		fill(t_Screen, "   ", "ann@example.org", "");
		t_Screen.findViewById(R.id.saveButton).performClick();
		t_Profile = UserProfileInfo.getProfile(app);
		assertEquals(UserProfileInfo.UNDEFINED, t_Profile.getEffectiveUsername());
		assertEquals(UserProfileInfo.UNDEFINED, t_Profile.getEffectivePhone());
	}

	/** Opens the form with scanned content to act on, fills it and saves. */
	private PersonaliseActivity saveWith(String p_Content) {
		// The content extra carries the scanned text; setup runs onCreate with it, so the save
		// below acts on it.
		PersonaliseActivity t_Screen = Robolectric.buildActivity(PersonaliseActivity.class,
				new Intent(app, PersonaliseActivity.class).putExtra("content", p_Content)).setup().get();
		fill(t_Screen, "Ann", "ann@example.org", "");
		// Email unticked, so X_HT_USEREMAIL goes out as UNDEFINED while the typed address is
		// stored.
		t_Screen.findViewById(R.id.checkbox_email).performClick();
		t_Screen.findViewById(R.id.saveButton).performClick();
		return t_Screen;
	}

	@Test
	public void saveActsOnScannedContent() throws Exception {
		launchHome();
		await(() -> app.getClientID() != null);
		String t_Link = "http://www.qr-reader3.example/go?to=http%3A%2F%2Fdest.example%2F";
		PersonaliseActivity t_Screen = saveWith(t_Link);
		// The screen finishes only once the asynchronous lookup has answered, hence the wait.
		await(() -> t_Screen.isFinishing());
		assertEquals(Uri.parse("http://dest.example/"), shadowOf(t_Screen).getNextStartedActivity().getData());
		// Request 1 is the lookup after registration at 0; its headers carry the effective values
		// just saved.
		Map<String, String> t_Sent = backend.requests.get(1);
		assertEquals("Ann", t_Sent.get("X_HT_USERNAME"));
		assertEquals("UNDEFINED", t_Sent.get("X_HT_USEREMAIL"));
		assertEquals("UNDEFINED", t_Sent.get("X_HT_USERMSISDN"));
		assertEquals(t_Link, app.getScannedURLs().getURLElement(0));

		PersonaliseActivity t_Secure = saveWith(t_Link.replace("http%3A", "https%3A"));
		await(() -> t_Secure.isFinishing());
		assertEquals(Uri.parse("https://dest.example/"), shadowOf(t_Secure).getNextStartedActivity().getData());
		assertEquals(Uri.parse("http://www.plain.example/"),
				shadowOf(saveWith("www.plain.example/")).getNextStartedActivity().getData());
		// Plain text opens nothing, and the processing dialog is closed again.
		saveWith("just some text");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// With the backend down the lookup fails, and the screen stays open until the alert's
		// neutral button is pressed, which finishes it.
		backend.stop();
		PersonaliseActivity t_Failed = saveWith(t_Link);
		await(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		assertEquals("Error in fetching Result.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		await(() -> t_Failed.isFinishing());
	}
}
