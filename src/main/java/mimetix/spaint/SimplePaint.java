/*
 * Hosts a drawing screen made of a paint view and a palette view, and keeps the drawing state
 * (colour, background colour, gradient code and colour, brush and screen size) in static fields.
 * onCreate sets the defaults, onSaveInstanceState writes that state and every line into the
 * Bundle, and onRestoreInstanceState reads it back, replays the background and re-adds the lines.
 * The accelerometer listener is registered in onResume and unregistered in onPause; a shake leads
 * to eraseDrawing unless a dialog is already open. Pictures come from the gallery, the camera or a
 * share intent, and are downsampled and EXIF-rotated before paintView.setPicture. Save and share
 * first pass through requestPermission, then render the view into a bitmap and insert it into
 * MediaStore.
 */
package mimetix.spaint;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AlertDialog.Builder;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.exifinterface.media.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class SimplePaint extends AppCompatActivity implements SensorEventListener
{
	static int brushSize;
	static int	width;
	static int	height;
	static int	palSize;
	static int	color;
	static int	bgcolor;

	/**
	 * Gradient code: 0 solid, 1 top-bottom from gcolor to black, 2 top-bottom from black to
	 * gcolor, 3 left-right from gcolor, 4 left-right to gcolor, 5 radial from gcolor; gcolor is
	 * the non-black end, kept so the gradient can be replayed after recreation.
	 */
	static int	gradient;
	static int	gcolor;

	/**
	 * Latest confirmation dialog, kept so onPause can dismiss it.
	 */
	private AlertDialog		dialog;
	private SensorManager	sensorManager;
	/**
	 * Content URI the camera writes to on Android N and later; it is set only by the camera menu
	 * branch and read back in onActivityResult.
	 */
	private Uri selectedPhotoPath;
	PaintView		paintView;
	PaletteView		paletteView;

	/**
	 * Request codes that tell camera results from gallery results in onActivityResult; the SEARCH
	 * key and the album menu item both use REQUEST_ALBUM.
	 */
	private final int	REQUEST_CAMERA = 0;
	private final int	REQUEST_ALBUM = 1;
	
	/**
	 * Created lazily by drawBitmap on the first save or share, at the paint view's size at that
	 * moment, and reused for later calls.
	 */
	Canvas			canvas = null;
	Bitmap			bitmap = null;

	Bitmap			picture = null;

	/**
	 * Shake threshold in m/s²: 17 when clearing asks for confirmation, 24 when it clears at once;
	 * recomputed in onCreate and in onResume after the preferences screen.
	 */
	int				shakeLimit = 17;
	/**
	 * showDialog is true while a confirmation dialog is up, so shakes do not open more dialogs;
	 * pref marks a trip to the preferences screen so onResume rereads the threshold.
	 */
	boolean			showDialog = false;
	boolean			pref = false;

	/**
	 * Used both as the permission request code and to choose between save and share once
	 * permission is granted.
	 */
	public static final int PERMISSION_SAVE = 1;
	public static final int PERMISSION_SHARE = 2;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Fullscreen is requested before setContentView inflates the layout.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Calculate ACTUAL screen dimensions
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		width = size.x;
		height = size.y;

		setContentView(R.layout.main);

		paintView = findViewById(R.id.paint);
		paletteView = findViewById(R.id.palette);
		// Read after setContentView so the palette's layout params exist; the height is then
		// passed to paletteView.show.
		palSize = paletteView.getLayoutParams().height;
		// One 200th of the shorter screen side with integer division, e.g. a 1080x2340 screen
		// gives 1080 / 200 = 5.
		brushSize = (width < height ? width : height) / 200;
		shakeLimit = (Preference.confirmClear(this)) ? 17 : 24;

		gradient = gcolor = 0;
		color = Color.WHITE;
		bgcolor = Color.BLACK;
		picture = null;
		// Fresh start is white ink on a black background, matching the defaults that
		// onRestoreInstanceState falls back to.
		paintView.clearScreen(bgcolor);
		paletteView.show(palSize, color);

		sensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);

		// Check if picture was sent to our app
		Intent intent = getIntent();
		String action = intent.getAction();
		// Another app shared an image: EXTRA_STREAM is decoded at full size, and any failure is
		// ignored, leaving the blank canvas.
		if((action != null) && action.equals(Intent.ACTION_SEND))
		{
			paintView.setBackgroundColor(bgcolor);
			Uri uri = (Uri)intent.getExtras().get(Intent.EXTRA_STREAM);
			try {
				Bitmap bmp = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
				paintView.setPicture(bmp);
			}
			catch (Exception e) {}
		} else if (savedInstanceState == null)
		{
			// The logo and the shake hint appear only on a fresh launch, not when the activity is
			// recreated with a saved Bundle.
			showLogo(Toast.LENGTH_SHORT);
			if(Preference.canShake(this))
				Toast.makeText(this, R.string.shake, Toast.LENGTH_SHORT).show();
		}

	}// onCreate()

	// Restore saved objects
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);

		color = savedInstanceState.getInt("color", Color.WHITE);
		bgcolor = savedInstanceState.getInt("bgcolor", Color.BLACK);

		gradient = savedInstanceState.getInt("gradient", 0);
		// A missing gradient colour falls back to the restored background colour.
		gcolor = savedInstanceState.getInt("gradient_color", bgcolor);

		// Cases 1 to 5 force a black background, clear, then reapply the gradient with gcolor as
		// the coloured end; any other code just clears to the saved bgcolor.
		switch(gradient)
		{
			case 1:
				bgcolor = Color.BLACK;
				paintView.clearScreen(bgcolor);
				paintView.setGradient(Orientation.TOP_BOTTOM, gcolor, Color.BLACK);
				break;
			case 2:
				bgcolor = Color.BLACK;
				paintView.clearScreen(bgcolor);
				paintView.setGradient(Orientation.TOP_BOTTOM, Color.BLACK, gcolor);
				break;
			case 3:
				bgcolor = Color.BLACK;
				paintView.clearScreen(bgcolor);
				paintView.setGradient(Orientation.LEFT_RIGHT, gcolor, Color.BLACK);
				break;
			case 4:
				bgcolor = Color.BLACK;
				paintView.clearScreen(bgcolor);
				paintView.setGradient(Orientation.LEFT_RIGHT, Color.BLACK, gcolor);
				break;
			case 5:
				bgcolor = Color.BLACK;
				paintView.clearScreen(bgcolor);
				paintView.setRadialGradient(gcolor, Color.BLACK);
				break;
			default:
				paintView.clearScreen(bgcolor);
				break;
		}

		// Palette size defaults to 1 if the key is absent.
		paletteView.size = savedInstanceState.getInt("size", 1);
		paletteView.color = color;
		
		// Restore drawing lines
		int	quantity = savedInstanceState.getInt("lineSize", 0);
		if(quantity > 0)
		{
			for(int i = 0; i < quantity; i++)
				paintView.lines.add( (PaintLine)savedInstanceState.getSerializable("line" + i) );
		}
	}

	// Save drawing objects
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);

		try
		{
			// Each key here is read back under the same name in onRestoreInstanceState; lines go
			// one per key as "line0", "line1" and so on.
			savedInstanceState.putInt("size", paletteView.size);
			savedInstanceState.putInt("color", color);
			savedInstanceState.putInt("bgcolor", bgcolor);
			savedInstanceState.putInt("gradient", gradient);
			savedInstanceState.putInt("gradient_color", gcolor);
	
			// Save drawing lines
			int quantity = paintView.lines.size();
			if(quantity > 0)
			{
				savedInstanceState.putInt("lineSize", quantity);
				for(int i = 0; i < quantity; i++)
					savedInstanceState.putSerializable("line" + i, paintView.lines.get(i));
			}
		}
		catch(Exception e) {}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Paired with unregisterListener in onPause, so shake events arrive only while the
		// activity is in front.
		sensorManager.registerListener(this,
			sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
			SensorManager.SENSOR_DELAY_NORMAL);

		if(pref)
		{
			pref = false;
			shakeLimit = (Preference.confirmClear(this)) ? 17 : 24;
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		sensorManager.unregisterListener(this);
		// dismiss() does not call the OnCancelListener, so showDialog is reset here to let shakes
		// work again after resume.
		if(dialog != null)
		{
			dialog.dismiss();
			showDialog = false;
		}
	}

	// Called with the current event values
	@Override
	public void onSensorChanged(SensorEvent event)
	{
		Sensor sensor = event.sensor;

		// The preference is checked on every event, so turning shaking off takes effect without
		// re-registering the listener.
		if( Preference.canShake(this) )
		{
			if(sensor.getType() == Sensor.TYPE_ACCELEROMETER && (!showDialog))
			{
				// Values are in m/s², and a device lying still reads about 9.8 on one axis from
				// gravity, so both limits (17 and 24) are above rest. Any single axis over
				// the limit counts as a shake.
				if((Math.abs(event.values[0]) > shakeLimit) ||
					(Math.abs(event.values[1]) > shakeLimit) ||
					(Math.abs(event.values[2]) > shakeLimit))
					eraseDrawing();
			}
		}
	}

	// Called when accuracy changes on the sensor
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy)
	{

	}

	// Get Back and Search button events
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Handled keys return true so the system default does not run; notably BACK undoes a line
		// instead of leaving, and leaving goes through the exit menu item.
		switch(keyCode)
		{
			// Close line
			case KeyEvent.KEYCODE_DPAD_CENTER:
				paintView.closeLine();
				return true;

			// Move points on a paint line
			case KeyEvent.KEYCODE_DPAD_UP:
				// Each D-pad press moves the line by 5 on one axis.
				paintView.moveLine(0, -5);
				return true;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				paintView.moveLine(0, 5);
				return true;
			case KeyEvent.KEYCODE_DPAD_LEFT:
				paintView.moveLine(-5, 0);
				return true;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				paintView.moveLine(5, 0);
				return true;
			
			// Show the "pick image" dialog
			case KeyEvent.KEYCODE_SEARCH:
			{
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				startActivityForResult(intent, REQUEST_ALBUM);
				return true;
			}

			// Undo last line
			case KeyEvent.KEYCODE_BACK:
				paintView.undo();
				return true;

			// Set background color with drawing color
			case KeyEvent.KEYCODE_CALL:
				// Copies the ink colour to the background; the gradient code and gcolor are left
				// unchanged.
				bgcolor = color;
				paintView.setBackgroundColor(bgcolor);
				return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater	inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);

		// The camera item is removed on devices without a camera feature.
		if(!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA))
			menu.removeItem(R.id.camera);
		
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int	code = item.getItemId();

		switch(code)
		{
			case R.id.album:
				// Select image from gallery
				Intent imageIntent = new Intent(Intent.ACTION_GET_CONTENT);
				imageIntent.setType("image/*");
				startActivityForResult(imageIntent, REQUEST_ALBUM);
				break;

			case R.id.camera:
				Intent intent;
				// On N and later the photo goes to files/images/default_image.jpg through a
				// FileProvider URI with write permission granted; an old file is deleted first,
				// otherwise its folder is created. The authority string must match the app's
				// FileProvider declaration.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					File imgFolder =  new File(getFilesDir(), "images");
					File picTemp = new File(imgFolder, "default_image.jpg");
					if (picTemp.exists()) {
						picTemp.delete();
					} else {
						picTemp.getParentFile().mkdirs();
					}
					selectedPhotoPath = FileProvider.getUriForFile(this, "mimetix.spaint.fileprovider", picTemp);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, selectedPhotoPath);
					intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					//Start Camera activity
					startActivityForResult(intent, REQUEST_CAMERA);
				}else{
					// Before N the camera writes a file URI to camera.jpg in external storage,
					// which onActivityResult reads and then deletes.
					intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					File f = new File(Environment.getExternalStorageDirectory(),
							"camera.jpg");
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
					startActivityForResult(intent, REQUEST_CAMERA);
				}

				break;

			case R.id.erase:
				eraseDrawing();
				break;

			case R.id.exit:
				exit();
				break;

			case R.id.save:
				requestPermission(this, PERMISSION_SAVE);
				break;

			case R.id.share:
				requestPermission(this, PERMISSION_SHARE);
				break;

			case R.id.pref:
				pref = true;
				startActivity( new Intent(this, Preference.class) );
				break;

		// Each gradient item records its code and the current ink colour as gcolor, forces a black
		// background and applies the gradient at once.
		case R.id.gradient_top:
			gradient = 1;
			gcolor = color;
			bgcolor = Color.BLACK;
			paintView.setGradient(Orientation.TOP_BOTTOM, color, Color.BLACK);
			break;
		case R.id.gradient_bottom:
			gradient = 2;
			gcolor = color;
			bgcolor = Color.BLACK;
			paintView.setGradient(Orientation.TOP_BOTTOM, Color.BLACK, color);
			break;
		case R.id.gradient_left:
			gradient = 3;
			gcolor = color;
			bgcolor = Color.BLACK;
			paintView.setGradient(Orientation.LEFT_RIGHT, color, Color.BLACK);
			break;
		case R.id.gradient_right:
			gradient = 4;
			gcolor = color;
			bgcolor = Color.BLACK;
			paintView.setGradient(Orientation.LEFT_RIGHT, Color.BLACK, color);
			break;
		case R.id.radial_gradient:
			gradient = 5;
			gcolor = color;
			bgcolor = Color.BLACK;
			paintView.setRadialGradient(gcolor, Color.BLACK);
			break;
		// Solid colour resets the gradient code and sets both background colour and gcolor to the
		// ink colour.
		case R.id.solid_color:
			gradient = 0;
			gcolor = color;
			bgcolor = color;
			paintView.setBackgroundColor(color);
			break;
			
			case R.id.undo:
				paintView.undo();
				break;
		}

		return true;
	}

	// Get selected image from image gallery, resize and set
	@Override
	protected void onActivityResult(int requestCode,
		int resultCode, Intent imageReturnedIntent)
	{
		// Factor used for large gallery images: every second pixel in each dimension, a quarter of
		// the memory.
		int sampleSize = 2;

		switch(requestCode)
		{
			// Result from gallery
			case REQUEST_ALBUM:
				// Check if success
				if(resultCode == RESULT_OK)
				{
					try
					{
						Bitmap bitmap;

						// Get uri from Intent data
						Uri imageUri = imageReturnedIntent.getData();

						// Downsample files of 500000 bytes or more
						InputStream imageStream = getContentResolver().openInputStream(imageUri);
						BitmapFactory.Options options = new BitmapFactory.Options();
						// available() estimates the file size; under 500000 bytes decodes at full
						// size, otherwise a 4000x3000 image decodes to 2000x1500.
						options.inSampleSize = (imageStream.available() < 500000) ? 1 : sampleSize;

						try
						{
							bitmap = BitmapFactory.decodeStream(imageStream, null, options);
							imageStream.close();

							// A second stream is opened because decoding consumed the first;
							// getOrientation closes it.
							int orientation = getOrientation(getContentResolver().openInputStream(imageUri));
							if(orientation != 0)
								bitmap = rotate(bitmap, orientation);

							paintView.setPicture(bitmap);

						} catch (Exception e) {e.printStackTrace(); Toast.makeText(this, R.string.error, Toast.LENGTH_SHORT).show();}

					} catch (Exception e) {Toast.makeText(this, R.string.error, Toast.LENGTH_SHORT).show();}
				} break;

			// Result from Camera
			case REQUEST_CAMERA:
				try {

					// Check if success
					if(resultCode == RESULT_OK)
					{
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
							BitmapFactory.Options options = new BitmapFactory.Options();
							// Orientation and pixels are read from separate streams; under 1000000
							// bytes samples by 2, otherwise by 4, so 4000x3000 becomes 1000x750.
							int orientation = getOrientation(getContentResolver().openInputStream(selectedPhotoPath));
							InputStream imageStream = getContentResolver().openInputStream(selectedPhotoPath);
							options.inSampleSize = (imageStream.available() < 1000000) ? 2 : 4;
							Bitmap bitmapPicture = BitmapFactory.decodeStream(imageStream, null, options);
							imageStream.close();
							if(orientation != 0)
								bitmapPicture = rotate(bitmapPicture, orientation);
							paintView.setPicture(bitmapPicture);

						}else{
							// The pre-N path decodes the file at full size with no EXIF rotation,
							// then deletes it.
							File f = new File(Environment.getExternalStorageDirectory(), "camera.jpg");
							paintView.setPicture(BitmapFactory.decodeFile(f.toString()));
							f.delete();
						}
					}

				} catch (Exception e) {
					Toast.makeText(this, R.string.error, Toast.LENGTH_SHORT).show();
				}
		}
	}
	
	// Create a Bitmap and draw on it, if needed
	private void drawBitmap()
	{
		// The bitmap is created only once; later calls draw the view again onto the same canvas.
		if(bitmap == null)
		{
			bitmap = Bitmap.createBitmap(paintView.getWidth(),
				paintView.getHeight(), Bitmap.Config.ARGB_8888);

			canvas = new Canvas(bitmap);
		}
		paintView.draw(canvas);
	}

	// Erase the current drawing
	private void eraseDrawing()
	{
		// With confirmation on, OK clears the lines only, the neutral button also clears the
		// background and gradient, and cancel does nothing; with it off, everything is cleared at
		// once.
		if(Preference.confirmClear(this))
		{
			try {
				// Create a dialog to confirm screen erasing
				showDialog = true;
				Builder	build = new Builder(this);
				build.setTitle(android.R.string.dialog_alert_title);
				build.setIcon(R.drawable.clear);
				build.setMessage(getString(R.string.erase) + "?");

				// Set buttons and action listeners
				// Erase drawing
				build.setPositiveButton(android.R.string.ok,
					new OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							paintView.clear();
							showDialog = false;
						}
					}
				);

				// Erase drawing and background
				build.setNeutralButton(R.string.clear,
					new OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialogInterface, int which)
						{
							// Resetting the gradient code keeps onSaveInstanceState from replaying
							// it; after a gradient, bgcolor is black, so the screen clears to
							// black.
							gcolor = gradient = 0;
							paintView.clearScreen(bgcolor);
							showDialog = false;
						}
					}
				);

				// Cancel
				build.setNegativeButton(android.R.string.cancel,
					new OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							showDialog = false;
						}
					}
				);

				// Cancel (Back button)
				build.setOnCancelListener(
					new OnCancelListener()
					{
						@Override
						public void onCancel(DialogInterface dialog)
						{
							showDialog = false;
						}
					}
				);
				dialog = build.show();
			}
			catch (Exception e) {showDialog = false;}
		}
		else
		{
			gcolor = gradient = 0;
			paintView.clearScreen(bgcolor);
		}
	}

	// Access MediaStore, store the bitmap and send to toast
	private void save()
	{
		// Renders the view into the shared bitmap, then inserts it into MediaStore; a non-null URL
		// counts as success.
		drawBitmap();

		try
		{
			String URL = MediaStore.Images.Media.insertImage(
				getContentResolver(), bitmap, "Simple Paint", "Picture");

			// Show Toast if OK
			if(URL != null)
				Toast.makeText(this, R.string.saved, Toast.LENGTH_LONG).show();
			// Show Toast if not good
			else
				Toast.makeText(this, R.string.error, Toast.LENGTH_SHORT).show();
		} catch(Exception e) {Toast.makeText(this,  R.string.error, Toast.LENGTH_SHORT).show();}
	}

	// Store bitmap and send to intent.share
	private void share()
	{
		drawBitmap();

		try
		{
			// Sharing also inserts the image into MediaStore, so each share adds a gallery copy;
			// its URI is then sent as EXTRA_STREAM through a chooser.
			String URL = MediaStore.Images.Media.insertImage(
				getContentResolver(), bitmap, "Simple Paint", "Picture");

				// If bitmap is OK then start activity
			if(URL != null)
			{
				Uri uri = Uri.parse(URL);
				Intent intent = new Intent(Intent.ACTION_SEND);

				intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
				intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.message));
				intent.putExtra(Intent.EXTRA_STREAM, uri);
				intent.setType("image/jpeg");

				startActivity(Intent.createChooser(intent, getString(R.string.share)));
			}
			// Show Toast if not good
			else
				Toast.makeText(this, R.string.error, Toast.LENGTH_SHORT).show();
		} catch(Exception e) {Toast.makeText(this,  R.string.error, Toast.LENGTH_SHORT).show();}
	}

	// Exit application
	private void exit()
	{
		try
		{
			// Set before the dialog is built so shakes are ignored while the exit prompt is up; OK
			// finishes the activity without resetting it.
			showDialog = true;
			Builder	build = new Builder(this);
			build.setTitle(android.R.string.dialog_alert_title);
			build.setIcon(R.drawable.exit);
			build.setMessage(getString(R.string.exit) + "?");

			// Exit
			build.setPositiveButton(android.R.string.ok,
				new OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// Close activity
						finish();
					}
				}
			);

			// Cancel
			build.setNegativeButton(android.R.string.cancel,
				new OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						showDialog = false;
					}
				}
			);

			build.setOnCancelListener(
				new OnCancelListener()
				{
					@Override
					public void onCancel(DialogInterface dialog)
					{
						showDialog = false;
					}
				}
			);
			dialog = build.show();
		}
		catch(Exception e) {showDialog = false;}
	}

	// Show the system Toast with app icon/logo
	public void showLogo(int duration)
	{
		Toast toast = Toast.makeText(this, R.string.app_name, duration);
		ImageView view = new ImageView(this);
		view.setImageResource(R.drawable.logo);
		toast.setView(view);
		// Centres the toast with half of its default offsets.
		toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
		toast.show();
	}

	// get the rotation in degrees from the jpg file (portrait from camera); the stream is closed
	public int getOrientation(InputStream inputStream)
	{
		// 4 cases: 0, 90, 180, 270. If normal = 0 (No Orientation)
		int rotation = 0;
		try
		{
			ExifInterface exif = new ExifInterface(inputStream);
			switch(exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_NORMAL))
			{
				case ExifInterface.ORIENTATION_ROTATE_90:
					rotation = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					rotation = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					rotation = 270;
					break;
			}
		}
		catch(Exception e) {e.printStackTrace();}
		try {inputStream.close();} catch(Exception e) {}
		return rotation;	
	}

	// Rotate a Bitmap by the given angle
	public static Bitmap rotate(Bitmap source, float angle)
	{
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		// Returns a new filtered bitmap; 90 or 270 degrees swap the sides, so 2000x1500 becomes
		// 1500x2000.
		return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
	}

	// Write a Bitmap as JPEG to a private temp file, returns its name or null
	public String createImageFromBitmap(Bitmap bitmap)
	{
		// The fixed name means each call overwrites the same private file; JPEG quality is 100,
		// and null is returned on any failure.
		String fileName = "temp";
		try
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
			FileOutputStream fileOutputStream = openFileOutput(fileName, Context.MODE_PRIVATE);
			fileOutputStream.write(bytes.toByteArray());
			fileOutputStream.close();
		}
		catch(Exception e) 
		{
			e.printStackTrace();
			fileName = null;
		}
	   return fileName;
	}

	//Request WRITE_EXTERNAL_STORAGE for API >= 23
	public void requestPermission(Context context, int permissionCode){
		// Below M, or when already granted, the action runs now; otherwise the request is made and
		// the action runs later in onRequestPermissionsResult under the same code.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
			checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions((Activity) context, new String[]{
					android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
			}, permissionCode);
			return;
		}
		if(permissionCode == PERMISSION_SAVE){
			save();
		}else if(permissionCode == PERMISSION_SHARE){
			share();
		}
	}

	//Listen for requestPermissionResult
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// A grant runs the matching action; a denial or empty result shows an error toast; unknown
		// codes go to the superclass.
		switch (requestCode) {
			case PERMISSION_SAVE:	//Request permission for Saving file
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					save();
				} else {
					Toast.makeText(this, getString(R.string.error), Toast.LENGTH_SHORT).show();
				}
				break;
			case PERMISSION_SHARE:	//Request permission for Sharing file to another app
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					share();
				} else {
					Toast.makeText(this, getString(R.string.error), Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
	}



}
