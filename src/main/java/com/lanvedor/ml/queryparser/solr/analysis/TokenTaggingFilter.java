/*
 * Labels every token of a stream with a tag from a model. On the first call, incrementToken reads
 * all input tokens, and tagInputString sends them together to SHCQueryTagger. The queue then
 * receives each original token followed by one tag_token per original, each keeping its captured
 * state. Later calls pop one item at a time. reset() clears the queue and the tracking counter.
 */
package com.lanvedor.ml.queryparser.solr.analysis;

import com.lanvedor.ml.querytagger.RelabelSecondaryProductFilter;
import com.lanvedor.ml.querytagger.SHCQueryTagger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.lucene.analysis.TokenFilter;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.apache.lucene.analysis.tokenattributes.PositionIncrementAttribute;
import org.apache.lucene.util.AttributeSource;
import org.apache.solr.handler.AnalysisRequestHandlerBase;

public class TokenTaggingFilter extends TokenFilter {

    private static final Logger logger = LogManager.getLogger(TokenTaggingFilter.class);

    private String model;

    /**
     * Stays null if init fails. Tagging then throws inside tagInputString, which is caught, so the
     * stream yields no tokens.
     */
    private SHCQueryTagger tagger;

    private volatile CharTermAttribute termAtt;
    private volatile PositionIncrementAttribute posIncrAtt;

    /**
     * Buffer of items still to be emitted for the current input.
     */
    private volatile Queue<Item> allTokens = new LinkedList<>();

    private volatile AnalysisRequestHandlerBase.TokenTrackingAttribute trackingAttr;

    /**
     * Counts emitted tokens, 1, 2, 3 and so on, as positions for the tracking attribute.
     */
    private AtomicInteger showCounter = new AtomicInteger(0);

    private volatile String[] delimiters;

    public TokenTaggingFilter(TokenStream input, String model) {
        this(input, model, null);
    }

    public TokenTaggingFilter(TokenStream input, String model, String[] delimiters) {
        super(input);

        this.termAtt = addAttribute(CharTermAttribute.class);
        this.posIncrAtt = addAttribute(PositionIncrementAttribute.class);

        this.model = model;
        this.delimiters = delimiters;

        init();
    }

    /**
     * Each filter instance builds its own tagger from the model name. It adds the
     * secondary-product relabel filter only when at least one delimiter word was configured.
     */
    private synchronized void init() {
        try {
            tagger = new SHCQueryTagger(model);

            if (delimiters != null && delimiters.length > 0) {
                tagger.addFilter(new RelabelSecondaryProductFilter(delimiters));
            }

        } catch (Exception e) {
            logger.error("init failed.", e);
        }
    }

    @Override
    public final boolean incrementToken() throws IOException {

        Item item = allTokens.poll();

        if (item == null) {

            if (!input.incrementToken()) {
                return false;
            }

            tagInputString(termAtt.toString());

            item = allTokens.poll();
            // When tagging produced nothing, resetAttrs returns false and the stream ends.
            return resetAttrs(item);

        } else {
            return resetAttrs(item);
        }

    }

    /**
     * Every emitted token gets increment 1, whatever Item.position holds. This includes tag
     * tokens, so they follow the originals instead of stacking on them.
     */
    private boolean resetAttrs(Item item) {
        if (item != null) {
            restoreState(item.getState());
            this.termAtt.setEmpty();
            this.termAtt.append(item.getToken());

            this.posIncrAtt.setPositionIncrement(1);

            if (hasTrackingAtt()) {
                // Reports the running count as both the position array and the position value, so
                // the third token reports [3] and 3.
                this.trackingAttr.reset(new int[]{showCounter.incrementAndGet()}, showCounter.get());
            }
        }

        return item != null;

    }

    @Override
    public void reset() throws IOException {
        super.reset();
        // A reused filter starts its tokens and tracking positions again for the new input.
        allTokens.clear();
        showCounter.set(0);
    }

