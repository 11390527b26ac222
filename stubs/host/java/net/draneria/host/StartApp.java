// The start command's host part: starts the stand-in server, launches the app under Robolectric
// from its launcher activity with the real application from the manifest, follows the activities it
// starts, and saves a PNG of the screen it shows (README: "Start the app").
//   mvn -B -q test -Dtest=StartApp [-Dscreen=target/screen.png] [-DfirstRun=false]
//       [-Duser=xiaoyu -Dpassword=123456]
package net.draneria.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URI;
import java.util.concurrent.TimeUnit;

import net.draneria.R;
import net.draneria.base.Config;
import net.draneria.standin.StandInServer;
import net.draneria.ui.login.LoginActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
	/** How long no activity may start or request run before the shown screen counts as the one the app stays on. */
	static final long SETTLE_MS = 3000;

	@Test
	public void start() throws Exception {
		StandInServer server = new StandInServer(new File("stubs/server/data"));
		server.start(URI.create(System.getProperty("draneria.server")).getPort());
		System.out.println("stand-in server at " + server.address());
		try {
			String user = System.getProperty("user");
			if (user != null || "false".equals(System.getProperty("firstRun"))) {
				Config.setFirstRun(false); // the first-run guide was seen before
			}
			Application app = RuntimeEnvironment.getApplication();
			Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			Activity shown = follow(launch);
			long quiet = System.currentTimeMillis();
			while (System.currentTimeMillis() - quiet < SETTLE_MS) {
				ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
				Thread.sleep(20);
				Intent next = shadowOf(app).getNextStartedActivity();
				Dialog dialog = ShadowDialog.getLatestDialog();
				if (next != null) {
					shown = follow(next);
					quiet = System.currentTimeMillis();
				} else if (dialog instanceof ProgressDialog && dialog.isShowing()) {
					quiet = System.currentTimeMillis(); // a request is under way
				} else if (user != null && shown instanceof LoginActivity_) {
					((EditText) shown.findViewById(R.id.login_username)).setText(user);
					((EditText) shown.findViewById(R.id.login_password)).setText(System.getProperty("password", ""));
					shown.findViewById(R.id.login_button).performClick();
					user = null;
					quiet = System.currentTimeMillis();
				}
			}
			File png = new File(System.getProperty("screen", "target/screen.png"));
			save(shown.getWindow().getDecorView(), png);
			System.out.println("shown: " + shown.getClass().getName() + ", screen saved to " + png.getAbsolutePath());
		} finally {
			server.stop();
		}
	}

	@SuppressWarnings("unchecked")
	static Activity follow(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		System.out.println("started: " + screen.getName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	static void save(View view, File png) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		png.getAbsoluteFile().getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
