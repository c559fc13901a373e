/*
 * Registers WikimediaMarkupTokenizer, which takes no parameters of its own.
 */
package com.lanvedor.ml.queryparser.solr.analysis;

import java.util.Map;

import org.apache.lucene.analysis.Tokenizer;
import org.apache.lucene.analysis.util.TokenizerFactory;
import org.apache.lucene.util.AttributeFactory;

public class WikimediaMarkupTokenizerFactory extends TokenizerFactory {
    /** Creates a new WikimediaMarkupTokenizerFactory */
    public WikimediaMarkupTokenizerFactory(Map<String, String> args) {
        super(args);
        // Any argument left after the base factory consumes its own is rejected.
        if (!args.isEmpty()) {
            throw new IllegalArgumentException("Unknown parameters: " + args);
        }
    }

    @Override
    public Tokenizer create(AttributeFactory factory) {
        // The null reader is replaced later through setReader before tokenizing.
        return new WikimediaMarkupTokenizer(factory, null);

    }

}
