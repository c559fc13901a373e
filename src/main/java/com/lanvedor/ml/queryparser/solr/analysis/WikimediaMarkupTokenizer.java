/*
 * Tokenizes wiki markup as plain text. On the first incrementToken, it reads the whole reader and
 * converts it with WikiTextParser. It then runs a fresh StandardTokenizer over the result, copying
 * each of its tokens' attributes into this tokenizer. Blank plain text or any parse error yields
 * an empty stream.
 */
package com.lanvedor.ml.queryparser.solr.analysis;

import com.lanvedor.ml.queryparser.common.IOUtils;
import com.lanvedor.ml.queryparser.common.WikiTextParser;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.Iterator;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.apache.lucene.analysis.Tokenizer;
import org.apache.lucene.analysis.standard.StandardTokenizer;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.apache.lucene.util.Attribute;
import org.apache.lucene.util.AttributeFactory;
import org.apache.lucene.util.AttributeSource;

public class WikimediaMarkupTokenizer extends Tokenizer {
    private StandardTokenizer tokenizer;
    // Held from the start, since the index writer looks the term up before the first token.
    private final CharTermAttribute termAtt = addAttribute(CharTermAttribute.class);
    private final Logger logger = Logger.getLogger(WikimediaMarkupTokenizer.class);

    private boolean hasParsed = false;
    private int count = 0;

    /**
     * A null reader is allowed here; the reader can be supplied later through setReader.
     */
    public WikimediaMarkupTokenizer(Reader input) {
        if (input != null) {
            try {
                this.setReader(input);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public WikimediaMarkupTokenizer(AttributeFactory factory, Reader input) {
        super(factory);

        if (input != null) {
            try {
                this.setReader(input);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads input, which Lucene's Tokenizer fills from the pending reader on reset(), so reset
     * must precede the first token. The reader is closed after reading, and any previous inner
     * tokenizer gets end() before being replaced.
     */
    public boolean parseWikipediaMarkups() {

        try {
            String markups = IOUtils.toString(input);
            IOUtils.close(input);

            WikiTextParser wikiParser = new WikiTextParser(markups);

            String plainText = wikiParser.getPlainText();
            if (StringUtils.isBlank(plainText)) {
                return false;
            }

            if (tokenizer != null) {
                tokenizer.end();
            }

            tokenizer = new StandardTokenizer();
            tokenizer.setReader(new StringReader(plainText));
            tokenizer.reset();

            ++count;
            return true;
        } catch (Exception e) {
            logger.error(e, e);
        }

        return false;
    }

    @Override
    public final boolean incrementToken() throws IOException {

        if (!hasParsed) {
            if (!parseWikipediaMarkups()) return false;
            hasParsed = true;
        }

        if (!tokenizer.incrementToken()) {
            // Clearing the flag makes the next call parse input again.
            hasParsed = false;
            return false;
        }

        addAttributeSource(tokenizer.cloneAttributes());
        return true;
    }

    @Override
    public void reset() throws IOException {
        super.reset();
        // New input is parsed afresh, even when the previous one was not read to its end.
        hasParsed = false;
    }

    /**
     * Adds any attribute classes of the inner token that this tokenizer lacks, so that copyTo has
     * a target for each value.
     */
    private void addAttributeSource(AttributeSource attributeSource) {
        Iterator<Class<? extends Attribute>> atts = attributeSource.getAttributeClassesIterator();

        while (atts.hasNext())
            this.addAttribute(atts.next());

        attributeSource.copyTo(this);
    }

}
