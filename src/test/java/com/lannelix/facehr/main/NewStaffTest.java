/*
 * Checks two manager pages after a manager login: the new-staff form's department and position
 * spinners and its return button, and the heading of the post-management page. Each test builds
 * its activity straight from an intent on the logged-in main activity, so the server has to be
 * started and the login done before, which the @Before method does in that order.
 */
package com.lannelix.facehr.main;

import static com.lannelix.facehr.TestSupport.click;
import static com.lannelix.facehr.TestSupport.login;
import static com.lannelix.facehr.TestSupport.startServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.lannelix.facehr.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewStaffTest {

	private MainActivity main;

	@Before
	public void logIn() {
		startServer();
		main = login("demo", "manager", "123456");
	}

	/** Chooses an entry and returns what the spinner then shows. */
	private static String choose(Spinner spinner, int position) {
		spinner.setSelection(position);
		// The selection is applied through work posted to the main looper, so the looper is run
		// idle before the selected view is read; without this the spinner could still show its
		// previous entry.
		shadowOf(Looper.getMainLooper()).idle();
		return ((TextView) spinner.getSelectedView()).getText().toString();
	}

	@Test
	public void newStaffFormListsDepartmentsAndPositionsAndBackCloses() {
		NewStaffActivity form = Robolectric.buildActivity(NewStaffActivity.class, new Intent(main, NewStaffActivity.class))
				.setup().get();
		Spinner departments = form.findViewById(R.id.sr_department);
		Spinner positions = form.findViewById(R.id.sr_position);

		assertEquals(4, departments.getCount());
		assertEquals(4, positions.getCount());
		// choose returns the text the spinner draws, so equality with the adapter's item means the
		// entry is both selected and shown, here the third of four.
		assertEquals(departments.getItemAtPosition(2), choose(departments, 2));
		assertEquals(positions.getItemAtPosition(3), choose(positions, 3));

		click(form, R.id.btn_return);
		assertTrue(form.isFinishing());
	}

	@Test
	public void postManagementOpens() {
		PostManagementActivity posts = Robolectric
				.buildActivity(PostManagementActivity.class, new Intent(main, PostManagementActivity.class)).setup().get();
		// The page's root layout is the first child of the content frame, and its first child must
		// be the title text.
		ViewGroup page = (ViewGroup) ((ViewGroup) posts.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(posts.getString(R.string.post_title), ((TextView) page.getChildAt(0)).getText().toString());
	}
}
