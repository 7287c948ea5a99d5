package me.account.work;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/* Downloads a picture; null when it can't be had. Blocks, so it runs on a worker thread. */
public class ImageLoader {
	public static Bitmap loadImageFromUrlAsBitmap(String url) {
		try {
			URL u = new URL(url);
			// backend.url points the image hosts at the same server as Posts
			String backend = System.getProperty("backend.url");
			if (backend != null) {
				u = new URL(backend + u.getFile());
			}
			InputStream in = u.openStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (IOException e) {
			return null;
		}
	}
}
