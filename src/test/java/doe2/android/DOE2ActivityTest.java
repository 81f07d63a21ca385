package doe2.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;
import android.opengl.GLSurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The launch test, and the start: Android launches DOE2Activity, and the test plays the part of the
 * GL thread, which Robolectric can't run.
 */
@RunWith(RobolectricTestRunner.class)
public class DOE2ActivityTest
{
	/**
	 * Runs the surface's creation and change and the first frame on the renderer that the view of
	 * the activity built last created. Returns that renderer.
	 */
	public static DOE2GLRenderer firstFrame() throws Exception
	{
		View view = view();
		Field field = DOE2GL2View.class.getDeclaredField("mRenderer");
		field.setAccessible(true);
		DOE2GLRenderer renderer = (DOE2GLRenderer)field.get(view);
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, view.getWidth(), view.getHeight());
		renderer.onDrawFrame(null);
		return renderer;
	}

	/**
	 * The content view of the activity built last.
	 */
	public static View view()
	{
		return ((ViewGroup)DOE2Activity.doe2Activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void launchesFullScreenAndInitializesOnTheFirstFrame() throws Exception
	{
		ActivityController<DOE2Activity> controller = Robolectric.buildActivity(DOE2Activity.class).setup();
		DOE2GLRenderer renderer = firstFrame();
		renderer.onDrawFrame(null);
		// Pause and resume pass to the GL view, whose thread has to answer both.
		controller.pause().resume();
		renderer.onDrawFrame(null);

		assertTrue(view() instanceof DOE2GL2View);
		Field version = GLSurfaceView.class.getDeclaredField("mEGLContextClientVersion");
		version.setAccessible(true);
		assertEquals(2, version.get(view()));
		int flags = DOE2Activity.doe2Activity.getWindow().getAttributes().flags;
		assertNotEquals(0, flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);

		Point size = new Point();
		DOE2Activity.doe2Activity.getWindowManager().getDefaultDisplay().getSize(size);
		assertTrue(size.x > 0);
		assertEquals(size.x, Screen.width);
		assertEquals(size.y, Screen.height);
		assertEquals(2, TouchManager.touches.size());
	}
}
