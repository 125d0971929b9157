/*
 * Reads Data Matrix symbols through ZXing's Reader interface. decode turns the BinaryBitmap into a
 * grid of modules, hands the grid to a ChoiceRunnable created once per reader, and wraps the text,
 * raw bytes and optional metadata it returns in a Result. With the PURE_BARCODE hint, the grid is
 * read straight from an upright, axis-aligned symbol. Otherwise a RectangleDetector held by a
 * ServiceHolder finds the corners; the code orders them, derives a fourth corner and the module
 * counts, and samples through a perspective transform. A failed location throws NotFoundException,
 * and the decoder may throw ChecksumException or FormatException.
 */
package datamatrix;

import app.decode.DecodeOutput;
import app.detect.RectangleDetector;
import app.image.GridSampling;
import app.task.ChoiceRunnable;
import app.util.ServiceHolder;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.PerspectiveTransform;

import java.util.List;
import java.util.Map;

public final class DataMatrixReader implements Reader {
    /**
     * Shared empty array reported as the result points on the pure path, where no symbol corners
     * are computed.
     */
    public static final ResultPoint[] NO_POINTS = new ResultPoint[0];
    public final ChoiceRunnable decoder;

    public DataMatrixReader() {
        this.decoder = new ChoiceRunnable(1);
    }

