/*
 * Static helpers that size, crop, frame, rotate, round and merge Android bitmaps, and that fetch
 * images from MediaStore thumbnails, EXIF data, video frames, album art and HTTP URLs. Several
 * transforms recycle the bitmap they are given, so callers must use only the returned one. The
 * thumbnail path resolves a file path to a MediaStore id, loads the thumbnail, then optionally
 * rotates it using the file's EXIF orientation. Most failures are caught and logged, leaving null
 * as the result.
 */
package android.exsdk.bitmap;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.exsdk.ExLog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BitmapFunction {

    private static final String TAG = "BitmapFunction";

    /**
     * Base content URI for album art; an album id is appended to it both when streaming artwork
     * and when opening it as a file descriptor.
     */
    private static final Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");

    public static Bitmap createBlankBitmap(int width, int height) {
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * Sizes a blank ARGB bitmap to fit inside the viewport with the source aspect kept, shrinking
     * or enlarging as needed. Example: 1000x500 into 400x400 gives ratios 2.5 and 1.25, scale 2.5,
     * so 400x200; 200x100 into the same viewport gives scale 0.5, so 400x200 too. A zero viewport
     * dimension makes the scale infinite and the size zero.
     */
    public static Bitmap createScaledBlankBitmap(int width, int height, int viewportWidth, int viewportHeight) {
        ExLog.d(TAG, "createScaledBlankBitmap width = " + width + " , height = " + height);
        int visibleWidth, visibleHeight;
        float scale = 1;
        float widthRatio = width * 1.0f / viewportWidth;
        float heightRatio = height * 1.0f / viewportHeight;
        // The larger ratio is the axis that limits the fit, so dividing by it keeps both sides
        // within the viewport.
        scale = Math.max(widthRatio, heightRatio);

        visibleWidth = (int) (width / scale);
        visibleHeight = (int) (height / scale);
        ExLog.d(TAG, "createScaledBlankBitmap visibleWidth = " + visibleWidth + " , visibleHeight = " + visibleHeight);
        return Bitmap.createBitmap(visibleWidth, visibleHeight, Bitmap.Config.ARGB_8888);
    }

    /**
     * Fits the source inside the viewport with the same max-ratio rule as createScaledBlankBitmap
     * and filtered scaling. Example: 1920x1080 into 1280x1280 gives ratios 1.5 and about 0.84,
     * scale 1.5, result 1280x720. Any exception yields null.
     */
    public static Bitmap toScaleBitmap(Bitmap src, int viewportWidth, int viewportHeight) {
        if (src == null) {
            return null;
        }
        Bitmap dst = null;
        try {
            int srcWidth = src.getWidth();
            int srcHeight = src.getHeight();
            ExLog.d(TAG, "toScaleBitmap width = " + srcWidth + " , height = " + srcHeight);
            int dstWidth, dstHeight;
            float scale = 1;

            float widthRatio = srcWidth * 1.0f / viewportWidth;
            float heightRatio = srcHeight * 1.0f / viewportHeight;
            scale = Math.max(widthRatio, heightRatio);

            dstWidth = (int) (srcWidth / scale);
            dstHeight = (int) (srcHeight / scale);
            ExLog.d(TAG, "toScaleBitmap scaleWidth = " + dstWidth + " , scaleHeight = " + dstHeight);

            dst = Bitmap.createScaledBitmap(src, dstWidth, dstHeight, true);
            return dst;
        } catch (Exception e) {
            e.printStackTrace();
            ExLog.d(TAG, "TimeDectect getBitmap Exception");
            return null;
        } finally {
            // The source is recycled on every path, including failure, unless it is itself the
            // result, as createScaledBitmap gives back an immutable source already at size.
            if (src != null && src != dst) {
                src.recycle();
            }
        }

    }

    /**
     * Produces a bitmap exactly viewport-sized. With fit the whole source is letterboxed in the
     * centre; without fit the source is scaled to cover and its centre is cropped. The source is
     * always recycled, and on failure whatever dst holds, possibly null, is returned.
     */
    public static Bitmap toShapeBitmap(Bitmap src, int viewportWidth, int viewportHeight, boolean fit) {
        if (src == null) {
            return null;
        }
        Bitmap dst = null;
        try {
            int srcWidth = src.getWidth();
            int srcHeight = src.getHeight();
            float scale = 1;
            float widthRatio = 1.0f * viewportWidth / srcWidth;
            float heightRatio = 1.0f * viewportHeight / srcHeight;

            Rect srcRect, dstRect;
            if (fit) {
                // Letterbox: the smaller ratio makes the whole source fit. Example: 400x200 into
                // 100x100 gives ratios 0.25 and 0.5, scale 0.25, so the image is drawn 100x50 into
                // (0,25,100,75); the rest keeps the new bitmap's initial pixels.
                scale = Math.min(widthRatio, heightRatio);

                srcRect = new Rect(0, 0, srcWidth, srcHeight);
                dstRect = new Rect((int) ((viewportWidth - srcWidth * scale) / 2)
                        , (int) ((viewportHeight - srcHeight * scale) / 2),
                        (int) ((viewportWidth + srcWidth * scale) / 2), (int) ((viewportHeight + srcHeight * scale) / 2));
            } else {
                // Cover: the larger ratio fills the viewport and srcRect is the centred part that
                // maps onto it. Example: 400x200 into 100x100 gives scale 0.5, a 200x200 source
                // window, srcRect (100,0,300,200).
                scale = Math.max(widthRatio, heightRatio);
                srcRect = new Rect((int) (srcWidth - viewportWidth / scale) / 2,
                        (int) (srcHeight - viewportHeight / scale) / 2,
                        (int) (srcWidth + viewportWidth / scale) / 2,
                        (int) (srcHeight + viewportHeight / scale) / 2);
                dstRect = new Rect(0, 0, viewportWidth, viewportHeight);
            }

            // RGB_565 has no alpha channel, so the result is always opaque.
            dst = Bitmap.createBitmap(viewportWidth, viewportHeight, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(dst);
            Paint paint = new Paint();
            canvas.drawBitmap(src, srcRect, dstRect
                    , paint);
            return dst;
        } catch (Exception e) {
            e.printStackTrace();
            return dst;
        } finally {
            if (src != null) {
                src.recycle();
            }
        }
    }

    /**
     * Frames the source with a white border StrokeWidth pixels wide on each side. The source is
     * drawn at its own size, not scaled, so viewport size should match it. Example: viewport
     * 100x80, stroke 5 gives a 110x90 bitmap with the image at (5,5). Only
     * IllegalArgumentException is caught; the source is recycled either way.
     */
    public static Bitmap createCameraBitmap(Bitmap src, int viewportWidth, int viewportHeight, int StrokeWidth) {
        if (src == null) {
            return null;
        }
        Bitmap dst = null;
        int srcWidth = src.getWidth();
        int srcHeight = src.getHeight();
        Rect srcRect, dstRect;
        srcRect = new Rect(0, 0, srcWidth, srcHeight);
        dstRect = new Rect(StrokeWidth, StrokeWidth, StrokeWidth + srcWidth, StrokeWidth + srcHeight);

        viewportWidth += 2 * StrokeWidth;
        viewportHeight += 2 * StrokeWidth;
        try {
            dst = Bitmap.createBitmap(viewportWidth, viewportHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(dst);
            // Fills the whole canvas opaque white before the image goes on top, so only the border
            // strip stays white.
            canvas.drawARGB(0xff, 0xff, 0xff, 0xff);
            canvas.drawBitmap(src, srcRect, dstRect, new Paint());
            return dst;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return dst;
        } finally {
            if (src != null) {
                src.recycle();
            }
        }
    }

    /**
     * A media_id below 1 means unknown, so it is looked up from path in the external images table.
     * If no row matches the id stays -1 and null is returned. Rotation reads EXIF from path, so
     * path must point at the real file when needRotate is set.
     */
    public static Bitmap creatPhotoThumbnail(Context context, String path, long media_id, int kind, boolean needRotate) {
        Bitmap aBitmap = null;
        ContentResolver cr = context.getContentResolver();
        BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 without dithering halves memory per pixel compared with ARGB_8888.
        options.inDither = false;
        options.inPreferredConfig = Bitmap.Config.RGB_565;

        if (media_id < 1) {
            media_id = getMediaTypeID(cr, path, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }

        if (media_id > 0) {
            aBitmap = GetImageThumbnail(cr, media_id, kind, options);
            if (needRotate == true) {
                aBitmap = judgeNeedRotate(aBitmap, path);
            }
        }
        return aBitmap;
    }

    /**
     * Any exception while reading orientation or rotating gives null, not the input bitmap.
     */
    public static Bitmap judgeNeedRotate(Bitmap aBitmap, String path) {
        Bitmap rotateBitmap = null;
        try {
            int orientation = getImageOrientation(path);
            rotateBitmap = rotateImage(orientation, aBitmap);
        } catch (Exception exception) {
        }
        return rotateBitmap;
    }

    /**
     * Returns 0 when the file cannot be read or has no orientation tag; rotateImage treats that as
     * no change.
     */
    public static int getImageOrientation(String filepath) {
        int orientation = 0;
        try {
            ExifInterface exif = new ExifInterface(filepath);
            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return orientation;
    }

    /**
     * Applies the rotation or mirroring given by an EXIF orientation value.
     * The source bitmap is recycled when a transformed copy is created.
     */
    public static Bitmap rotateImage(int exifOrientation, Bitmap aBitmap) {
        if (aBitmap == null) {
            return null;
        }
        // Only values 2 to 8 transform; 1, 0 and anything else return the input untouched and
        // unrecycled.
        if (exifOrientation > 1 && exifOrientation < 9) {

            Matrix mat = new Matrix();
            if (exifOrientation == 3) {
                mat.postRotate(180);
            } else if (exifOrientation == 8) {
                mat.postRotate(270);
            } else if (exifOrientation == 6) {
                mat.postRotate(90);
            } else if (exifOrientation == 2) {
                mat.postScale(-1, 1);
            } else if (exifOrientation == 4) {
                mat.postScale(1, -1);
            } else if (exifOrientation == 5) {
                // Values 5 and 7 combine a 90 degree turn with a mirror; postScale after
                // postRotate applies the mirror to the already rotated image.
                mat.postRotate(90);
                mat.postScale(-1, 1);
            } else if (exifOrientation == 7) {
                mat.postRotate(90);
                mat.postScale(1, -1);
            }

            // The true flag filters pixels while transforming; the input is recycled once the copy
            // exists.
            Bitmap bMapRotate = Bitmap.createBitmap(aBitmap, 0, 0, aBitmap.getWidth(), aBitmap.getHeight(), mat, true);
            aBitmap.recycle();
            return bMapRotate;
        }
        return aBitmap;
    }

    /**
     * Maps only the pure rotations 3, 6 and 8 to degrees; mirrored values 2, 4, 5 and 7 give 0, as
     * does a missing tag.
     */
    public static int getRotateDegree(String filepath) {
        int degree = 0;
        int exifOrientation = getImageOrientation(filepath);
        if (exifOrientation > 1 && exifOrientation < 9) {
            if (exifOrientation == 3) {
                degree = 180;
            } else if (exifOrientation == 8) {
                degree = 270;
            } else if (exifOrientation == 6) {
                degree = 90;
            }
        }
        return degree;
    }

    /**
     * Finds the row whose DATA column equals path and returns its _ID, or -1 when the query fails
     * to return a cursor or nothing matches. String.valueOf turns a null path into the text
     * "null". The cursor is closed on every path.
     */
    public static long getMediaTypeID(ContentResolver cr, String path, Uri extUri) {
        Cursor cursor = null;
        try {
            cursor = cr.query(extUri
                    , new String[]{MediaStore.MediaColumns._ID}
                    , MediaStore.MediaColumns.DATA + "=?", new String[]{String.valueOf(path)}, null);

            if (cursor == null) {
                return -1;
            }

            if (cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return -1;
    }

    /**
     * Video counterpart of creatPhotoThumbnail, always asking for the MINI_KIND size and never
     * rotating; any exception leaves null.
     */
    public static Bitmap createVideoThumbnail(Context context, String path, long media_id) {
        Bitmap aBitmap = null;
        try {
            ContentResolver cr = context.getContentResolver();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inDither = false;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            if (media_id < 1) {
                media_id = getMediaTypeID(cr, path, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
            }
            ExLog.d(TAG, "createVideoThumbnail videoID = " + media_id);
            if (media_id > 0) {
                aBitmap = GetVideoThumbnail(cr, media_id
                        , MediaStore.Video.Thumbnails.MINI_KIND, options);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return aBitmap;
    }


    /**
     * Grabs one frame chosen by the retriever from the file itself, without MediaStore; on API
     * levels below 10 it returns null. The retriever is released in finally whether or not
     * decoding worked.
     */
    public static Bitmap createVideoThumbnail(String path) {
        if (Build.VERSION.SDK_INT >= 10) {
            Bitmap bitmap = null;
            MediaMetadataRetriever retriever = null;
            try {
                retriever = new MediaMetadataRetriever();
                retriever.setDataSource(path);
                bitmap = retriever.getFrameAtTime();
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (retriever != null) {
                    try {
                        retriever.release();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return bitmap;
        }
        return null;
    }

    /**
     * With a negative album id it tries the song's own art, and returns null without calling
     * getArtworkFromFile when the song id is negative too, which avoids its exception. With an
     * album id it streams the album art URI and, only if that is missing, falls back to the
     * file-descriptor route.
     */
    public static Bitmap getArtwork(Context context, long song_id, long album_id) {
        Bitmap aBitmap = null;
        if (album_id < 0) {
            if (song_id >= 0) {
                aBitmap = getArtworkFromFile(context, song_id, -1);
                if (aBitmap != null) {
                    return aBitmap;
                }
            }
        } else {
            ContentResolver res = context.getContentResolver();
            Uri uri = ContentUris.withAppendedId(sArtworkUri, album_id);
            if (uri != null) {
                InputStream in = null;
                try {
                    in = res.openInputStream(uri);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = Bitmap.Config.RGB_565;
                    // decodeStream may return null without throwing, in which case no fallback
                    // runs.
                    aBitmap = BitmapFactory.decodeStream(in, null, options);
                } catch (FileNotFoundException ex) {
                    aBitmap = getArtworkFromFile(context, song_id, album_id);
                    if (aBitmap != null) {
                        // A decoded bitmap with no known config is copied into an immutable
                        // RGB_565 bitmap.
                        if (aBitmap.getConfig() == null) {
                            aBitmap = aBitmap.copy(Bitmap.Config.RGB_565, false);
                        }
                    }
                } finally {
                    try {
                        if (in != null) {
                            in.close();
                        }
                    } catch (IOException ex) {
                    }
                }
            }
        }
        return aBitmap;
    }

    /**
     * Throws when both ids are negative; otherwise the song URI is used when albumid is negative
     * and the album URI when it is not. Every other exception is logged and gives null.
     */
    private static Bitmap getArtworkFromFile(Context context, long songid, long albumid) {
        Bitmap aBitmap = null;

        if (albumid < 0 && songid < 0) {
            throw new IllegalArgumentException("Must specify an album or a song id");
        }

        try {
            if (albumid < 0) {
                Uri uri = Uri.parse("content://media/external/audio/media/"
                        + songid + "/albumart");
                ParcelFileDescriptor pfd = context.getContentResolver()
                        .openFileDescriptor(uri, "r");
                if (pfd != null) {
                    FileDescriptor fd = pfd.getFileDescriptor();
                    aBitmap = BitmapFactory.decodeFileDescriptor(fd);
                    pfd.close();
                }
            } else {
                Uri uri = ContentUris.withAppendedId(sArtworkUri, albumid);
                ParcelFileDescriptor pfd = context.getContentResolver()
                        .openFileDescriptor(uri, "r");
                if (pfd != null) {
                    FileDescriptor fd = pfd.getFileDescriptor();
                    aBitmap = BitmapFactory.decodeFileDescriptor(fd);
                    pfd.close();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return aBitmap;
    }

    /**
     * Masks the bitmap to a rounded rectangle with roundPixels corner radius; 0 gives square
     * corners. The input is recycled and a new ARGB_8888 bitmap returned.
     */
    public static Bitmap toRoundCorner(Bitmap aBitmap, int roundPixels){
        if(aBitmap == null){
            return null;
        }
        Bitmap output = Bitmap.createBitmap(aBitmap.getWidth(), aBitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final int color = 0xff424242;
        final Paint paint = new Paint();

        Rect rect = new Rect(0, 0, aBitmap.getWidth(), aBitmap.getHeight());
        final RectF rectF = new RectF(rect);

        float roundPx = roundPixels;

        paint.setAntiAlias(true);
        // Starts fully transparent so the corners stay clear after masking.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        // SRC_IN keeps source pixels only where the rounded rectangle was painted, so the paint
        // colour only matters through its alpha.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(aBitmap, rect, rect, paint);

        aBitmap.recycle();
        return output;
    }

    /**
     * 两个位图合并
     */
    public static Bitmap mergeBitmap(Bitmap first, Bitmap second) {
        Bitmap result = null;
        // Null or already-recycled inputs are logged and give null.
        if (first == null || first.isRecycled() || second == null || second.isRecycled()) {
            ExLog.e(TAG, "mergeBitmap error, src bitmap is null");
        } else {
            // The result takes first's size and config; second is stretched over the whole of it.
            // Example: a 50x50 second over a 200x100 first is drawn into (0,0,200,100).
            result = Bitmap.createBitmap(first.getWidth(), first.getHeight(), first.getConfig());
            Canvas canvas = new Canvas(result);

            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
                    | Paint.FILTER_BITMAP_FLAG));
            canvas.drawBitmap(first, new Matrix(), null);
            Rect rect = new Rect(0, 0, second.getWidth(),
                    second.getHeight());
            Rect rect2 = new Rect(0, 0, first.getWidth(),
                    first.getHeight());
            canvas.drawBitmap(second, rect, rect2, null);
        }
        return result;
    }


    /**
     * 计算适合的 压缩值
     */
    public static int computeSampleSize(BitmapFactory.Options options, int viewportWidth, int viewportHeight) {
        // options must already hold the image size in outWidth and outHeight. Returns 1 when
        // options are missing, a viewport side is 0, or the image is smaller than the viewport on
        // either axis.
        int inSampleSize = 1;
        if (options == null || viewportWidth == 0 || viewportHeight == 0) {
            return inSampleSize;
        }
        int imageWidth = options.outWidth;
        int imageHeight = options.outHeight;
        if (imageWidth < viewportWidth || imageHeight < viewportHeight) {
            return inSampleSize;
        }
        float scale = 1;
        float widthRatio = imageWidth * 1.0f / viewportWidth;
        float heightRatio = imageHeight * 1.0f / viewportHeight;
        scale = Math.max(widthRatio, heightRatio);
        // Example: 4000x3000 into 400x300 gives scale 10, and scale/8*8 truncates to 10. Scale 5
        // gives 4, 3 gives 2, and exactly 2 gives 1 because that test is strict.
        if (scale / 8 >= 1) {
            inSampleSize = (int) (scale / 8 * 8);
            return inSampleSize;
        } else if (scale >= 4) {
            inSampleSize = 4;
            return inSampleSize;
        } else if (scale > 2) {
            inSampleSize = 2;
            return inSampleSize;
        } else {
            inSampleSize = 1;
            return inSampleSize;
        }
    }

    /**
     * Scans column by column and returns false at the first pixel whose packed int lies strictly
     * between the two bounds; otherwise true, including for a null bitmap. Every pixel is read
     * through getPixel, so cost grows with area.
     */
    public static boolean isBlackOrWhiteBitmap(Bitmap aBitmap) {
        ExLog.d(TAG, "isBlackBitmap start ");
        if (aBitmap != null) {
            int height = aBitmap.getHeight();
            int width = aBitmap.getWidth();
            int pix;
            for (int i = 0; i < width; i++) {
                for (int j = 0; j < height; j++) {
                    pix = aBitmap.getPixel(i, j);
                    if (pix > -10000000 && pix < -10000) {
                        return false;
                    }
                }
            }
            ExLog.d(TAG, "isBlackBitmap return");
        }
        return true;
    }


    /* Writes the bitmap as a PNG into DMC_TEST on external storage. */
    private static void saveMyBitmap(Bitmap bitmap, int orientation, String filePath, long media_id) {
        // Nothing is written unless the source file exists, the bitmap is non-null and the target
        // name is not yet taken.
        File getfile = new File(filePath);
        if (getfile.exists()) {
            if (bitmap == null) {
                return;
            }
            // Example: orientation 6, id 42 and file a.jpg give the name 6_42_a.jpg1 under
            // DMC_TEST.
            String newName = Environment.getExternalStorageDirectory() +
                    "/DMC_TEST/" + orientation + "_" + media_id + "_" + getfile.getName() + "1";
            File f = new File(newName);
            if (f.exists() == false) {
                try {
                    f.createNewFile();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                try {
                    FileOutputStream out = new FileOutputStream(f);
                    // PNG is lossless, so the quality argument 100 has no effect on the output.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.flush();
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Thin wrapper over the MediaStore image thumbnail lookup; kind selects the thumbnail size and
     * options control decoding.
     */
    public static Bitmap GetImageThumbnail(ContentResolver cr, long origId, int kind, BitmapFactory.Options options) {
        return MediaStore.Images.Thumbnails.getThumbnail(cr, origId, kind, options);
    }

    /**
     * Same as GetImageThumbnail but for the video thumbnail table.
     */
    public static Bitmap GetVideoThumbnail(ContentResolver cr, long origId, int kind, BitmapFactory.Options options) {
        return MediaStore.Video.Thumbnails.getThumbnail(cr, origId, kind, options);
    }

    /**
     * Null or blank URLs return null at once. A failed connection leaves the stream null and is
     * only logged, so decoding is still attempted.
     */
    public static Bitmap getThumbBitmapFromUrl(String thumbUrl) {
        Bitmap aBitmap = null;
        ExLog.d(TAG, "getThumbBitmapFromUrl start");
        if (thumbUrl == null || thumbUrl.trim().length() < 1) {
            return aBitmap;
        }
        InputStream is = null;
        HttpURLConnection conn = null;
        try {
            URL url = new URL(thumbUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.connect();
            is = conn.getInputStream();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            ExLog.d(TAG, "getThumbBitmapFromUrl decode ");
            BitmapFactory.Options options = new BitmapFactory.Options();
            aBitmap = BitmapFactory.decodeStream(is, null, options);
            // When decoding returns null this log line throws, the catch absorbs it, and null is
            // returned.
            ExLog.d(TAG, "getThumbBitmapFromUrl = " + aBitmap.getWidth() + ", " + aBitmap.getHeight());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The stream is closed and the connection dropped on every path, including after a
            // failed decode.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (conn != null)
                conn.disconnect();
        }
        return aBitmap;
    }

}
