/*
 * Application object that holds the scanned-URL history and the bookmark list for the whole app.
 * It reloads both from private files when the process starts and rewrites the matching file after
 * every add or remove. It also gives activities a static handle through getInstance and shows
 * single-button alerts on an activity's UI thread. It reads a client id from shared preferences
 * and device identifiers from the telephony service. persist and restore are the serialization
 * pair used for both lists.
 */
package com.vallevel.dpu;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.vallevel.data.BookmarksList;
import com.vallevel.data.ScannedURLList;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import mobi.caltano.reader.R;

public class BarcodeApplication extends Application {	
	public static final String TAG = "CaltaNo - ";
	public static final String APP_VERSION = "000010";
	
	private static final String PREFERENCE_STORE_NAME = "BARCODESTORE";
	private static final String SCANNED_URLS_FILE = "scannedurls";
	private static final String BOOKMARK_URLS_FILE = "bookmarkurls";
	
	private ScannedURLList scannedURLs;
    private BookmarksList bookmarkURLs;
	/**
	 * Set in onCreate, so getInstance returns null before the application has been created.
	 */
	private static BarcodeApplication application;

	@Override
	public void onCreate() {
		super.onCreate();
		application = this;
		// Restoring here means both lists are non-null for any later caller.
		restoreSavedData();
	}
	
	private void playStartupSound(){
		MediaPlayer mp = MediaPlayer.create(this, R.raw.startup);
		mp.start();
	}

	private void playShutdownSound(){
	}

	
	public void showInformationAlert(final Activity currentActivityContext, final String p_InfoMessage) {
		showModalInformationAlert(currentActivityContext, p_InfoMessage, null);
	}

