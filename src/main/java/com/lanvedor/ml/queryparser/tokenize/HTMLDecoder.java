package com.lanvedor.ml.queryparser.tokenize;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Turns HTML character entities such as &amp;amp; or &amp;#39; into the characters they stand for.
 */
public class HTMLDecoder {

    public static String decode(String text) {
        // "&amp;#39;" gives an apostrophe; unknown entities stay as written, and null gives null.
        return StringEscapeUtils.unescapeHtml(text);
    }
}
