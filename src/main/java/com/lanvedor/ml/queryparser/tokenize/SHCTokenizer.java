package com.lanvedor.ml.queryparser.tokenize;

/**
 * Splits a text into the tokens that the query tagger labels.
 */
public interface SHCTokenizer {

    /**
     * Implementations decide where tokens split; the tagger sees only this array.
     */
    String[] tokenize(String text);
}
