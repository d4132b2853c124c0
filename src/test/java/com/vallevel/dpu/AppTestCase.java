/*
 * Setup and teardown shared by the screen tests; subclasses read backend.requests to see what the
 * app sent and use app to drive the application directly.
 */
package com.vallevel.dpu;

import com.vallevel.data.UserProfileInfo;
import com.vallevel.stubs.QrReaderBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each test starts with the backend stand-in on a loopback port and no profile loaded yet. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	protected QrReaderBackend backend;
	protected BarcodeApplication app;

	@Before
	public void startBackend() throws Exception {
		backend = new QrReaderBackend();
		app = BarcodeApplication.getInstance();
		// The profile is static and outlives a test, so without this reset a later test would see
		// a profile cached by an earlier one.
		UserProfileInfo.profile = null;
	}

	@After
	public void stopBackend() {
		backend.stop();
	}
}
