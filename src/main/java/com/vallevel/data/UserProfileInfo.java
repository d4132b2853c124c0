/*
 * Keeps one shared user profile: a sound setting, plus a name, an email and a phone, each with a
 * flag saying whether it may be sent. getProfile creates the static instance once and reloads it
 * from a private file on every call. setProfile also stores the sound flag in the default shared
 * preferences, then writes the object back through save. The getEffective methods return a value
 * only when it is non-blank and allowed to be sent; otherwise they return UNDEFINED.
 */
package com.vallevel.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.vallevel.dpu.BarcodeApplication;

import java.io.EOFException;
import java.io.FileOutputStream;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class UserProfileInfo implements Serializable {

	public static final String	KEY_PLAY_BEEP		= "preferences_play_beep";
	public static final String	FILE_PROFILE		= "bcsprof";
	/**
	 * hasProfileChanged starts true and every setter sets it again; save writes the file only
	 * while it is true and clears it afterwards, even when the write fails.
	 */
	public boolean				allowedToPlaySound, allowedToSendName,
			allowedToSendEmail, allowedToSendPhone, hasProfileChanged = true;
	public String				email, phone, uName;
	/**
	 * Selectors accepted by getPermission.
	 */
	public static final byte	SOUND				= 1;
	public static final byte	NAME				= 2;
	public static final byte	EMAIL				= 3;
	public static final byte	PHONE				= 4;
	public static UserProfileInfo	profile;
	public static final String	UNDEFINED			= "UNDEFINED";

	private UserProfileInfo() {

		allowedToPlaySound = true;
		allowedToSendName = true;
		allowedToSendEmail = true;
		allowedToSendPhone = true;
	}

	/**
	 * read replaces the static profile with the deserialized copy, so the returned object is the
	 * one read from the file when reading succeeds. When reading fails, it is the existing
	 * instance with its name, email and phone blanked.
	 */
	public static UserProfileInfo getProfile(Context aCtx) {

		if (profile == null) {

			UserProfileInfo.profile = new UserProfileInfo();
		}

		UserProfileInfo.profile.read(aCtx);
		return UserProfileInfo.profile;
	}

	/**
	 * Any other selector falls through the switch and yields false.
	 */
	public final Boolean getPermission(byte aGetPermissionFor) {

		Boolean retVal = false;

		switch (aGetPermissionFor) {

			case SOUND:
				retVal = this.allowedToPlaySound;
				break;

			case NAME:
				retVal = this.allowedToSendName;
				break;

			case EMAIL:
				retVal = this.allowedToSendEmail;
				break;

			case PHONE:
				retVal = this.allowedToSendPhone;
				break;

		}
		return retVal;
	}

	/**
	 * The sound flag is stored in shared preferences under KEY_PLAY_BEEP and committed before the
	 * fields are updated; the setters then mark the profile as changed so that save writes the
	 * file.
	 */
	public void setProfile(Context aCtx, boolean allowedToPlaySound, String uName, boolean allowedToSendName, String mail, boolean allowedToSendEmail, String phone, boolean allowedToSendPhone) {
		Log.e(BarcodeApplication.TAG, "Set profile!");
		SharedPreferences prefsManager = PreferenceManager.getDefaultSharedPreferences(aCtx);
		SharedPreferences.Editor prefsEditor = prefsManager.edit();
		prefsEditor.putBoolean(KEY_PLAY_BEEP, allowedToPlaySound);
		prefsEditor.commit();
		Log.e(BarcodeApplication.TAG, "Sound ::  " +allowedToPlaySound);
		
		if (profile == null) {
			UserProfileInfo.profile = new UserProfileInfo();
		}
		
		Log.e(BarcodeApplication.TAG,prefsManager.getBoolean(KEY_PLAY_BEEP, true) + " " );
		
		this.setSoundSettings(allowedToPlaySound);
		this.setUserName(uName, allowedToSendName);
		this.setEmail(mail, allowedToSendEmail);
		this.setPhone(phone, allowedToSendPhone);
		
		this.save(aCtx);
	}

	public final boolean isProfileSet() {
		return true;
	}

	public final void save(Context aCtx) {

		Log.e(BarcodeApplication.TAG,"Save - started");
		
		// The flag is cleared in finally, so a failed write is not tried again until a setter
		// marks the profile as changed.
		if (this.hasProfileChanged) {

			try {

				FileOutputStream fos = aCtx.openFileOutput(FILE_PROFILE,
						Context.MODE_PRIVATE);
				ObjectOutputStream oos = new ObjectOutputStream(fos);
				oos.writeObject(this);
				oos.close();

			} catch (NotSerializableException e) {

				Log.e(BarcodeApplication.TAG, "Excn while storing user-profile: " + e);
				Log.e(BarcodeApplication.TAG, "Excn while storing user-profile: " + e.getMessage());
				e.printStackTrace();

			} catch (Exception e) {

				Log.e(BarcodeApplication.TAG, "Excn while storing user-profile: " + e);

			} finally {
				this.hasProfileChanged = false;
			}

			System.out.println("Saved: " + UserProfileInfo.profile.uName + " "
					+ UserProfileInfo.profile.email + " "
					+ UserProfileInfo.profile.phone);
		}
	}

	public final void read(Context aCtx) {

		try {

			ObjectInputStream ois = new ObjectInputStream(
					aCtx.openFileInput(FILE_PROFILE));
			// The deserialized object becomes the static profile; the fields of this instance are
			// left as they were.
			UserProfileInfo.profile = (UserProfileInfo) ois.readObject();
			ois.close();
			Log.e(BarcodeApplication.TAG, "Profile: " + this.uName + ", " + this.email + "," + this.phone);

		} catch (EOFException eof) {

			// An empty or truncated file ends up here and blanks the profile's name, email and
			// phone.
			setDefaultValues();
			Log.e(BarcodeApplication.TAG, "Excn while reading user-profile: " + eof);
			eof.printStackTrace();

		} catch (Exception e) {

			// Any other failure, such as a missing file on first run, also blanks those three
			// fields.
			UserProfileInfo.profile.setDefaultValues();
			Log.e(BarcodeApplication.TAG, "Excn while reading user-profile: " + e);

		} finally {
			this.hasProfileChanged = false;
		}

		System.out.println("Profile found: " + UserProfileInfo.profile.uName
				+ ", " + UserProfileInfo.profile.email + ", "
				+ UserProfileInfo.profile.phone);
	}

	private void setDefaultValues() {
		UserProfileInfo.profile.uName = "";
		UserProfileInfo.profile.email = "";
		UserProfileInfo.profile.phone = "";
	}

	public void setSoundSettings(boolean shouldPlayMsg) {

		this.allowedToPlaySound = shouldPlayMsg;
		this.hasProfileChanged = true;
	}

	public void setUserName(String uName, boolean shouldSendName) {

		this.uName = uName;
		this.allowedToSendName = shouldSendName;
		this.hasProfileChanged = true;
	}

	public void setEmail(String email, boolean shouldSendEmail) {

		this.hasProfileChanged = true;
		this.email = email;
		this.allowedToSendEmail = shouldSendEmail;
	}

	public void setPhone(String phone, boolean shouldSendPhone) {

		this.phone = phone;
		this.allowedToSendPhone = shouldSendPhone;
		this.hasProfileChanged = true;
	}

	public String getUserName() {
		return this.uName;
	}
	
	/**
	 * Returns the name only when it contains a non-space character and sending is allowed;
	 * otherwise returns the UNDEFINED marker.
	 */
	public String getEffectiveUsername() {
		
		if (!UserProfileInfo.isEmptyString(this.uName)
				&& this.allowedToSendName) {

			return this.uName;
		}

		return UNDEFINED;
		
	}

	public String getEmail() {

		return this.email;
	}

	public String getPhone() {

		return this.phone;
	}

	public String getEffectiveEmail() {
		
		if (!UserProfileInfo.isEmptyString(this.email)
				&& this.allowedToSendEmail) {

			return this.email;
		}

		return UNDEFINED;
	}

	public String getEffectivePhone() {

		if (!UserProfileInfo.isEmptyString(this.phone)
				&& this.allowedToSendPhone) {

			return this.phone;
		}
		
		return UNDEFINED;
	}

	/**
	 * Null, empty and spaces-only strings count as empty: "  " gives true, while " a" gives false
	 * once the backward scan reaches 'a'. Tabs and other whitespace count as content.
	 */
	public static boolean isEmptyString(String t_TestString) {
		if (t_TestString == null || t_TestString.length() <= 0)
			return true;
		for (int t_Index = t_TestString.length(); --t_Index >= 0;)
			if (t_TestString.charAt(t_Index) != ' ')
				return false;
		return true;
	}
}
