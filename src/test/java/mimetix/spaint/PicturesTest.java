/*
 * Robolectric tests of pictures used as backgrounds, and of saving and sharing the drawing. The
 * tests act as the gallery, the camera and a sending app: they answer startActivityForResult
 * intents with receiveResult, write camera output through the content resolver, or launch with an
 * ACTION_SEND intent. jpeg builds test pictures with a chosen EXIF orientation. assertCovers
 * checks that the background bitmap was scaled to cover the whole paint view after any turn.
 * Native graphics mode lets bitmaps really be encoded and decoded.
 */
package mimetix.spaint;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.PopupMenu;

import androidx.exifinterface.media.ExifInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;

// Gallery, camera and other apps are played by the tests; save and share go through MediaStore
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PicturesTest
{
	// A width x height JPEG whose EXIF orientation tag is given
	static byte[] jpeg(int width, int height, int orientation) throws Exception
	{
		// The picture goes through a temporary file because ExifInterface writes the orientation
		// tag into a file path. The blank bitmap is compressed at quality 90, and the bytes read
		// back after the tag is saved are returned.
		File file = File.createTempFile("picture", ".jpg");
		try (OutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		ExifInterface exif = new ExifInterface(file.getPath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
		exif.saveAttributes();
		return Files.readAllBytes(file.toPath());
	}

	// The background covers the view with a picture of the given width and height
	static void assertCovers(SimplePaint app, int width, int height)
	{
		Bitmap shown = ((BitmapDrawable)app.paintView.getBackground()).getBitmap();
		// The larger of the two scale factors makes the picture fill both sides of the view,
		// overflowing one side when the shapes differ. The expected size is that factor times the
		// picture's size, rounded.
		float ratio = Math.max((float)app.paintView.getWidth() / width, (float)app.paintView.getHeight() / height);
		assertEquals(Math.round(width * ratio), shown.getWidth());
		assertEquals(Math.round(height * ratio), shown.getHeight());
	}

	@Test
	public void galleryPictureBecomesTurnedBackground() throws Exception
	{
		SimplePaint app = LaunchTest.start().get();
		File file = new File(app.getCacheDir(), "gallery.jpg");
		Files.write(file.toPath(), jpeg(40, 20, ExifInterface.ORIENTATION_ROTATE_90));

		// The search key opens the same GET_CONTENT picker, and a cancelled result must leave the
		// solid background.
		DrawingTest.key(app, KeyEvent.KEYCODE_SEARCH);
		Intent search = shadowOf(app).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, search.getAction());
		shadowOf(app).receiveResult(search, Activity.RESULT_CANCELED, null);
		assertTrue(app.paintView.getBackground() instanceof ColorDrawable);

		shadowOf(app).clickMenuItem(R.id.album);
		Intent album = shadowOf(app).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
		assertEquals("image/*", album.getType());
		shadowOf(app).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		// The 40x20 picture tagged ROTATE_90 must be turned to 20x40 before it is scaled to cover
		// the view.
		assertCovers(app, 20, 40);

		// A content Uri of 500000 bytes or more is decoded at half size
		byte[] big = Arrays.copyOf(jpeg(41, 21, ExifInterface.ORIENTATION_NORMAL), 500000);
		Uri uri = Uri.parse("content://gallery/images/2");
		// The content resolver shadow serves these bytes for that Uri.
		shadowOf(app.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(big));
		BitmapFactory.Options half = new BitmapFactory.Options();
		half.inSampleSize = 2;
		Bitmap expected = BitmapFactory.decodeByteArray(big, 0, big.length, half);
		shadowOf(app).receiveResult(album, Activity.RESULT_OK, new Intent().setData(uri));
		assertCovers(app, expected.getWidth(), expected.getHeight());
	}

	@Test
	public void orientationReadsEveryExifTurn() throws Exception
	{
		SimplePaint app = LaunchTest.start().get();
		int[][] turns = { { ExifInterface.ORIENTATION_NORMAL, 0 }, { ExifInterface.ORIENTATION_ROTATE_90, 90 },
			{ ExifInterface.ORIENTATION_ROTATE_180, 180 }, { ExifInterface.ORIENTATION_ROTATE_270, 270 } };
		// Each of the four EXIF orientations must map to its turn in degrees.
		for (int[] turn : turns)
			assertEquals(turn[1], app.getOrientation(new ByteArrayInputStream(jpeg(8, 4, turn[0]))));
	}

	@Test
	public void cameraItemOnlyWithCameraAndItsPictureBecomesBackground() throws Exception
	{
		SimplePaint app = LaunchTest.start().get();
		// Fresh menus are filled by calling onCreateOptionsMenu on a PopupMenu's menu, once before
		// and once after the camera feature is turned on.
		Menu menu = new PopupMenu(app, app.paintView).getMenu();
		app.onCreateOptionsMenu(menu);
		assertNull(menu.findItem(R.id.camera));
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		menu = new PopupMenu(app, app.paintView).getMenu();
		app.onCreateOptionsMenu(menu);
		assertNotNull(menu.findItem(R.id.camera));

		shadowOf(app).clickMenuItem(R.id.camera);
		Intent intent = shadowOf(app).getNextStartedActivityForResult().intent;
		// The capture intent must grant write access to its output Uri, which points into the file
		// provider.
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, intent.getAction());
		assertTrue((intent.getFlags() & Intent.FLAG_GRANT_WRITE_URI_PERMISSION) != 0);
		Uri uri = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals("content://mimetix.spaint.fileprovider/images/default_image.jpg", uri.toString());
		// Writing through the resolver stands in for the camera's output, and the bytes land in
		// images/default_image.jpg under the files dir.
		try (OutputStream out = app.getContentResolver().openOutputStream(uri)) {
			out.write(jpeg(80, 40, ExifInterface.ORIENTATION_ROTATE_270));
		}
		assertTrue(new File(app.getFilesDir(), "images/default_image.jpg").exists());

		shadowOf(app).receiveResult(intent, Activity.RESULT_OK, null);
		// The 80x40 picture tagged ROTATE_270 turns to 40x80. Covering depends only on shape, so
		// 40x80 and 20x40 give the same expected size: 20 * max(W/20, H/40) equals 40 * max(W/40,
		// H/80).
		assertCovers(app, 20, 40);
	}

	@Test
	public void sharedPictureBecomesBackground()
	{
		Intent intent = new Intent(Intent.ACTION_SEND).setType("image/jpeg")
			.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://gallery/images/1"));
		SimplePaint app = Robolectric.buildActivity(SimplePaint.class, intent).setup().get();

		// Robolectric's MediaStore gives a 100x100 picture, scaled before layout to the screen
		Bitmap shown = ((BitmapDrawable)app.paintView.getBackground()).getBitmap();
		// The picture is square, so covering the screen scales it by the larger screen side, and
		// both of its sides equal max(width, height).
		assertEquals(Math.max(SimplePaint.width, SimplePaint.height), shown.getWidth());
		assertEquals(shown.getWidth(), shown.getHeight());
	}

	@Test
	public void saveAsksPermissionThenSavesOrShowsError()
	{
		SimplePaint app = LaunchTest.start().get();
		String[] permissions = { Manifest.permission.WRITE_EXTERNAL_STORAGE };

		shadowOf(app).clickMenuItem(R.id.save);
		// Without the permission, save requests it with PERMISSION_SAVE. A denial shows the error
		// toast, and a grant saves and shows the saved toast.
		assertEquals(SimplePaint.PERMISSION_SAVE, shadowOf(app).getLastRequestedPermission().requestCode);
		app.onRequestPermissionsResult(SimplePaint.PERMISSION_SAVE, permissions, new int[] { PackageManager.PERMISSION_DENIED });
		assertEquals(app.getString(R.string.error), ShadowToast.getTextOfLatestToast());
		app.onRequestPermissionsResult(SimplePaint.PERMISSION_SAVE, permissions, new int[] { PackageManager.PERMISSION_GRANTED });
		assertEquals(app.getString(R.string.saved), ShadowToast.getTextOfLatestToast());

		ShadowToast.reset();
		// Once the permission is already granted, save writes straight away without a request.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
		shadowOf(app).clickMenuItem(R.id.save);
		assertEquals(app.getString(R.string.saved), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareSendsGalleryPictureThroughChooser()
	{
		SimplePaint app = LaunchTest.start().get();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

		// Share starts a chooser around an ACTION_SEND of a JPEG with a subject, a text and a
		// stream Uri under MediaStore's external images authority.
		shadowOf(app).clickMenuItem(R.id.share);

		Intent chooser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(app.getString(R.string.share), chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", send.getType());
		assertEquals(app.getString(R.string.app_name), send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(app.getString(R.string.message), send.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.getAuthority(),
			((Uri)send.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());
	}

	@Test
	public void createImageFromBitmapWritesPrivateJpeg()
	{
		SimplePaint app = LaunchTest.start().get();

		// createImageFromBitmap returns the name of the file it wrote in the private files dir.
		// Decoding that file fills the options with a JPEG type and the bitmap's width of 30.
		assertEquals("temp", app.createImageFromBitmap(Bitmap.createBitmap(30, 10, Bitmap.Config.ARGB_8888)));

		BitmapFactory.Options options = new BitmapFactory.Options();
		BitmapFactory.decodeFile(new File(app.getFilesDir(), "temp").getPath(), options);
		assertEquals("image/jpeg", options.outMimeType);
		assertEquals(30, options.outWidth);
	}
}
