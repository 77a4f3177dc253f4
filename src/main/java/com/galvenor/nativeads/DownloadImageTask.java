/*
 * Fetches a bitmap off the main thread and sets it on an ImageView. doInBackground opens the first
 * URL and decodes the stream, and onPostExecute then runs on the main thread with the result.
 */
package com.galvenor.nativeads;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * Downloads the image at the given URL and sets it on the view.
 */
public class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {

	private ImageView mImageView;

	public DownloadImageTask(ImageView imageView) {
		mImageView = imageView;
	}

	@Override
	protected Bitmap doInBackground(String... urls) {
		// Only urls[0] is used, and try-with-resources closes the stream whether decoding succeeds
		// or throws.
		try (InputStream stream = new URL(urls[0]).openStream()) {
			return BitmapFactory.decodeStream(stream);
		} catch (Exception e) {
			Log.v("Facebook Native Ads", "image download failed: " + e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		// A null bitmap, from a failed download or data BitmapFactory cannot decode, leaves the
		// view's current image as it is.
		if (bitmap != null) {
			mImageView.setImageBitmap(bitmap);
		}
	}
}
