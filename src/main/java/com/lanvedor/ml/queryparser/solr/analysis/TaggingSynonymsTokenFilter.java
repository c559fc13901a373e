/*
 * Adds tag-labelled copies of synonym tokens by buffering the whole input stream and regrouping
 * it. On the first call, incrementToken reads every input token. Tokens that match the tag pattern
 * are set aside, and the rest are split into stages at each position increment of 1.
 * correctPositions moves the tag tokens to the front of their stages, and taggingSynonymBlocks
 * fills tokenQueue. Each later call pops one buffered token.
 */
package com.lanvedor.ml.queryparser.solr.analysis;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.lucene.analysis.TokenFilter;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.apache.lucene.analysis.tokenattributes.PositionIncrementAttribute;
import org.apache.lucene.analysis.tokenattributes.TypeAttribute;
import org.apache.lucene.util.AttributeSource;
import org.apache.solr.handler.AnalysisRequestHandlerBase;

public class TaggingSynonymsTokenFilter extends TokenFilter {

    private final CharTermAttribute termAtt = addAttribute(CharTermAttribute.class);
    private final TypeAttribute typeAttr = addAttribute(TypeAttribute.class);
    private final PositionIncrementAttribute posIncrAtt = this.addAttribute(
            PositionIncrementAttribute.class);
    private AnalysisRequestHandlerBase.TokenTrackingAttribute trackerAtt
            = this.addAttribute(AnalysisRequestHandlerBase.TokenTrackingAttribute.class);

    /**
     * Only tokens of this type count as synonyms, and only they get a tag-prefixed copy.
     */
    private static final String SYNONYM_TYPE = "SYNONYM";

    /**
     * Matches tag tokens, whose text is the configured tags fragment followed by an underscore,
     * ignoring case; tags is inserted into the regex unescaped.
     */
    private final Pattern pattern;

    /**
     * Holds the output tokens, filled from the whole input in one pass and then drained one token
     * per call.
     */
    private final Queue<Token> tokenQueue;

    /** Construct a token stream filtering the given input. */
    public TaggingSynonymsTokenFilter(TokenStream in, String tags) {
        super(in);
        pattern = Pattern.compile("^" + tags + "_.*$", Pattern.CASE_INSENSITIVE);

        tokenQueue = new LinkedList<>();
    }

    @Override
    public final boolean incrementToken() throws IOException {

        Token term = tokenQueue.poll();

        if (term == null) {
            List<Token> tagToken = new ArrayList<>();
            List<ArrayList<Token>> notagToken = new ArrayList<>();

            if (!input.incrementToken()) {
                return false;
            }

            // The first token always opens stage 0 and is never tested against the tag pattern.
            Token nterm = new Token(termAtt.toString(), captureState().clone(), 0, typeAttr.type());

            int stage = 0;
            notagToken.add(stage, new ArrayList<>());
            notagToken.get(stage).add(nterm);

            while (input.incrementToken()) {

                String token = termAtt.toString();

                int posin = posIncrAtt.getPositionIncrement();
                String type = typeAttr.type();

                // Only an increment of exactly 1 starts a new stage; any other increment, such as
                // 0 for a stacked synonym, keeps the token in the current stage.
                if (posin == 1) {
                    ++stage;
                    notagToken.add(stage, new ArrayList<>());
                }

                ArrayList<Token> termStages = notagToken.get(stage);

                AttributeSource.State state = captureState();

                // Tag tokens are lowercased and kept apart from the stages. A tag token with
                // increment 1 still opens a stage, which then stays empty.
                if (pattern.matcher(token).matches()) {
                    nterm = new Token(token.toLowerCase(), state, 0, type);
                    tagToken.add(nterm);
                } else {
                    nterm = new Token(token, state, 0, type);
                    termStages.add(nterm);
                }
            }

            // Example: stages [red, crimson(SYNONYM)] and [shoes], then two empty stages, with
            // tags [color_red, color_shoes]. This gives the queue color_red, red, crimson,
            // color_crimson, color_shoes, shoes.
            notagToken = this.correctPositions(notagToken, tagToken);
            tagToken.clear();

            this.taggingSynonymBlocks(notagToken);

            term = tokenQueue.poll();

            // This first token keeps the position increment from its restored state, not
            // term.position.
            if (term != null) {
                clearAttributes();
                restoreState(term.state);

                this.termAtt.setEmpty();
                this.termAtt.append(term.token);
                this.typeAttr.setType(term.type);
            }

            return true;
        } else {
            clearAttributes();
            restoreState(term.state);

            this.termAtt.setEmpty();
            this.termAtt.append(term.token);

            this.posIncrAtt.setPositionIncrement(term.position);
            this.typeAttr.setType(term.type);

            return true;
        }
    }

