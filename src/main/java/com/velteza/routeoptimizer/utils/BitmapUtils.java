/*
 * Builds small bitmaps from drawable resources: text labels and round-monogram avatars with a
 * per-member colour. It also loads photos from files or content URIs, corrects their EXIF rotation
 * and scales them to fit a box. Decoded resources are shared through a five-entry LRU cache, and
 * each draw works on a mutable copy, so the cached originals stay unchanged. Photo paths are held
 * in static state: getCapturedImagePath and getPictureName record lastPhotoPath and lastPhotoName,
 * which getLastPhotoFullPath joins, so both must run first. Erasing walks two folders and keeps
 * any file whose path the database lists for pending notes.
 */
package com.velteza.routeoptimizer.utils;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.media.ExifInterface;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;

import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.velteza.routeoptimizer.data.DBAdapter;
import com.velteza.routeoptimizer.data.User;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class BitmapUtils {
	private static final String TAG = "BitmapUtils";
	public static final String CAPTURED_PICTURES_FOLDER = "VelteZa";
	public static final String CAPTURED_PICTURES_NAME = "VelteZa";
    public static final String PNG = "png";
    public static final String JPG = "jpg";
	public static final int TEXT_COLOR_BLACK = Color.BLACK;
	public static final int TEXT_COLOR_WHITE = Color.WHITE;
	/**
	 * LruCache counts entries by default, so this holds at most five decoded bitmaps.
	 */
	private static final int BITMAP_CACHE_SIZE = 5;

	/**
	 * Set as side effects of getCapturedImagePath and getPictureName; both stay empty until those
	 * run.
	 */
	public static String lastPhotoPath = "";
	public static String lastPhotoName = "";

	/**
	 * Decoded drawable resources keyed by resource id, so repeated marker draws skip decoding.
	 */
	private static LruCache<Integer, Bitmap> bitmapCache = new LruCache<>(BITMAP_CACHE_SIZE);

	/**
	 * Avatar colour per member id, kept for the life of the process so a member keeps one colour.
	 */
	private static Map<String, Integer> avatarColorMap = new HashMap<>();

	/**
	 * draws text centered on a copy of the given drawable
	 * @param mContext
	 * @param drawableId
	 * @param mText
	 * @return the new bitmap, or null on failure
	 */
	public static Bitmap drawCenteredText(Context mContext, int drawableId, String mText)
	{
		Bitmap bitmap = null;
		try {
			Resources resources = mContext.getResources();
			float scale = resources.getDisplayMetrics().density;

			// A cache miss decodes the resource and stores the immutable original.
			bitmap = bitmapCache.get(drawableId);
			if(null == bitmap) {
				bitmap = BitmapFactoryInstrumentation.decodeResource(resources, drawableId);
				bitmapCache.put(drawableId, bitmap);
			}

			Bitmap.Config bitmapConfig = bitmap.getConfig();
			// set default bitmap config if none
			if(bitmapConfig == null) {
				// ALPHA_8 is used when the bitmap reports no config, since copy needs one.
				bitmapConfig = Bitmap.Config.ALPHA_8;
			}
			// resource bitmaps are imutable,
			// so we need to convert it to mutable one
			bitmap = bitmap.copy(bitmapConfig, true);

			Canvas canvas = new Canvas(bitmap);
			Paint paint = new Paint();
			paint.setColor(TEXT_COLOR_BLACK);
			// text size in pixels
			paint.setTextSize(14 * scale);

			paint.setTextAlign(Paint.Align.CENTER);

			// With CENTER alignment, x is the middle of the text.
			int xPos = (canvas.getWidth() / 2);

			//"- ((paint.descent() + paint.ascent()) / 2)" is the distance from the baseline to the center.

			int yPos = (int) ((canvas.getHeight() / 2.4) - ((paint.descent() + paint.ascent()) / 2));

			canvas.drawText(mText, xPos, yPos, paint);
		}
		catch(Exception ignored){
			// Any failure, such as a missing resource or a null text, gives null rather than a
			// partial bitmap.
			bitmap = null;
		}
		return bitmap;
	}

	/**
	 * draws user monogram on generated background
	 * @param mContext
	 * @param drawableId
	 * @param user
	 * @return the new bitmap, or null on failure
	 */
	public static Bitmap drawCenteredTextOnAvatar(Context mContext, int drawableId, User user)
	{
		Bitmap bitmap = null;
		try {
			Resources resources = mContext.getResources();
			float scale = resources.getDisplayMetrics().density;

			// Shares the resource cache with drawCenteredText; the copy below keeps the cached
			// original undrawn.
			bitmap = bitmapCache.get(drawableId);
			if (null == bitmap) {
				bitmap = BitmapFactoryInstrumentation.decodeResource(resources, drawableId);
				bitmapCache.put(drawableId, bitmap);
			}

			Bitmap.Config bitmapConfig = bitmap.getConfig();
			// set default bitmap config if none
			if (bitmapConfig == null) {
				bitmapConfig = Bitmap.Config.ALPHA_8;
			}
			// resource bitmaps are imutable,
			// so we need to convert it to mutable one
			bitmap = bitmap.copy(bitmapConfig, true);

			Canvas canvas = new Canvas(bitmap);
			int bgColor = generateRandomColorForUserAvatar(user);

			Paint paint = new Paint();
			paint.setColor(bgColor);
			paint.setAntiAlias(true);
			int cx = (canvas.getWidth() / 2);
			// The circle sits in the upper part of the bitmap: a 100x100 bitmap gets centre
			// (50,38) and radius 32.
			int cy = (int) (canvas.getHeight() * 0.38);
			int radius = (int) (canvas.getWidth() * 0.32f);

			// Both gradient colours are bgColor, so the circle is filled with one flat colour.
			LinearGradient backGradient = new LinearGradient(cx, cy - radius, cx, cy + radius, bgColor,
					bgColor, Shader.TileMode.MIRROR);

			paint.setShader(backGradient);
			paint.setDither(true);

			canvas.drawCircle(cx, cy, radius, paint);


			// Reset clears the shader and anti-alias settings before the white text is set up.
			paint.reset();
			paint.setColor(TEXT_COLOR_WHITE);

			// text size in pixels
			paint.setTextSize((int) (14 * scale));

			paint.setTextAlign(Paint.Align.CENTER);

			int xPos = (canvas.getWidth() / 2);

			//"- ((paint.descent() + paint.ascent()) / 2)" is the distance from the baseline to the center.

			int yPos = (int) ((canvas.getHeight() / 2.7) - ((paint.descent() + paint.ascent()) / 2));

			canvas.drawText(user.getMonogram(), xPos, yPos, paint);
		} catch (Exception ignored) {
			bitmap = null;
		}
		return bitmap;
	}


	public static Bitmap normalizeRotatedBitmap(String filePath){
		Bitmap bm = null;
		try {
			// A missing orientation tag is treated as normal, so no rotation is applied.
			int orientation = new ExifInterface(filePath).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			Bitmap decodedBitmap = BitmapFactoryInstrumentation.decodeFile(filePath);
            if (decodedBitmap == null) return null;
            Matrix matrix = new Matrix();
            // Only the 90, 180 and 270 rotation values rotate; flips and other values keep an
            // identity matrix.
            switch (orientation)
            {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    matrix.postRotate(90);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    matrix.postRotate(180);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    matrix.postRotate(270);
                    break;
            }
            // Makes a rotated copy of the whole decoded image with filtering; a failure to read
            // the EXIF data returns null.
            bm = Bitmap.createBitmap(decodedBitmap, 0, 0, decodedBitmap.getWidth(), decodedBitmap.getHeight(), matrix, true);
		} catch (IOException e) {
			e.printStackTrace();
		}		
		return bm;
	}
	

	/**
	 * Rotation correction comes first, so width and height apply to the upright image.
	 */
	public static Bitmap optimizeLocalBitmap(String filePath, int width, int height){
		Bitmap bm = normalizeRotatedBitmap(filePath);
		return optimizeBitmap(bm, width, height);	
	}

    private static Bitmap optimizeBitmap(Bitmap bm, int width, int height){
        if (bm == null) return null;
        float bW = bm.getWidth();
        float bH = bm.getHeight();
        System.out.println("Bitmap size: "+bW+"x"+bH);

        float scale;
        // The larger of the two shrink ratios is used, so the result fits inside width x height
        // and keeps its aspect. Example: 4000x3000 into 800x800 gives ratios 5 and 3.75, so the
        // scale is 5 and the result is 800x600. Smaller images are enlarged the same way: 400x300
        // gives 800x600.
        if (bW/width < bH/height)
            scale = bH/height;
        else
            scale = bW/width;

        // Adding 0.5 before the int cast rounds to the nearest pixel.
        int nW = (int) (bW/scale + 0.5);
        int nH = (int) (bH/scale + 0.5);
        System.out.println("Bitmap optimized size: "+nW+"x"+nH);

        return Bitmap.createScaledBitmap(bm, nW, nH, true);
    }

    public static Bitmap optimizeBitmapFromWeb(Context context, Intent data, int width, int height){
        Bitmap bm = BitmapUtils.getBitmapFromWeb(context, data);
        return optimizeBitmap(bm, width, height);
    }

    public static String getCapturedImagePath(){
		String imagePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath();
		// Records the folder in lastPhotoPath, so every caller of this method, including
		// saveBitmapToFile and the erase path, updates that shared state.
		lastPhotoPath = imagePath + "/" + CAPTURED_PICTURES_FOLDER;
		return lastPhotoPath;
	}

	public static String getPictureName(){
		// The name has a resolution of one second, so two calls within the same second give the
		// same name.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
		lastPhotoName = CAPTURED_PICTURES_NAME+"_" + sdf.format(new Date()) + "." + JPG;
		return lastPhotoName;
	}

	public static String getLastPhotoFullPath(){
		// Only meaningful after getCapturedImagePath and getPictureName; before that it returns
		// just "/".
		return lastPhotoPath +"/"+lastPhotoName;
	}

	private static Bitmap getBitmapFromWeb(Context context, Intent data) {
        Bitmap scaledBitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        try {
            // Reads the content URI carried in the Intent's data; the stream is closed in finally
            // even when decoding throws.
            InputStream imageStream = context.getContentResolver().openInputStream(data.getData());
            try {
                scaledBitmap = BitmapFactoryInstrumentation.decodeStream(imageStream, null, options);
            } finally {
                imageStream.close();
            }
        } catch (FileNotFoundException e) {
            if (e != null)
                Log.w(TAG, e.getMessage());
        } catch (IOException e) {
            if (e != null)
                Log.w(TAG, e.getMessage());
        }
        return scaledBitmap;
    }

	/**
	 * Erases VelteZa images from the velteza folder in external storage
	 * and from the Pictures/VelteZa subfolder, except images of pending notes.
	 */
	public static void eraseAllVelteZaImages(Context context) {

		// The download folder is cleared first, then the captured pictures folder; both apply the
		// same pending-note exclusion.
		eraseDownloadedImagesFromVelteZaFolder(context);

		eraseImagesFromPicturesVelteZaFolder(context);


	}

	private static void eraseDownloadedImagesFromVelteZaFolder(Context context) {

		// A fixed subfolder directly under the external storage root.
		String velteZaDirectoryPath = Environment.getExternalStorageDirectory() + File.separator + "velteza";
		eraseImagesFromFolder(context, velteZaDirectoryPath);

	}

	private static void eraseImagesFromPicturesVelteZaFolder(Context context) {

		// This call also overwrites lastPhotoPath.
		String capturedImagePath = getCapturedImagePath();
        eraseImagesFromFolder(context, capturedImagePath);
	}

    private static void eraseImagesFromFolder(Context context, String capturedImagePath) {

        if (!TextUtils.isEmpty(capturedImagePath)) {

            // Paths of images attached to pending notes, which must survive the erase.
            List<String> pendingImagePathList = DBAdapter.getInstance(context).getImageFilePathListOfTempNotes();

            File dir = new File(capturedImagePath);

            if (dir != null && dir.isDirectory()) {

                String[] children = dir.list();

                long start = System.currentTimeMillis();
                for (int i = 0; i < children.length; i++) {
                    // The exclusion test is an exact string match, so the stored paths must use
                    // this same folder and separator form.
                    String imageFilePath = capturedImagePath + File.separator + children[i];
                    if (pendingImagePathList.contains(imageFilePath)) {
                        Log.d(TAG, "Image " + imageFilePath + " cannot be erased, because it belongs to a pending note");

                    } else {
                        // A failed delete is only logged; the loop goes on with the next file.
                        boolean success = new File(dir, children[i]).delete();

                        Log.d(TAG, "Image " + imageFilePath + " erased: " + success);
                    }
                }
                long finish = System.currentTimeMillis();
                long time = finish - start;
                // Timing is logged only when the loop took at least one millisecond.
                if (time != 0)
                    Log.v(TAG, "Image files erased in " + time + " ms = " + (time / 1000L) + " s");

            }
        }
    }

	/**
	 * Writes the bitmap as a JPEG into the captured pictures folder, under fileName (given with a
	 * leading "/") plus ".jpg", replacing a file of that name. Returns the file, or null when it
	 * cannot be written.
	 */
	public static File saveBitmapToFile(Bitmap bitmap, String fileName) {
		File folder = new File(getCapturedImagePath());
		if (!folder.exists()) {
			folder.mkdirs();
		}
		// fileName is appended with no separator, so it must start with "/" to land inside the
		// folder.
		File file = new File(folder.getPath() + fileName + "." + JPG);
		FileOutputStream outputStream = null;
		try {
			outputStream = new FileOutputStream(file);
			// Quality 90 JPEG; flush before returning so the bytes reach the file before close
			// runs in finally.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
			outputStream.flush();
			return file;
		} catch (IOException e) {
			Log.w(TAG, "Bitmap could not be saved to " + file, e);
			return null;
		} finally {
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException ignored) {
				}
			}
		}
	}

	public static void eraseImageFile(String imageFilePath) {

		// Null or empty paths are ignored; the result of the delete is only logged.
		if (!TextUtils.isEmpty(imageFilePath)) {
			boolean success = new File(imageFilePath).delete();
			Log.d(TAG, "Image " + imageFilePath + " erased: " + success);
		}
	}

	// random shade around a fixed base color, cached per member id
	private static int generateRandomColorForUserAvatar(User user){
		if(null == avatarColorMap){
			avatarColorMap = new HashMap<>();
		}

		// A cached colour is reused, so each member's avatar colour is drawn once per process.
		Integer generatedColor = avatarColorMap.get(user.getMemberId());
		if(generatedColor == null){
			Random randomGenerator = new Random();

			int base_r = 191;
			int base_g = 171;
			int base_b = 138;

			// nextInt(50) gives 0..49, and the sign flip makes each channel offset -49..49. The
			// channels therefore stay in range: red 142..240, green 122..220, blue 89..187.
			int diff_r = randomGenerator.nextInt(50);
			int diff_g = randomGenerator.nextInt(50);
			int diff_b = randomGenerator.nextInt(50);

			boolean sign_r = randomGenerator.nextBoolean();
			boolean sign_g = randomGenerator.nextBoolean();
			boolean sign_b = randomGenerator.nextBoolean();

			if(!sign_r){
				diff_r *= -1;
			}

			if(!sign_g){
				diff_g *= -1;
			}

			if(!sign_b){
				diff_b *= -1;
			}

			base_r += diff_r;
			base_g += diff_g;
			base_b += diff_b;

			// Fully opaque, so only the hue varies between members.
			generatedColor = Color.argb(0xFF, base_r, base_g, base_b);
			avatarColorMap.put(user.getMemberId(), generatedColor);
		}

		return generatedColor;
	}
}
