package com.dranolix.midiplayertrial;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The host's part that the start class and the screen tests share: the display's surfaces and toasts. */
public class Host {

	/** A created surface lends a canvas on a frame of the view's size, as a device's does. */
	@Implements(SurfaceView.class)
	public static class ScreenSurface extends ShadowSurfaceView {
		Bitmap frame;
		private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
			@Override
			public Canvas lockCanvas(Rect dirty) {
				if (frame == null)
					frame = Bitmap.createBitmap(Math.max(1, realView.getWidth()), Math.max(1, realView.getHeight()), Bitmap.Config.ARGB_8888);
				return new Canvas(frame);
			}

			@Override
			public void unlockCanvasAndPost(Canvas canvas) {
				if (Thread.currentThread() instanceof PlaybackThread)
					cursorNotes.add(((PlaybackThread) Thread.currentThread()).currentEvent);
			}
		};
		/** The note of each frame that the playback thread posted, in turn: where its cursor stood. */
		static final List<PianoNote> cursorNotes = Collections.synchronizedList(new ArrayList<PianoNote>());

		@Implementation
		protected SurfaceHolder getHolder() {
			return holder;
		}

		@Override
		public FakeSurfaceHolder getFakeSurfaceHolder() {
			return holder;
		}
	}

	/**
	 * The host's part for a toast: an app targeting API 22 gets the device's text toast view, which
	 * DownloadClickListener styles; Robolectric's toast has none.
	 */
	@Implements(Toast.class)
	public static class DeviceToast extends ShadowToast {
		@Implementation
		protected static Toast makeText(Context context, CharSequence text, int duration) {
			Toast toast = ShadowToast.makeText(context, text, duration);
			toast.setView(ReflectionHelpers.callStaticMethod(ReflectionHelpers.loadClass(
					Toast.class.getClassLoader(), "android.widget.ToastPresenter"), "getTextToastView",
					ClassParameter.from(Context.class, context), ClassParameter.from(CharSequence.class, text)));
			return toast;
		}
	}

	/** Creates the surface of every SurfaceView on the screen, in view order. */
	static void showSurfaces(View view) {
		if (view instanceof SurfaceView)
			for (SurfaceHolder.Callback callback : shadowOf((SurfaceView) view).getFakeSurfaceHolder().getCallbacks()) {
				callback.surfaceCreated(((SurfaceView) view).getHolder());
				callback.surfaceChanged(((SurfaceView) view).getHolder(), 0, view.getWidth(), view.getHeight());
			}
		else if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				showSurfaces(((ViewGroup) view).getChildAt(i));
	}

	/** An empty soundfont (its RIFF sfbk header alone) of the given name on storage, where Live mode looks for one. */
	static void soundFont(String name) throws IOException {
		File font = new File(Environment.getExternalStorageDirectory(), "soundfontdir/" + name);
		font.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(font)) {
			out.write(new byte[] { 'R', 'I', 'F', 'F', 4, 0, 0, 0, 's', 'f', 'b', 'k' });
		}
	}
}
