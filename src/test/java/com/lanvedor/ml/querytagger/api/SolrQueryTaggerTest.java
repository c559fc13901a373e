/*
 * Checks the product extraction API against one tagger, built once from the test model, a forced
 * list and a regex list. The tests cover the order in which the regex list, forced list and model
 * are consulted, the query and index modes, the handling of "for" and the output of the example
 * main.
 */
package com.lanvedor.ml.querytagger.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanvedor.ml.TestModels;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import org.junit.BeforeClass;
import org.junit.Test;

public class SolrQueryTaggerTest {

    /**
     * This instance is static and shared by every test, so no test may rely on changing it.
     */
    private static SolrQueryTagger tagger;

    @BeforeClass
    public static void loadTagger() throws Exception {
        // The arguments are the model path, then the forced list, then the regex list.
        tagger = new SolrQueryTagger(TestModels.bigramModel().getPath(),
                "src/test/resources/tagger/forced.txt", "src/test/resources/tagger/regex.txt");
    }

    @Test
    public void regexListThenForcedListThenModel() {
        // Each query is answered by a different source: the first by the regex list, the second by
        // the forced list and the third by the model's tags.
        assertEquals(Arrays.asList("hedge trimmer"),
                tagger.extractMultipleProducts(tagger.getPOSTagger(), "zentro cordless hedge trimmer", "query"));
        assertEquals(Arrays.asList("television", "remote"),
                tagger.extractMultipleProducts(tagger.getPOSTagger(), "kelvar black tv", "query"));
        assertEquals(Arrays.asList("shirt", "pants"),
                tagger.extractMultipleProducts(tagger.getPOSTagger(), "shirt and pants", "query"));
    }

    @Test
    public void indexModeExpandsProductsIntoSuffixesAndOtherModesGiveNothing() {
        // Index mode returns each product followed by its shorter suffixes. "hedge trimmer"
        // therefore also yields "trimmer".
        assertEquals(Arrays.asList("hedge trimmer", "trimmer"),
                tagger.extractMultipleProducts(tagger.getPOSTagger(), "orlo hedge trimmer", "index"));
        // Any mode other than query or index gives an empty list.
        assertEquals(Collections.emptyList(),
                tagger.extractMultipleProducts(tagger.getPOSTagger(), "orlo hedge trimmer", "browse"));
    }

    @Test
    public void extractedProductKeepsOnlyTheProductsBeforeFor() {
        // The tagged object joins every PRD token, including "mower" after "for". extractProduct
        // stops at "for" and keeps only "cover".
        assertEquals("cover mower", tagger.getTaggedObject("cover for riding lawn mower").get("PRD"));
        assertEquals(Arrays.asList("cover"), tagger.extractProduct(tagger.getPOSTagger(), "cover for riding lawn mower"));
    }

    @Test
    public void mainPrintsTheProductsOfItsExamples() throws Exception {
        String out = TestModels.runJava(new File("."), TestModels.bigramModel().getParentFile().getParent(), "",
                "com.lanvedor.ml.querytagger.api.SolrQueryTagger");
        assertTrue(out, out.contains("\nchicago t-shirt\nchicago mug\n"));
        assertTrue(out, out.contains("\nhedge trimmer\nhedge trimmer\ntrimmer\n"));
    }
}
