package app.telvetro;

import j5.c_2;
import j5.f_2;
import j5.h_2;
import j5.k_2;
import j5.l_2;
import j5.m_2;

import java.util.List;
import java.util.Map;

import k5.d_2;

import o5.e_2;
import o5.i_2;

/**
 * Reads one QR code from an image, either by locating it or, with the PURE_BARCODE hint, by
 * sampling the whole black region as the code.
 */
public class QRCodeReader {

  private static final m_2[] EMPTY_POINTS = new m_2[0];

  private final e_2 decoder = new e_2();

  /**
   * Locates and decodes a QR code in an image.
   *
   * @return the decoding result together with its metadata
   * @throws h_2 if a QR code cannot be found
   */
  public final k_2 decode(c_2 image, Map<j5.e_2,?> hints)
          throws f_2, h_2 {

    d_2 decoderResult;
    m_2[] points;
    // Only the presence of the PURE_BARCODE key matters and its value is never read. The pure path
    // yields no result points, so it uses the shared EMPTY_POINTS.
    if (hints != null && hints.containsKey(j5.e_2.PURE_BARCODE)) {
      k5.a_2 bits = extractPureBits(image.a());
      decoderResult = decoder.b(bits, hints);
      points = EMPTY_POINTS;
    } else {
      p5.c_2 detector = new p5.c_2(image.a());
      k5.f_2 detectorResult = detector.e(hints);
      decoderResult = decoder.b(detectorResult.a(), hints);
      points = detectorResult.b();
    }
    
    if (decoderResult.c() instanceof i_2) {
      ((i_2) decoderResult.c()).a(points);
    }

    k_2 result = new k_2(decoderResult.g(), decoderResult.d(), points, j5.a_2.QR_CODE);
    List<byte[]> byteSegments = decoderResult.a();
    // Metadata keys are added only for non-null values, so callers see an absent key rather than a
    // null entry.
    if (byteSegments != null) {
      result.b(l_2.BYTE_SEGMENTS, byteSegments);
    }
    String ecLevel = decoderResult.b();
    if (ecLevel != null) {
      result.b(l_2.ERROR_CORRECTION_LEVEL, ecLevel);
    }
    // Sequence and parity are added together or not at all.
    if (decoderResult.h()) {
      result.b(l_2.STRUCTURED_APPEND_SEQUENCE, decoderResult.f());
      result.b(l_2.STRUCTURED_APPEND_PARITY, decoderResult.e());
    }

    return result;
  }

  /**
   * Reads the modules of a pure, unrotated QR code straight off the image.
   *
   * @throws j5.h_2 if image is deemed to be pure QR code, but the detected black region
   *   around the code cannot be processed
   */
  private static k5.a_2 extractPureBits(k5.a_2 image) throws h_2 {

    int[] leftTopBlack = image.g();
    int[] rightBottomBlack = image.e();

    if (leftTopBlack == null || rightBottomBlack == null) {
      throw h_2.a();
    }

    float moduleSize = computeModuleSize(leftTopBlack, image);

    int top = leftTopBlack[1];
    int bottom = rightBottomBlack[1];

    int left = leftTopBlack[0];
    int right = rightBottomBlack[0];

    if (left >= right || top >= bottom) {
      throw h_2.a();
    }

    // When the sides differ, the height decides the width. E.g. top 0, bottom 83, left 0, right 90
    // gives right 83.
    if (bottom - top != right - left) {
      // The region is not square: take the right edge from the height instead
      right = left + (bottom - top);
      // This is the same bound that computeModuleSize calls width.
      if (right >= image.h()) {
        throw h_2.a();
      }
    }

    // Both edge pixels are included: 84 pixels at 4.0 per module gives round(84 / 4.0) = 21.
    int matrixWidth = (int) Math.round((right - left + 1) / moduleSize);
    int matrixHeight = (int) Math.round((bottom - top + 1) / moduleSize);
    if (matrixWidth <= 0 || matrixHeight <= 0 || matrixHeight != matrixWidth) {
      
      throw h_2.a();
    }

    // Push in the "border" by half the module width so that we start
      // sampling in the middle of the module. Just in case the image is a
      // little off, this will help recover.
      int nudge = (int) (moduleSize / 2.0f);
      top += nudge;
      left += nudge;

      // But careful that this does not sample off the edge
      // "right" is the farthest-right valid pixel location -- right+1 is not necessarily
      // This is positive by how much the inner x loop below would be too large
      int nudgedTooFarRight = left + (int) ((matrixWidth - 1) * moduleSize) - right;
      // The last column sits (matrixWidth - 1) modules right of left. If that passes right, left
      // moves back, but never by more than the nudge, so it stays at or past the original edge.
      if (nudgedTooFarRight > 0) {
        if (nudgedTooFarRight > nudge) {
          // Neither way fits; abort
          throw h_2.a();
        }
        left -= nudgedTooFarRight;
      }
      // See logic above
      int nudgedTooFarDown = top + (int) ((matrixHeight - 1) * moduleSize) - bottom;
      if (nudgedTooFarDown > 0) {
        if (nudgedTooFarDown > nudge) {
          // Neither way fits; abort
          throw h_2.a();
        }
        top -= nudgedTooFarDown;
      }
      // Now just read off the bits
      k5.a_2 bits = new k5.a_2(matrixWidth, matrixHeight);
      for (int y = 0; y < matrixHeight; y++) {
        int iOffset = top + (int) (y * moduleSize);
        for (int x = 0; x < matrixWidth; x++) {
          if (image.d(left + (int) (x * moduleSize), iOffset)) {
            bits.i(x, y);
          }
        }
      }
      return bits;
  }

  /**
   * Walks diagonally from the top-left black pixel through the finder pattern, whose 1:1:3:1:1
   * rings span 7 modules. The fifth colour change marks its far edge, so a change 28 pixels in
   * gives 4.0 per module.
   */
  private static float computeModuleSize(int[] leftTopBlack, k5.a_2 image) throws h_2 {
    int height = image.f();
    int width = image.h();

    // Top left finder pattern; need to know where it ends, horizontally
    int x = leftTopBlack[0];
    int y = leftTopBlack[1];
    boolean inBlack = true;
    int transitions = 0;
    while (x < width && y < height) {
      if (inBlack != image.d(x, y)) {
        if (++transitions == 5) {
          break;
        }
        inBlack = !inBlack;
      }
      x++;
      y++;
    }
    // Reaching either edge before the fifth change means no whole finder pattern was crossed, so
    // no size can be estimated.
    if (x == width || y == height) {
      throw h_2.a();
    }

    // Estimate module size
    return (x - leftTopBlack[0]) / 7.0f;
  }
}
