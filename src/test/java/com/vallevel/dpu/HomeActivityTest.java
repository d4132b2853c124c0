/*
 * Drives HomeActivity and BarcodeApplication: lists that survive re-initialisation, the tiles,
 * one-time registration with the QrReaderBackend, device ID fallbacks, and scans of plain web
 * links, of qr-reader3 service links resolved through the backend, of plain text and of requests
 * that fail. scan is the common entry point. Tests that need the backend first await a client ID,
 * because registration runs on an HttpClientService worker and its answer arrives later.
 */
package com.vallevel.dpu;

import static com.vallevel.dpu.AppStart.await;
import static com.vallevel.dpu.AppStart.launchHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

import mobi.caltano.reader.R;

public class HomeActivityTest extends AppTestCase {

	@Test
	public void startShowsTilesRestoresListsAndExits() {
		app.addScannedURL("http://one.example/");
		app.addBookmarkedURL("http://two.example/", "01/02/2020");
		// Re-running onCreate re-initialises the application; the entries added above must still
		// be there afterwards.
		app.onCreate();
		assertEquals("http://one.example/", app.getScannedURLs().getURLElement(0));
		assertEquals("01/02/2020", app.getBookmarkURLs().getDateElement(0));

		HomeActivity t_Home = launchHome();
		assertEquals("Personalise History Information Favourite Scan Exit ", AppStart.homeWords(t_Home));
		t_Home.findViewById(R.id.exitimage).performClick();
		assertTrue(t_Home.isFinishing());
	}

	@Test
	public void firstStartRegistersOnce() throws Exception {
		launchHome();
		// The loading dialog opens during launch, before registration answers, so it is the latest
		// dialog right here.
		Dialog t_Loading = ShadowDialog.getLatestDialog();
		assertTrue(t_Loading instanceof ProgressDialog);
		assertEquals("Loading. Please wait...", shadowOf((ProgressDialog) t_Loading).getMessage());
		await(() -> app.getClientID() != null);
		assertFalse(t_Loading.isShowing());
		// Index 0 is always the registration request; the lookups made by later scans follow it.
		assertTrue(backend.requests.get(0).get("uri").contains("register_reader.php?key=YOUR_API_KEY&action=REQUESTID"));
		assertTrue(app.getClientID().matches("HT[0-9-]+"));

		// A second launch with a client ID already set must not register again: after 200 ms there
		// is still one request and no new dialog has appeared.
		launchHome();
		Thread.sleep(200);
		assertEquals(1, backend.requests.size());
		assertEquals(t_Loading, ShadowDialog.getLatestDialog());
	}

