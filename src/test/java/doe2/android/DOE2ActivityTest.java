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

/**
 * The launch test, and the start: Android launches DOE2Activity, and the test plays the part of the
 * GL thread, which Robolectric can't run.
 */
@RunWith(RobolectricTestRunner.class)
public class DOE2ActivityTest
{
	/**
	 * Builds the activity, then runs the surface's creation and change and the first frame on the
	 * renderer that its view created. Returns that renderer.
	 */
	public static DOE2GLRenderer start() throws Exception
	{
		Robolectric.buildActivity(DOE2Activity.class).setup();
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
		DOE2GLRenderer renderer = start();
		renderer.onDrawFrame(null);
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
