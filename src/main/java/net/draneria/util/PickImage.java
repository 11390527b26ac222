/*
 * Starts a gallery pick for an Activity or support Fragment, then turns the picked Uri into a JPEG
 * file. checkImage2 reads only the image bounds and passes them to compress. It does so directly
 * when the longer side is within MAX_SIDE, and otherwise on a new thread whose result is posted to
 * the main looper. compress decodes at a power-of-two sample, scales the rest of the way, writes a
 * cache file and recycles the bitmap.
 */
package net.draneria.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.springframework.core.io.FileSystemResource;

/**
 * Picks an image from the gallery and turns the picked Uri into a JPEG file, at most MAX_SIDE
 * pixels on its longer side, in the cache dir.
 */
public class PickImage {
	private static final String TAG = PickImage.class.getSimpleName();
	private static final int MAX_SIDE = 1280;
	private static final int QUALITY = 85;
	private static final String TYPE = "jpg";

	public interface OnCompressListener {
		void onCompressComplete(ValidImage image);
	}

	public static class ValidImage {
		private final String imagePath;
		private final String type;

		ValidImage(String imagePath, String type) {
			this.imagePath = imagePath;
			this.type = type;
		}

		public String getImagePath() {
			return imagePath;
		}

		public String getType() {
			return type;
		}

		/**
		 * The file as a multipart part.
		 */
		public FileSystemResource getImageResource() {
			return new FileSystemResource(imagePath);
		}
	}

	/**
	 * If no app handles ACTION_PICK on the images collection, the same request code is reused for
	 * a get-content chooser, so the result reaches the same onActivityResult either way.
	 */
	public static void startPickAct(Activity activity, int requestCode) {
		try {
			activity.startActivityForResult(pickIntent(), requestCode);
		} catch (ActivityNotFoundException e) {
			activity.startActivityForResult(getContentIntent(), requestCode);
		}
	}

	public static void startPickAct(Fragment fragment, int requestCode) {
		try {
			fragment.startActivityForResult(pickIntent(), requestCode);
		} catch (ActivityNotFoundException e) {
			fragment.startActivityForResult(getContentIntent(), requestCode);
		}
	}

	private static Intent pickIntent() {
		return new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
	}

	private static Intent getContentIntent() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		return intent;
	}

	/**
	 * Gives the image either way, never both: a small image is converted at once and returned;
	 * a larger one is scaled down in the background, this returns null, and the listener gets it
	 * on the UI thread. Null with no call back when the Uri is not a readable image.
	 */
	public static ValidImage checkImage2(Context context, final Uri uri, final OnCompressListener listener) {
		if (uri == null) {
			return null;
		}
		// Only the application context is kept, since the background thread may still use it after
		// the calling screen has gone.
		final Context appContext = context.getApplicationContext();
		final BitmapFactory.Options bounds = readBounds(appContext.getContentResolver(), uri);
		if (bounds == null) {
			return null;
		}
		// For example 1280x960 is converted here at once, while 1281x960 takes the thread path.
		if (Math.max(bounds.outWidth, bounds.outHeight) <= MAX_SIDE) {
			return compress(appContext, uri, bounds);
		}
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final ValidImage image = compress(appContext, uri, bounds);
				// A failed conversion or a null listener ends the thread quietly: the caller
				// already got null and hears nothing more.
				if (image != null && listener != null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							listener.onCompressComplete(image);
						}
					});
				}
			}
		}, TAG).start();
		return null;
	}

	private static BitmapFactory.Options readBounds(ContentResolver cr, Uri uri) {
		InputStream in = null;
		try {
			in = cr.openInputStream(uri);
			if (in == null) {
				return null;
			}
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(in, null, options);
			// A zero size means the stream did not decode as an image, and the caller treats null
			// as unreadable.
			return options.outWidth > 0 && options.outHeight > 0 ? options : null;
		} catch (IOException | SecurityException e) {
			Log.w(TAG, "cannot read " + uri, e);
			return null;
		} finally {
			close(in);
		}
	}

	private static ValidImage compress(Context context, Uri uri, BitmapFactory.Options bounds) {
		int longer = Math.max(bounds.outWidth, bounds.outHeight);
		int sample = 1;
		// Takes the largest power of two that keeps the decoded longer side at or above MAX_SIDE,
		// so the later scaling only shrinks. For 5000x3000: 5000/2 = 2500 ≥ 1280 gives 2, then
		// 5000/4 = 1250 stops, so it decodes at about 2500x1500.
		while (longer / (sample * 2) >= MAX_SIDE) {
			sample *= 2;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		Bitmap bitmap;
		InputStream in = null;
		try {
			in = context.getContentResolver().openInputStream(uri);
			bitmap = in == null ? null : BitmapFactory.decodeStream(in, null, options);
		} catch (IOException | SecurityException | OutOfMemoryError e) {
			Log.w(TAG, "cannot decode " + uri, e);
			return null;
		} finally {
			close(in);
		}
		if (bitmap == null) {
			return null;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		// Continuing the example, scale = 1280/2500 = 0.512 gives 1280x768; the Math.max(1, …)
		// keeps a very thin side from rounding to zero.
		if (Math.max(w, h) > MAX_SIDE) {
			float scale = (float) MAX_SIDE / Math.max(w, h);
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(w * scale)),
					Math.max(1, Math.round(h * scale)), true);
			// createScaledBitmap can return the same bitmap when the size is unchanged, and
			// recycling it then would free the bitmap still in use.
			if (scaled != bitmap) {
				bitmap.recycle();
				bitmap = scaled;
			}
		}
		FileOutputStream out = null;
		try {
			File file = File.createTempFile("pick", "." + TYPE, context.getCacheDir());
			out = new FileOutputStream(file);
			// On a failed encode the partial file is deleted so no unusable file is left in the
			// cache dir.
			if (!bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out)) {
				file.delete();
				return null;
			}
			return new ValidImage(file.getAbsolutePath(), TYPE);
		} catch (IOException e) {
			Log.w(TAG, "cannot write the image of " + uri, e);
			return null;
		} finally {
			close(out);
			bitmap.recycle();
		}
	}

	private static void close(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				// nothing to do
			}
		}
	}
}
