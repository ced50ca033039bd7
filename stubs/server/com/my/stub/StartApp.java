// Stand-in for the Android host: runs the app under Robolectric from its launcher to the home screen, against the stand-in server.
package com.my.stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.lf.app.App;
import com.lf.controler.tools.download.helper.LoadParam;
import com.lf.entry.Entry;
import com.lf.entry.EntryManager;
import com.my.test.Test;
import com.my.test.TestLoader;
import com.my.ui.HomeFragment;
import com.my.ui.MainActivity;
import com.my.ui.TestsFragment;
import com.my.ui.WelcomeActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Run with: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@org.junit.Test
	public void start() throws Exception {
		StubServer server = StubServer.start();
		Activity welcome = Robolectric.setupActivity(WelcomeActivity.class);
		screenshot(welcome, "welcome");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent next = shadowOf(welcome).getNextStartedActivity();
		Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		List<Test> tests = TestLoader.getInstance().get(new LoadParam().addParams(Uri.parse(App.string("home_test_uri"))));
		List<Entry> entries = EntryManager.getInstance(main).get(App.string("entry_list_id"));
		idleUntil(() -> !tests.isEmpty() && !entries.isEmpty());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		System.out.println("Home screen (" + next.getComponent().getClassName() + ")");
		for (Test test : tests) {
			System.out.println("  test:  " + test.getName());
		}
		for (Entry entry : entries) {
			System.out.println("  entry: " + entry.getTitle() + " -> " + entry.getUri());
		}
		screenshot(main, "home");
		// At the bottom of its tests list the home screen loads the next page.
		HomeFragment home = (HomeFragment) ((MainActivity) main).getSupportFragmentManager().findFragmentById(App.id("main_fragment_home"));
		ListView list = ((TestsFragment) home.getChildFragmentManager().findFragmentById(App.id("home_layout_tests"))).getListView();
		int firstPage = tests.size();
		list.setSelection(list.getCount() - 1);
		idleUntil(() -> tests.size() > firstPage);
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		for (Test test : tests.subList(firstPage, tests.size())) {
			System.out.println("  next page test:  " + test.getName());
		}
		screenshot(main, "home_bottom");
		server.stop();
	}

	/** Idles the main looper until done holds (at most 10 s): HTTP answers arrive on other threads. */
	private static void idleUntil(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static void screenshot(Activity activity, String name) throws Exception {
		View view = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		File file = new File("target/screens/" + name + ".png");
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot: " + file.getPath());
	}
}
