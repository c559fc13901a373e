package com.lanvedor.ml.queryparser.solr.analysis;

import java.io.IOException;
import java.io.Reader;

import org.apache.lucene.analysis.util.CharTokenizer;
import org.apache.lucene.util.AttributeFactory;
import org.apache.lucene.util.Version;

/**
 * Splits the input into tokens at every occurrence of one delimiter character; every other
 * character, including whitespace, stays inside a token.
 */
public class CategoryTokenizer extends CharTokenizer {

    /**
     * Holds a code point, so a delimiter outside the Basic Multilingual Plane can be compared
     * against the int values passed to isTokenChar.
     */
    private int delimiter = '_';

    /**
     * Creates a new {@link CategoryTokenizer} instance
     *
     * @param matchVersion Lucene version to match
     * @param input        the input to split up into tokens, or null to set it later with setReader
     * @param delimiter    the character that separates tokens
     */
    public CategoryTokenizer(final Version matchVersion, final Reader input, int delimiter) {
        if (input != null) {
            try {
                this.setReader(input);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        this.delimiter = delimiter;
    }

    /**
     * Creates a new {@link CategoryTokenizer} instance
     * Uses the given {@link org.apache.lucene.util.AttributeFactory}
     *
     * @param factory  the attribute factory to use for this {@link org.apache.lucene.analysis.Tokenizer}
     * @param input    the input to split up into tokens, or null to set it later with setReader
     * @param delimiter the character that separates tokens
     */
    public CategoryTokenizer(final Version matchVersion, AttributeFactory factory,
                            final Reader input, int delimiter) {
        super(factory);
        if (input != null) {
            try {
                this.setReader(input);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        this.delimiter = delimiter;

    }


    @Override
    protected boolean isTokenChar(int c) {
        // Adjacent delimiters produce no empty token, because CharTokenizer only emits runs of
        // token characters.
        return this.delimiter != c;
    }

}
