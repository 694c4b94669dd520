package util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import app.telvetro.QRCodeReader;

import java.util.Hashtable;

public abstract class QrCodeDecoder {
    /**
     * Converts an RGB image to YUV and stores it in a provided byte array.
     * The output format is NV21 (Y plane followed by interleaved VU).
     *
     * @param yuv    The byte array to store the YUV data.
     * @param rgb    The int array containing the RGB data.
     * @param width  The width of the image.
     * @param height The height of the image.
     */
    private static void convertRgbToYuv(byte[] yuv, int[] rgb, int width, int height) {
        // NV21 layout has width*height luma bytes, then one V,U pair for every pixel at an even
        // row and even column. A 4x4 image gives 16 Y bytes and 4 pairs, 24 bytes in all, which is
        // 16*3/2.
        int frameSize = width * height;
        int yIndex = 0;  // Index for writing to the Y plane in the yuv array
        int uvIndex = frameSize;  // Starting index for writing the UV plane (after Y plane)
        int rgbIndex = 0;  // Index for reading from the rgb array

        // Loop through each pixel in the image
        try {
            for (int j = 0; j < height; j++) {
                for (int i = 0; i < width; i++) {

                    // Read the current RGB pixel from the rgb array and extract the R, G, B components
                    int R = (rgb[rgbIndex] & 0xff0000) >> 16;  // Extract the Red component (bits 16-23)
                    int G = (rgb[rgbIndex] & 0xff00) >> 8;     // Extract the Green component (bits 8-15)
                    int B = rgb[rgbIndex] & 0xff;              // Extract the Blue component (bits 0-7)
                    rgbIndex++;  // Move to the next RGB pixel

                    // Convert RGB to Y (Luma) component using the standard formula
                    int Y = ((66 * R + 129 * G + 25 * B + 128) >> 8) + 16;

                    // Convert RGB to U (Chroma blue) component using the standard formula
                    int U = ((-38 * R - 74 * G + 112 * B + 128) >> 8) + 128;

                    // Convert RGB to V (Chroma red) component using the standard formula
                    int V = ((112 * R - 94 * G - 18 * B + 128) >> 8) + 128;

                    // Clamp the Y, U, and V values between 0 and 255 to ensure valid byte values
                    Y = Math.max(0, Math.min(Y, 255));
                    // With 0..255 inputs the formulas already give Y in 16..235 and U, V in
                    // 16..240. White (255,255,255) gives Y = ((220*255+128)>>8)+16 = 235, so the
                    // clamps only matter if the coefficients change.
                    U = Math.max(0, Math.min(U, 255));
                    V = Math.max(0, Math.min(V, 255));

                    // Write the Y component to the Y plane
                    yuv[yIndex++] = (byte) Y;

                    // Write the UV components to the interleaved UV plane (only for even rows and columns)
                    if (j % 2 == 0 && i % 2 == 0) {
                        // V comes before U in each pair, which is what makes this NV21.
                        yuv[uvIndex++] = (byte) V;  // Write the V component (red chroma)
                        yuv[uvIndex++] = (byte) U;  // Write the U component (blue chroma)
                    }
                }
            }
        } catch (Exception e) {
            // An exception stops the conversion; bytes not yet written stay zero and the caller
            // still receives the buffer.
            Log.d("smoke", e.getMessage());
        }
    }

    /**
     * Returns the QR text, or null when no code is found or decoding throws. The bitmap is
     * recycled during conversion, so callers must not draw it afterwards.
     */
    public static String decodeQrCode(Bitmap bitmap) {

        byte[] data = bitmapToYuvBytes(bitmap.getWidth(), bitmap.getHeight(), bitmap);

        try {
            Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>();
            // TRY_HARDER trades speed for accuracy, and POSSIBLE_FORMATS restricts the reader to
            // QR codes.
            hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
            hints.put(DecodeHintType.POSSIBLE_FORMATS, BarcodeFormat.QR_CODE);
            // The luminance source reads only the first width*height bytes, the Y plane, so the
            // chroma after it is ignored. The crop covers the whole image.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, bitmap
                    .getWidth(), bitmap.getHeight(), 0, 0, bitmap.getWidth(), bitmap
                    .getHeight(), false);
            BinaryBitmap bitmap1 = new BinaryBitmap(new HybridBinarizer(source));
            return new QRCodeReader().decode(bitmap1, hints).getText();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    public static String decodeQrCodeFile(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 halves decoded memory against ARGB_8888; getPixels still returns ARGB ints, so
        // the conversion is unaffected.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        String result = decodeQrCode(bitmap);
        bitmap.recycle();
        return result;
    }

    private static byte[] bitmapToYuvBytes(int inputWidth, int inputHeight, Bitmap bitmap) {
        int[] argb = new int[inputWidth * inputHeight];
        bitmap.getPixels(argb, 0, inputWidth, 0, 0, inputWidth, inputHeight);
        // The extra height+width bytes leave room for odd sizes, where even rows and columns round
        // up. A 3x3 image writes 9 Y bytes plus 4 pairs, 17 bytes, while 9*3/2 is only 13; 13+3+3
        // gives 19.
        byte[] yuv = new byte[inputWidth * inputHeight * 3 / 2 + inputHeight + inputWidth];
        convertRgbToYuv(yuv, argb, inputWidth, inputHeight);
        // Recycles the caller's bitmap; decodeQrCodeFile recycles it again afterwards.
        bitmap.recycle();
        return yuv;
    }
}
