/*
 * Loads, transforms and encodes bitmaps. It decodes files with their EXIF rotation applied,
 * shrinks images to fit or scales them to cover and center-crops, blurs with RenderScript,
 * compresses to a JPEG byte budget, encodes as Base64, and saves view snapshots as PNG files
 * through FileUtils. The public loaders go through loadBitmap and then scaleDown or scaleAndCrop,
 * and bitmapToBase64 chains scaleDown into compressToSize. rotateBitmap recycles its input, while
 * bitmapToBase64 recycles only the scaled copy it made itself.
 */
package util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.ScrollView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Static helpers only; no state is kept between calls.
 */
public abstract class ImageUtils {
    /**
     * Returns a blurred bitmap at half the source's size with each side rounded, so 101 x 51
     * becomes 51 x 26, and the result stays at that reduced size; a null src gives null. Blurring
     * the half-size copy means less work than blurring the full image.
     */
    public static Bitmap blurBitmap(Context context, Bitmap src, float radius)
    {
        if(src == null)
        {
            return null;
        }

        float scaleFactor = 0.5F;

        Bitmap smallBitmap = Bitmap.createScaledBitmap(src, Math.round(src.getWidth() * scaleFactor), Math.round(src.getHeight() * scaleFactor), false);

        Bitmap outputBitmap = Bitmap.createBitmap(smallBitmap);

        RenderScript rs = RenderScript.create(context);

        // U8_4 is four 8-bit channels per pixel.
        ScriptIntrinsicBlur intrinsicBlur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));

        Allocation tmpIn = Allocation.createFromBitmap(rs, smallBitmap);

        Allocation tmpOut = Allocation.createFromBitmap(rs, outputBitmap);

        // ScriptIntrinsicBlur accepts a radius above 0 and up to 25, and setRadius throws outside
        // that range.
        intrinsicBlur.setRadius(radius);

        intrinsicBlur.setInput(tmpIn);

        intrinsicBlur.forEach(tmpOut);

        // The result is copied back before the allocations are destroyed; destroying them first
        // would lose the blurred pixels.
        tmpOut.copyTo(outputBitmap);

        tmpIn.destroy();
        tmpOut.destroy();
        intrinsicBlur.destroy();
        rs.destroy();

        return outputBitmap;
    }

    /**
     * Encodes as JPEG at quality 100, then re-encodes at a fifth less quality, using integer
     * division, while the output exceeds size bytes and quality is above minQuality: 100, 80, 64,
     * 51, 40, 32. With minQuality 40 the loop stops at 40; with 45, the step from 51 lands on 40.
     * The bytes returned can still exceed size.
     */
    public static byte[] compressToSize(Bitmap bitmap, long size, int minQuality)
    {
        int quality = 100;

        ByteArrayOutputStream os = new ByteArrayOutputStream();

        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, os);

        while(os.toByteArray().length > size && quality > minQuality)
        {
            quality = (quality * 4) / 5;
            // Clears the earlier attempt so the stream holds only the newest encoding.
            os.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, os);
        }

        byte[] data = os.toByteArray();

        return data;
    }

    public static String toBase64(String fileName)
    {
        byte[] bytes = FileUtils.readBytes(fileName);
        // DEFAULT inserts line breaks into the encoded text.
        return Base64.encodeToString(bytes, Base64.DEFAULT);
    }

    /**
     * Shrinks bitmap to fit within maxWidth x maxHeight without enlarging it. It then compresses
     * it as JPEG toward a budget of one byte per three pixels, stopping at quality 40, and returns
     * Base64 text. A 600 x 300 result gets a budget of 60,000 bytes, and a null bitmap gives an
     * empty string.
     */
    public static String bitmapToBase64(Bitmap bitmap, int maxWidth, int maxHeight)
    {
        if(bitmap == null)
        {
            return "";
        }

        Bitmap scaledBitmap = scaleDown(bitmap, maxWidth, maxHeight, false);

        int maxFileSize = scaledBitmap.getHeight() * scaledBitmap.getWidth() / 3;
        byte[] data = compressToSize(scaledBitmap, maxFileSize, 40);

        // Only the copy made by scaleDown is recycled; when no scaling happened, the two
        // references are the same object, and the caller's bitmap is left alone.
        if(scaledBitmap != bitmap)
        {
            scaledBitmap.recycle();
        }

        return Base64.encodeToString(data, Base64.DEFAULT);
    }

    /**
     * An empty or null name gives an empty string; a file that fails to decode yields a null
     * bitmap, which bitmapToBase64 also turns into an empty string.
     */
    public static String fileToBase64(String fileName, int maxWidth, int maxHeight)
    {
        if(TextUtils.isEmpty(fileName))
        {
            return "";
        }

        Bitmap bitmap = loadBitmap(fileName, false);

        return bitmapToBase64(bitmap, maxWidth, maxHeight);
    }

    /**
     * Decodes the file, preferring ARGB_4444 when isImageLowQuality is true, then applies the EXIF
     * rotation; a null name gives null. After a rotation the decoded bitmap is recycled, and only
     * the rotated copy is returned.
     */
    public static Bitmap loadBitmap(String fileName, boolean isImageLowQuality)
    {
        Bitmap bitmap;

        if(fileName != null)
        {
            if(isImageLowQuality)
            {
                // use less memory per pixel
                BitmapFactory.Options options = new BitmapFactory.Options();
                // A preference only; the decoder may still choose another config.
                options.inPreferredConfig = Bitmap.Config.ARGB_4444;
                bitmap = BitmapFactory.decodeFile(fileName, options);
            }
            else
            {
                bitmap = BitmapFactory.decodeFile(fileName);
            }

            // Read EXIF Data
            int rotation = readExifRotation(fileName);

            if (rotation != 0)
            {
                bitmap = rotateBitmap(bitmap, rotation);
            }

            return bitmap;
        }
        else
        {
            return null;
        }
    }

    /**
     * Maps the EXIF orientation tag to 90, 180 or 270 degrees. Every other value, including
     * mirrored orientations or a missing tag, gives 0, as does a file that cannot be read.
     */
    private static int readExifRotation(String path)
    {
        try
        {
            ExifInterface exifReader = new ExifInterface(path);
            int orientation = exifReader.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            int rotationAngle = 0;

            if (orientation == ExifInterface.ORIENTATION_ROTATE_90)
            {
                rotationAngle = 90;
            }

            if (orientation == ExifInterface.ORIENTATION_ROTATE_180)
            {
                rotationAngle = 180;
            }

            if (orientation == ExifInterface.ORIENTATION_ROTATE_270)
            {
                rotationAngle = 270;
            }

            return rotationAngle;
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
        }

        return 0;
    }

    /**
     * Rotates around the center, and createBitmap sizes the result to the rotated bounds, so 90
     * and 270 degrees swap width and height. The source is recycled and must not be used after
     * this call.
     */
    private static Bitmap rotateBitmap(Bitmap source, int angle)
    {
        if(angle == 0 || source == null)
        {
            return source;
        }

        Matrix matrix = new Matrix();
        matrix.setRotate(angle, source.getWidth() / 2, source.getHeight() / 2);

        Bitmap bitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight() , matrix, true);

        source.recycle();

        return bitmap;
    }

    /**
     * Scales source by the larger of the two factors so it covers requestedWidth x
     * requestedHeight, and center-crops to exactly that size only when enlarge is true. A null
     * source gives null; a zero request or an already matching size returns source unchanged.
     */
    private static Bitmap scaleAndCrop(Bitmap source, int requestedWidth, int requestedHeight, boolean enlarge)
    {
        if(source == null)
        {
            return null;
        }

        if(requestedWidth == 0 || requestedHeight == 0)
        {
            return source;
        }

        int scaledWidth;
        int scaledHeight;

        try
        {
            int photoWidth = source.getWidth();
            int photoHeight = source.getHeight();

            if(photoHeight == requestedHeight && photoWidth == requestedWidth)
            {
                return source;
            }

            // A 400 x 200 photo asked for 100 x 100 gives factors 0.25 by width and 0.5 by height.
            // The larger one wins, so the photo is scaled to 200 x 100, and the crop below starts
            // at x = 50, y = 0.
            float conversionFactorByWidth = (float) requestedWidth / (float)photoWidth;
            float conversionFactorByHeight = (float) requestedHeight / (float)photoHeight;

            // scale so that the requested area is fully covered
            if (conversionFactorByHeight > conversionFactorByWidth)
            {
                scaledWidth = (int) (photoWidth * conversionFactorByHeight);
                scaledHeight = requestedHeight;
            }
            else
            {
                scaledWidth = requestedWidth;
                scaledHeight = (int) (photoHeight * conversionFactorByWidth);
            }

            source = Bitmap.createScaledBitmap(source, scaledWidth, scaledHeight, true);

            if(!enlarge)
            {
                return source;
            }
        }
        catch (Exception ex)
        {
            // Only the scaling call can throw here, and source is reassigned only after it
            // succeeds, so this returns the unscaled source.
            return source;
        }

        try
        {
            // crop to center
            int startX = (scaledWidth - requestedWidth) / 2;
            int startY = (scaledHeight - requestedHeight) / 2;

            return Bitmap.createBitmap(source, startX, startY, requestedWidth, requestedHeight);
        }
        catch (Exception ex)
        {
            // A failed crop gives null, not the scaled bitmap.
            return null;
        }
    }

    /**
     * Shrinks source to fit inside requestedWidth x requestedHeight, keeping its aspect ratio.
     * With enlarge true, it also grows a source that is smaller on both sides; otherwise source is
     * returned as is. Null gives null, a zero request returns source, and any exception is
     * swallowed, leaving the unscaled source.
     */
    private static Bitmap scaleDown(Bitmap source, int requestedWidth, int requestedHeight, boolean enlarge)
    {
        if(source == null)
        {
            return null;
        }

        if(requestedWidth == 0 || requestedHeight == 0)
        {
            return source;
        }

        try
        {
            int photoWidth = source.getWidth();
            int photoHeight = source.getHeight();

            if ((photoHeight > requestedHeight || photoWidth > requestedWidth) || (enlarge && photoHeight < requestedHeight && photoWidth < requestedWidth))
            {
                float conversionFactor;
                // An 800 x 600 photo with a 400 x 400 limit gives 0.5 by width and about 0.667 by
                // height; 0.5 is used, giving 400 x 300. The int casts truncate toward zero.
                float conversionFactorByWidth = (float) requestedWidth / (float)photoWidth;
                float conversionFactorByHeight = (float) requestedHeight / (float)photoHeight;

                // use the smaller factor so that both sides fit
                if (conversionFactorByHeight < conversionFactorByWidth)
                {
                    conversionFactor = conversionFactorByHeight;
                    requestedWidth = (int) (photoWidth * conversionFactor);
                    requestedHeight = (int) (photoHeight * conversionFactor);
                }
                else
                {
                    conversionFactor = conversionFactorByWidth;
                    requestedHeight = (int) (photoHeight * conversionFactor);
                    requestedWidth = (int) (photoWidth * conversionFactor);
                }

                source = Bitmap.createScaledBitmap(source, requestedWidth, requestedHeight, true);
            }
        }
        catch (Exception ex)
        {}

        return source;
    }

    /**
     * Draws the ScrollView into an RGB_565 bitmap, which has no alpha channel, as wide as the view
     * and as tall as its children's heights added together. It saves the bitmap as PNG through
     * FileUtils and returns the path, or an empty string if saving fails. With no children, or
     * only zero-height children, createBitmap throws for the zero height.
     */
    public static String captureScrollView(Context context, ScrollView view)
    {
        int height = 0;

        for (int i = 0; i < view.getChildCount(); i++)
        {
            // get all heights
            height += view.getChildAt(i).getHeight();
        }

        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), height, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);

        if(bitmap != null)
        {
            // The current time in milliseconds is passed as the name part.
            String fileName = FileUtils.getFilePath(context, 9, "" + System.currentTimeMillis());

            if(FileUtils.saveBitmapAsPng(bitmap, fileName))
            {
                return fileName;
            }
        }

        return "";
    }

    /**
     * Copies the view's drawing cache, trimmed by the given number of pixels from each edge, saves
     * it as PNG through FileUtils, and returns the path or an empty string. The trims must leave a
     * positive width and height: a 1080 x 1920 view with trimTop 100 and trimBottom 50 yields 1080
     * x 1770 taken from y = 100.
     */
    public static String captureView(Context context, View view, int trimTop, int trimRight, int trimBottom, int trimLeft)
    {
        view.buildDrawingCache();

        Bitmap oldBitmap = view.getDrawingCache();
        Bitmap newBitmap;

        if(trimTop > 0 || trimRight > 0 || trimBottom > 0 || trimLeft > 0)
        {
            newBitmap = Bitmap.createBitmap(oldBitmap, trimLeft, trimTop, oldBitmap.getWidth() - trimLeft - trimRight, oldBitmap.getHeight() - trimTop - trimBottom);
        }
        else
        {
            newBitmap = Bitmap.createBitmap(oldBitmap);
        }

        // The cache is destroyed only after newBitmap has been made from it.
        view.destroyDrawingCache();

        if(newBitmap != null)
        {
            String fileName = FileUtils.getFilePath(context, 9, "" + System.currentTimeMillis());

            if(FileUtils.saveBitmapAsPng(newBitmap, fileName))
            {
                return fileName;
            }
        }

        return "";
    }

    /**
     * Decodes the file at full quality, then scales it to cover maxWidth x maxHeight; the last
     * argument becomes scaleAndCrop's enlarge flag, so true also center-crops to exactly that
     * size.
     */
    public static Bitmap loadCropped(String fileName, int maxWidth, int maxHeight, boolean isImageLowQuality)
    {
        Bitmap bitmap = loadBitmap(fileName, false);

        return scaleAndCrop(bitmap, maxWidth, maxHeight, isImageLowQuality);
    }

    /**
     * Decodes at full quality and shrinks the image to fit within maxWidth x maxHeight; the last
     * argument becomes scaleDown's enlarge flag, so true also grows a smaller image to fit. An
     * exception from loading gives null.
     */
    public static Bitmap loadScaledDown(String fileName, int maxWidth, int maxHeight, boolean isImageLowQuality)
    {
        try
        {
            Bitmap bitmap = loadBitmap(fileName, false);

            return scaleDown(bitmap, maxWidth, maxHeight, isImageLowQuality);
        }
        catch (Exception ex)
        {
            return null;
        }
    }
}
