package app.barcode.aztec;

import java.util.List;
import java.util.Map;

import f5.a_2;
import k6.d_2;
import k6.e_2;
import k6.i_2;
import k6.k_2;
import k6.m_2;
import k6.n_2;
import k6.o_2;
import k6.p;

/**
 * This implementation can detect and decode Aztec codes in an image.
 *
 */
public final class AztecReader implements k_2
{

    /**
     * Locates and decodes an Aztec code in an image. If detecting or decoding
     * fails, it is tried once more with the detector's other mode; when that fails
     * too, the first failure is thrown.
     *
     * @return the reader result for the decoded code
     */
    @Override
    public m_2 a(k6.b_2 image,
                                 Map hints)
    {
        try {
            a_2 decoderResult = null;
            o_2[] points = null;
            i_2 notFoundException;
            e_2 formatException;
            n6.a_2 detector = new n6.a_2(image.a());
            try
            {
                // The first attempt uses a(false); only if it fails is a(true) tried.
                AztecResult result = detector.a(false);
                points = result.points;
                decoderResult = new m6.a_2().a(result);
                // Clearing both exceptions keeps only a failure from the first attempt on record.
                notFoundException = null;
                formatException = null;
            }catch (i_2 e) {
                notFoundException = e;
                formatException = null;
            }catch (e_2 e) {
                formatException = e;
                notFoundException = null;
            }
            if (decoderResult == null)
            {
                try
                {
                    AztecResult result = detector.a(true);
                    points = result.points;
                    decoderResult = new m6.a_2().a(result);
                }catch (i_2 | e_2 e) {
                    // A failure from the first attempt takes precedence over one from the second.
                    if (notFoundException != null)
                    {
                        throw notFoundException;
                    }
                    if (formatException != null)
                    {
                        throw formatException;
                    }
                    throw e;
                }
            }

            if (hints != null)
            {
                // The callback receives every point of whichever attempt succeeded; points is
                // never null here.
                p callback = (p) hints.get(d_2.NEED_RESULT_POINT_CALLBACK);
                if (callback != null)
                {
                    for (o_2 point : points)
                    {
                        callback.a(point);
                    }
                }
            }

            m_2 readerResult = new m_2(decoderResult.a, (byte[]) decoderResult.d, points, k6.a_2.AZTEC, 0);
            List byteSegments = (List) decoderResult.e;
            if (byteSegments != null)
            {
                readerResult.b(n_2.BYTE_SEGMENTS, byteSegments);
            }
            String ecLevel = (String) decoderResult.f;
            if (ecLevel != null)
            {
                readerResult.b(n_2.ERROR_CORRECTION_LEVEL, ecLevel);
            }
            return readerResult;
        } catch (Throwable thrown) {
            // Rethrows the reader's checked i_2 and e_2 exceptions unchanged; the method always
            // throws, so its return value is never used.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public void reset() {
        // do nothing
    }

    // Rethrows the reader's checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased at run time, so any Throwable passes through as it is.
        throw (T) thrown;
    }
}
