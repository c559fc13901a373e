package com.lanvedor.ml.queryparser.model;

import java.util.Map;

/**
 * A simple interface for holding
 * <ul>
 * <li>the multinomial/Markov Language Model using ARPA format</li>
 * </ul>
 */
public interface LanguageModel {

    /**
     * Provides Vocabulary size
     * 
     * @return the size of the vocabulary defined in the language model
     */
    public int getVocabularySize();

    /**
     * Provides probability of a given ngram
     * 
     * @return the probability of the ngram in the language model
     */
    public double getProbability(String unigram);

    /**
     * Provides probability of a give sentence (already tokenized to words)
     * 
     * @return the probability of the sentence in the language model
     */
    public double getProbability(String[] sentence);

    /**
     * Identify if the input ngram is in the training data set
     * 
     * @param ngram
     */
    public boolean isExisted(String ngram);

    /**
     * Retrieve the probability of unseen words
     * 
     * @return OOV probability
     */
    public double getOOVProbability();

    /**
     * All grams in the vocabulary with their log10 probabilities.
     */
    public Map<String, Double> getAllGrams();

}
