/*
 * Reads the whole input, splits it into sentences with an OpenNLPSentenceDetector, and emits the
 * whitespace-separated tokens of each sentence in turn. Each sentence gets its own
 * WhitespaceTokenizer, whose attributes are copied onto this tokenizer for every token. Offsets
 * are rebuilt as a running count across sentences. The first token of each sentence after the
 * first gets the configured distance as its position increment.
 */
package com.lanvedor.ml.queryparser.solr.analysis;

import com.lanvedor.ml.queryparser.common.IOUtils;
import com.lanvedor.ml.queryparser.tokenize.OpenNLPSentenceDetector;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.apache.lucene.analysis.Tokenizer;
import org.apache.lucene.analysis.core.WhitespaceTokenizer;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.apache.lucene.analysis.tokenattributes.OffsetAttribute;
import org.apache.lucene.analysis.tokenattributes.PositionIncrementAttribute;
import org.apache.lucene.util.Attribute;
import org.apache.lucene.util.AttributeFactory;
import org.apache.lucene.util.AttributeSource;
import org.apache.lucene.util.Version;

public class SentenceDetectorTokenizer extends Tokenizer {
    private final Logger logger = Logger.getLogger(SentenceDetectorTokenizer.class);
    private int distance;
    private final OpenNLPSentenceDetector sentenceDetector;
    /**
     * Sentences not yet started; each is removed from the front when its tokenizer is created.
     */
    private List<String> sentenceList;
    private final Version luceneMatchVersion;
    // Held from the start, since the index writer looks the term up before the first token.
    private final CharTermAttribute termAtt = addAttribute(CharTermAttribute.class);
    private final OffsetAttribute offsetAtt = addAttribute(OffsetAttribute.class);
    private PositionIncrementAttribute piaAttr = addAttribute(PositionIncrementAttribute.class);
    private WhitespaceTokenizer tokenizer;
    /**
     * Start offset for the next token, counted from the start of the input.
     */
    private int offsetStart;
    private int offsetEnd;
    private int count;
    /**
     * Set when a sentence after the first starts, so only that sentence's first token gets the
     * distance.
     */
    private boolean nextSet = false;
    private boolean hasDetectedSentence = false;


    public SentenceDetectorTokenizer(final Version version, final Reader input, OpenNLPSentenceDetector detector, int sentenceDistance) {
        if (input != null) {
            try {
                this.setReader(input);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        this.sentenceDetector = detector;
        this.luceneMatchVersion = version;
        this.distance = sentenceDistance;
    }

    /**
     * Uses the given {@link AttributeFactory}
     */
    public SentenceDetectorTokenizer(final Version version, AttributeFactory factory, final Reader input, OpenNLPSentenceDetector detector, int sentenceDistance) {
        super(factory);
        if (input != null) {
            try {
                this.setReader(input);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        this.sentenceDetector = detector;
        this.luceneMatchVersion = version;
        this.distance = sentenceDistance;
    }

    /**
     * The full text is read into a string and the reader is closed; an IOException becomes a
     * RuntimeException.
     */
    private void detectSentence(Reader input) {
        try {
            this.sentenceList = sentenceDetector.getSentences(IOUtils.toString(input));
            IOUtils.close(input);
        } catch (IOException e) {
            logger.error(e, e);
            throw new RuntimeException("error occured when detect sentence");
        }
    }

    @Override
    public final boolean incrementToken() throws IOException {
        clearAttributes();

        // Detection runs on the first call for each input; the flag is cleared when the sentences
        // run out, so the next input is detected afresh.
        if (!hasDetectedSentence) {
            detectSentence(input);
            hasDetectedSentence = true;
        }
        if (sentenceList == null)
            throw new RuntimeException("sentence list is null");

        // A missing or exhausted sentence tokenizer means moving on to the next sentence.
        if (tokenizer == null || !tokenizer.incrementToken()) {
            if (sentenceList.isEmpty()) {
                hasDetectedSentence = false;
                return false;
            }
            String sentence = sentenceList.remove(0);
            if (tokenizer != null) tokenizer.end();
            tokenizer = new WhitespaceTokenizer();
            tokenizer.setReader(new StringReader(sentence));
            // A Lucene tokenizer must be reset before its first incrementToken.
            tokenizer.reset();
            // Only sentences after the first get the distance increment; reset starts the count
            // again for each new input.
            if (count > 0) {
                nextSet = true;
            }
            count += 1;
            // The new sentence's first token is read here so it can be copied below.
            tokenizer.incrementToken();
        }
        // Copying brings over the term and the sentence-relative offsets that the next line uses
        // to get the token length.
        addAttributeSource(tokenizer.cloneAttributes());
        // Offsets allow one character between tokens: "Red shoes." then "Buy now." give 0-3, 4-10,
        // 11-14 and 15-19.
        offsetEnd = offsetStart + offsetAtt.endOffset() - offsetAtt.startOffset();
        offsetAtt.setOffset(offsetStart, offsetEnd);
        offsetStart = offsetEnd + 1;
        if (nextSet) {
            // With distance 100, "shoes." sits at position 1 and "Buy" at 101.
            piaAttr.setPositionIncrement(distance);
            nextSet = false;
        }
        return true;

    }

    @Override
    public void reset() throws IOException {
        // Offsets start from zero again for each new input.
        super.reset();
        count = 0;
        offsetStart = 0;
    }

    /**
     * addAttribute first makes sure copyTo finds every attribute of the source here.
     */
    private void addAttributeSource(AttributeSource attributeSource) {
        Iterator<Class<? extends Attribute>> atts = attributeSource.getAttributeClassesIterator();
        while (atts.hasNext()) // make sure all att impls in the token exist here
            addAttribute(atts.next());
        attributeSource.copyTo(this);
    }
}
