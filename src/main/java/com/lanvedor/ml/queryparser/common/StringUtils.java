package com.lanvedor.ml.queryparser.common;

/**
 * The text checks of commons-lang (isBlank, isNotBlank, ...), which the other classes of the
 * project call under this name or under commons-lang's.
 */
public class StringUtils extends org.apache.commons.lang.StringUtils {
}