    /**
     * Collects the current token and all remaining input tokens, with states and increments in
     * matching lists, and tags them in one call. It then queues all originals, then all tagged
     * copies.
     */
    private void tagInputString(String currentTerm) {

        try {

            List<AttributeSource.State> allState = new ArrayList<>();
            List<Integer> positionIncrements = new ArrayList<>();
            List<String> originalTokens = new ArrayList<>();

            // A blank first token is left out of tagging, while later tokens are not checked.
            if (StringUtils.isNotBlank(currentTerm)) {
                positionIncrements.add(this.posIncrAtt.getPositionIncrement());
                allState.add(captureState());
                originalTokens.add(currentTerm);
            }

            while (input.incrementToken()) {

                originalTokens.add(termAtt.toString());
                allState.add(captureState());

                positionIncrements.add(this.posIncrAtt.getPositionIncrement());
            }

            String[] tokens = originalTokens.toArray(new String[originalTokens.size()]);
            String[] tags = tagger.tag(tokens);

            if (ArrayUtils.isEmpty(tags)) {
                logger.error("can't obtain the term(" + Arrays.toString(originalTokens.toArray())
                        + ") of tag from the model->" + model);
            }

            List<Item> taggedTokens = new ArrayList<>();

            for (int i = 0; i < tokens.length; i++) {
                String token = tokens[i];

                // Tokens with no tag at their index are logged and dropped entirely, original
                // included.
                if (tags == null || tags.length <= i) {
                    logger.error("Can't obtain the term (" + token + ") of " +
                            " tag from the model->" + model);
                } else {

                    // For example, tag brand and token nike give brand_nike.
                    String newToken = tags[i] + "_" + token;

                    allTokens.add(new Item(token, getCurrentState(allState, i), getCurrentPosition(positionIncrements, i)));
                    taggedTokens.add(new Item(newToken, getCurrentState(allState, i), 1));
                }
            }

            // Tagged copies follow all originals, so the output reads a, b, TAG_a, TAG_b.
            allTokens.addAll(taggedTokens);

            if (logger.isDebugEnabled()) {
                logger.debug("allTokens size is " + allTokens.size() + ", " + Arrays.toString(allTokens.toArray()));
            }

        } catch (Exception e) {
            logger.error("tag the input stream failed.", e);
        }
    }

    /**
     * Returns the state captured for the index, or a clone of the last captured state when the
     * index is past the end.
     */
    private AttributeSource.State getCurrentState(List<AttributeSource.State> allState, int expectIndex) {

        if (expectIndex >= allState.size()) {
            AttributeSource.State lastState = allState.get(allState.size() - 1);
            AttributeSource.State newState = lastState.clone();

            return newState;
        }

        return allState.get(expectIndex);
    }

    private int getCurrentPosition(List<Integer> positionList, int expectIndex) {

        // Falls back to increment 1 when no increment was recorded for the index.
        return expectIndex >= positionList.size() ? 1 :
                positionList.get(expectIndex);

    }

    /**
     * Looks up the tracking attribute lazily, because it exists only when the attribute source
     * holds one.
     */
    private boolean hasTrackingAtt() {
        if (trackingAttr == null && hasAttribute(AnalysisRequestHandlerBase.TokenTrackingAttribute.class)) {
            trackingAttr = getAttribute(AnalysisRequestHandlerBase.TokenTrackingAttribute.class);
        }

        if (trackingAttr != null && hasAttribute(AnalysisRequestHandlerBase.TokenTrackingAttribute.class)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * A queued output token: its text, the attribute state to restore, and a recorded increment
     * that resetAttrs ignores.
     */
    class Item {
        private final String token;
        private final AttributeSource.State state;

        private final int position;

        public Item(String token, AttributeSource.State state, int position) {
            this.token = token;
            this.state = state;
            this.position = position;
        }

        public String getToken() {
            return token;
        }

        public AttributeSource.State getState() {
            return state;
        }

        public int getPosition() {
            return position;
        }

        @Override
        public String toString() {
            return "Item{" +
                    "token=" + token +
                    ", state=" + state +
                    ", position=" + position +
                    '}';
        }
    }

}
