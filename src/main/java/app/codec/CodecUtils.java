/*
 * Compresses strings with GZIP and reads them back. It also blurs an Android bitmap in place, maps
 * marked Hangul syllables to entries of jamoTable and hashes text to SHA-256 hex. All methods are
 * static and independent, and only jamoDecode reads jamoTable. Bytes from compress, or its alias
 * encode, are turned back into the string by decompress, and both directions use the platform
 * default charset.
 */
package app.codec;

import android.graphics.Bitmap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * 문자열 압축, 압축 해제, Blur 를 지원하는 클래스이다.
 */
public abstract class CodecUtils {
    /**
     * jamoDecode indexes this table by a syllable's initial-consonant number 0 to 18 and also
     * scans it to find marked positions, so its 19 entries and their order must stay fixed.
     */
    public static final char[] jamoTable = {0x3131, 0x3132, 0x3134, 0x3137, 0x3138, 0x3139, 0x3141, 0x3142,
            0x3143, 0x3145, 0x3146, 0x3147, 0x3148, 0x3149, 0x314A, 0x314B, 0x314C, 0x314D, 0x314E};

    /**
     * String 을 압축한다.
     * @param source 원본 String
     * @return 압축된 bytes
     */
    public static byte[] compress(String source) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(source.length());
        GZIPOutputStream gzipOutputStream = null;
        try {
            gzipOutputStream = new GZIPOutputStream(byteArrayOutputStream);
            gzipOutputStream.write(source.getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Closing the GZIP stream writes the remaining deflated data and the GZIP trailer, so
        // toByteArray must come after this close or the bytes would be incomplete.
        try {
            gzipOutputStream.close();
            byteArrayOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return byteArrayOutputStream.toByteArray();
    }

    /**
     * Message bodies are stored compressed; decompress reads them back.
     */
    public static byte[] encode(String source) {
        // Returns exactly what compress returns, so decompress reads its output back.
        return compress(source);
    }

    /**
     * 압축된 bytes 를 나타내는 value 를 해제한다.
     * @param source 압축을 해제할 bytes
     * @return 해제된 String
     */
    public static String decompress(byte[] source) {
        // Null input, or input shorter than two bytes, cannot hold a GZIP header and yields an
        // empty string rather than an exception.
        if (source == null || source.length < 2) return "";
        ByteArrayOutputStream decompressed = new ByteArrayOutputStream();
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(source);
        GZIPInputStream gzipInputStream = null;
        byte[] buffer = new byte[1024];
        int bufferLength;
        try {
            gzipInputStream = new GZIPInputStream(byteArrayInputStream, buffer.length);
            // read returns -1 at the end of the data; on an IOException the stack trace is printed
            // and the bytes collected so far are still returned.
            while ((bufferLength = gzipInputStream.read(buffer)) != -1) {
                // 여러 바이트 문자가 버퍼 경계에서 잘리지 않도록 바이트로 모은 뒤 한 번에 문자열로 바꾼다.
                decompressed.write(buffer, 0, bufferLength);
            }
        } catch (IOException e) {e.printStackTrace();}
        try {
            if (gzipInputStream != null)
                gzipInputStream.close();
            byteArrayInputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Uses the platform default charset, matching the getBytes call in compress.
        return decompressed.toString();
    }

    /**
     * Stack blur 방식으로 bitmap 을 흐리게 한다. 전달된 bitmap 의 픽셀을 직접 바꾼다.
     * @param bitmap 흐리게 할 Bitmap
     * @param radius blur 반경
     * @return 흐려진 bitmap, radius 가 1 보다 작으면 null
     */
    public static Bitmap blur(final Bitmap bitmap, int radius) {
        if (radius < 1) return null;
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int widthMinusOne = width - 1;
        int heightMinusOne = height - 1;
        int twoRadius = radius + radius;
        // The kernel weights 1, 2, ..., radius+1, ..., 2, 1 add up to (radius+1) squared; for
        // radius 1 the weights are 1, 2, 1 and divideSum is 4.
        int divideSum = ((twoRadius + 2) >> 1) * ((twoRadius + 2) >> 1);
        // Division table where dv[s] is s / divideSum; a channel sum never exceeds 255 *
        // divideSum. For radius 1, a flat run of 200s sums to 800 and dv[800] is 200.
        int[] dv = new int[divideSum * 256];
        for (int i = 0; i < dv.length; i++) {
            dv[i] = (i / divideSum);
        }
        // Circular buffer holding the RGB samples of the current 2*radius+1 window, reused by both
        // passes.
        int[][] stack = new int[twoRadius + 1][3];
        int dividedRadius = radius + 1;
        int sum, inSum, outSum, yi, yw, rsum, gsum, bsum, rinsum, ginsum, binsum, routsum, goutsum, boutsum;
        // red, green and blue carry the horizontal result into the vertical pass; xArray caches
        // column offsets in one pass and row offsets in the other, so it is sized to the larger
        // side.
        int[] stackPixel, red = new int[pixels.length], green = new int[pixels.length], blue = new int[pixels.length], xArray = new int[Math.max(width, height)];
        yi = 0;
        yw = 0;
        // Horizontal Blur
        for (int y = 0; y < height; y++) {
            // rsum is the weighted window sum, routsum the left half plus centre, and rinsum the
            // right half.
            rsum = gsum = bsum = routsum = goutsum = boutsum = rinsum = ginsum = binsum = 0;
            for (int i = -radius; i <= radius; i++) {
                // Offsets before the row start or past its end are clamped to the edge pixel, so
                // borders repeat their outermost colour.
                sum = pixels[yi + Math.min(widthMinusOne, Math.max(i, 0))];
                stackPixel = stack[i + radius];
                stackPixel[0] = (sum & 0xff0000) >> 16;
                stackPixel[1] = (sum & 0x00ff00) >> 8;
                stackPixel[2] = (sum & 0x0000ff);
                outSum = dividedRadius - Math.abs(i);
                rsum += stackPixel[0] * outSum;
                gsum += stackPixel[1] * outSum;
                bsum += stackPixel[2] * outSum;
                if (i > 0) {
                    rinsum += stackPixel[0];
                    ginsum += stackPixel[1];
                    binsum += stackPixel[2];
                } else {
                    routsum += stackPixel[0];
                    goutsum += stackPixel[1];
                    boutsum += stackPixel[2];
                }
            }
            // inSum is the centre's stack slot; the stack was filled from slot 0 at offset
            // -radius, so the centre sits at radius.
            inSum = radius;
            for (int x = 0; x < width; x++) {
                red[yi] = dv[rsum];
                green[yi] = dv[gsum];
                blue[yi] = dv[bsum];
                rsum -= routsum;
                gsum -= goutsum;
                bsum -= boutsum;
                // Selects the oldest slot, at offset -radius: for radius 1 and inSum 1 the index
                // is (1-1+3)%3 = 0. Its values leave the out-sum, and the slot is then refilled
                // with the entering pixel.
                stackPixel = stack[((inSum - radius) + twoRadius + 1) % (twoRadius + 1)];
                routsum -= stackPixel[0];
                goutsum -= stackPixel[1];
                boutsum -= stackPixel[2];
                // The entering column depends only on x, so it is computed on the first row and
                // reused by every later row.
                if (y == 0) xArray[x] = Math.min(x + radius + 1, widthMinusOne);
                sum = pixels[yw + xArray[x]];
                stackPixel[0] = (sum & 0xff0000) >> 16;
                stackPixel[1] = (sum & 0x00ff00) >> 8;
                stackPixel[2] = sum & 0x0000ff;
                rinsum += stackPixel[0];
                ginsum += stackPixel[1];
                binsum += stackPixel[2];
                rsum += rinsum;
                gsum += ginsum;
                bsum += binsum;
                inSum++;
                inSum %= (twoRadius + 1);
                stackPixel = stack[inSum % (twoRadius + 1)];
                routsum += stackPixel[0];
                goutsum += stackPixel[1];
                boutsum += stackPixel[2];
                rinsum -= stackPixel[0];
                ginsum -= stackPixel[1];
                binsum -= stackPixel[2];
                yi++;
            }
            yw += width;
        }
        // Vertical Blur
        for (int x = 0; x < width; x++) {
            rsum = gsum = bsum = routsum = goutsum = boutsum = rinsum = ginsum = binsum = 0;
            yi = -radius * width;
            for (int i = -radius; i <= radius; i++) {
                sum = Math.max(0, yi) + x;
                stackPixel = stack[i + radius];
                stackPixel[0] = red[sum];
                stackPixel[1] = green[sum];
                stackPixel[2] = blue[sum];
                outSum = dividedRadius - Math.abs(i);
                rsum += red[sum] * outSum;
                gsum += green[sum] * outSum;
                bsum += blue[sum] * outSum;
                if (i > 0) {
                    rinsum += stackPixel[0];
                    ginsum += stackPixel[1];
                    binsum += stackPixel[2];
                } else {
                    routsum += stackPixel[0];
                    goutsum += stackPixel[1];
                    boutsum += stackPixel[2];
                }
                if (i < heightMinusOne) yi += width;
            }
            yi = x;
            inSum = radius;
            for (int y = 0; y < height; y++) {
                // Keeps the original alpha and writes the averaged channels back into pixels.
                pixels[yi] = (pixels[yi] & 0xff000000) | (dv[rsum] << 16) | (dv[gsum] << 8) | dv[bsum];
                rsum -= routsum;
                gsum -= goutsum;
                bsum -= boutsum;
                stackPixel = stack[((inSum - radius) + twoRadius + 1) % (twoRadius + 1)];
                routsum -= stackPixel[0];
                goutsum -= stackPixel[1];
                boutsum -= stackPixel[2];
                // Caches the offset of the row entering the window, radius+1 below y and clamped
                // to the last row; it is computed only for column 0.
                if (x == 0) xArray[y] = Math.min(y + dividedRadius, heightMinusOne) * width;
                sum = x + xArray[y];
                stackPixel[0] = red[sum];
                stackPixel[1] = green[sum];
                stackPixel[2] = blue[sum];
                rinsum += stackPixel[0];
                ginsum += stackPixel[1];
                binsum += stackPixel[2];
                rsum += rinsum;
                gsum += ginsum;
                bsum += binsum;
                inSum++;
                inSum %= (twoRadius + 1);
                stackPixel = stack[inSum];
                routsum += stackPixel[0];
                goutsum += stackPixel[1];
                boutsum += stackPixel[2];
                rinsum -= stackPixel[0];
                ginsum -= stackPixel[1];
                binsum -= stackPixel[2];
                yi += width;
            }
        }
        // The caller's bitmap itself is overwritten and returned.
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * text 에서 초성 자모가 있는 위치의 code 글자가 한글 음절이면 그 초성으로 바꾼다.
     * @param code 변환할 문자열
     * @param text 초성 자모의 위치를 나타내는 문자열
     * @return 변환된 문자열
     */
    public static String jamoDecode(String code, String text) {
        boolean[] t = new boolean[text.length()];
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            t[i] = false;
            for (int j = 0; j < 19; j++) {
                if (c == jamoTable[j]) {
                    t[i] = true;
                    break;
                }
            }
        }
        StringBuilder stringBuilder = new StringBuilder();
        int[] f = null;
        if (code != null) {
            f = new int[code.length()];
            for (int i = 0; i < code.length(); i++)
                f[i] = code.charAt(i);
        }
        for (int i = 0; i < f.length; i++) {
            int codeInt = f[i];
            // Only positions that also exist in text can convert; the rest of code is copied as it
            // is.
            if (i <= t.length - 1) {
                if (t[i]) {
                    // 한글 음절 블록에서 588 (중성 21 x 종성 28) 개 단위로 초성이 바뀐다.
                    if (0xAC00 <= codeInt && codeInt <= 0xD7A3) {
                        // Hangul syllables U+AC00 to U+D7A3 change initial consonant every 588
                        // code points. For 0xD55C the offset is 10588, and 10588 / 588 gives 18,
                        // the last table entry.
                        stringBuilder.append(jamoTable[(codeInt - 0xAC00) / 588]);
                    }
                    else {
                        // The hex round trip gives back the same code unit, so the character is
                        // appended unchanged.
                        char ch = (char) Integer.parseInt(Long.toHexString(codeInt), 16);
                        stringBuilder.append(ch);
                    }
                } else {
                    char ch = (char) Integer.parseInt(Long.toHexString(codeInt), 16);
                    stringBuilder.append(ch);
                }
            } else {
                char ch = (char) Integer.parseInt(Long.toHexString(codeInt), 16);
                stringBuilder.append(ch);
            }
        }
        String str = stringBuilder.toString();
        stringBuilder.delete(0, stringBuilder.length());
        return str;
    }

    /**
     * text 의 SHA-256 해시를 16진수 문자열로 만든다.
     * @param text 해시할 문자열
     * @return 16진수 해시 문자열, 실패하면 null
     */
    public static String sha256Hex(String text) {
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        if (md == null) return null;
        try {
            md.update(text.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            return null;
        }
        byte[] byteData = md.digest();
        StringBuilder sb = new StringBuilder();
        for (byte byteDatum : byteData)
            sb.append(Integer.toString((byteDatum & 0xFF) + 0x100, 16).substring(1));
        String str = sb.toString();
        sb.delete(0, sb.length());
        return str;
    }
}
