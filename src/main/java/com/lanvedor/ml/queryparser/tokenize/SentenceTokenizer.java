/*
 * Normalizes a sentence into lowercase word tokens. It decodes HTML, blanks punctuation and
 * control characters, and collapses dot runs and spaces. It then splits on spaces and again on
 * slashes, but keeps fractions such as 3/4 and the shorthands w/ and w/o whole. A single shared
 * instance comes from getInstance.
 */
package com.lanvedor.ml.queryparser.tokenize;

import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class SentenceTokenizer implements SHCTokenizer {
			
		private static final Pattern percentagePattern = Pattern.compile("^\\d+/\\d+$");
		private static final String REPLACE_REGEX 	  = "[-,:&®™“”!\\*+\\(\\)\\|]";
		private static final String CONSECUTIVE_DOTS  = "\\.\\.+";
		private static final String CONSECUTIVE_SPACES = "\\s\\s+";
		private static final String ASCII_CHARS 	  = "[\\x00-\\x20]";
		private static final String WITH 		      = "w/";
		private static final String WITHOUT 		  = "w/o";
		private static SentenceTokenizer tokenizer = null;

		/**
		 * The reader is ignored; the tokenizer holds no per-instance state.
		 */
		public SentenceTokenizer(Reader input) {}
		
		public static SentenceTokenizer getInstance() {
			
			synchronized(REPLACE_REGEX) {
				if (tokenizer == null) {
					tokenizer = new SentenceTokenizer(null);
				}
			}
			
			return tokenizer;
		}
		
	@Override
	public String[] tokenize(String sentence) {
		
		String[] rawTokensArray = null;
		// Null is rejected with an unchecked exception rather than treated as empty.
		if (sentence == null) {
			throw new RuntimeException("the sentence is empty");
		}
		
		sentence =  HTMLDecoder.decode(sentence);
		
		sentence = sentence.replaceAll(REPLACE_REGEX, " ").replaceAll(ASCII_CHARS, " ");
			
		// Single dots survive, so "u.s." stays one token; an empty sentence yields one empty
		// token.
		rawTokensArray = sentence.toLowerCase().replaceAll(CONSECUTIVE_DOTS, " ").replaceAll(CONSECUTIVE_SPACES, " ").trim().split(" ");
		
		// Split all tokens by "/", except when they are percentage values or "w/", "w/o". Others like etf/stock need to be broken down.
		List<String> finalTokenList = new ArrayList<String>();
		for (String token: rawTokensArray) {
			// If the token contains a slash and is not a possible percentage value, then break it.
			if (token.contains("/") && (!percentagePattern.matcher(token).matches() && !token.equalsIgnoreCase(WITH) && !token.equalsIgnoreCase(WITHOUT))) {
				for (String splitBySlashToken: token.split("/")) {
					finalTokenList.add(splitBySlashToken);
				}
			} else {
				finalTokenList.add(token);
			}
			
		}
		
		return finalTokenList.toArray(new String[finalTokenList.size()]);
	}
}
