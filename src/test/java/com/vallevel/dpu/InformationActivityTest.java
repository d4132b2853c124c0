/*
 * Opens Information from its Home tile, reads every text line of the screen's column in order, and
 * checks that the about title and text lead, the favourites text appears and the version ends the
 * list, then that Back finishes the screen.
 */
package com.vallevel.dpu;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

import mobi.caltano.reader.R;

public class InformationActivityTest extends AppTestCase {

	@Test
	public void informationTileShowsTheTextAndBackCloses() {
		InformationActivity t_Info = AppStart.openFromHome(R.id.bottom_left_corner_image, InformationActivity.class);
		String t_Shown = "";
		// Child 0 of the content root is the screen layout; its child 1 holds one container whose
		// children are the text lines.
		ViewGroup t_Column = (ViewGroup) ((ViewGroup) t_Info.findViewById(android.R.id.content)).getChildAt(0);
		t_Column = (ViewGroup) ((ViewGroup) t_Column.getChildAt(1)).getChildAt(0);
		for (int i = 0; i < t_Column.getChildCount(); i++) {
			View t_Line = t_Column.getChildAt(i);
			assertTrue(t_Line.isShown());
			t_Shown += ((TextView) t_Line).getText() + "\n";
		}
		assertTrue(t_Shown.startsWith(t_Info.getString(R.string.ABOUT_TITLE) + "\n" + t_Info.getString(R.string.ABOUT_TEXT)));
		assertTrue(t_Shown.contains(t_Info.getString(R.string.FAVOURITES_VALUE)));
		// The same version string the app sends as X_HT_VERSION.
		assertTrue(t_Shown.endsWith("000010\n"));
		t_Info.findViewById(R.id.backnavigationbutton).performClick();
		assertTrue(t_Info.isFinishing());
	}
}
