/*
 * Stand-in host, not the real thing: Android hosts this app; here Robolectric does. README's start
 * command runs this class alone. It launches the activity that the manifest marks MAIN/LAUNCHER
 * through the launcher's intent, lets the main looper run, and prints what the screen shows and
 * which activity comes next. It sets nothing up, so an unregistered install meets the licence check.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppHost {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> main = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(main, launch).create();
		if (!controller.get().isFinishing()) {
			controller.start().postCreate(null).resume().visible();
		}
		shadowOf(Looper.getMainLooper()).idle();

		Activity activity = controller.get();
		System.out.println("== started " + main.getSimpleName() + " (" + launch.getAction() + ")");
		System.out.println("== the screen shows:");
		show(activity.getWindow().getDecorView(), "   ");
		if (activity.isFinishing()) {
			System.out.println("== " + main.getSimpleName() + " is closing: no registration is stored, the licence check ends the app");
		}
		Intent next = shadowOf(app).getNextStartedActivity();
		System.out.println("== next activity: " + (next == null ? "none" : next.getComponent().getClassName()));
	}

	private static void show(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + "text: " + ((TextView) view).getText());
		} else if (view instanceof ImageView) {
			System.out.println(indent + "image: " + view.getContentDescription());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				show(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}
}
