/*
 * Sends queries through each query parser plug-in of the shared example core and checks both the
 * parsed query, read from the debug output, and the ids of the hits in rank order. The core is
 * started once per JVM by TestModels and shared with the other test classes, so these tests only
 * query it. The last test calls init on bare plug-in instances with an empty configuration,
 * outside any core.
 */
package com.lanvedor.ml.queryparser.solr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lanvedor.ml.TestModels;
import com.lanvedor.ml.example.SolrExample;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.solr.client.solrj.response.QueryResponse;
import org.apache.solr.common.SolrDocument;
import org.apache.solr.common.SolrException;
import org.apache.solr.common.util.NamedList;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Each query parser plug-in, as the example core registers it, on the example documents.
 */
public class QueryParserPluginsTest {

    /**
     * A shutdown hook of TestModels closes it; no test here closes it.
     */
    private static SolrExample example;

    @BeforeClass
    public static void startCore() throws Exception {
        example = TestModels.example();
    }

    /**
     * The ids keep rank order, so comparing whole lists checks the ranking too.
     */
    private static List<String> ids(QueryResponse response) {
        List<String> ids = new ArrayList<String>();
        for (SolrDocument doc : response.getResults()) {
            ids.add((String) doc.getFieldValue("id"));
        }
        return ids;
    }

    private static String parsed(QueryResponse response) {
        // SolrExample.query always sets debugQuery, so this entry is present.
        return (String) response.getDebugMap().get("parsedquery_toString");
    }

    @Test
    public void labelingSearchesEachLabelledTitleTerm() throws Exception {
        QueryResponse response = example.query("labeling", "kelvar black tv");
        // Each word is searched in title as its lower-case tag, an underscore and the word, with
        // every clause optional.
        assertEquals("title:brd_kelvar title:clr_black title:prd_tv", parsed(response));
        assertEquals("1", ids(response).get(0));
        assertTrue(ids(response).contains("6"));
    }

    @Test
    public void mandatoryRequiresTheProduct() throws Exception {
        QueryResponse response = example.query("mandatory", "black tv");
        // Only the product term is required (+); the colour stays optional and only adds to the
        // score.
        assertEquals("title:clr_black +title:prd_tv", parsed(response));
        // the black TV stand and the black dishwasher are not TVs
        assertEquals(Arrays.asList("1", "2"), ids(response));
    }

    @Test
    public void boostTagsDecideWhetherBrandOrColourWins() throws Exception {
        QueryResponse byBrand = example.query("boosting", "kelvar white tv");
        // Under boosting the brand clause (^3.0) outweighs the unboosted colour, so 1 ranks first,
        // while boosting_color reverses the order of the same two hits.
        assertEquals("title:brd_kelvar^3.0 title:clr_white +title:prd_tv^4.0", parsed(byBrand));
        assertEquals(Arrays.asList("1", "2"), ids(byBrand));
        assertEquals(Arrays.asList("2", "1"), ids(example.query("boosting_color", "kelvar white tv")));
    }

    @Test
    public void chunkingAddsANearQueryOverTheChunkOfTheDictionary() throws Exception {
        QueryResponse response = example.query("chunking", "zentro ice maker refrigerator");
        // The payloadNear clause has a slop of 1 and no order (false), and it covers the two
        // attribute words that make up one chunk.
        assertEquals("title:brd_zentro title:atr_ice title:atr_maker +title:prd_refrigerator"
                + " (payloadNear([title:atr_ice, title:atr_maker], 1, false))", parsed(response));
        // only in 4 are ice and maker next to each other
        assertEquals(Arrays.asList("4", "5"), ids(response));
    }

    @Test
    public void multiFieldParsersAddBrandAndColourOnlyWhenTagged() throws Exception {
        QueryResponse titleDes = example.query("titledes", "kelvar black tv");
        // titledes joins three optional parts: the tagged title query boosted 2, the plain title
        // words boosted 2 and the plain text words.
        assertEquals("((title:brd_kelvar^2.0 title:clr_black +title:prd_tv^4.0)^2.0)"
                + " ((title:kelvar title:black title:tv)^2.0) (text:kelvar text:black text:tv)", parsed(titleDes));
        assertEquals("1", ids(titleDes).get(0));

        QueryResponse brand = example.query("titlebranddes", "kelvar black tv");
        // The brand clause needs at least one of its terms (~1) and has a boost of 3; it is added
        // only when a word is tagged as brand, as the black tv query shows.
        assertTrue(parsed(brand), parsed(brand).endsWith(" ((brand:kelvar)~1^3.0)"));
        assertEquals("1", ids(brand).get(0));
        assertFalse(parsed(example.query("titlebranddes", "black tv")).contains("brand:"));

        QueryResponse colour = example.query("titlebranddescolor", "black tv");
        // With a colour tagged, a colour clause boosted 3 follows the description clause, which
        // needs at least one of its words (~1).
        assertTrue(parsed(colour), parsed(colour).endsWith(" ((text:black text:tv)~1) ((color:black)^3.0)"));
        assertEquals("1", ids(colour).get(0));
        String withoutColour = parsed(example.query("titlebranddescolor", "kelvar tv"));
        // With no colour word, the query ends in the brand clause instead.
        assertTrue(withoutColour, withoutColour.endsWith(" ((brand:kelvar)~1^3.0)"));
    }

    @Test
    public void categoryPredictionKeepsTheGivenOrPredictedCategories() throws Exception {
        // Each cp entry's vcsObject gives a vertical and a category, joined as vertical_category
        // into a required categories term.
        QueryResponse given = example.query("categoryprediction", "black tv",
                "cp", "[{\"vcsObject\":{\"vertical\":\"electronics\",\"category\":\"televisions\"},\"score\":1.5}]");
        assertTrue(parsed(given), parsed(given).contains("+categories:electronics_televisions"));
        assertEquals(Arrays.asList("1", "2"), ids(given));

        // the white TV matches "white" but is not a refrigerator
        assertTrue(ids(example.query("categoryprediction", "white refrigerator")).contains("2"));
        // With callcp=true the categories come from the prediction service rather than from cp,
        // and this query's prediction limits the hits to 4 and 5.
        QueryResponse predicted = example.query("categoryprediction", "white refrigerator", "callcp", "true");
        assertTrue(parsed(predicted), parsed(predicted).contains("+categories:appliances_refrigerators"));
        assertEquals(Arrays.asList("4", "5"), ids(predicted));

        // a category without its vertical and name can't be searched: the request fails
        try {
            // An entry without vcsObject must end in a 400 (BAD_REQUEST), not a server error.
            example.query("categoryprediction", "black tv", "cp", "[{\"score\":1.5}]");
            fail();
        } catch (SolrException e) {
            assertEquals(SolrException.ErrorCode.BAD_REQUEST.code, e.code());
        }
    }

    @Test
    public void initWithoutSlopeFails() {
        // Each of these plug-ins needs a slope in its init arguments, so an empty NamedList must
        // fail with a 500 (SERVER_ERROR).
        for (BaseQParserPlugin plugin : new BaseQParserPlugin[] {new BoostingLabelQParserPlugin(),
                new ChunkingLabelQParserPlugin(), new TitleDesQParserPlugin(), new TitleBrandDesParserPlugin(),
                new TitleBrandDesColorQParserPlugin(), new CategoryPredictionQParserPlugin()}) {
            try {
                plugin.init(new NamedList<Object>());
                fail(plugin.getClass().getName());
            } catch (SolrException e) {
                assertEquals(SolrException.ErrorCode.SERVER_ERROR.code, e.code());
            }
        }
    }
}
