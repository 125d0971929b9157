/*
 * Decodes a MaxiCode from a binarized image. It finds the bounding box of all dark pixels, samples
 * a grid of 33 rows by 30 columns inside it with odd rows shifted half a module, and packs the
 * modules into 144 six-bit codewords through MaxiCodeParser.BIT_NUMBERS. After the correctErrors
 * passes, the mode in codeword 0 decides how many codewords are kept and how they become text.
 * Modes 2 and 3 put a postcode, country and service before the message.
 */
package maxicode;

import barcode.BarcodeFormat;
import barcode.BinaryBitmap;
import barcode.ChecksumException;
import barcode.FormatException;
import barcode.NotFoundException;
import barcode.Reader;
import barcode.Result;
import barcode.ResultMetadataType;
import barcode.ResultPoint;

import correction.ErrorCorrector;

import java.text.DecimalFormat;
import java.util.Map;

import matrix.BitMatrix;

import parser.MaxiCodeParser;

/**
 * This implementation can detect and decode a MaxiCode in an image.
 */
public final class MaxiCodeReader implements Reader {

    public static final ResultPoint[] NO_POINTS = new ResultPoint[0];

    /**
     * A single corrector held by the reader and used by every decode call.
     */
    public final ErrorCorrector decoder = new ErrorCorrector(2);

