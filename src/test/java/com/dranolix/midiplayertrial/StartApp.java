/*
 * Starts the app under Robolectric the way a device would and then reports what the screen shows.
 * With no app.file property the launcher intent builds MspMain; otherwise a file URI view intent
 * builds LaunchedFromFile, and the intent that activity started is taken from the application's
 * queue and built as PlayMidi. After the surfaces are shown and the main looper has run, the
 * visible text views are printed as an indented tree and the window is drawn to a PNG, with each
 * visible Score painted on top because its frames are not part of the ordinary view draw. A latest
 * dialog that is still showing is printed and saved the same way.
 */
package com.dranolix.midiplayertrial;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Starts the program with Robolectric as its host: the launcher's part (MspMain, or LaunchedFromFile
 * with a file: intent for -Dapp.file and then the activity it starts), then prints what the screen
 * shows and saves it as target/screen.png (and target/dialog.png for a dialog on top).
 * Run: mvn -B test -Dtest=StartApp [-Dapp.file=/path/to/piece.mid]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi", shadows = Host.ScreenSurface.class)
public class StartApp {



	@Test
	public void start() throws Exception {
		// The media player of the host knows every data source as a piece of one minute.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		// Set before any activity is built, so the activities see storage as mounted from their
		// first lifecycle step.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The empty default selects the launcher path below.
		String file = System.getProperty("app.file", "");
		Activity shown;
		if (file.isEmpty()) {
			Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
			shown = Robolectric.buildActivity(MspMain.class, launch).setup().get();
		} else {
			Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(file).getAbsoluteFile()));
			Robolectric.buildActivity(LaunchedFromFile.class, view).setup();
			// Pops the intent LaunchedFromFile started from the shadow application's queue; the
			// player is built from it by hand.
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			shown = Robolectric.buildActivity(PlayMidi.class, next).setup().get();
		}
		Host.showSurfaces(shown.getWindow().getDecorView());
		// Runs the main-looper tasks that fall due within three seconds of virtual time, so work
		// and dialogs posted after start-up appear in the capture.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		System.out.println("== " + shown.getClass().getSimpleName() + ": " + shown.getTitle());
		print(shown.getWindow().getDecorView(), "");
		save(shown.getWindow().getDecorView(), "screen.png");
		// The latest dialog may already be dismissed, hence the isShowing check before it is
		// reported.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("== dialog on top:");
			print(dialog.getWindow().getDecorView(), "");
			save(dialog.getWindow().getDecorView(), "dialog.png");
		}
	}

	/**
	 * Prints each non-empty TextView, indented two spaces deeper per level and with its newlines
	 * turned into " / " so that each view takes one line.
	 */
	private static void print(View view, String indent) {
		// A view that is not VISIBLE is skipped with its whole subtree, whether GONE or INVISIBLE.
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println(indent + ((TextView) view).getText().toString().replace("\n", " / "));
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
	}

	// The display's part: a Score is a SurfaceView, whose frames the app draws with onDraw.
	private static void composeSurfaces(View view, Canvas canvas) {
		// A Score is treated as a leaf whose children are not visited; only its own visibility is
		// checked, not that of its ancestors.
		if (view instanceof Score && view.getVisibility() == View.VISIBLE) {
			int[] at = new int[2];
			view.getLocationInWindow(at);
			canvas.save();
			// Translating by the view's place in the window makes onDraw's coordinates, which
			// start at the view's corner, land where the view sits; the clip keeps its drawing
			// inside its bounds.
			canvas.translate(at[0], at[1]);
			canvas.clipRect(0, 0, view.getWidth(), view.getHeight());
			((Score) view).onDraw(canvas);
			// Restores the translation and clip so sibling Scores drawn later start from the
			// window's origin.
			canvas.restore();
		} else if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				composeSurfaces(((ViewGroup) view).getChildAt(i), canvas);
	}

	private static void save(View view, String name) throws Exception {
		// Math.max(1, ...) keeps createBitmap from receiving a zero size when the view has not
		// been laid out.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		view.draw(canvas);
		// The surfaces are painted after view.draw so they lie over the window's background rather
		// than under it.
		composeSurfaces(view, canvas);
		// The folder is relative to the working directory, and mkdirs does nothing when it already
		// exists.
		new File("target").mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File("target", name))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== saved target/" + name);
	}
}
