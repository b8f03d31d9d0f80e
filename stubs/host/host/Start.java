// Stand-in for the Android device: starts the stub server, launches the app's launcher screen
// (UserLoginActivity) in Robolectric and reports what the screen shows.
package host;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lannelix.facehr.main.UserLoginActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class Start {

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(Start.class);
		result.getFailures().forEach(f -> System.err.println(f.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void launch() throws Exception {
		StubServer.start();
		// Robolectric runs the activity inside the JVM rather than on a device: setup() drives it
		// through create, start and resume, and this harness then reads the view tree instead of a
		// drawn screen.
		UserLoginActivity activity = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		System.out.println("Started " + activity.getComponentName().flattenToShortString() + "; the screen shows:");
		report(activity.getWindow().getDecorView());
	}

	private static void report(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView tv = (TextView) view;
			String text = tv.getText().length() > 0 ? tv.getText().toString() : "(" + tv.getHint() + ")";
			System.out.println("  " + view.getClass().getSimpleName() + ": " + text);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				report(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
