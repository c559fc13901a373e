/*
 * Tags a token array with an OpenNLP part-of-speech model, then passes the tags through a chain of
 * filters. The model comes from POSModelFactory, so taggers built with the same name share one
 * model. tag hands the model's output to each filter in the order they were added, each filter
 * receiving the previous filter's array and the same tokens.
 */
package com.lanvedor.ml.querytagger;

import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import opennlp.tools.postag.POSModel;
import opennlp.tools.postag.POSTaggerME;
import opennlp.tools.util.Sequence;

/**
 * Loads the Model and tags POS
 *
 */
public class SHCQueryTagger {
    private POSModel posModel;
    private volatile List<QueryTaggerFilter> filters =
            new LinkedList<QueryTaggerFilter>();

    public SHCQueryTagger(String model) throws IOException {
        posModel = POSModelFactory.loadModel(model);
        if (posModel == null) {
            throw new RuntimeException("pos model load failed " + model);
        }
    }
    
    public SHCQueryTagger(String model, QueryTaggerFilter... filter) throws IOException {
        posModel = POSModelFactory.loadModel(model);
        if (posModel == null) {
            throw new RuntimeException("pos model load failed " + model);
        }
        
        filters.addAll(Arrays.asList(filter));
    }

    /**
     * single best tagging of input
     */
    public String[] tag(String[] tokens) {
        if (tokens == null || tokens.length == 0) {
            throw new RuntimeException(
                    "the tokens is null or tokens length is zero,please check for it!");
        }
        // A new POSTaggerME per call means no tagger object is shared between calls.
        String[] tag = new POSTaggerME(posModel).tag(tokens);
        
        tag = filterTag(tag, tokens);

        return tag;
    }

    /**
     * returns the topK most likely tag sequences
     *
     * @param n
     *            - topK tags
     */
    public Sequence[] getTopNSequences(String[] tokens, int n) {
        // n is given as the tagger's beam size, which bounds how many sequences come back; these
        // sequences do not pass through the filters.
        return new POSTaggerME(posModel, n, 0).topKSequences(tokens);
    }

    public Sequence[] getTopNSequences(POSTaggerME posTagger, String[] tokens,
            int n) {
        return posTagger.topKSequences(tokens);

    }

    private String[] filterTag(String[] tag, String[] tokens) {
        if (filters != null) {
            for (QueryTaggerFilter filter : filters) {
                tag = filter.process(tag, tokens);
            }
            return tag;
        }

        return tag;
    }

    /**
     * Labels whose probability is below min_prob become "UNK". Example: outcomes [ATR, PRD] with
     * probabilities [0.9, 0.3] and min_prob 0.5 give [ATR, UNK].
     */
    public String[] getTagsAboveThreshold(Sequence seq, double min_prob) {
        double[] probs = seq.getProbs();
        int num_tokens = probs.length;
        String[] tokenLabels = seq.getOutcomes().toArray(new String[num_tokens]);
        String unknownTag = "UNK";

        for (int i = 0; i < tokenLabels.length; i++) {
            if (probs[i] < min_prob) {
                tokenLabels[i] = unknownTag;
            }
        }

        return tokenLabels;
    }

    public void addFilter(QueryTaggerFilter filter) {
        filters.add(filter);
    }

    public POSModel getModel() {
        return posModel;
    }
}
