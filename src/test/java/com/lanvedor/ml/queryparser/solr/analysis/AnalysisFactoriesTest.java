/*
 * Builds token streams from the index analyzers of the example schema's field types and writes
 * each token as one string, so one list comparison checks a whole analysis chain. Position gaps
 * show as "+n" and float payloads as "|value". The core comes from TestModels and is shared with
 * the other test classes. The last tests check that a stream left halfway starts afresh on a new
 * text, that a tagging filter whose model can't load gives no tokens, and that a larger payload
 * outranks a higher term frequency.
 */
package com.lanvedor.ml.queryparser.solr.analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.lanvedor.ml.TestModels;
import com.lanvedor.ml.example.SolrExample;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.Tokenizer;
import org.apache.lucene.analysis.core.WhitespaceTokenizer;
import org.apache.lucene.analysis.payloads.PayloadHelper;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.apache.lucene.analysis.tokenattributes.PayloadAttribute;
import org.apache.lucene.analysis.tokenattributes.PositionIncrementAttribute;
import org.apache.lucene.util.BytesRef;
import org.apache.solr.client.solrj.response.QueryResponse;
import org.apache.solr.common.SolrDocumentList;
import org.apache.solr.core.SolrCore;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Each analysis factory as Solr builds it from the example schema, and the payload similarity.
 */
public class AnalysisFactoriesTest {

    private static SolrExample example;

    @BeforeClass
    public static void startCore() throws Exception {
        example = TestModels.example();
    }

    /**
     * The tokens that the index analyzer of the field type gives: the term, "+n" for a position
     * increment other than 1 and "|payload" for a float payload.
     */
    private static List<String> analyze(String fieldType, String text) throws Exception {
        List<String> tokens = new ArrayList<String>();
        // A core taken with getCore is reference-counted, so the try block releases it; the
        // stream, opened second, is closed first.
        try (SolrCore core = example.getServer().getCoreContainer().getCore(SolrExample.CORE);
                TokenStream stream = core.getLatestSchema().getFieldTypeByName(fieldType).getIndexAnalyzer()
                        .tokenStream("field", text)) {
            // As the index writer does: the attributes that the stream holds once it is reset.
            stream.reset();
            CharTermAttribute term = stream.getAttribute(CharTermAttribute.class);
            PositionIncrementAttribute increment = stream.getAttribute(PositionIncrementAttribute.class);
            // Not every chain sets payloads; without the attribute a token gets no "|" part.
            PayloadAttribute payload = stream.hasAttribute(PayloadAttribute.class)
                    ? stream.getAttribute(PayloadAttribute.class) : null;
            while (stream.incrementToken()) {
                String token = term.toString();
                // Only gaps (as in It+10) and stacked tokens (+0) are marked; an increment of 1 is
                // left out.
                if (increment.getPositionIncrement() != 1) {
                    token += "+" + increment.getPositionIncrement();
                }
                BytesRef bytes = payload == null ? null : payload.getPayload();
                if (bytes != null) {
                    // The payload is a four-byte float read from the slice's offset, since the
                    // slice need not start at byte 0 of the array.
                    token += "|" + PayloadHelper.decodeFloat(bytes.bytes, bytes.offset);
                }
                tokens.add(token);
            }
            // end() comes after the last incrementToken and before close, as the TokenStream
            // contract asks.
            stream.end();
        }
        return tokens;
    }

    @Test
    public void categoryPathSplitsOnTheDelimiter() throws Exception {
        // The empty segment between the two slashes gives no token, and a space stays inside its
        // segment.
        assertEquals(Arrays.asList("appliances", "refrigerators", "french door"),
                analyze("category_path", "appliances/refrigerators//french door"));
    }

