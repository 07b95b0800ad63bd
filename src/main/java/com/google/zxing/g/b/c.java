package com.google.zxing.g.b;

import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DetectorResult;
import com.google.zxing.common.GridSampler;
import com.google.zxing.common.PerspectiveTransform;
import com.google.zxing.g.a.i;

import java.util.Map;

/**
 * Finds three corner patterns in the bit matrix, estimates module size and grid dimension, then
 * samples a dimension-by-dimension grid through a perspective transform.
 */
public class c {

    private final BitMatrix a;
    private ResultPointCallback b;

    public c(BitMatrix image) {
        this.a = image;
    }

    public final DetectorResult a(Map<DecodeHintType,?> hints) throws NotFoundException, FormatException {
        // With null hints the callback is null; it is passed both to the pattern finder and to the
        // alignment search.
        b = hints == null ? null : (ResultPointCallback) hints.get(DecodeHintType.NEED_RESULT_POINT_CALLBACK);
        e finder = new e(a, b);
        f info = finder.a(hints);
        return a(info);
    }

    protected final DetectorResult a(f info)
            throws NotFoundException, FormatException {

        d topLeft       = info.b();
        d topRight      = info.c();
        d bottomLeft    = info.a();

        float moduleSize = a(topLeft, topRight, bottomLeft);
        // Under one pixel per module the grid cannot be sampled meaningfully, so detection fails
        // here.
        if (moduleSize < 1.0f) {
            throw NotFoundException.a();
        }
        int dimension = a(topLeft, topRight, bottomLeft, moduleSize);
        i provisionalVersion = i.a(dimension);
        // Used below as a divisor: 3 divided by this is the share of the diagonal pulled back
        // toward the top left. With 18, the factor is 1 - 3/18 ≈ 0.833.
        int modulesBetweenFPCenters = provisionalVersion.d() - 7;

        a_2 alignmentPattern = null;
        // Only versions with alignment pattern centers have an alignment pattern
        if (provisionalVersion.b().length > 0) {

            // Guess where a "bottom right" finder pattern would have been
            float bottomRightX = topRight.a() - topLeft.a() + bottomLeft.a();
            // Completes the parallelogram TL, TR, BL. With TL (10,10), TR (100,10) and BL (10,100)
            // the guess is (100,100).
            float bottomRightY = topRight.b() - topLeft.b() + bottomLeft.b();

            // Estimate that alignment pattern is closer by 3 modules
            // from "bottom right" to known top left location
            float correctionToTopLeft = 1.0f - 3.0f / (float) modulesBetweenFPCenters;
            // With TL at (10,10), the guessed corner at (100,100) and a factor of 0.833, the
            // estimate is 10 + 0.833 * 90 = 85 on each axis.
            int estAlignmentX = (int) (topLeft.a() + correctionToTopLeft * (bottomRightX - topLeft.a()));
            int estAlignmentY = (int) (topLeft.b() + correctionToTopLeft * (bottomRightY - topLeft.b()));

            // Kind of arbitrary -- expand search radius before giving up
            for (int i = 4; i <= 16; i <<= 1) {
                try {
                    // Radii are 4, 8 and 16 module sizes. The first success wins; if all three
                    // fail, alignmentPattern stays null.
                    alignmentPattern = a(moduleSize,
                                                             estAlignmentX,
                                                             estAlignmentY,
                                                             (float) i);
                    break;
                } catch (NotFoundException re) {
                    // try next round
                }
            }
            // If we didn't find alignment pattern... well try anyway without it
        }

        // A null alignmentPattern makes the transform use the projected corner.
        PerspectiveTransform transform =
                a(topLeft, topRight, bottomLeft, alignmentPattern, dimension);

        BitMatrix bits = a(a, transform, dimension);

        ResultPoint[] points;
        // The order bottomLeft, topLeft, topRight is kept in both branches; the alignment point is
        // appended only when found.
        if (alignmentPattern == null) {
            points = new ResultPoint[] { bottomLeft, topLeft, topRight};
        } else {
            points = new ResultPoint[] { bottomLeft, topLeft, topRight, alignmentPattern };
        }
        return new DetectorResult(bits, points);
    }

