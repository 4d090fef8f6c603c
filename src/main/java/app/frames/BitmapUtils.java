/*
 * Loads images from content URIs at reduced size and corrects their rotation. The decode methods
 * pick a power-of-two sample size with calculateInSampleSize and return the bitmap with that
 * factor in a SampledBitmap, either for the whole image or for one region. computeFitRect and
 * computeViewRect work out where an image of a given size sits inside a view for a scale type.
 * correctOrientation resolves the URI to a file, reads its EXIF orientation, rotates the bitmap
 * and returns the angle in a RotatedBitmap.
 */
package app.frames;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public abstract class BitmapUtils {

  /**
   * Doubles the factor while half the image still exceeds the request in both dimensions, so the
   * sampled result never falls below the request. For 4000 by 3000 to 1000 by 1000 the halves are
   * 2000 and 1500: factor 1 passes, then factor 2 gives 1000, which is not greater, so 2 is
   * returned and the decode is 2000 by 1500. An image already within the request returns 1.
   */
  public static int calculateInSampleSize(int width, int height, int reqWidth, int reqHeight) {
    int inSampleSize = 1;

    if (height > reqHeight || width > reqWidth) {

      final int halfHeight = height / 2;
      final int halfWidth = width / 2;

      // Calculate the largest inSampleSize value that is a power of 2 and keeps both
      // height and width larger than the requested height and width.
      while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
        inSampleSize *= 2;
      }
    }
    return inSampleSize;
  }

  /**
   * Decodes in two passes. The first only reads outWidth and outHeight, and the stream is then
   * reopened because that pass consumed it. Any failure, including a URI that cannot be opened,
   * surfaces as a RuntimeException, and the stream is closed in every case.
   */
  public static SampledBitmap decodeSampledBitmap(Context context, Uri uri, int reqWidth,
      int reqHeight) {

    InputStream stream = null;
    try {

      ContentResolver resolver = context.getContentResolver();
      stream = resolver.openInputStream(uri);

      BitmapFactory.Options options = new BitmapFactory.Options();
      options.inJustDecodeBounds = true;
      BitmapFactory.decodeStream(stream, new Rect(0, 0, 0, 0), options);

      options.inJustDecodeBounds = false;
      options.inSampleSize =
          BitmapUtils.calculateInSampleSize(options.outWidth, options.outHeight, reqWidth, reqHeight);

      closeQuietly(stream);
      stream = resolver.openInputStream(uri);

      Bitmap bitmap = BitmapFactory.decodeStream(stream, new Rect(0, 0, 0, 0), options);
      return new SampledBitmap(bitmap, options.inSampleSize);

    } catch (Exception e) {
      throw new RuntimeException("Failed to load sampled bitmap", e);
    } finally {
      closeQuietly(stream);
    }
  }

  public static SampledBitmap decodeSampledRegion(Context context, Uri uri, Rect rect, int reqWidth,
      int reqHeight) {

    InputStream stream = null;
    try {

      ContentResolver resolver = context.getContentResolver();
      stream = resolver.openInputStream(uri);

      BitmapFactory.Options options = new BitmapFactory.Options();
      // The factor is based on the region's size rather than the whole image, so a small crop of a
      // large photo is decoded at full detail.
      options.inSampleSize = calculateInSampleSize(rect.width(), rect.height(), reqWidth, reqHeight);
      BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(stream, false);
      Bitmap bitmap = decoder.decodeRegion(rect, options);
      decoder.recycle();

      return new SampledBitmap(bitmap, options.inSampleSize);

    } catch (Exception e) {
      throw new RuntimeException("Failed to load sampled bitmap", e);
    } finally {
      closeQuietly(stream);
    }
  }

  /**
   * Only FIT_CENTER gets its own layout. Every other scale type, including FIT_XY, falls through
   * to the center-crop calculation.
   */
  public static Rect computeFitRect(int imageWidth, int imageHeight, int viewWidth,
      int viewHeight, ImageView.ScaleType scaleType) {

    switch (scaleType) {

      case FIT_CENTER:

        return computeFitCenterRect(imageWidth, imageHeight, viewWidth, viewHeight);

      case CENTER_CROP:
      default:

        return computeCenterCropRect(imageWidth, imageHeight, viewWidth, viewHeight);
    }
  }

  /**
   * Same as computeFitRect, with sizes taken from the bitmap and the view. The view must already
   * be laid out, or its width and height read 0.
   */
  public static Rect computeViewRect(Bitmap bitmap, View view, ImageView.ScaleType scaleType) {

    int imageWidth = bitmap.getWidth();
    int imageHeight = bitmap.getHeight();
    int viewWidth = view.getWidth();
    int viewHeight = view.getHeight();

    switch (scaleType) {

      case FIT_CENTER:
        return computeFitCenterRect(imageWidth, imageHeight, viewWidth, viewHeight);

      case CENTER_CROP:
      default:

        return computeCenterCropRect(imageWidth, imageHeight, viewWidth, viewHeight);
    }
  }

  /**
   * Only ever shrinks the image. A dimension already within the view gets an infinite scale, and
   * the smaller finite scale decides which side fills the view. For a 2000 by 1000 image in a 500
   * by 500 view, the scales are 0.25 and 0.5, so width 500, height 250 and top 125, giving Rect(0,
   * 125, 500, 375). An image smaller than the view on both sides keeps its own size and is
   * centered.
   */
  private static Rect computeCenterCropRect(int imageWidth, int imageHeight, int viewWidth,
      int viewHeight) {

    double scaleX =
        viewWidth < imageWidth ? (double) viewWidth / (double) imageWidth
            : Double.POSITIVE_INFINITY;
    double scaleY =
        viewHeight < imageHeight ? (double) viewHeight / (double) imageHeight
            : Double.POSITIVE_INFINITY;

    double width;
    double height;
    if (scaleX == Double.POSITIVE_INFINITY && scaleY == Double.POSITIVE_INFINITY) {
      width = imageWidth;
      height = imageHeight;
    } else if (scaleX <= scaleY) {
      width = viewWidth;
      height = (imageHeight * (double) viewWidth) / imageWidth;
    } else {
      width = (imageWidth * (double) viewHeight) / imageHeight;
      height = viewHeight;
    }

    int left;
    int top;
    if (width == viewWidth) {
      left = 0;
      top = (int) Math.round((viewHeight - height) / 2f);
    } else if (height == viewHeight) {
      left = (int) Math.round((viewWidth - width) / 2f);
      top = 0;
    } else {
      left = (int) Math.round((viewWidth - width) / 2f);
      top = (int) Math.round((viewHeight - height) / 2f);
    }

    // Right and bottom are rounded up so a fractional size still covers its last pixel.
    return new Rect(left, top, left + (int) Math.ceil(width), top + (int) Math.ceil(height));
  }

  /**
   * Scales up or down so the image fits entirely inside the view. For a 100 by 50 image in a 400
   * by 400 view, the scales are 4 and 8, so width 400, height 200 and top 100, giving Rect(0, 100,
   * 400, 300).
   */
  private static Rect computeFitCenterRect(int imageWidth, int imageHeight, int viewWidth,
      int viewHeight) {

    double scaleX = viewWidth / (double) imageWidth;
    double scaleY = viewHeight / (double) imageHeight;

    double width;
    double height;
    if (scaleX <= scaleY) {
      width = viewWidth;
      height = (imageHeight * (double) viewWidth) / imageWidth;
    } else {
      width = (imageWidth * (double) viewHeight) / imageHeight;
      height = viewHeight;
    }

    int left;
    int top;
    if (width == viewWidth) {
      left = 0;
      top = (int) Math.round((viewHeight - height) / 2f);
    } else if (height == viewHeight) {
      left = (int) Math.round((viewWidth - width) / 2f);
      top = 0;
    } else {
      left = (int) Math.round((viewWidth - width) / 2f);
      top = (int) Math.round((viewHeight - height) / 2f);
    }

    return new Rect(left, top, left + (int) Math.ceil(width), top + (int) Math.ceil(height));
  }

  /**
   * Tries the URI path as a file first, then asks the content resolver for the media DATA column.
   * If the query fails or returns no row, the first guess is returned even if it does not exist,
   * so callers test exists() as correctOrientation does.
   */
  public static File getFileFromUri(Context context, Uri uri) {

    File file = new File(uri.getPath());
    if (file.exists()) {
      return file;
    }

    Cursor cursor = null;
    try {
      String[] proj = {MediaStore.Images.Media.DATA};
      cursor = context.getContentResolver().query(uri, proj, null, null, null);
      int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
      cursor.moveToFirst();
      return new File(cursor.getString(column_index));
    } catch (Exception e) {
      return file;
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
  }

  /**
   * Recycles the input bitmap, so callers must use only the returned one afterwards.
   */
  public static Bitmap rotateBitmap(Bitmap bitmap, int rotation) {
    Matrix matrix = new Matrix();
    matrix.setRotate(rotation);
    Bitmap bmp =
        Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
    bitmap.recycle();
    return bmp;
  }

  /**
   * Any failure reading the file or its EXIF data yields the bitmap unchanged with rotation 0.
   */
  public static BitmapUtils.RotatedBitmap correctOrientation(Context context, Bitmap bitmap,
      Uri uri) {

    try {

      File file = getFileFromUri(context, uri);

      if (file.exists()) {

        ExifInterface ei = new ExifInterface(file.getAbsolutePath());
        return applyExifOrientation(bitmap, ei);
      }
    } catch (Exception ignored) {
    }
    return new BitmapUtils.RotatedBitmap(bitmap, 0);
  }

  /**
   * Only the three rotation tags are handled. Any other orientation value, mirrored ones included,
   * leaves the bitmap as is with rotation 0.
   */
  public static BitmapUtils.RotatedBitmap applyExifOrientation(Bitmap bitmap, ExifInterface ei) {

    int rotate = 0;
    int orientation =
        ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

    switch (orientation) {
      case ExifInterface.ORIENTATION_ROTATE_90:
        rotate = 90;
        break;
      case ExifInterface.ORIENTATION_ROTATE_180:
        rotate = 180;
        break;
      case ExifInterface.ORIENTATION_ROTATE_270:
        rotate = 270;
        break;
    }

    if (rotate > 0) {
      bitmap = rotateBitmap(bitmap, rotate);
    }

    return new BitmapUtils.RotatedBitmap(bitmap, rotate);
  }

  public static void closeQuietly(Closeable closeable) {
    if (closeable == null) {
      return;
    }
    try {
      closeable.close();
    } catch (IOException ignored) {
    }
  }

  public static final class RotatedBitmap {

    public final Bitmap bitmap;

    /**
     * The angle in degrees that was applied, or 0 when none was.
     */
    public final int rotation;

    RotatedBitmap(Bitmap bitmap, int rotation) {
      this.bitmap = bitmap;
      this.rotation = rotation;
    }
  }

  public static final class SampledBitmap {

    public final Bitmap bitmap;

    /**
     * The factor each dimension was divided by; multiply by it to map bitmap coordinates back to
     * the source.
     */
    public final int sampleSize;

    SampledBitmap(Bitmap bitmap, int sampleSize) {
      this.sampleSize = sampleSize;
      this.bitmap = bitmap;
    }
  }
}
