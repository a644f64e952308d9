/*
 * Fetches an image over a URL connection and decodes it into a Bitmap. It returns null when the
 * URL is malformed, when an IOException occurs or when BitmapFactory cannot decode the data. Both
 * the raw stream and its FullySkippingInputStream wrapper are closed in the finally block.
 */
package com.mivorio.dev84358.app115045;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class BitmapDownloader {
	private static final String TAG = BitmapDownloader.class.getName();

	public static Bitmap download(String url) {
		return
				downloadBitmap(url);
	}

	private static Bitmap downloadBitmap(String url) {
		Bitmap bitmap = null;
		FullySkippingInputStream fullySkippingInputStream = null;
		InputStream inputStream = null;
		try {
			URLConnection aURLConnection = new URL(url).openConnection();
			aURLConnection.connect();
			inputStream = aURLConnection.getInputStream();
			// The wrapper makes skip() continue until the requested count or the end of the
			// stream, because a single skip on a network stream may pass fewer bytes.
			fullySkippingInputStream = new FullySkippingInputStream(inputStream);
			bitmap = BitmapFactory.decodeStream(fullySkippingInputStream);

		} catch (final MalformedURLException e) {

		} catch (final IOException e) {

		} finally {
			 {
				 // If closing the raw stream throws, the wrapper's close is skipped and the
				 // exception is swallowed.
				 try {
					 if(inputStream != null)
					 {
						 inputStream.close();
					 }
					 if(fullySkippingInputStream != null)
					 {
						 fullySkippingInputStream.close();
					 }
				 } catch (IOException localIOException1) {
				 }
			}
		}
		return bitmap;
	}
}