    private static PerspectiveTransform a(
            ResultPoint topLeft,
            ResultPoint topRight,
            ResultPoint bottomLeft,
            ResultPoint alignmentPattern,
            int dimension) {
        // In module coordinates, near pattern centres sit 3.5 modules in from the edge and far
        // centres at dimension - 3.5. For dimension 21 this is 17.5, and the alignment target is
        // 14.5.
        float dimMinusThree = (float) dimension - 3.5f;
        float bottomRightX;
        float bottomRightY;
        float sourceBottomRightX;
        float sourceBottomRightY;
        if (alignmentPattern != null) {
            bottomRightX = alignmentPattern.a();
            bottomRightY = alignmentPattern.b();
            sourceBottomRightX = dimMinusThree - 3.0f;
            sourceBottomRightY = sourceBottomRightX;
        } else {
            // Don't have an alignment pattern, just make up the bottom-right point
            bottomRightX = (topRight.a() - topLeft.a()) + bottomLeft.a();
            bottomRightY = (topRight.b() - topLeft.b()) + bottomLeft.b();
            sourceBottomRightX = dimMinusThree;
            sourceBottomRightY = dimMinusThree;
        }

        // Source corners are TL, TR, BR, BL, and image points follow in the same order. Changing
        // one list without the other mirrors or skews the sample.
        return PerspectiveTransform.a(
                3.5f,
                3.5f,
                dimMinusThree,
                3.5f,
                sourceBottomRightX,
                sourceBottomRightY,
                3.5f,
                dimMinusThree,
                topLeft.a(),
                topLeft.b(),
                topRight.a(),
                topRight.b(),
                bottomRightX,
                bottomRightY,
                bottomLeft.a(),
                bottomLeft.b());
    }

    private static BitMatrix a(BitMatrix image,
                                                    PerspectiveTransform transform,
                                                    int dimension) throws NotFoundException {

        GridSampler sampler = GridSampler.a();
        return sampler.a(image, dimension, dimension, transform);
    }

    /**
     * Converts the two centre-to-centre spans into modules and adds the 7 modules outside the
     * centres.
     */
    private static int a(ResultPoint topLeft,
                                         ResultPoint topRight,
                                         ResultPoint bottomLeft,
                                         float moduleSize) throws NotFoundException {
        int tltrCentersDimension =
                com.google.zxing.common.a.a_2.a(ResultPoint.a(topLeft, topRight) / moduleSize);
        int tlblCentersDimension =
                com.google.zxing.common.a.a_2.a(ResultPoint.a(topLeft, bottomLeft) / moduleSize);
        // With spans of 14 and 15 modules, (29 >> 1) + 7 = 21.
        int dimension = ((tltrCentersDimension + tlblCentersDimension) >> 1) + 7;
        // Forces dimension to 1 mod 4. For example, 24 becomes 25 and 26 becomes 25; a remainder
        // of 3 is rejected as too ambiguous to round.
        switch (dimension & 0x03) { // mod 4
            case 0:
                dimension++;
                break;
            // 1? do nothing
            case 2:
                dimension--;
                break;
            case 3:
                throw NotFoundException.a();
        }
        return dimension;
    }

    /**
     * Averages the module-size estimates along the top edge and the left edge.
     */
    protected final float a(ResultPoint topLeft, ResultPoint topRight, ResultPoint bottomLeft) {
        return (a(topLeft, topRight) + a(topLeft, bottomLeft)) / 2.0f;
    }

    /**
     * Measures from each pattern toward the other. A NaN from one side falls back to the other
     * side alone; if both are NaN, the result is NaN.
     */
    private float a(ResultPoint pattern, ResultPoint otherPattern) {
      float moduleSizeEst1 = a((int) pattern.a(),
              (int) pattern.b(),
              (int) otherPattern.a(),
              (int) otherPattern.b());
      float moduleSizeEst2 = a((int) otherPattern.a(),
              (int) otherPattern.b(),
              (int) pattern.a(),
              (int) pattern.b());
      if (Float.isNaN(moduleSizeEst1)) {
          // One estimate covers the 7-module width, so divide by 7, not 14.
          return moduleSizeEst2 / 7.0f;
      }
      if (Float.isNaN(moduleSizeEst2)) {
          return moduleSizeEst1 / 7.0f;
      }
      // Average them, and divide by 7 since we've counted the width of 3 black modules,
      // and 1 white and 1 black module on either side. Ergo, divide sum by 14.
      return (moduleSizeEst1 + moduleSizeEst2) / 14.0f;
    }

    /**
     * Runs from the start toward the target, and the same distance away from it in the opposite
     * direction, clipped to the matrix bounds.
     */
    private float a(int fromX, int fromY, int toX, int toY) {

        float result = b(fromX, fromY, toX, toY);

        // Now count other way -- don't run off image though of course
        float scale = 1.0f;
        int otherToX = fromX - (toX - fromX);
        if (otherToX < 0) {
            // Shrinks the opposite run so it stays on the same line. With fromX 5 and toX 25,
            // otherToX is -15; the scale is 5/20 = 0.25, so the Y offset is cut to a quarter.
            scale = (float) fromX / (float) (fromX - otherToX);
            otherToX = 0;
        } else if (otherToX >= a.e()) {
            scale = (float) (a.e() - 1 - fromX) / (float) (otherToX - fromX);
            otherToX = a.e() - 1;
        }
        int otherToY = (int) (fromY - (toY - fromY) * scale);

        scale = 1.0f;
        if (otherToY < 0) {
            scale = (float) fromY / (float) (fromY - otherToY);
            otherToY = 0;
        } else if (otherToY >= a.f()) {
            scale = (float) (a.f() - 1 - fromY) / (float) (otherToY - fromY);
            otherToY = a.f() - 1;
        }
        // X is recomputed with the Y scale so that a clip on Y keeps the endpoint on the original
        // line.
        otherToX = (int) (fromX + (otherToX - fromX) * scale);

        result += b(fromX, fromY, otherToX, otherToY);

        // Middle pixel is double-counted this way; subtract 1
        return result - 1.0f;
    }