	@Test
	public void deviceIdsFallBackForMissingOrZero() {
		TelephonyManager t_Telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// Real values pass through; an all-zero device ID, a null one, or a null or all-zero line
		// number each fall back to 123456789.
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

	/** Presses Scan and hands back the scanner app's answer the host's way. */
	static void scan(HomeActivity p_Home, String p_Content) {
		p_Home.findViewById(R.id.barcodescanimage).performClick();
		Intent t_Scan = shadowOf(p_Home).getNextStartedActivity();
		assertEquals("com.google.zxing.client.android.SCAN", t_Scan.getAction());
		// Delivers the answer as a RESULT_OK result whose SCAN_RESULT extra holds the content,
		// matched to the scan intent just started.
		shadowOf(p_Home).receiveResult(t_Scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", p_Content));
	}

	@Test
	public void scannedWebLinkOpensAndJoinsHistory() {
		HomeActivity t_Home = launchHome();
		scan(t_Home, "http://plain.example/page");
		// For a plain link the processing dialog opens and is already closed by the time the
		// browser intent is checked.
		Dialog t_Processing = ShadowDialog.getLatestDialog();
		assertEquals("Processing. Please wait...", shadowOf((ProgressDialog) t_Processing).getMessage());
		assertFalse(t_Processing.isShowing());
		Intent t_Browser = shadowOf(t_Home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, t_Browser.getAction());
		assertEquals(Uri.parse("http://plain.example/page"), t_Browser.getData());
		app.onCreate();
		assertEquals("http://plain.example/page", app.getScannedURLs().getURLElement(0));
		assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(new Date()), app.getScannedURLs().getDateElement(0));

		// Text that is no link starts nothing and is not added to history, so the size stays 1.
		scan(t_Home, "just some text");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(null, shadowOf(t_Home).getNextStartedActivity());
		assertEquals(1, app.getScannedURLs().getSize());
		scan(t_Home, "www.plain.example/w");
		assertEquals(Uri.parse("http://www.plain.example/w"), shadowOf(t_Home).getNextStartedActivity().getData());
		scan(t_Home, "https://secure.example/");
		assertEquals(Uri.parse("https://secure.example/"), shadowOf(t_Home).getNextStartedActivity().getData());

		// The marked date lets the test see that entry leave: history holds at most 50 entries, so
		// adding 50 more drops it and n1 ends at index 49.
		app.getScannedURLs().p_Date.set(0, "01/01/2001");
		for (int i = 1; i <= 50; i++) {
			app.addScannedURL("http://n" + i + ".example/");
		}
		assertEquals(50, app.getScannedURLs().getSize());
		assertEquals("http://n1.example/", app.getScannedURLs().getURLElement(49));
		assertFalse(app.getScannedURLs().p_Date.contains("01/01/2001"));
	}

	@Test
	public void scannedServiceLinkGoesThroughBackend() throws Exception {
		HomeActivity t_Home = launchHome();
		await(() -> app.getClientID() != null);
		// A link on the service host goes to the backend first; the opened address equals the
		// decoded to parameter.
		scan(t_Home, "http://www.qr-reader3.example/go?to=http%3A%2F%2Fdest.example%2Foffer");
		// The lookup is asynchronous; peek waits without consuming, so getNextStartedActivity
		// below still finds the intent.
		await(() -> shadowOf(t_Home).peekNextStartedActivity() != null);
		assertEquals(Uri.parse("http://dest.example/offer"), shadowOf(t_Home).getNextStartedActivity().getData());
		// Index 1, since index 0 is the registration made at launch.
		java.util.Map<String, String> t_Sent = backend.requests.get(1);
		assertEquals(app.getClientID(), t_Sent.get("X_HT_CLIENTID"));
		// With no profile loaded, every user field is sent as UNDEFINED.
		assertEquals("000010", t_Sent.get("X_HT_VERSION"));
		assertEquals("UNDEFINED", t_Sent.get("X_HT_USEREMAIL"));
		assertEquals("UNDEFINED", t_Sent.get("X_HT_USERMSISDN"));
		assertEquals("UNDEFINED", t_Sent.get("X_HT_USERNAME"));
		// History stores the scanned service link itself, not the destination it resolved to.
		assertEquals("http://www.qr-reader3.example/go?to=http%3A%2F%2Fdest.example%2Foffer",
				app.getScannedURLs().getURLElement(0));
		scan(t_Home, "http://www.qr-reader3.example/go?to=https%3A%2F%2Fdest.example%2Fsecure");
		await(() -> shadowOf(t_Home).peekNextStartedActivity() != null);
		assertEquals(Uri.parse("https://dest.example/secure"), shadowOf(t_Home).getNextStartedActivity().getData());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void serviceAnswerWithoutLocationAlerts() throws Exception {
		HomeActivity t_Home = launchHome();
		await(() -> app.getClientID() != null);
		// The test relies on the backend answering an ID it never issued without a Location
		// header, which the app reports in the alert below.
		app.setClientID("never-issued");
		scan(t_Home, "http://www.qr-reader3.example/go?to=http%3A%2F%2Fdest.example%2F");
		// The latest alert stops being the progress dialog once the error alert replaces it.
		await(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		assertEquals("Error in fetching Result. Location unavailable",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// Shown dialog 0 is the loading dialog at launch and 1 the processing dialog, which must
		// be closed after the failure.
		assertFalse(ShadowDialog.getShownDialogs().get(1).isShowing());
		assertEquals(null, shadowOf(t_Home).getNextStartedActivity());
	}

	@Test
	public void failedRequestsCloseTheirDialogs() throws Exception {
		// With the backend down before launch, registration fails, the loading dialog closes and
		// no client ID is set; the scan's lookup then fails too and shows the shorter message
		// without the Location part.
		backend.stop();
		HomeActivity t_Home = launchHome();
		Dialog t_Loading = ShadowDialog.getLatestDialog();
		await(() -> !t_Loading.isShowing());
		assertEquals(null, app.getClientID());
		scan(t_Home, "http://www.qr-reader3.example/go?to=http%3A%2F%2Fdest.example%2F");
		await(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		assertEquals("Error in fetching Result.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertFalse(ShadowDialog.getShownDialogs().get(1).isShowing());
	}
}
