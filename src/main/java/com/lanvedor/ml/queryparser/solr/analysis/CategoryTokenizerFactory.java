/*
 * Builds tokenizers that split text on one configured character, so each run of characters between
 * delimiters becomes a token; the character comes from the "delimiter" argument.
 */
package com.lanvedor.ml.queryparser.solr.analysis;

import java.util.Map;

import org.apache.lucene.analysis.Tokenizer;
import org.apache.lucene.analysis.util.TokenizerFactory;
import org.apache.lucene.util.AttributeFactory;

public class CategoryTokenizerFactory extends TokenizerFactory {
    private static final String DELIMITER_KEY = "delimiter";

    private final int delimiter;

    public CategoryTokenizerFactory(final Map<String, String> args) {
        super(args);

        final String delimiterStr = get(args, DELIMITER_KEY);
        // Only the first character is kept, so "_x" splits on '_' alone.
        delimiter = delimiterStr.charAt(0);
    }

    @Override
    public Tokenizer create(AttributeFactory factory) {
        return new CategoryTokenizer(luceneMatchVersion, factory, null, delimiter);
    }
}