    /**
     * Pairs the i-th tag token with stage i by index, empty stages included. A paired tag token
     * takes the state of the stage's first token and increment 1, and goes in front. Otherwise the
     * first token gets increment 1, and all other tokens stay at 0.
     */
    private List<ArrayList<Token>> correctPositions(List<ArrayList<Token>> notagToken, List<Token> tagToken) {

        for (int i = 0; i < notagToken.size(); i++) {

            List<Token> terms = notagToken.get(i);

            if (!terms.isEmpty()) {

                Token ntt = terms.get(0);

                if (tagToken.size() > i) {

                    Token tt = tagToken.get(i);
                    tt.state = ntt.state;
                    tt.position = 1;

                    terms.add(0, tt);
                } else {
                    ntt.position = 1;
                }

            }
        }

        return notagToken;
    }

    /**
     * Runs of consecutive stages holding a SYNONYM token are collected into ntokens. When a stage
     * without synonyms arrives, the run is labelled and queued first, keeping input order. A run
     * at the end is flushed after the loop.
     */
    private void taggingSynonymBlocks(List<ArrayList<Token>> blocks) {

        if (blocks == null || blocks.isEmpty()) {
            return;
        }

        List<Token> ntokens = new ArrayList<>();

        for (int i = 0; i < blocks.size(); i++) {
            List<Token> tokens = blocks.get(i);

            if (!tokens.isEmpty()) {

                if (this.hasSynonyms(tokens)) {
                    ntokens.addAll(tokens);
                } else {
                    this.taggingSynonyms(ntokens);
                    tokenQueue.addAll(tokens);
                    ntokens.clear();
                }
            }
        }

        if (!ntokens.isEmpty()) {
            this.taggingSynonyms(ntokens);
        }
    }

    /**
     * If the run has exactly one distinct tag prefix, every SYNONYM token is followed by a copy
     * named prefix_token with increment 0. Otherwise the run is queued unchanged.
     */
    private void taggingSynonyms(List<Token> blocks) {

        if (blocks.isEmpty()) {
            return;
        }

        String tag = this.uniqueOneLabel(blocks);

        if (tag == null) {
            tokenQueue.addAll(blocks);
            return;
        }

        for (Token token : blocks) {
            tokenQueue.add(token);

            if (token.type.equals(SYNONYM_TYPE)) {
                String ls = tag + "_" + token.token;
                tokenQueue.add(new Token(ls, token.state, 0, token.type));
            }
        }
    }

    private boolean hasSynonyms(List<Token> blocks) {

        for (Token term : blocks) {
            if (term.type.equals(SYNONYM_TYPE)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Takes the text before the first underscore of each matching token, for example color from
     * color_red. It returns null when no token matches or when two or more distinct prefixes
     * occur.
     */
    private String uniqueOneLabel(List<Token> blocks) {

        Set<String> tagSet = null;
        for (Token token : blocks) {

            if (pattern.matcher(token.token).matches()) {
                if (tagSet == null) {
                    tagSet = new HashSet<>();
                }

                String prefix = token.token.split("_")[0];
                tagSet.add(prefix);

            }
        }

        if (tagSet == null || tagSet.size() != 1) {
            return null;
        }

        return tagSet.iterator().next();
    }

    /**
     * A buffered token. position is the increment set when it is emitted, where 0 stacks it on the
     * previous token.
     */
    private class Token {

        String token;
        AttributeSource.State state;
        int position;
        String type;

        public Token(String token, AttributeSource.State state, int position, String type) {
            this.token = token;
            this.state = state;
            this.position = position;
            this.type = type;
        }

        @Override
        public String toString() {
            return "Term{" + "token=" + token +
                    ", posIncr=" + position +
                    ", type=" + type + '}';
        }
    }

}
