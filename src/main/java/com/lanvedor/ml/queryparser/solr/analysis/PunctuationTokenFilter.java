/*
 * Tokens matching any pattern pass through unchanged. Any other token is wrapped as a one-token
 * stream and run through a fresh word delimiter filter, and each resulting part is cloned into a
 * queue. The first part replaces the current token, and later calls drain the queue before pulling
 * input again, so parts come out in the delimiter filter's order.
 */
package com.lanvedor.ml.queryparser.solr.analysis;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.regex.Pattern;

import org.apache.lucene.analysis.TokenFilter;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.miscellaneous.WordDelimiterFilterFactory;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.apache.lucene.analysis.tokenattributes.PositionIncrementAttribute;
import org.apache.lucene.util.Attribute;
import org.apache.lucene.util.AttributeSource;

/**
 * TokenFilter that splits tokens matching none of the given patterns with a word delimiter filter
 * and emits the resulting parts one by one.
 *
 * */
public class PunctuationTokenFilter extends TokenFilter {

  /**
   * A TokenStream used to wrap a single token because some TokenFilters need a TokenStream as input.
   */
  protected class SingleTokenStream extends TokenStream {
    /**
     * Cleared after its one token is emitted, so every later call returns false.
     */
    private AttributeSource attributeSource;

    SingleTokenStream(AttributeSource singleToken) {
      this.attributeSource = singleToken;
    }

    @Override
    public final boolean incrementToken() {
      clearAttributes();
      if (attributeSource != null) {
        Iterator<Class<? extends Attribute>> atts = attributeSource.getAttributeClassesIterator();
        while (atts.hasNext()) // make sure all att impls in the token exist here
          addAttribute(atts.next());

        // copyTo needs each attribute of the source to exist here, which the loop above ensures.
        attributeSource.copyTo(this);
        attributeSource = null;
        return true;
      } else {
        return false;
      }
    }

    @Override
    public void reset() throws IOException {
      super.reset();
    }

  }

  private volatile CharTermAttribute termAtt = addAttribute(CharTermAttribute.class);
  private volatile PositionIncrementAttribute posIncrAtt = addAttribute(PositionIncrementAttribute.class);

  /**
   * Parts of the last split token still waiting to be emitted.
   */
  private Queue<AttributeSource> tokenQueue;
  private final List<Pattern> patterns;
  private WordDelimiterFilterFactory wordDelimiter;

  /**
   * Create a new PunctuationTokenFilter
   */
  public PunctuationTokenFilter(TokenStream input, WordDelimiterFilterFactory delimiterFilterFactory, List<Pattern> patternsList) {
    super(input);
    this.wordDelimiter = delimiterFilterFactory;
    this.patterns = patternsList;
    tokenQueue = new LinkedList<>();
  }


  @Override
  public final boolean incrementToken() throws IOException {
    clearAttributes();

    // Queued parts are emitted before any new input is read, keeping the parts of one token
    // together.
    AttributeSource tokenSource = tokenQueue.poll();
    if (tokenSource != null) {
      setAttributeSource(tokenSource);
      return true;
    }

    if (!input.incrementToken()) {
      return false;
    }

    String term = termAtt.toString();

    if (!checkTerm(term)) {
      // The clone snapshots the current token so the delimiter filter works on its own copy.
      AttributeSource source = this.cloneAttributes();
      TokenFilter delimiterFilter = wordDelimiter.create(new SingleTokenStream(source));
      while (delimiterFilter.incrementToken()) {
        tokenQueue.add(delimiterFilter.cloneAttributes());
      }
      // If the delimiter filter yields no parts, source is null and the input token, still in the
      // attributes, is emitted unchanged.
      source = tokenQueue.poll();
      if (source != null) {
        clearAttributes();
        setAttributeSource(source);
      }

      return true;
    } else {
      return true;
    }
  }


  /**
   * Each pattern must match the whole token; with an empty list no token matches and every token
   * is split.
   */
  public boolean checkTerm(String token) {
    for (Pattern p : patterns) {
      if (p.matcher(token).matches()) {
        return true;
      }
    }
    return false;
  }

  /**
   * Loads a queued clone into this filter's attributes.
   */
  private void setAttributeSource(AttributeSource attributeSource) {
    Iterator<Class<? extends Attribute>> atts = attributeSource.getAttributeClassesIterator();
    while (atts.hasNext()) // make sure all att impls in the token exist here
      addAttribute(atts.next());
    attributeSource.copyTo(this);
  }
}