    /**
     * Returns the distance from the start to the pixel where the third run ends, or NaN if the
     * line ends first.
     */
    private float b(int fromX, int fromY, int toX, int toY) {
        // Mild variant of Bresenham's algorithm
        boolean steep = Math.abs(toY - fromY) > Math.abs(toX - fromX);
        // Swapping makes x the major axis, so every iteration advances exactly one pixel along it.
        if (steep) {
            int temp = fromX;
            fromX = fromY;
            fromY = temp;
            temp = toX;
            toX = toY;
            toY = temp;
        }

        int dx = Math.abs(toX - fromX);
        int dy = Math.abs(toY - fromY);
        // Starting at -dx/2 makes y step at the half-way point. With dx 10 and dy 3, y first moves
        // after the 2nd x step.
        int error = -dx >> 1;
        int xstep = fromX < toX ? 1 : -1;
        int ystep = fromY < toY ? 1 : -1;

        // In black pixels, looking for white, first or second time
        int state = 0;
        // Loop up until x == toX, but not beyond
        int xLimit = toX + xstep;
        // xLimit is one step past toX, so toX itself is scanned.
        for (int x = fromX, y = fromY; x != xLimit; x += xstep) {
            // Undo the axis swap only for the pixel lookup. The distance is still taken in swapped
            // coordinates, which gives the same length.
            int realX = steep ? y : x;
            int realY = steep ? x : y;

            // Does current pixel mean we have moved white to black or vice versa?
            // Scanning black in state 0,2 and white in state 1, so if we find the wrong
            // color, advance to next state or end if we are in state 2 already
            if ((state == 1) == a.a(realX, realY)) {
                if (state == 2) {
                    return com.google.zxing.common.a.a_2.a(x, y, fromX, fromY);
                }
                state++;
            }

            error += dy;
            if (error > 0) {
                // Stops y from stepping past the target row.
                if (y == toY) {
                    break;
                }
                y += ystep;
                error -= dx;
            }
        }
        // Found black-white-black; give the benefit of the doubt that the next pixel outside the image
        // is "white" so this last point at (toX+xStep,toY) is the right ending. This is really a
        // small approximation; (toX+xStep,toY+yStep) might be really correct. Ignore this.
        if (state == 2) {
            return com.google.zxing.common.a.a_2.a(toX + xstep, toY, fromX, fromY);
        }
        // else we didn't find even black-white-black; no estimate is really possible
        return Float.NaN;
    }

    /**
     * Attempts to locate an alignment pattern in a limited region of the image, which is
     * guessed to contain it. This method uses {@link b_2}.
     *
     * @param overallEstModuleSize estimated module size so far
     * @param estAlignmentX x coordinate of center of area probably containing alignment pattern
     * @param estAlignmentY y coordinate of above
     * @param allowanceFactor multiple of the module size to search in all directions from the center
     * @return {@link a_2} found by the alignment finder
     * @throws NotFoundException if the search region is too small or the alignment finder fails
     */
    protected final a_2 a(
            float overallEstModuleSize,
            int estAlignmentX,
            int estAlignmentY,
            float allowanceFactor) throws NotFoundException {
        // Look for an alignment pattern (3 modules in size) around where it
        // should be
        int allowance = (int) (allowanceFactor * overallEstModuleSize);
        // The window is clipped to the matrix. With a module size of 4 and a factor of 4, the
        // allowance is 16, giving up to 32 pixels, and at least 12 are required.
        int alignmentAreaLeftX = Math.max(0, estAlignmentX - allowance);
        int alignmentAreaRightX = Math.min(a.e() - 1, estAlignmentX + allowance);
        if (alignmentAreaRightX - alignmentAreaLeftX < overallEstModuleSize * 3) {
            throw NotFoundException.a();
        }

        int alignmentAreaTopY = Math.max(0, estAlignmentY - allowance);
        int alignmentAreaBottomY = Math.min(a.f() - 1, estAlignmentY + allowance);
        if (alignmentAreaBottomY - alignmentAreaTopY < overallEstModuleSize * 3) {
            throw NotFoundException.a();
        }

        // Width and height are passed as right - left and bottom - top, without +1.
        b_2 alignmentFinder =
                new b_2(a,
                              alignmentAreaLeftX,
                              alignmentAreaTopY,
                              alignmentAreaRightX - alignmentAreaLeftX,
                              alignmentAreaBottomY - alignmentAreaTopY,
                              overallEstModuleSize,
                              b);
        return alignmentFinder.a();
    }

}
