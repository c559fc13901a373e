/*
 * Shared string constants for splitting and joining query parser text; the ESCAPE_ forms are regex
 * patterns for String.split, where a bare dot or caret is a metacharacter.
 */
package com.lanvedor.ml.queryparser.common;

/**
 * It contains all symbols of query parser.
 */
public class Symbols {

	public static final String UNDERLINE = "_";
	public static final String DOT = ".";
	public static final String CARET = "^";
	public static final String COLON = ":";
	public static final String SEMICCOLON = ";";
	public static final String VLINE = "|";
	/**
	 * Splitting on a bare VLINE would be an empty regex alternation and split between every
	 * character, so this escaped form is needed.
	 */
	public static final String ESCAPE_VLINE = "\\|";
	public static final String BLANK = " ";
	public static final String TIDLE = "~";
	public static final String DOUBLE_QUOTES = "\"";
	public static final String ESCAPE_DOT = "\\.";
	public static final String ESCAPE_CARET = "\\^";
	public static final String COMMA = ",";
	public static final String DASHES = "-";
	public static final String PERCENT = "%";
	public static final String PLUS = "+";

	public static final String SLASH = "/";
	public static final String DOT_B = ".B";
	public static final String DOT_I = ".I";
	public static final String STAR = "*";
	public static final String NEW_LINE = "\n";

}