    @Override
    public final Result decode(BinaryBitmap binaryBitmap, Map map) throws ChecksumException, FormatException, NotFoundException {
        ChoiceRunnable choiceRunnable = this.decoder;
        DecodeOutput decodeOutput;
        ResultPoint[] resultPoints;
        // Only the presence of the hint key matters; its value is never read.
        if (map != null && map.containsKey(DecodeHintType.PURE_BARCODE)) {
            // The image holds only the symbol: sample the centre of every module directly
            BitMatrix blackMatrix = binaryBitmap.getBlackMatrix();
            int[] topLeftOnBit = blackMatrix.getTopLeftOnBit();
            int[] bottomRightOnBit = blackMatrix.getBottomRightOnBit();
            if (topLeftOnBit == null || bottomRightOnBit == null) {
                throw NotFoundException.NOT_FOUND_INSTANCE;
            }
            int width = blackMatrix.width;
            int x = topLeftOnBit[0];
            int y = topLeftOnBit[1];
            // The module width is the length of the black run going right from the top-left on
            // pixel. A run that reaches the right edge throws, and so does a zero-length run.
            while (x < width && blackMatrix.get(x, y)) {
                x++;
            }
            if (x == width) {
                throw NotFoundException.NOT_FOUND_INSTANCE;
            }
            int left = topLeftOnBit[0];
            int moduleSize = x - left;
            if (moduleSize == 0) {
                throw NotFoundException.NOT_FOUND_INSTANCE;
            }
            int top = topLeftOnBit[1];
            int bottom = bottomRightOnBit[1];
            // Example: top-left (10,20), bottom-right (109,119), first white pixel at x=15. Then
            // moduleSize is 5, columns = (109-10+1)/5 = 20 and rows = (119-20+1)/5 = 20. Integer
            // division drops any partial module.
            int columns = (bottomRightOnBit[0] - left + 1) / moduleSize;
            int rows = (bottom - top + 1) / moduleSize;
            if (columns <= 0 || rows <= 0) {
                throw NotFoundException.NOT_FOUND_INSTANCE;
            }
            // Each sample sits half a module in from the module's corner. In the example the x
            // values are 12, 17, 22 and so on, and the y values are 22, 27 and so on.
            int halfModule = moduleSize / 2;
            int sampleTop = top + halfModule;
            int sampleLeft = left + halfModule;
            BitMatrix bitMatrix = new BitMatrix(columns, rows);
            for (int row = 0; row < rows; row++) {
                int sampleY = row * moduleSize + sampleTop;
                for (int column = 0; column < columns; column++) {
                    if (blackMatrix.get(column * moduleSize + sampleLeft, sampleY)) {
                        bitMatrix.set(column, row);
                    }
                }
            }
            decodeOutput = choiceRunnable.decodeMatrix(bitMatrix);
            resultPoints = NO_POINTS;
        } else {
            BitMatrix blackMatrix = binaryBitmap.getBlackMatrix();
            ServiceHolder serviceHolder = new ServiceHolder(blackMatrix, 12);
            ResultPoint[] cornerPoints = ((RectangleDetector) serviceHolder.detector).findCornerPoints();
            // The corners are read in the order [0], [1], [3], [2], and the four distance calls
            // measure the sides A-B, B-C, C-D and D-A in that sequence.
            ResultPoint pointA = cornerPoints[0];
            ResultPoint pointB = cornerPoints[1];
            ResultPoint pointC = cornerPoints[3];
            ResultPoint pointD = cornerPoints[2];
            int distanceAB = serviceHolder.distance(pointA, pointB);
            int distanceBC = serviceHolder.distance(pointB, pointC);
            int distanceCD = serviceHolder.distance(pointC, pointD);
            int distanceDA = serviceHolder.distance(pointD, pointA);
            // Rotate the corners so that the side with the fewest transitions comes first
            ResultPoint[] corners = {pointD, pointA, pointB, pointC};
            // The comparisons are strict, so a tie keeps the earlier rotation. distanceAB, and
            // then distanceCD, carry the running minimum, and the smallest side ends between
            // corners[1] and corners[2]. Example: AB 9, BC 4, CD 6, DA 5 gives {A,B,C,D} with
            // minimum 4, and no later check changes it.
            if (distanceAB > distanceBC) {
                corners[0] = pointA;
                corners[1] = pointB;
                corners[2] = pointC;
                corners[3] = pointD;
                distanceAB = distanceBC;
            }
            if (distanceAB > distanceCD) {
                corners[0] = pointB;
                corners[1] = pointC;
                corners[2] = pointD;
                corners[3] = pointA;
            } else {
                distanceCD = distanceAB;
            }
            if (distanceCD > distanceDA) {
                corners[0] = pointC;
                corners[1] = pointD;
                corners[2] = pointA;
                corners[3] = pointB;
            }
            ResultPoint solidA = corners[0];
            ResultPoint solidB = corners[1];
            ResultPoint solidC = corners[2];
            ResultPoint solidD = corners[3];
            // Two points are extended along B–C, one from each end, by (distance(A,D)+1)<<2. If A
            // lies nearer its point than D does to its own, the order stays; otherwise it rotates
            // one step.
            int shift = (serviceHolder.distance(solidA, solidD) + 1) << 2;
            ResultPoint extendLine = ServiceHolder.extendLine(solidB, solidC, shift);
            ResultPoint extendLine2 = ServiceHolder.extendLine(solidC, solidB, shift);
            if (serviceHolder.distance(extendLine, solidA) < serviceHolder.distance(extendLine2, solidD)) {
                corners[0] = solidA;
                corners[1] = solidB;
                corners[2] = solidC;
                corners[3] = solidD;
            } else {
                corners[0] = solidB;
                corners[1] = solidC;
                corners[2] = solidD;
                corners[3] = solidA;
            }
            ResultPoint cornerA = corners[0];
            ResultPoint cornerB = corners[1];
            ResultPoint cornerC = corners[2];
            ResultPoint cornerD = corners[3];
            int distanceAD = serviceHolder.distance(cornerA, cornerD);
            ResultPoint shiftedA = ServiceHolder.extendLine(cornerA, cornerB, (serviceHolder.distance(cornerB, cornerD) + 1) << 2);
            ResultPoint shiftedC = ServiceHolder.extendLine(cornerC, cornerB, (distanceAD + 1) << 2);
            int distanceShiftedA = serviceHolder.distance(shiftedA, cornerD);
            int distanceShiftedC = serviceHolder.distance(shiftedC, cornerD);
            float dX = cornerD.x;
            float cX = cornerC.x;
            float bX = cornerB.x;
            // Each candidate is D moved by the B→C or the B→A offset, divided by one more than the
            // matching distance from the extended point to D.
            float stepsA = distanceShiftedA + 1;
            float dY = cornerD.y;
            float cY = cornerC.y;
            float bY = cornerB.y;
            // Two candidates for the fourth corner; keep the one inside the image with more transitions
            ResultPoint candidate = new ResultPoint((cX - bX) / stepsA + dX, (cY - bY) / stepsA + dY);
            float offsetX = cornerA.x - bX;
            float stepsC = distanceShiftedC + 1;
            float candidateY = (cornerA.y - bY) / stepsC + dY;
            ResultPoint candidate2 = new ResultPoint(offsetX / stepsC + dX, candidateY);
            // If only one candidate lies inside the image, it is used, and if neither does the
            // next check throws. If both lie inside, candidate2 replaces candidate unless
            // candidate's summed distance to both shifted points is strictly larger, so ties go to
            // candidate2.
            if (!serviceHolder.isInImage(candidate)) {
                if (!serviceHolder.isInImage(candidate2)) {
                    candidate = null;
                } else {
                    candidate = candidate2;
                }
            } else if (serviceHolder.isInImage(candidate2)) {
                int fromShiftedA = serviceHolder.distance(shiftedA, candidate);
                int sum = serviceHolder.distance(shiftedC, candidate) + fromShiftedA;
                int fromShiftedA2 = serviceHolder.distance(shiftedA, candidate2);
                if (sum <= serviceHolder.distance(shiftedC, candidate2) + fromShiftedA2) {
                    candidate = candidate2;
                }
            }
            corners[3] = candidate;
            if (candidate == null) {
                throw NotFoundException.NOT_FOUND_INSTANCE;
            }
            ResultPoint sideA = corners[0];
            ResultPoint sideB = corners[1];
            ResultPoint sideC = corners[2];
            int dimensionH = serviceHolder.distance(sideA, candidate) + 1;
            ResultPoint movedA = ServiceHolder.extendLine(sideA, sideB, (serviceHolder.distance(sideC, candidate) + 1) << 2);
            ResultPoint movedC = ServiceHolder.extendLine(sideC, sideB, dimensionH << 2);
            int distanceMovedA = serviceHolder.distance(movedA, candidate);
            int dimensionV = distanceMovedA + 1;
            int distanceMovedC = serviceHolder.distance(movedC, candidate);
            int dimensionH2 = distanceMovedC + 1;
            // Round the module counts up to even numbers
            int evenV = (dimensionV & 1) == 1 ? distanceMovedA + 2 : dimensionV;
            int evenH = (dimensionH2 & 1) == 1 ? distanceMovedC + 2 : dimensionH2;
            // The corners are re-placed relative to the average of all four, and are then pushed
            // by four times the even module counts before the final measurement.
            float centerX = (sideA.x + sideB.x + sideC.x + candidate.x) / 4.0F;
            float centerY = (sideA.y + sideB.y + sideC.y + candidate.y) / 4.0F;
            ResultPoint relocatedA = ServiceHolder.relocate(sideA, centerX, centerY);
            ResultPoint relocatedB = ServiceHolder.relocate(sideB, centerX, centerY);
            ResultPoint relocatedC = ServiceHolder.relocate(sideC, centerX, centerY);
            ResultPoint relocatedD = ServiceHolder.relocate(candidate, centerX, centerY);
            int shiftH = evenH << 2;
            ResultPoint shiftedToCenter = ServiceHolder.extendLine(relocatedA, relocatedB, shiftH);
            int shiftV = evenV << 2;
            ResultPoint[] centered = {ServiceHolder.extendLine(shiftedToCenter, relocatedD, shiftV),
                    ServiceHolder.extendLine(ServiceHolder.extendLine(relocatedB, relocatedA, shiftH), relocatedC, shiftV),
                    ServiceHolder.extendLine(ServiceHolder.extendLine(relocatedC, relocatedD, shiftH), relocatedB, shiftV),
                    ServiceHolder.extendLine(ServiceHolder.extendLine(relocatedD, relocatedC, shiftH), relocatedA, shiftV)};
            ResultPoint centerA = centered[0];
            ResultPoint centerB = centered[1];
            ResultPoint centerC = centered[2];
            ResultPoint centerD = centered[3];
            int distanceTop = serviceHolder.distance(centerA, centerD);
            int dimensionTop = distanceTop + 1;
            int distanceRight = serviceHolder.distance(centerC, centerD);
            int dimensionRight = distanceRight + 1;
            if ((dimensionTop & 1) == 1) {
                dimensionTop = distanceTop + 2;
            }
            if ((dimensionRight & 1) == 1) {
                dimensionRight = distanceRight + 2;
            }
            // Nearly square symbols are sampled as squares
            if (dimensionTop * 4 < dimensionRight * 7 && dimensionRight * 4 < dimensionTop * 7) {
                dimensionTop = Math.max(dimensionTop, dimensionRight);
                dimensionRight = dimensionTop;
            }
            // Module centres run from 0.5 to dimension−0.5. They map onto centerA, centerD,
            // centerC and centerB in that order, and dimensionTop and dimensionRight are passed as
            // the grid's two sizes.
            float maxTop = dimensionTop - 0.5F;
            float maxRight = dimensionRight - 0.5F;
            BitMatrix sampled = GridSampling.sampleGrid(blackMatrix, dimensionTop, dimensionRight,
                    PerspectiveTransform.quadrilateralToQuadrilateral(0.5F, 0.5F, maxTop, 0.5F, maxTop, maxRight, 0.5F, maxRight,
                    centerA.x, centerA.y, centerD.x, centerD.y, centerC.x, centerC.y, centerB.x, centerB.y));
            // The result points are reported as centerA, centerB, centerC, centerD, which is not
            // the order used for the transform above.
            resultPoints = new ResultPoint[]{centerA, centerB, centerC, centerD};
            decodeOutput = choiceRunnable.decodeMatrix(sampled);
        }
        // The byte-segment and error-correction-level metadata are attached only when the decoder
        // returned them, so callers must allow for their absence.
        Result result = new Result(decodeOutput.text, (byte[]) decodeOutput.rawBytes, resultPoints, BarcodeFormat.DATA_MATRIX);
        List list = (List) decodeOutput.byteSegments;
        if (list != null) {
            result.putMetadata(ResultMetadataType.BYTE_SEGMENTS, list);
        }
        String str = (String) decodeOutput.ecLevel;
        if (str != null) {
            result.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, str);
        }
        return result;
    }

    @Override
    public final void reset() {
    }
}