	public void showModalInformationAlert(final Activity currentActivityContext,
											final String p_InfoMessage, 
											final IAlertAction p_AlertAction) {
		if (currentActivityContext != null) {
			// Building and showing the dialog is posted to the activity's UI thread, so callers
			// may invoke this from any thread; a null activity shows nothing.
			currentActivityContext.runOnUiThread(new Runnable() {
				public void run() {
					try {
						AlertDialog.Builder alertbox = new AlertDialog.Builder(currentActivityContext);
						alertbox.setMessage(p_InfoMessage);
						// The optional action runs only when the user taps Ok; exceptions thrown
						// while building or showing the dialog are swallowed.
						alertbox.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								if (p_AlertAction != null) {
									p_AlertAction.run();
								}
							}
						});
						alertbox.show();
					} catch (Exception t_Ex) {
					}				
				}
			});
		}	
	}
	
	private void restoreSavedData() {
		Object p_ScannedURLList = restore(this, SCANNED_URLS_FILE);
		// A missing or unreadable file makes restore return null, and a fresh empty list is used
		// instead.
		if (p_ScannedURLList != null) {
			scannedURLs = (ScannedURLList) p_ScannedURLList;
		}
		else {
			scannedURLs = new ScannedURLList();			
		}
		Object p_BookmarkURLList = restore(this, BOOKMARK_URLS_FILE);
		if (p_BookmarkURLList != null) {
			bookmarkURLs = (BookmarksList) p_BookmarkURLList;
		}
		else {
			bookmarkURLs = new BookmarksList();			
		}
	}
	
	public static BarcodeApplication getInstance() {
		return application;
	}
	public ScannedURLList getScannedURLs() {
		return scannedURLs;
	}
	public BookmarksList getBookmarkURLs() {
		return bookmarkURLs;
	}
	public String getClientID() {		
		SharedPreferences preferences = getSharedPreferences(PREFERENCE_STORE_NAME, 0);
		return preferences.getString("clientid", null);
	}

	public void setClientID(String p_ClientID) {
		SharedPreferences preferences = getSharedPreferences(PREFERENCE_STORE_NAME, 0);
		SharedPreferences.Editor editor = preferences.edit();
		// The id is trimmed before it is saved, so surrounding spaces are dropped.
		editor.putString("clientid", p_ClientID.trim());
		editor.commit();
	}	
	
	public String getIMEINumber() {
		TelephonyManager t_TeleManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		String IMei = t_TeleManager.getDeviceId();
		// A null device id, or one made of fifteen zeros, is replaced by a fixed default value.
		if (IMei == null)
			IMei = "123456789";
		else if(IMei.equals("000000000000000"))
			IMei = "123456789";
        return IMei;
	}
	
	public String getMSISDNumber() {
		TelephonyManager t_TeleManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		String t_MSISDN = t_TeleManager.getLine1Number();
		// The same fallback as for the device id, applied to the line number.
		if (t_MSISDN == null)
			t_MSISDN = "123456789";
		else if(t_MSISDN.equals("000000000000000"))
			t_MSISDN = "123456789";
        return t_MSISDN;
	}
	
	public void addScannedURL(String p_URL) {
		try {
			// The list changes in memory first, then the whole list is rewritten to its file; a
			// failure is logged and the in-memory change stays.
			scannedURLs.addURL(p_URL);
			persist(this, SCANNED_URLS_FILE, scannedURLs);			
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}
	public void addBookmarkedURL(String p_URL,String p_DateSting) {
		try {
			bookmarkURLs.addURL(p_URL,p_DateSting);
			persist(this, BOOKMARK_URLS_FILE, bookmarkURLs);			
		} catch (Exception e) {
			e.printStackTrace();
            Log.e(TAG, "adding bookmark - error: " + e);			
		}	
	}
	
	/**
	 * Removes the URL from the history or the bookmark list
	 */
	
    public void removeBookmarkedURL(String p_URL,String listtype) {
		try {
			// Any listtype other than "history" targets the bookmark list; a null listtype throws,
			// and the exception is caught below.
			if(listtype.equals("history"))
			{
				scannedURLs.removeURL(p_URL);
				persist(this, SCANNED_URLS_FILE, scannedURLs);
			}
			else
			{
				bookmarkURLs.removeURL(p_URL);
				persist(this, BOOKMARK_URLS_FILE, bookmarkURLs);
			}
			Log.e(TAG, listtype + " url removed - : " + p_URL);			
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, listtype + " removing bookmark - error: " + e);			
		}	
	}
	
    public void removeBookmarkedURL(int p_URLIndex,String listtype) {
		try {
			if(listtype.equals("history"))
			{
				// The index counts back from the newest entry, as in the lists' removeURLAt.
				scannedURLs.removeURLAt(p_URLIndex);
				persist(this, SCANNED_URLS_FILE, scannedURLs);
			}
			else
			{
				bookmarkURLs.removeURLAt(p_URLIndex);
				persist(this, BOOKMARK_URLS_FILE, bookmarkURLs);
			}
			Log.e(TAG, listtype + " url removed - : " + p_URLIndex);			
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, listtype + " removing bookmark - error: " + e);			
		}	
	}
	/**
	* Persists the passed data into a file using ObjectSerialization.
	* The data will be available across the individual session and   
	* across the application termination.
	*
	* @param p_ApplicationContext Application Context that is to be used.
	* @param p_FileName 		  Self descriptive.
	* @param p_Object  			  Data that is to be stored in the application scope.
	* */
	public void persist(Context p_ApplicationContext, String p_FileName, Serializable p_Object) {
	  	try {
	    	// MODE_PRIVATE overwrites the file, so each call stores the complete object rather
	    	// than only the changes.
	    	FileOutputStream fos = p_ApplicationContext.openFileOutput(p_FileName, Context.MODE_PRIVATE);
	    	ObjectOutputStream oos = new ObjectOutputStream(fos);
	    	oos.writeObject(p_Object);
	    	oos.close();
	    } 
	  	catch (Exception ex) {
	  		// Errors are only logged; callers get no signal that the write failed.
	  		Log.e("OM DataStore", "persist Exception " + ex); 
	  	}
	}
     
    /**
    * Restores the persistant data if saved previously in the application scope and
    * the data is available across either application or session termination.
    *
    * @param p_ApplicationContext Application Context that is to be used.
    * @param p_FileName 		  Self descriptive.
    * @return  					  the data read from the file, or null if it could not be read.	
    * */
	public Object restore(Context p_ApplicationContext, String p_FileName) {
		Object p_ObhectRead;
		try {
			FileInputStream fis = p_ApplicationContext.openFileInput(p_FileName);
			ObjectInputStream ois = new ObjectInputStream(fis);
			// Returns the single object written by persist; the caller casts it to the expected
			// type.
			p_ObhectRead = ois.readObject();
			ois.close();
		}
		catch (Exception ex) {
			Log.e("OM DataStore", "Restore Exception " + ex);
			p_ObhectRead = null;
		}
		return p_ObhectRead;
	}
}
