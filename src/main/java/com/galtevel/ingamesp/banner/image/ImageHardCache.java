/*
 * Keeps banner images as PNG files in a banner folder under the cache directory, one file per URL,
 * named by the 32 hex digits of the URL's MD5 digest. Every getInstance call builds a new instance
 * over the same folder, so instances share nothing but the files. saveCacheFile writes a .tmp file
 * and only renames it over the target when the write finished without an IOException.
 */
package com.galtevel.ingamesp.banner.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Banner images kept as files in the app's cache folder, one a URL.
 */
public class ImageHardCache {

	private final File mDir;

	private ImageHardCache(Context context) {
		mDir = new File(context.getCacheDir(), "banner");
		// The result of mkdirs is not checked, so a folder that already exists does not stop
		// construction.
		mDir.mkdirs();
	}

	public static ImageHardCache getInstance(Context context) {
		return new ImageHardCache(context);
	}

	private File file(String url) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8));
			// BigInteger(1, digest) reads the digest as positive, and %032x pads with leading
			// zeros, so a digest starting with a 0x0f byte still gives 32 digits rather than 31.
			return new File(mDir, String.format("%032x", new BigInteger(1, digest)));
		} catch (NoSuchAlgorithmException e) {
			// Java platforms are required to provide MD5, so this path is not expected to run.
			throw new IllegalStateException(e);
		}
	}

	public boolean isExisting(String url) {
		return file(url).exists();
	}

	/** Null when the file can't be read as an image. */
	public Bitmap getCacheFile(String url) {
		return BitmapFactory.decodeFile(file(url).getPath());
	}

	public void deleteCacheFile(String url) {
		file(url).delete();
	}

	public void saveCacheFile(String url, Bitmap bitmap) {
		File target = file(url);
		File temp = new File(mDir, target.getName() + ".tmp");
		try (FileOutputStream out = new FileOutputStream(temp)) {
			// The quality 100 is ignored for PNG, which is lossless.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			e.printStackTrace();
			// On a write failure the partial .tmp file stays and the target file is not touched.
			return;
		}
		temp.renameTo(target);
	}
}
