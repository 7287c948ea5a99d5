package me.account.work;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Small text and bitmap files in the app's own folder on the external storage (the one that
 * Context.getExternalFilesDir(null) names, which the app may write without asking). Names are
 * paths relative to that folder; MK() creates it and MKwj(dir) a folder inside it.
 */
public class DFILE {
	private File root = new File(Environment.getExternalStorageDirectory(), "Android/data/com.norrivio.act/files");

	public void MK() {
		root.mkdirs();
	}

	public void MKwj(String dir) {
		new File(root, dir).mkdirs();
	}

	public boolean exist(String name) {
		return new File(root, name).exists();
	}

	/* 覆盖写入，UTF-8 */
	public void write(String name, String text) {
		try {
			FileOutputStream out = new FileOutputStream(new File(root, name));
			out.write(text.getBytes("UTF-8"));
			out.close();
		} catch (IOException e) {
			Log.e("DFILE", e.toString());
		}
	}

	/* 读出写入的原文，文件不存在时为"" */
	public String load(String name) {
		try {
			InputStream in = new FileInputStream(new File(root, name));
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (IOException e) {
			return "";
		}
	}

	public Bitmap loadBitmap(String name) {
		File file = new File(root, name);
		return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
	}
}
