package com.lannelix.facehr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.lannelix.facehr.main.MainActivity;
import com.lannelix.facehr.main.UserLoginActivity;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Shared steps of the tests: the stub server, waiting on the app's threads, and moving between screens. */
public final class TestSupport {

	private TestSupport() {
	}

	/** Starts the stub server (once) with its seed data fresh, on a device that grants the app's permissions. */
	public static void startServer() {
		try {
			StubServer.start();
			Application app = RuntimeEnvironment.getApplication();
			shadowOf(app).grantPermissions(app.getPackageManager()
					.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		StubServer.reset();
	}

	/** Runs the main looper until the condition holds, while the app's threads talk to the stub server. */
	public static void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 30000;
		try {
			while (System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) {
					return;
				}
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		fail("condition not met in time");
	}

	/** Checks that no session token or password went to the server over plain HTTP since the test began. */
	public static void assertCredentialsOverHttps() {
		assertEquals(new ArrayList<String>(), StubServer.plainCredentials());
	}

	/** Waits for a toast with the given text. */
	public static void waitForToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Opens the screen that the given one started last, and checks which one it is. */
	public static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no screen started", intent);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	public static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	public static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertNotNull(view);
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The alert shown last, progress dialogs left aside. */
	public static AlertDialog alert() {
		AlertDialog last = null;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog)) {
				last = (AlertDialog) dialog;
			}
		}
		return last;
	}

	/** Presses a button of the alert shown last and returns the alert's message. */
	public static String press(int button) {
		AlertDialog dialog = alert();
		String message = String.valueOf(shadowOf(dialog).getMessage());
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return message;
	}

	/** Logs in through the login screen and returns the main screen it opens. */
	public static MainActivity login(String company, String user, String password) {
		UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		type(login, R.id.et_company_code, company);
		type(login, R.id.et_user_name, user);
		type(login, R.id.et_user_password, password);
		click(login, R.id.btn_user_login);
		waitFor(login::isFinishing);
		return next(login, MainActivity.class);
	}
}