    @Test
    public void imageGivesItsMainColourFamiliesWithTheirShares() throws Exception {
        BufferedImage image = new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 100; i++) {
            // 40 red, 30 navy (blue family), 20 maroon (red family again), 10 white, which is under
            // the 20% minimum
            image.setRGB(i % 10, i / 10, i < 40 ? 0xff0000 : i < 70 ? 0x000080 : i < 90 ? 0x800000 : 0xffffff);
        }
        // The file's URI is the text analysed, so the factory reads the image from that location.
        File file = File.createTempFile("image", ".png");
        ImageIO.write(image, "png", file);
        // red keeps only the 0.4 of the pure red pixels, as the maroon 20% adds no second red
        // token; blue follows with 0.3, and +100 is the position gap before the second colour.
        assertEquals(Arrays.asList("red|0.4", "blue+100|0.3"), analyze("image_colors", file.toURI().toString()));
    }

    @Test
    public void lemmasReplaceWordsAlsoBehindATag() throws Exception {
        // Words are lower-cased and reduced to their lemma (knives to knife); in PRD_shoes only
        // the word part changes and the tag stays as a lower-case prefix, while tag_x_shoes comes
        // out unchanged.
        assertEquals(Arrays.asList("kitchen", "knife", "prd_shoe", "tag_x_shoes"),
                analyze("lemmas", "Kitchen Knives PRD_shoes tag_x_shoes"));
    }

    @Test
    public void sizesAndUnitsStayWholeWhileOtherPunctuationSplits() throws Exception {
        // The inch mark of 12.5", the dot of oz., the slash of 3/4 and the apostrophe of men's
        // stay, while hyphens split words and the trailing ! is dropped.
        assertEquals(Arrays.asList("12.5\"", "oz.", "3/4", "men's", "tv", "stand", "wi", "fi"),
                analyze("punctuation", "12.5\" oz. 3/4 men's tv-stand wi-fi!"));
    }

    @Test
    public void sentencesAreKeptApartInPositions() throws Exception {
        // Words split on whitespace only, so the final dots stay, and each new sentence starts 10
        // positions on so that phrase and near queries can't match across the sentence break.
        assertEquals(Arrays.asList("The", "tv", "is", "black.", "It+10", "has", "two", "shelves."),
                analyze("sentences", "The tv is black. It has two shelves."));
    }

    @Test
    public void synonymOfATaggedWordGetsTheTag() throws Exception {
        // Six tokens take two positions: each tagged form leads its position, with the bare word
        // and, for tv, the synonym television and its tagged form prd_television stacked on it
        // with increment 0.
        assertEquals(Arrays.asList("brd_kelvar", "kelvar+0", "prd_tv", "tv+0", "television+0", "prd_television+0"),
                analyze("tagged_synonyms", "kelvar tv BRD_kelvar PRD_tv"));
    }

    @Test
    public void eachWordIsFollowedByItsTaggedForm() throws Exception {
        // the secondary-product filter of delimiterWords makes the first of two products an attribute
        assertEquals(Arrays.asList("kelvar", "tv", "brackets", "BRD_kelvar", "ATR_tv", "PRD_brackets"),
                analyze("tagged", "kelvar tv brackets"));
    }

    @Test
    public void wikiMarkupGivesItsPlainText() throws Exception {
        // The heading marks, bold quotes, template, reference and comment all vanish, and the link
        // gives its label fridges, so only the visible words are left, split on whitespace.
        assertEquals(Arrays.asList("Zentro", "makes", "fridges", "and", "freezers"),
                analyze("wiki", "== '''Zentro''' ==\n{{Infobox|x=1}}makes [[Refrigerator|fridges]]<ref>r</ref>"
                        + " and [[freezers]]<!-- note -->"));
    }

    @Test
    public void aStreamLeftUnfinishedStartsAfreshOnItsNextText() throws Exception {
        // Each stream is read for one token only, then ended and closed with tokens left unread.
        for (String fieldType : new String[] {"wiki", "tagged"}) {
            try (SolrCore core = example.getServer().getCoreContainer().getCore(SolrExample.CORE);
                    TokenStream stream = core.getLatestSchema().getFieldTypeByName(fieldType).getIndexAnalyzer()
                            .tokenStream("field", "kelvar tv brackets")) {
                stream.reset();
                stream.incrementToken();
                stream.end();
            }
        }
        // The analyzer reuses its token stream per thread, so these calls run through the very
        // filters left mid-text above and must not give any of their leftover tokens.
        assertEquals(Arrays.asList("ovens"), analyze("wiki", "ovens"));
        assertEquals(Arrays.asList("black", "tv", "CLR_black", "PRD_tv"), analyze("tagged", "black tv"));
    }

    @Test
    public void aTaggerThatFailsGivesNoTokens() throws Exception {
        Tokenizer tokenizer = new WhitespaceTokenizer();
        tokenizer.setReader(new StringReader("black tv"));
        // no-such.model can't be loaded; reset must still succeed and the stream gives no token.
        try (TokenStream stream = new TokenTaggingFilter(tokenizer, "no-such.model")) {
            stream.reset();
            assertFalse(stream.incrementToken());
            stream.end();
        }
    }

    @Test
    public void higherPayloadRanksFirstWhateverTheTermFrequency() throws Exception {
        // fl asks for the score so that the ratio of the two scores can be checked.
        QueryResponse response = example.query("labeling", "drill", "fl", "id,score");
        assertEquals("title:prd_drill", response.getDebugMap().get("parsedquery_toString"));
        SolrDocumentList docs = response.getResults();
        // 10 holds prd_drill once with payload 4, 9 twice with payload 1
        assertEquals("10", docs.get(0).getFieldValue("id"));
        assertEquals("9", docs.get(1).getFieldValue("id"));
        // A ratio of exactly 2 fits SumPayloadFunction's sum of 4 for document 10 against 1 + 1
        // for document 9.
        assertEquals(2.0f, (Float) docs.get(0).getFieldValue("score") / (Float) docs.get(1).getFieldValue("score"), 1e-4f);
    }
}