    /**
     * Locates and decodes a MaxiCode in an image.
     *
     * @return a Result encapsulating the result of decoding a MaxiCode
     * @throws NotFoundException if a MaxiCode cannot be found
     * @throws FormatException   if a MaxiCode cannot be decoded
     * @throws ChecksumException if error correction fails
     */
    @Override
    public final Result decode(BinaryBitmap image, Map hints)
            throws ChecksumException, FormatException, NotFoundException {

        BitMatrix bits = image.getBlackMatrix();

        // Bounding box of all set bits, as left, top, width, height
        int minX = bits.width;
        // minX and minY start past the far edges and maxX and maxY at -1, so an image with no set
        // bit leaves max below min and is reported as not found.
        int minY = bits.height;
        int maxX = -1;
        int maxY = -1;
        for (int y = 0; y < bits.height; y++) {
            // Bit n of word x32 in a row is pixel x32 * 32 + n.
            for (int x32 = 0; x32 < bits.rowSize; x32++) {
                int theBits = bits.bits[y * bits.rowSize + x32];
                if (theBits != 0) {
                    if (y < minY) {
                        minY = y;
                    }
                    if (y > maxY) {
                        maxY = y;
                    }
                    int x = x32 << 5;
                    if (x < minX) {
                        // Counts up to the lowest set bit, the leftmost dark pixel of the word;
                        // e.g. theBits 0b1000 gives 3, since a shift of 28 is the first that keeps
                        // the bit.
                        int bit = 0;
                        while ((theBits << (31 - bit)) == 0) {
                            bit++;
                        }
                        if (x + bit < minX) {
                            minX = x + bit;
                        }
                    }
                    if (x + 31 > maxX) {
                        // Counts down to the highest set bit, the rightmost dark pixel; the loop
                        // ends because theBits is nonzero.
                        int bit = 31;
                        while ((theBits >>> bit) == 0) {
                            bit--;
                        }
                        if (x + bit > maxX) {
                            maxX = x + bit;
                        }
                    }
                }
            }
        }
        int[] enclosingRectangle;
        if (maxX >= minX && maxY >= minY) {
            // The sizes are inclusive: pixels 5 through 14 give a width of 10.
            enclosingRectangle = new int[]{minX, minY, maxX - minX + 1, maxY - minY + 1};
        } else {
            enclosingRectangle = null;
        }
        if (enclosingRectangle == null) {
            throw NotFoundException.INSTANCE;
        }

        int left = enclosingRectangle[0];
        int top = enclosingRectangle[1];
        int width = enclosingRectangle[2];
        int height = enclosingRectangle[3];

        // 33 rows of 30 columns, each row packed into 32-bit words
        int wordsPerRow = (30 + 31) / 32;
        // wordsPerRow is 1 because 30 columns fit in one int, so bit x of int y holds module (x,
        // y).
        int[] bitMatrix = new int[wordsPerRow * 33];

        for (int y = 0; y < 33; y++) {
            // Samples the middle of each of 33 equal bands; with height 330, row 0 reads top + 5
            // and row 1 reads top + 15.
            int iy = top + (y * height + height / 2) / 33;
            for (int x = 0; x < 30; x++) {
                // Odd rows add half a module: with width 300, column 0 reads left + 5 on even rows
                // and left + 10 on odd rows. The min keeps the last column inside the box.
                int ix = left + Math.min((x * width + width / 2 + (y & 0x01) * width / 2) / 30, width - 1);
                if (bits.get(ix, iy)) {
                    bitMatrix[x / 32 + y * wordsPerRow] |= 1 << (x & 0x1f);
                }
            }
        }

        byte[] codeWords = new byte[144];
        for (int y = 0; y < 33; y++) {
            // Each entry gives the codeword bit carried by a module; negative entries mark modules
            // that carry none.
            int[] nibbleWord = MaxiCodeParser.BIT_NUMBERS[y];
            for (int x = 0; x < 30; x++) {
                int nibbleValue = nibbleWord[x];
                if (nibbleValue >= 0 && (bitMatrix[x / 32 + y * wordsPerRow] >>> (x & 0x1f)) % 2 != 0) {
                    // Index n sets bit 5 - n % 6 of codeword n / 6, filling each codeword from its
                    // top bit; e.g. n = 13 adds 16 to codeword 2.
                    codeWords[nibbleValue / 6] |= 1 << (5 - (nibbleValue % 6));
                }
            }
        }


        decoder.correctErrors(codeWords, 0, 10, 10, 0);
        // The mode is taken from the low four bits of codeword 0 only after the first
        // correctErrors call.
        int mode = codeWords[0] & 0x0F;

        byte[] result;
        // Modes 2, 3 and 4 keep 84 codewords after the first 20 and mode 5 keeps 68; any other
        // mode throws FormatException.
        switch (mode) {

            case 2:
            case 3:
            case 4:
                decoder.correctErrors(codeWords, 20, 84, 40, 1);
                decoder.correctErrors(codeWords, 20, 84, 40, 2);
                result = new byte[10 + 84];
                break;

            case 5:
                decoder.correctErrors(codeWords, 20, 68, 56, 1);
                decoder.correctErrors(codeWords, 20, 68, 56, 2);
                result = new byte[10 + 68];
                break;

            default:
                throw FormatException.getFormatInstance();
        }
        // result holds codewords 0 to 9 and then those from 20 on, skipping 10 to 19, so its
        // length is 94 for modes 2 to 4 and 78 for mode 5.
        System.arraycopy(codeWords, 0, result, 0, 10);
        System.arraycopy(codeWords, 20, result, 10, result.length - 10);


        StringBuilder resultString = new StringBuilder(144);
        switch (mode) {
            case 2:
            case 3: {
                String postcode;
                if (mode == 2) {
                    int countryCode = MaxiCodeParser.getInt(result, new byte[]{
                            33, 34, 35, 36, 25, 26, 27, 28, 29, 30, 19, 20, 21, 22, 23, 24, 13, 14, 15, 16, 17, 18, 7, 8, 9, 10, 11, 12, 1, 2
                    });
                    // The 6-bit length field sets how many zeros the pattern keeps, so the
                    // postcode is zero-padded to that length. A length over 10 is a format error.
                    int postcodeLength = MaxiCodeParser.getInt(result, new byte[]{39, 40, 41, 42, 31, 32});
                    if (postcodeLength > 10) {
                        throw FormatException.getFormatInstance();
                    }
                    postcode = new DecimalFormat("0000000000".substring(0, postcodeLength)).format(countryCode);
                } else {
                    // Mode 3 reads six 6-bit values and maps each through the first character set,
                    // giving a six-character postcode.
                    postcode = String.valueOf(new char[]{
                            MaxiCodeParser.CHARACTER_SETS[0].charAt(MaxiCodeParser.getInt(result, new byte[]{39, 40, 41, 42, 31, 32})),
                            MaxiCodeParser.CHARACTER_SETS[0].charAt(MaxiCodeParser.getInt(result, new byte[]{33, 34, 35, 36, 25, 26})),
                            MaxiCodeParser.CHARACTER_SETS[0].charAt(MaxiCodeParser.getInt(result, new byte[]{27, 28, 29, 30, 19, 20})),
                            MaxiCodeParser.CHARACTER_SETS[0].charAt(MaxiCodeParser.getInt(result, new byte[]{21, 22, 23, 24, 13, 14})),
                            MaxiCodeParser.CHARACTER_SETS[0].charAt(MaxiCodeParser.getInt(result, new byte[]{15, 16, 17, 18, 7, 8})),
                            MaxiCodeParser.CHARACTER_SETS[0].charAt(MaxiCodeParser.getInt(result, new byte[]{9, 10, 11, 12, 1, 2})),
                    });
                }
                DecimalFormat threeDigits = new DecimalFormat("000");
                // Country and service each come from 10 listed bit positions and are zero-padded
                // to three digits, e.g. 42 becomes 042.
                String country = threeDigits.format(MaxiCodeParser.getInt(result, new byte[]{53, 54, 43, 44, 45, 46, 47, 48, 37, 38}));
                String service = threeDigits.format(MaxiCodeParser.getInt(result, new byte[]{55, 56, 57, 58, 59, 60, 49, 50, 51, 52}));
                resultString.append(MaxiCodeParser.getMessage(result, 10, 84));
                if (resultString.toString().startsWith("[)>\u001e01\u001d")) {
                    resultString.insert(9, postcode + '\u001d' + country + '\u001d'
                            + service + '\u001d');
                } else {
                    resultString.insert(0, postcode + '\u001d' + country + '\u001d' + service + '\u001d');
                }
                break;
            }
            case 4:
                // Modes 4 and 5 read from index 1 to the end of result, since 1 + 93 = 94 and 1 +
                // 77 = 78.
                resultString.append(MaxiCodeParser.getMessage(result, 1, 93));
                break;
            case 5:
                resultString.append(MaxiCodeParser.getMessage(result, 1, 77));
                break;
        }

        String resultStr = resultString.toString();
        // The mode number is reported as the error correction level.
        String ecLevel = String.valueOf(mode);
        Result r = new Result(resultStr, result, NO_POINTS, BarcodeFormat.MAXICODE);

        if (ecLevel != null) {
            r.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, ecLevel);
        }

        return r;
    }

    /**
     * Resets any internal state the implementation has after a decode, to prepare it
     * for reuse.
     */
    @Override
    public final void reset() {
        // do nothing
    }
}
