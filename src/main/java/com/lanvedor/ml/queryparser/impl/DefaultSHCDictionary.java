package com.lanvedor.ml.queryparser.impl;

import com.lanvedor.ml.queryparser.bean.TagName;
import com.lanvedor.ml.queryparser.common.TagUtil;
import com.lanvedor.ml.queryparser.model.LanguageModel;
import com.lanvedor.ml.queryparser.model.SHCDictionary;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class represents the default implementation of SHCDictionary interface: a dictionary class 
 * that encapsulates the language models that are generated for the different taggers.  
 * The language models are loaded from resources in ARPA format.
 */
public class DefaultSHCDictionary  
	implements SHCDictionary
{
	private static  DefaultSHCDictionary  inst    = null;
	private static  final Object          LOCK    = new Object();
	
	protected Map<String, LanguageModel> languageModels = null;
	protected Map<String, Double>        priors         = null;
	protected TagUtil                    tagUtilObj     = TagUtil.getInstance();
	
	/**
	 * Returns the shared dictionary for SHC, creating it on first use.
	 */
	public static DefaultSHCDictionary getInstance()
	{
		// All access to inst is under LOCK, so only one dictionary is ever built even with
		// concurrent first calls.
		synchronized (LOCK)
		{
			if (inst == null)
			{
				inst = new DefaultSHCDictionary();
			}
		}
			
		return inst;
	}
	
	/**
	 * Constructs a new dictionary for SHC.
	 */
	private DefaultSHCDictionary()
	{
        List<TagName> tagsInfo      = tagUtilObj.getTaggerList();
        languageModels 				= new HashMap<String, LanguageModel>(tagsInfo.size());
        priors      				= new HashMap<String, Double>(tagsInfo.size());
        
        LanguageModel lm            = null;
        String        fullFileName  = "";
        Double        normalizer    = 0.0;
         
		for (TagName tagInfo : tagsInfo)
		{
			String lmDataFile = tagInfo.getFile();
			String tag  = tagInfo.getName();
			
            // Models are loaded as classpath resources under /data/, with ".arpa" appended to the
            // tagger's file name.
            fullFileName = "/data/" + lmDataFile + ".arpa"; 
            lm = new LanguageModelImpl(fullFileName);
            languageModels.put(tag, lm);
            
            // A tag's prior is proportional to its model's total n-gram count; e.g. counts 300 and
            // 100 give priors 0.75 and 0.25.
            Double vocabSize = (double)lm.getVocabularySize();
            priors.put(tag, vocabSize);
            normalizer  += vocabSize;
		}
		
		for (String tag : languageModels.keySet())
		{
			// If every model has zero n-grams the normalizer is 0 and each prior becomes NaN.
			priors.put(tag, priors.get(tag)/normalizer);
		}
	}
	
	/**
	 * Returns all the existing tags within this dictionary.
	 */
	public String[] getTagLabels()
	{
		Set<String> tags = languageModels.keySet();
		return tags.toArray(new String[tags.size()]);
	}
	
	/**
	 * Returns total number of unique tags in this dictionary.
	 */
	public int getNumTags()
	{
		return languageModels.size();
	}
	
	/**
	 * Returns the whole language model that has been computed for the provided tag.
	 */
	public LanguageModel getLanguageModel(String tag)
	{
		if (languageModels.containsKey(tag))
		{
			return languageModels.get(tag);
		}
		
		return null;
	}
	
	/**
	 * Returns the prior probability estimated for a given tag.
	 */
	public double getPrior(String tag)
	{
		if (priors.containsKey(tag))
		{
			return priors.get(tag).doubleValue();
		}
		
		// NaN, not 0, marks an unknown tag so it cannot be mistaken for a real prior.
		return Double.NaN;
	}
	
	/**
	 * Returns all the prior probabilities estimated for all considered tags.
	 */
	public Map<String, Double> getPriors()
	{
		// Returns the live map, so changes by callers alter the priors used by getPosteriors.
		return priors;
	}
	
	/**
	 * Returns the posterior probability estimated for possible tags, 
	 * given a provided word.
	 */
	public Map<String, Double> getPosteriors(String word)
	{
		String[] allTags     = getTagLabels();
		
		Map<String, Double> posteriors = new HashMap<String, Double>(allTags.length);
		
		Double normalizer = 0.0;
		for (String tag : allTags)
		{
			Double prior      = priors.get(tag);
			Double prob       = languageModels.get(tag).getProbability(word);
			// Bayes numerator prior * P(word | tag); dividing by the sum below gives posteriors
			// that add to 1.
			Double posterior  = prior * prob;
			
			normalizer += posterior;
			posteriors.put(tag, posterior);
		}
		
		for (String tag : allTags)
		{
			// If every product is 0 the division gives NaN for all tags.
			posteriors.put(tag, posteriors.get(tag)/normalizer);
		}
		
		return posteriors;
	}
	
	/**
	 * Returns, for each tag, whether the given word is missing from that tag's language model.
	 */
	public Map<String, Boolean> getOOVFlags(String word)
	{
		String[] allTags     = getTagLabels();
		
		Map<String, Boolean> OOVFlags = new HashMap<String, Boolean>(allTags.length);
		
		for (String tag : allTags)
		{
			// Lookup is by exact key, so the word must match the model's n-gram text, with single
			// spaces between words.
			OOVFlags.put(tag, !languageModels.get(tag).isExisted(word));
		}
		
		return OOVFlags;
	}
	
}
