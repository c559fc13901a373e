/*
 * Checks the tag filters one at a time, plus the ngram dictionary that chunking reads. Each filter
 * takes a tag array and its token array of the same length and returns relabelled tags. The tests
 * cover products that follow a delimiter, runs of products, store names, ngram chunks, rejection
 * of unknown settings and a dictionary row that fails to parse.
 */
package com.lanvedor.ml.querytagger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.apache.lucene.analysis.util.ClasspathResourceLoader;
import org.junit.Test;

public class QueryTaggerFiltersTest {

    @Test
    public void longestDelimiterWinsAndProductsAfterItBecomeAttributes() {
        // "for use with" must be tried before "for", or "use" after "for" would be relabelled too.
        QueryTaggerFilter filter = new RelabelSecondaryProductFilter(new String[] {"for", "for use with"});
        String[] tokens = {"rack", "for", "use", "with", "dishwasher"};
        // The final "dishwasher" follows the delimiter phrase, so it is expected to become ATR.
        // The "use" inside that phrase keeps PRD.
        String[] tags = {"PRD", "PRE", "PRD", "PRE", "PRD"};
        assertArrayEquals(new String[] {"PRD", "PRE", "PRD", "PRE", "ATR"}, filter.process(tags, tokens));
    }

    @Test
    public void onlyTheLastProductOfARunStaysAProduct() {
        // "side dishwasher brackets" is one run of three PRD tags, so only "brackets" stays a
        // product. The CLR tag ends the run, which leaves "cap" as the last product of its own
        // one-token run.
        QueryTaggerFilter filter = new RelabelSecondaryProductFilter();
        assertArrayEquals(new String[] {"ATR", "ATR", "PRD", "CLR", "PRD"}, filter.process(
                new String[] {"PRD", "PRD", "PRD", "CLR", "PRD"}, new String[] {"side", "dishwasher", "brackets", "red", "cap"}));
    }

    @Test
    public void storesAreRelabelledIgnoringCase() {
        // Entries take the form word_TAG. The test expects the constructor to accept a list that
        // also holds the entry "Bad_Entry_X". "ACME", tagged BRD, matches "acme" regardless of
        // case and becomes STR.
        QueryTaggerFilter filter = new RelabelStoreTaggerFilter("acme_STR,Bad_Entry_X");
        assertArrayEquals(new String[] {"STR", "PRD"}, filter.process(new String[] {"BRD", "PRD"}, new String[] {"ACME", "tv"}));
    }

    @Test
    public void ngramsOfARunAreMarkedAsChunks() throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("ngramDictionary", "tagger/ngramdic.csv");
        ChunkingTagsFilter filter = new ChunkingTagsFilter(params);
        // The dictionary is loaded through inform from the class path, so it must run before
        // process.
        filter.inform(new ClasspathResourceLoader(getClass().getClassLoader()));

        String[] tokens = {"zentro", "white", "ice", "maker", "fridge"};
        String[] tags = {"BRD", "ATR", "ATR", "ATR", "PRD"};
        // "ice maker" is an entry in the dictionary, so its two ATR tokens become ATR.B and ATR.I.
        // "white" is not part of the ngram and keeps plain ATR.
        assertArrayEquals(new String[] {"BRD", "ATR", "ATR.B", "ATR.I", "PRD"}, filter.process(tags, tokens));
    }

    @Test
    public void filtersRejectUnknownParameters() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("ngramDictionary", "tagger/ngramdic.csv");
        // This key is misspelt on purpose. The constructor must fail and list every parameter it
        // did not use.
        params.put("ngramDictionry", "typo");
        try {
            new ChunkingTagsFilter(params);
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("Unknown parameters: {ngramDictionry=typo}", e.getMessage());
        }
    }

    @Test
    public void dictionarySkipsShortRowsAndNamesTheFileThatFails() throws Exception {
        // This path is resolved against the working directory, not the class path.
        NgramDictionary dictionary = NgramDictionary.create("src/test/resources/tagger/ngramdic.csv");
        assertTrue(dictionary.isDictionaryWord("ice maker"));
        assertEquals(Integer.valueOf(120), dictionary.getFrequency("ice maker"));
        // Going by the test name, a row shorter than word,frequency is skipped instead of failing
        // the load.
        assertFalse(dictionary.isDictionaryWord("lonely"));

        File bad = File.createTempFile("ngram", ".csv");
        // A frequency that is not a number must fail the whole load, with an error that names the
        // file.
        Files.write(bad.toPath(), "ice maker,many\n".getBytes(StandardCharsets.UTF_8));
        try {
            NgramDictionary.create(bad.getPath());
            fail();
        } catch (RuntimeException e) {
            assertEquals("Can't load ngram dictionary " + bad.getPath(), e.getMessage());
        }
    }
}
