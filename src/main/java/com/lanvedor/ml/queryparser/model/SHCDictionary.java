package com.lanvedor.ml.queryparser.model;

import java.util.Map;

/**
 * This is the main dictionary for Query parser to initialize. Users should provide at least:
 * <ul>
 * <li>the multinomial/Markov Language Models in ARPA format for each tag</li>
 * </ul>
 * 
 * From the LMs fed to the dictionary, the dictionary will assign prior for each tag
 */
public interface SHCDictionary {

    /**
     * Get the list of tags used in this query parser.
     */
    public String[] getTagLabels();

    /**
     * @return number of tags
     */
    public int getNumTags();

    /**
     * Retrieve language model of a given tag
     * 
     * @param tag
     */
    public LanguageModel getLanguageModel(String tag);

    /**
     * Get prior value of a given tag
     * 
     * @param tag
     * @return NaN if the given tag is invalid
     */
    public double getPrior(String tag);

    /**
     * Get a map of priors
     * 
     * @return a map of (tag, prior)
     */
    public Map<String, Double> getPriors();

    /**
     * Get a map of posteriors of a input word
     * 
     * @return a map of (tag, posterrior)
     */
    public Map<String, Double> getPosteriors(String word);

    /**
     * Identify if a given word is out of the vocabulary set of each tag
     * 
     * @param word
     * @return a map of (tag, flag)
     */
    public Map<String, Boolean> getOOVFlags(String word);
}
