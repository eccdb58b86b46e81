/*
 * Robolectric tests of erasing through the menu's confirmation dialog, erasing by shaking the
 * accelerometer, the preferences screen and the exit dialog. The drawing helper gives each test a
 * red radial gradient and two lines to erase. The click helper presses a button on the newest
 * AlertDialog and idles the main looper, so work posted by the button runs before the asserts. The
 * setting helper writes a default SharedPreferences boolean before the activity reads it, and
 * shake sends one accelerometer reading to the registered listeners.
 */
package mimetix.spaint;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

// Erase, shake, preferences and exit through SimplePaint's menu, dialogs and sensor
@RunWith(RobolectricTestRunner.class)
public class EraseTest
{
	/**
	 * Tests that shake add this shadow-made accelerometer to the sensor manager before launch, and
	 * each reading is sent as coming from it.
	 */
	static final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);

	static void setting(String key, boolean value)
	{
		// commit writes at once, so the value is in place when the activity next reads its
		// preferences.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
			.edit().putBoolean(key, value).commit();
	}

	// SimplePaint with a red radial gradient and two lines
	static SimplePaint drawing(ActivityController<SimplePaint> controller)
	{
		SimplePaint app = controller.get();
		// The colour is set before the radial item so the gradient is red and black. Each of the
		// two taps at (10,10) stores its own line.
		SimplePaint.color = Color.RED;
		shadowOf(app).clickMenuItem(R.id.radial_gradient);
		for (int i = 0; i < 2; i++)
			DrawingTest.touch(app.paintView, MotionEvent.ACTION_DOWN, 10, 10);
		return app;
	}

	static AlertDialog click(int button)
	{
		AlertDialog dialog = (AlertDialog)ShadowDialog.getLatestDialog();
		dialog.getButton(button).performClick();
		// Idling runs whatever the button posted, such as the dialog's dismissal, before the
		// caller checks the dialog.
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	static SensorManager sensors()
	{
		return (SensorManager)RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
	}

	static void shake(float x, float y, float z)
	{
		shadowOf(sensors()).sendSensorEventToListeners(
			SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] { x, y, z }).build());
	}

	@Test
	public void eraseOkKeepsBackgroundAndClearResetsIt()
	{
		SimplePaint app = drawing(LaunchTest.start());

		// OK clears the lines but keeps the radial gradient, with gradient staying at 5.
		shadowOf(app).clickMenuItem(R.id.erase);
		assertFalse(click(DialogInterface.BUTTON_POSITIVE).isShowing());
		assertTrue(app.paintView.lines.isEmpty());
		assertTrue(app.paintView.getBackground() instanceof GradientDrawable);
		assertEquals(5, SimplePaint.gradient);

		// After a solid colour, Clear gives back that colour
		shadowOf(app).clickMenuItem(R.id.solid_color);
		DrawingTest.touch(app.paintView, MotionEvent.ACTION_DOWN, 10, 10);
		shadowOf(app).clickMenuItem(R.id.erase);
		// The neutral button clears the lines, sets gradient to 0 and restores bgcolor. That
		// colour is red here, from the solid colour picked while the drawing colour was red, and
		// showDialog falls back to false once the dialog is gone.
		click(DialogInterface.BUTTON_NEUTRAL);
		assertTrue(app.paintView.lines.isEmpty());
		assertEquals(0, SimplePaint.gradient);
		assertEquals(Color.RED, ((ColorDrawable)app.paintView.getBackground()).getColor());
		assertFalse(app.showDialog);
	}

	@Test
	public void eraseCancelAndBackKeepDrawing()
	{
		SimplePaint app = drawing(LaunchTest.start());

		// The negative button and the back key each close the dialog without touching the lines or
		// the gradient.
		shadowOf(app).clickMenuItem(R.id.erase);
		click(DialogInterface.BUTTON_NEGATIVE);
		shadowOf(app).clickMenuItem(R.id.erase);
		ShadowDialog.getLatestDialog().onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();

		assertFalse(app.showDialog);
		assertEquals(2, app.paintView.lines.size());
		assertTrue(app.paintView.getBackground() instanceof GradientDrawable);
	}

	@Test
	public void eraseWithoutConfirmationClearsAtOnce()
	{
		// With confirmation turned off, erase clears at once with no dialog. The background
		// becomes solid black, not the red drawing colour.
		setting("clear", false);
		SimplePaint app = drawing(LaunchTest.start());

		shadowOf(app).clickMenuItem(R.id.erase);

		assertNull(ShadowDialog.getLatestDialog());
		assertTrue(app.paintView.lines.isEmpty());
		assertEquals(Color.BLACK, ((ColorDrawable)app.paintView.getBackground()).getColor());
	}

	@Test
	public void shakeAboveLimitErasesOnceAndRestDoesNot()
	{
		shadowOf(sensors()).addSensor(accelerometer);
		ActivityController<SimplePaint> controller = LaunchTest.start();
		SimplePaint app = drawing(controller);

		// A reading near gravity alone shows no dialog. Opposite readings of 18 on the y axis show
		// exactly one erase dialog and set showDialog.
		shake(0.5f, 0.2f, 9.8f);
		assertNull(ShadowDialog.getLatestDialog());
		shake(0, -18, 9.8f);
		shake(0, 18, 9.8f);
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		assertTrue(app.showDialog);

		// Pausing dismisses the dialog and clears showDialog, and a shake while paused shows
		// nothing.
		controller.pause();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(app.showDialog);
		shake(0, 18, 0);
		assertEquals(1, ShadowDialog.getShownDialogs().size());

		// With shake turned off before resume, a strong reading still shows no new dialog.
		setting("shake", false);
		controller.resume();
		shake(0, 18, 0);
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void preferencesShowSettingsAndSetShakeLimitOnReturn()
	{
		shadowOf(sensors()).addSensor(accelerometer);
		ActivityController<SimplePaint> controller = LaunchTest.start();
		SimplePaint app = drawing(controller);

		// The pref item starts the Preference activity. SimplePaint is paused before that activity
		// is built, as it would be when another activity comes to the front.
		shadowOf(app).clickMenuItem(R.id.pref);
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(Preference.class.getName(), intent.getComponent().getClassName());
		controller.pause();
		Preference prefs = Robolectric.buildActivity(Preference.class, intent).setup().get();
		CheckBoxPreference shake = (CheckBoxPreference)prefs.findPreference("shake");
		CheckBoxPreference clear = (CheckBoxPreference)prefs.findPreference("clear");
		// The screen holds exactly two checkboxes, both checked by default, and unchecking clear
		// turns off erase confirmation.
		assertEquals(2, prefs.getPreferenceScreen().getPreferenceCount());
		assertTrue(shake.isChecked() && clear.isChecked());
		clear.setChecked(false);

		controller.resume();
		// On resume shakeLimit is 24. A reading of 22 on y leaves both lines, while 25 erases them
		// at once, with no dialog to confirm.
		assertEquals(24, app.shakeLimit);
		shake(0, 22, 0);
		assertEquals(2, app.paintView.lines.size());
		shake(0, 25, 0);
		assertTrue(app.paintView.lines.isEmpty());
	}

	@Test
	public void exitOkFinishesAndCancelKeeps()
	{
		SimplePaint app = LaunchTest.start().get();

		// Cancel keeps the activity running and clears showDialog, while OK finishes it.
		shadowOf(app).clickMenuItem(R.id.exit);
		click(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(app.isFinishing());
		assertFalse(app.showDialog);

		shadowOf(app).clickMenuItem(R.id.exit);
		click(DialogInterface.BUTTON_POSITIVE);
		assertTrue(app.isFinishing());
	}
}
