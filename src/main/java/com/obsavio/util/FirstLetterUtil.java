package com.obsavio.util;

import java.nio.charset.Charset;

/**
 * The index letter of a name's first character: the letter itself for Latin, the first letter of
 * the pinyin for a common Chinese character, "#" for anything else.
 */
public class FirstLetterUtil {
    /** GB2312 area-position codes where each pinyin initial starts (level-one characters are in pinyin order). */
    private static final int[] SECTION_STARTS = {1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594, 2787, 3106, 3212,
            3472, 3635, 3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925, 5249, 5590};
    private static final char[] SECTION_LETTERS = {'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'J', 'K', 'L',
            'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'W', 'X', 'Y', 'Z'};

    public static String char2Initial(char ch) {
        if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z')) {
            return String.valueOf(Character.toUpperCase(ch));
        }
        byte[] gb = String.valueOf(ch).getBytes(Charset.forName("GB2312"));
        if (gb.length != 2) {
            return "#";
        }
        int code = ((gb[0] & 0xff) - 160) * 100 + ((gb[1] & 0xff) - 160);
        for (int i = 0; i < SECTION_LETTERS.length; i++) {
            if (code >= SECTION_STARTS[i] && code < SECTION_STARTS[i + 1]) {
                return String.valueOf(SECTION_LETTERS[i]);
            }
        }
        return "#";
    }
}
