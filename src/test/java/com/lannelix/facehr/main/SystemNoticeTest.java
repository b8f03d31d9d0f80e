/*
 * Opens the notices screen as a logged-in staff user and checks that the stored system-notice
 * count drops to zero. It then checks that the stub's empty list brings a no-record toast and that
 * the return button finishes the screen.
 */
package com.lannelix.facehr.main;

import static com.lannelix.facehr.TestSupport.assertCredentialsOverHttps;
import static com.lannelix.facehr.TestSupport.click;
import static com.lannelix.facehr.TestSupport.login;
import static com.lannelix.facehr.TestSupport.next;
import static com.lannelix.facehr.TestSupport.startServer;
import static com.lannelix.facehr.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.lannelix.facehr.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The notices page's system notices: fetched from the stub, the counter reset on arrival. */
@RunWith(RobolectricTestRunner.class)
public class SystemNoticeTest {

	@Before
	public void setUp() {
		startServer();
	}

	@Test
	public void noticesAreFetchedAndTheCounterIsReset() {
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("face_attendance",
				Context.MODE_PRIVATE);
		// A nonzero start makes the reset visible; commit writes it before login runs.
		prefs.edit().putInt("SYSTEM_NOTICE_NUM", 2).commit();
		MainActivity main = login("demo", "staff1", "123456");
		click(main, R.id.btn_system_notice);
		SystemNoticeActivity notices = next(main, SystemNoticeActivity.class);
		// The reset is checked right after the screen opens, without waiting for the fetch.
		assertEquals(0, prefs.getInt("SYSTEM_NOTICE_NUM", -1));
		waitForToast(notices.getString(R.string.msg_no_record));
		click(notices, R.id.btn_return);
		assertTrue(notices.isFinishing());
		assertCredentialsOverHttps();
	}
}
