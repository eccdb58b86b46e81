/*
 * Robolectric tests that drive SimplePaint's paint view, palette view, options menu and key
 * handling with synthetic touch and key events, then check the stored lines, colours, brush size
 * and background. Every test starts the activity through LaunchTest.start, so it runs from the
 * manifest's launcher intent. The helpers build one- and two-pointer MotionEvents, read a line's
 * exact bounds, fetch the newest line and send key-down events to the activity. Some tests write
 * SimplePaint.color directly before a menu click or key, because the background takes that static
 * colour at the moment of the click.
 */
package mimetix.spaint;

import static org.junit.Assert.*;

import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

// Drawing, palette, keys, backgrounds and rotation through SimplePaint's own views
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawingTest
{
	/**
	 * Builds a single-pointer event with down and event times of 0 and no meta state. It
	 * dispatches the event through dispatchTouchEvent, so the view's own touch handling decides
	 * what to store.
	 */
	static void touch(View view, int action, float x, float y)
	{
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	// A touch of two fingers at (x1, y1) and (x2, y2); the second finger has id 2, as after a re-press
	static void touch2(View view, int action, float x1, float y1, float x2, float y2)
	{
		PointerProperties[] props = { new PointerProperties(), new PointerProperties() };
		PointerCoords[] coords = { new PointerCoords(), new PointerCoords() };
		// The first pointer keeps the default id 0, while the second sits at index 1 with id 2, so
		// pointer index and id differ for it.
		props[1].id = 2;
		coords[0].x = x1; coords[0].y = y1;
		coords[1].x = x2; coords[1].y = y2;
		// The arguments after the coordinates are meta state 0, button state 0, x and y precision
		// 1, then device id, edge flags, source and flags, all 0.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	/**
	 * With exact set to true, computeBounds returns the tight box of the path's points, which lets
	 * the tests compare exact coordinates.
	 */
	static RectF bounds(PaintLine line)
	{
		RectF r = new RectF();
		line.computeBounds(r, true);
		return r;
	}

	/**
	 * Callers draw first, since an empty list would give index -1 here.
	 */
	static PaintLine last(SimplePaint app)
	{
		return app.paintView.lines.get(app.paintView.lines.size() - 1);
	}

	/**
	 * Only a key-down is sent, and it goes through the activity's dispatchKeyEvent, so the
	 * activity handles it as a device key.
	 */
	static void key(SimplePaint app, int code)
	{
		app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
	}

	/**
	 * A drag from (10,20) to (50,60) stores one line with that box, the default white colour and
	 * the current brush size. The move at (90,90) after the up adds nothing, and a tap at
	 * (100,100) stores a second line whose box is one pixel tall.
	 */
	@Test
	public void oneFingerDrawsLineAndTapLeavesDot()
	{
		SimplePaint app = LaunchTest.start().get();
		PaintView view = app.paintView;

		touch(view, MotionEvent.ACTION_DOWN, 10, 20);
		touch(view, MotionEvent.ACTION_MOVE, 50, 60);
		touch(view, MotionEvent.ACTION_UP, 50, 60);
		touch(view, MotionEvent.ACTION_MOVE, 90, 90);
		touch(view, MotionEvent.ACTION_DOWN, 100, 100);
		touch(view, MotionEvent.ACTION_UP, 100, 100);

		assertEquals(2, view.lines.size());
		PaintLine line = view.lines.get(0);
		assertEquals(new RectF(10, 20, 50, 60), bounds(line));
		assertEquals(Color.WHITE, line.color);
		assertEquals(SimplePaint.brushSize, line.size);
		assertEquals(new RectF(100, 100, 100, 101), bounds(view.lines.get(1)));
	}

	@Test
	public void twoFingersDrawSegmentsBetweenThem()
	{
		PaintView view = LaunchTest.start().get().paintView;

		touch(view, MotionEvent.ACTION_DOWN, 10, 10);
		// Pointer index 1 is packed above ACTION_POINTER_INDEX_SHIFT to mark the second finger as
		// the one going down.
		touch2(view, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 10, 10, 40, 30);
		touch2(view, MotionEvent.ACTION_MOVE, 20, 20, 60, 80);
		touch(view, MotionEvent.ACTION_MOVE, 200, 200);

		assertEquals(2, view.lines.size());
		assertEquals(new RectF(10, 10, 60, 80), bounds(view.lines.get(1)));
	}

	@Test
	public void paletteRowsPickColoursAndRightSideCyclesBrush()
	{
		SimplePaint app = LaunchTest.start().get();
		PaletteView palette = app.paletteView;
		int cell = palette.cellSize;
		int normal = SimplePaint.brushSize;

		// The x value cell * 2 + 1 lands just inside the third column. height - 2 hits the bottom
		// row and y 2 the top row, which hold brown and green in that column.
		touch(palette, MotionEvent.ACTION_DOWN, cell * 2 + 1, palette.height - 2);
		assertEquals(PaletteView.BROWN, SimplePaint.color);
		touch(palette, MotionEvent.ACTION_DOWN, cell * 2 + 1, 2);
		assertEquals(PaletteView.GREEN, SimplePaint.color);
		assertEquals(PaletteView.GREEN, palette.color);

		// A tap 2 pixels from the right edge steps the brush size to double, then half, then back
		// to normal on the third tap.
		int right = SimplePaint.width - 2;
		touch(palette, MotionEvent.ACTION_DOWN, right, 2);
		assertEquals(normal * 2, SimplePaint.brushSize);
		// A new line takes the brush size and colour that are current when it is drawn.
		touch(app.paintView, MotionEvent.ACTION_DOWN, 10, 10);
		assertEquals(normal * 2, last(app).size);
		assertEquals(PaletteView.GREEN, last(app).color);
		touch(palette, MotionEvent.ACTION_DOWN, right, 2);
		assertEquals(normal / 2, SimplePaint.brushSize);
		touch(palette, MotionEvent.ACTION_DOWN, right, 2);
		assertEquals(normal, SimplePaint.brushSize);
	}

	@Test
	public void landscapePaletteIsOneRowOfSixteen()
	{
		// The landscape qualifier is set before launch so the palette is laid out as one row of
		// sixteen, and column 12 of that row must hold lilac.
		RuntimeEnvironment.setQualifiers("+land");
		PaletteView palette = LaunchTest.start().get().paletteView;

		touch(palette, MotionEvent.ACTION_DOWN, palette.cellSize * 12 + 1, palette.height - 2);
		assertEquals(PaletteView.LILAC, SimplePaint.color);
	}

	@Test
	public void undoByMenuAndBackRemovesLastLine()
	{
		SimplePaint app = LaunchTest.start().get();
		// Undo on an empty drawing must leave the list empty without failing, so the later counts
		// start from zero.
		shadowOf(app).clickMenuItem(R.id.undo);
		// Three taps at x 0, 10 and 20 store three lines.
		for (int i = 0; i < 3; i++)
			touch(app.paintView, MotionEvent.ACTION_DOWN, 10 * i, 10);

		shadowOf(app).clickMenuItem(R.id.undo);
		assertEquals(2, app.paintView.lines.size());
		// The back key also undoes one line, and it must not finish the activity.
		key(app, KeyEvent.KEYCODE_BACK);
		assertEquals(1, app.paintView.lines.size());
		assertFalse(app.isFinishing());
	}

	@Test
	public void dpadMovesAndClosesLastLine()
	{
		SimplePaint app = LaunchTest.start().get();
		touch(app.paintView, MotionEvent.ACTION_DOWN, 10, 10);
		touch(app.paintView, MotionEvent.ACTION_MOVE, 40, 40);

		// Starting from the line (10,10)-(40,40), these keys net one step right and one step up.
		// The expected box (15,5)-(45,35) shows that each d-pad step moves the line by 5 pixels.
		key(app, KeyEvent.KEYCODE_DPAD_RIGHT);
		key(app, KeyEvent.KEYCODE_DPAD_RIGHT);
		key(app, KeyEvent.KEYCODE_DPAD_DOWN);
		key(app, KeyEvent.KEYCODE_DPAD_UP);
		key(app, KeyEvent.KEYCODE_DPAD_UP);
		key(app, KeyEvent.KEYCODE_DPAD_LEFT);
		assertEquals(new RectF(15, 5, 45, 35), bounds(last(app)));
		assertFalse(last(app).close);
		// The centre key sets the last line's close flag.
		key(app, KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(last(app).close);
	}

	@Test
	public void backgroundsTakeDrawingColour()
	{
		SimplePaint app = LaunchTest.start().get();
		SimplePaint.color = Color.RED;
		// Each row holds a menu item, then the first and second gradient colours, all against
		// black. Top and left start with the drawing colour, bottom and right end with it, and the
		// radial gradient starts with it.
		int[][] items = {
			{ R.id.gradient_top, Color.RED, Color.BLACK }, { R.id.gradient_bottom, Color.BLACK, Color.RED },
			{ R.id.gradient_left, Color.RED, Color.BLACK }, { R.id.gradient_right, Color.BLACK, Color.RED },
			{ R.id.radial_gradient, Color.RED, Color.BLACK } };
		Orientation[] orientations = { Orientation.TOP_BOTTOM, Orientation.TOP_BOTTOM,
			Orientation.LEFT_RIGHT, Orientation.LEFT_RIGHT };
		for (int i = 0; i < items.length; i++) {
			shadowOf(app).clickMenuItem(items[i][0]);
			GradientDrawable d = (GradientDrawable)app.paintView.getBackground();
			assertArrayEquals(new int[] { items[i][1], items[i][2] }, d.getColors());
			if (i < 4)
				assertEquals(orientations[i], d.getOrientation());
			else
				assertEquals(GradientDrawable.RADIAL_GRADIENT, d.getGradientType());
			// In this order, the five items set gradient to 1 through 5.
			assertEquals(i + 1, SimplePaint.gradient);
		}

		// A solid background takes the drawing colour and also stores it as bgcolor.
		shadowOf(app).clickMenuItem(R.id.solid_color);
		assertEquals(Color.RED, ((ColorDrawable)app.paintView.getBackground()).getColor());
		assertEquals(Color.RED, SimplePaint.bgcolor);

		SimplePaint.color = Color.BLUE;
		// The call key also sets a solid background, using the colour current at the press.
		key(app, KeyEvent.KEYCODE_CALL);
		assertEquals(Color.BLUE, ((ColorDrawable)app.paintView.getBackground()).getColor());
		assertEquals(Color.BLUE, SimplePaint.bgcolor);
	}

	@Test
	public void rotationKeepsLinesColoursGradientAndPaletteSize()
	{
		ActivityController<SimplePaint> controller = LaunchTest.start();
		SimplePaint app = controller.get();
		// Before rotation the test stores one line, takes one brush step from the palette's right
		// edge, builds a radial gradient while the colour is red, then switches the drawing colour
		// to green.
		touch(app.paintView, MotionEvent.ACTION_DOWN, 10, 10);
		touch(app.paletteView, MotionEvent.ACTION_DOWN, SimplePaint.width - 2, 2);
		SimplePaint.color = Color.RED;
		shadowOf(app).clickMenuItem(R.id.radial_gradient);
		SimplePaint.color = Color.GREEN;

		RuntimeEnvironment.setQualifiers("+land");
		app = controller.recreate().get();

		// After the landscape recreate, the gradient keeps the red it was built with rather than
		// the current green, and paletteView.size is expected to read 2 after the single brush
		// tap.
		assertEquals(1, app.paintView.lines.size());
		assertEquals(Color.GREEN, SimplePaint.color);
		assertEquals(Color.GREEN, app.paletteView.color);
		assertEquals(2, app.paletteView.size);
		assertEquals(5, SimplePaint.gradient);
		assertArrayEquals(new int[] { Color.RED, Color.BLACK }, ((GradientDrawable)app.paintView.getBackground()).getColors());

		// A solid background keeps its colour too
		shadowOf(app).clickMenuItem(R.id.solid_color);
		// solid_color here takes the current green, so green is what the recreated view must show.
		app = controller.recreate().get();
		assertEquals(Color.GREEN, ((ColorDrawable)app.paintView.getBackground()).getColor());
	}
}
