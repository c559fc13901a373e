/*
 * Checks the shared tokenizer instance. A sentence gets its HTML entities decoded, is lowercased
 * and loses its punctuation. Slash pairs between words are split, "w/" and "3/4" are kept, and
 * null input throws.
 */
package com.lanvedor.ml.queryparser.tokenize;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class SentenceTokenizerTest {

    @Test
    public void decodesEntitiesAndSplitsPunctuationAndSlashPairs() {
        String[] tokens = SentenceTokenizer.getInstance()
                .tokenize("Men&#39;s Shirts/Pants, w/ 3/4 sleeves!");
        assertArrayEquals(new String[] {"men's", "shirts", "pants", "w/", "3/4", "sleeves"}, tokens);
    }

    @Test(expected = RuntimeException.class)
    public void nullSentenceThrows() {
        SentenceTokenizer.getInstance().tokenize(null);
    }
}
