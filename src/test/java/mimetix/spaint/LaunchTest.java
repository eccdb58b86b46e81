/*
 * Robolectric tests of SimplePaint's start-up state, together with the start helper that the other
 * test classes use to launch it.
 */
package mimetix.spaint;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

// Starts SimplePaint as the launcher does; the README's start command runs this class.
@RunWith(RobolectricTestRunner.class)
public class LaunchTest
{
	// SimplePaint started through the launcher intent of the real manifest
	static ActivityController<SimplePaint> start()
	{
		// The launcher intent comes from the merged manifest, and the assertion fails at once if
		// it names an activity other than SimplePaint. setup then runs the activity through
		// create, start and resume, and the controller is returned so tests can pause, resume or
		// recreate it.
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
			.getLaunchIntentForPackage("mimetix.spaint");
		assertEquals(SimplePaint.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(SimplePaint.class, intent).setup();
	}

	@Test
	public void launchShowsBlackCanvasLogoAndShakeHint()
	{
		// On launch the canvas is solid black with no lines, and white is the colour in both
		// SimplePaint and the palette. The palette's layout height and measured height both equal
		// palSize. Two toasts are shown: first an image view, then the shake hint.
		SimplePaint app = start().get();

		assertEquals(Color.BLACK, ((ColorDrawable)app.paintView.getBackground()).getColor());
		assertTrue(app.paintView.lines.isEmpty());
		assertEquals(Color.WHITE, SimplePaint.color);
		assertEquals(Color.WHITE, app.paletteView.color);
		assertTrue(SimplePaint.palSize > 0);
		assertEquals(app.paletteView.getLayoutParams().height, SimplePaint.palSize);
		assertEquals(SimplePaint.palSize, app.paletteView.getHeight());

		List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
		assertEquals(2, toasts.size());
		assertTrue(toasts.get(0).getView() instanceof ImageView);
		assertEquals(app.getString(R.string.shake), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void noShakeHintWhenShakeIsOff()
	{
		// With shake turned off before launch, only one toast is shown.
		EraseTest.setting("shake", false);
		start();

		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().size());
	}
}
