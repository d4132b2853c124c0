/*
 * Information screen whose only behaviour is a back button that finishes it.
 */
package com.vallevel.dpu;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;

import mobi.caltano.reader.R;

public class InformationActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// An exception from the window feature or the layout is printed, and onCreate still goes
		// on to wire the back button.
		try {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.information_layout);
		} catch (Exception ex) {
			System.out.println("Caught Exception ::: Information Activity :::  " + ex);
		}
		findViewById(R.id.backnavigationbutton).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				InformationActivity.this.finish();
			}
		});
	}
}
