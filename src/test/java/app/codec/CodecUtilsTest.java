/*
 * Pins three behaviours of the codec helpers: the lock password hash format, initial-sound
 * matching in search, and a compress and decompress round trip on Korean text.
 */
package app.codec;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CodecUtilsTest {

    @Test
    public void lockPasswordHashIsSha256Hex() {
        // The expected value has 64 lowercase hex digits, so the hash is given as lowercase hex
        // with no separators.
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad",
                CodecUtils.sha256Hex("abc"));
    }

    @Test
    public void searchTurnsSyllablesIntoInitialsWhereTheQueryHasThem() {
        // "ㄱ" stands at 0 in the query: 김 becomes ㄱ, the rest is copied
        assertEquals("ㄱ철수", CodecUtils.jamoDecode("김철수", "ㄱ철"));
        // Every position of this query holds an initial, so all three syllables become their
        // initials.
        assertEquals("ㄱㅊㅅ", CodecUtils.jamoDecode("김철수", "ㄱㅊㅅ"));
    }

    @Test
    public void compressedTextComesBack() {
        // The round trip must give back the exact text, spaces included.
        assertEquals("사내 공지 본문", CodecUtils.decompress(CodecUtils.compress("사내 공지 본문")));
    }
}
