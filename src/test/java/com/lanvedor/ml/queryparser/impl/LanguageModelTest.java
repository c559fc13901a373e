/*
 * Checks the ARPA language model loader against the small model resources under /data, and the tag
 * dictionary built on them. Expected probabilities are written as powers of ten of log10 values:
 * seen bigrams add their log values, unseen ones back off to a weight plus a unigram, and unknown
 * words fall to a near-zero value when the model has no back-off column.
 */
package com.lanvedor.ml.queryparser.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanvedor.ml.queryparser.model.SHCDictionary;

import java.util.Map;

import org.junit.Test;

public class LanguageModelTest {

    private static final double DELTA = 1e-9;

    @Test
    public void bigramModelBacksOffToUnigramsAndUnknownWords() {
        LanguageModelImpl lm = new LanguageModelImpl("/data/prd.arpa");
        assertEquals(4, lm.getVocabularySize());
        assertEquals(Math.pow(10, -0.5), lm.getProbability("tv"), DELTA);
        assertEquals(Math.pow(10, -1.5), lm.getProbability("lamp"), DELTA);
        // seen bigram
        assertEquals(Math.pow(10, -0.5 - 0.1), lm.getProbability(new String[] {"tv", "stand"}), DELTA);
        // unseen bigram: back-off weight of "refrigerator" plus the unigram of "tv"
        assertEquals(Math.pow(10, -0.7 - 0.2 - 0.5), lm.getProbability(new String[] {"refrigerator", "tv"}), DELTA);
    }

    @Test
    public void unigramModelWithoutBackoffColumnGivesUnknownWordsNearZero() {
        LanguageModelImpl lm = new LanguageModelImpl("/data/brd.arpa");
        assertEquals(1, lm.getVocabularySize());
        assertEquals(Math.pow(10, -0.3), lm.getProbability("zentro"), DELTA);
        // A delta of 1e-100 accepts any value from 9e-100 to 1.1e-99.
        assertEquals(1e-99, lm.getProbability("tv"), 1e-100);
    }

    @Test(expected = RuntimeException.class)
    public void missingModelResourceThrows() {
        // The constructor must throw for a missing resource rather than yield an empty model.
        new LanguageModelImpl("/data/none.arpa");
    }

    @Test
    public void dictionaryWeighsTagsByModelSize() {
        SHCDictionary dictionary = DefaultSHCDictionary.getInstance();
        assertEquals(2, dictionary.getNumTags());
        // The priors follow the vocabulary sizes 4 and 1 of the two models: 4/5 = 0.8 and 1/5 =
        // 0.2.
        assertEquals(0.8, dictionary.getPriors().get("PRD"), DELTA);
        assertEquals(0.2, dictionary.getPrior("BRD"), DELTA);
        // A tag with no model gets NaN as its prior, not zero.
        assertTrue(Double.isNaN(dictionary.getPrior("CLR")));

        Map<String, Double> posteriors = dictionary.getPosteriors("zentro");
        // Each posterior is the prior times the word's probability under that tag's model,
        // normalised over the tags: PRD 0.8 × 10^-1.5 ≈ 0.0253 and BRD 0.2 × 10^-0.3 ≈ 0.1002, so
        // BRD ≈ 0.80.
        double prd = 0.8 * Math.pow(10, -1.5);
        double brd = 0.2 * Math.pow(10, -0.3);
        assertEquals(brd / (prd + brd), posteriors.get("BRD"), DELTA);
        assertEquals(prd / (prd + brd), posteriors.get("PRD"), DELTA);

        // zentro counts as out of vocabulary in the PRD model, even though that model still gave
        // it 10^-1.5, and as known to the BRD model.
        Map<String, Boolean> oov = dictionary.getOOVFlags("zentro");
        assertTrue(oov.get("PRD"));
        assertFalse(oov.get("BRD"));
    }
}
