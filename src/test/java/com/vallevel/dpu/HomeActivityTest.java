package com.vallevel.dpu;

import static com.vallevel.dpu.AppStart.await;
import static com.vallevel.dpu.AppStart.launchHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.vallevel.data.UserProfileInfo;
import com.vallevel.stubs.QrReaderBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import mobi.caltano.reader.R;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	private QrReaderBackend backend;
	private BarcodeApplication app;

	@Before
	public void setUp() throws Exception {
		backend = new QrReaderBackend();
		app = BarcodeApplication.getInstance();
		UserProfileInfo.profile = null;
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	@Test
	public void startShowsTilesRestoresListsAndExits() {
		app.addScannedURL("http://one.example/");
		app.addBookmarkedURL("http://two.example/", "01/02/2020");
		app.onCreate();
		assertEquals("http://one.example/", app.getScannedURLs().getURLElement(0));
		assertEquals("01/02/2020", app.getBookmarkURLs().getDateElement(0));

		HomeActivity t_Home = launchHome();
		String t_Words = "";
		for (int t_Id : new int[] { R.id.top_left_corner_text, R.id.top_right_corner_text,
				R.id.bottom_left_corner_text, R.id.bottom_right_corner_text, R.id.barcodescantext, R.id.exittext }) {
			t_Words += ((TextView) t_Home.findViewById(t_Id)).getText() + " ";
		}
		assertEquals("Personalise History Information Favourite Scan Exit ", t_Words);
		t_Home.findViewById(R.id.exitimage).performClick();
		assertTrue(t_Home.isFinishing());
	}

	@Test
	public void firstStartRegistersOnce() throws Exception {
		launchHome();
		Dialog t_Loading = ShadowDialog.getLatestDialog();
		assertTrue(t_Loading instanceof ProgressDialog);
		assertEquals("Loading. Please wait...", shadowOf((ProgressDialog) t_Loading).getMessage());
		await(() -> app.getClientID() != null);
		assertFalse(t_Loading.isShowing());
		assertTrue(backend.requests.get(0).get("uri").contains("register_reader.php?key=YOUR_API_KEY&action=REQUESTID"));
		assertTrue(app.getClientID().matches("HT[0-9-]+"));

		launchHome();
		Thread.sleep(200);
		assertEquals(1, backend.requests.size());
		assertEquals(t_Loading, ShadowDialog.getLatestDialog());
	}

	@Test
	public void deviceIdsFallBackForMissingOrZero() {
		TelephonyManager t_Telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(t_Telephony).setDeviceId("356938035643809");
		shadowOf(t_Telephony).setLine1Number("5551234");
		assertEquals("356938035643809", app.getIMEINumber());
		assertEquals("5551234", app.getMSISDNumber());
		shadowOf(t_Telephony).setDeviceId("000000000000000");
		shadowOf(t_Telephony).setLine1Number(null);
		assertEquals("123456789", app.getIMEINumber());
		assertEquals("123456789", app.getMSISDNumber());
		shadowOf(t_Telephony).setDeviceId(null);
		shadowOf(t_Telephony).setLine1Number("000000000000000");
		assertEquals("123456789", app.getIMEINumber());
		assertEquals("123456789", app.getMSISDNumber());
	}
}
