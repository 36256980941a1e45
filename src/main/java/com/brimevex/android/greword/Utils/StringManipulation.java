package com.brimevex.android.greword.Utils;

public class StringManipulation {

    /**
     * The cache key and internal file name of a box's text (type 0) or sound (type 1) in variant
     * part. For example level 2, box 13, part 3, type 0 gives "t2_13_3.txt", well under the 15
     * characters of the cache log's key column.
     */
    public static String getkey(int level, int box, int part, int type) {
        if (type == 0)
            return "t" + level + "_" + box + "_" + part + ".txt";
        return "s" + level + "_" + box + "_" + part + ".mp3";
    }
}
