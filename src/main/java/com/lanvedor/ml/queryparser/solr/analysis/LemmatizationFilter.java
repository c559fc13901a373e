/*
 * Passes every upstream token through, rewriting its term with the lemma from a shared
 * LemmatizationDictionary.
 */
package com.lanvedor.ml.queryparser.solr.analysis;

import java.io.IOException;

import org.apache.lucene.analysis.TokenFilter;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;

/**
 * A filter to apply normal dictionary-based lemmatization
 *
 */
public class LemmatizationFilter extends TokenFilter {
    private CharTermAttribute termAttr = addAttribute(CharTermAttribute.class);
    private LemmatizationDictionary dictionary;


    public LemmatizationFilter(TokenStream input, LemmatizationDictionary dictionary) {
        super(input);
        this.dictionary = dictionary;
    }


    @Override
    public final boolean incrementToken() throws IOException {
        if (!input.incrementToken()) {
            return false;
        } else {
            String term = termAttr.toString();
            String stem = null;
            // Only an underscore after the first character counts, so "_mice" is stemmed whole.
            if (term.indexOf("_") > 0) {
                String[] tempArray = term.split("_");
                // Exactly two parts keep the prefix and stem the suffix, so "cat_mice" becomes
                // "cat_mouse" if the dictionary maps mice to mouse. "a_b_c" gives three parts and
                // "a_" gives one, leaving stem null and the term unchanged.
                if (tempArray != null && tempArray.length == 2) {
                    stem = tempArray[0] + "_" + dictionary.stem(tempArray[1]);
                }
            } else {
                stem = dictionary.stem(term);
            }
            if (stem != null) {
                termAttr.copyBuffer(stem.toCharArray(), 0, stem.length());
            }
        }
        return true;
    }
}
