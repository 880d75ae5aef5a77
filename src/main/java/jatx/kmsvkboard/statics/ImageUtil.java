package jatx.kmsvkboard.statics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import jatx.utils.Debug;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

public class ImageUtil {
	private static final String LOG_TAG_UTIL = "image util";
	
	/**
	 * Copies the content behind imageUri into a new .jpg inside a KmsVkBoard folder. The folder
	 * goes in the first available of: public Pictures, app external files, app internal files.
	 * Throws IOException if no folder can be obtained or created, or the copy fails; then no
	 * file is left. The caller owns the returned file.
	 */
	public static File saveUriToFile(Uri imageUri, Context context) throws IOException {
		File boardDir = null;
		File targetDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);			
		if (targetDir == null) targetDir = context.getExternalFilesDir(null);
		if (targetDir == null) targetDir = context.getFilesDir();
		if (targetDir == null) {
			Log.e(LOG_TAG_UTIL, "cannot get dir");
			throw new IOException();
		}
		
		if (! targetDir.exists()) targetDir.mkdirs();
		if (! targetDir.exists()) {
			Log.e(LOG_TAG_UTIL, "cannot create dir 1");
			throw new IOException();
		}
										
		String boardDirPath 
			= targetDir.getAbsolutePath() + File.separator + "KmsVkBoard";
		boardDir = new File(boardDirPath);
		if (! boardDir.exists()) boardDir.mkdirs();
		if (! boardDir.exists()) {
			Log.e(LOG_TAG_UTIL, "cannot create dir 2");
			throw new IOException();
		}
				
		// createTempFile adds its own unique part, so two calls in the same millisecond still get
		// distinct names. The file is not deleted automatically.
		File f = File.createTempFile("image" + new Date().getTime(), ".jpg", boardDir);
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			is = context.getContentResolver().openInputStream(imageUri);
			fos = new FileOutputStream(f.getAbsoluteFile());
			byte[] buffer = new byte[4096];
			int len;
			while( (len = is.read(buffer) ) != -1) {
				fos.write(buffer, 0, len);
			}
			fos.flush();
		} catch (IOException e) {
			f.delete();
			throw e;
		} finally {
			if (fos != null) fos.close();
			if (is != null) is.close();
		}
		Log.i(LOG_TAG_UTIL, "orig path: " + f.getAbsolutePath());
		return f;
	}
	
	/**
	 * Returns f itself when both sides are under 1280 or it cannot be decoded. Otherwise writes a
	 * "resized_" copy next to f and returns it, or returns f if writing fails. The source file is
	 * never modified.
	 */
	public static File pictureResize(File f) {
		File targetDir = f.getParentFile();
		if (! targetDir.exists()) targetDir.mkdirs();
		String fName = f.getName();
		String newPath = targetDir + File.separator + "resized_" + fName;
		Log.i(LOG_TAG_UTIL, "resized path: " + newPath);
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		options.inDither = false;
		Bitmap originalBm = BitmapFactory.decodeFile(f.getAbsolutePath(), options);
		if (originalBm == null) return f;
		int originalWidth = originalBm.getWidth();
		int originalHeight = originalBm.getHeight();
		
		// A side of exactly 1280 counts as large, so the image is re-encoded even though its size
		// stays the same.
		if (originalWidth < 1280 && originalHeight < 1280) return f;
		
		// scale so that the longer side becomes 1280, keeping aspect ratio
		int newWidth,  newHeight;
		// A square image takes the else branch and becomes 1280 x 1280.
		if (originalWidth > originalHeight) {
			newWidth = 1280;
			// Integer division rounds down. Example: 4000 x 3000 gives 1280 x (3000 * 1280 / 4000)
			// = 1280 x 960.
			newHeight = originalHeight * 1280 / originalWidth;
		}
		else {
			newWidth = originalWidth * 1280 / originalHeight;
			newHeight = 1280;
		}
		Bitmap bitmap = Bitmap.createScaledBitmap(originalBm, newWidth, newHeight, false);
		try {
			File file = new File(newPath);
			FileOutputStream fOut = new FileOutputStream(file);
			try {
				// Always writes JPEG at quality 80, whatever the source format was.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fOut);
				fOut.flush();
			} finally {
				fOut.close();
			}
			return file;
		}
		catch (Exception e) {
			Log.e(LOG_TAG_UTIL, "picture resizing: error");
			Log.e(LOG_TAG_UTIL, Debug.exceptionToString(e));
			Debug.exceptionToFile(e, "picture_resize_error_");
		}
		finally {
			// Runs after both success and failure. The returned file does not depend on either
			// bitmap.
			originalBm.recycle();
			bitmap.recycle();
		}
		return f;
	}
}
