package com.lanvedor.ml.queryparser.features;

import com.lanvedor.ml.queryparser.impl.DefaultSHCDictionary;
import com.lanvedor.ml.queryparser.model.SHCDictionary;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import opennlp.tools.dictionary.Dictionary;
import opennlp.tools.postag.DefaultPOSContextGenerator;

/**
 * Context generator adding affixes and bigrams of the abbreviation- and plural-normalised tokens
 * to the default features.
 */
public class SHCBigramContextGenerator extends DefaultPOSContextGenerator {

	private static final Pattern hasCap = Pattern.compile("[A-Z]");
	private static final Pattern hasNum = Pattern.compile("[0-9]");
	
	/** 
	 * Reference to the dictionary in super occupies private space
	 * Thus, it is re-instantiated here in order to be accessed by subclasses  
	 * the dict field will copy the dict field in super  */
	protected Dictionary dict = null;
	protected SHCDictionary shcDict = null;
	
	public SHCBigramContextGenerator(Dictionary dict) {
		// A cache size of 0 is passed through to the parent constructor unchanged.
		this(0, dict);
	}

	public SHCBigramContextGenerator(int cacheSize, Dictionary dict) {
		super(cacheSize, dict);
		this.dict = dict;
		// Uses the shared singleton dictionary for posteriors and flags.
		this.shcDict = DefaultSHCDictionary.getInstance();
	}
	
	public SHCBigramContextGenerator(Dictionary dict, SHCDictionary shcDict) {
		this(0, dict, shcDict);
	}

	public SHCBigramContextGenerator(int cacheSize, Dictionary dict, SHCDictionary shcDict) {
		super(cacheSize, dict);
		this.dict = dict;
		this.shcDict = shcDict;
	}

	
	@Override
	public String[] getContext(int i, String[] sentence, String[] prevDecisions, Object[] addArgs) {
		return getContext(i, sentence, prevDecisions);
	}

	
	@Override
	public String[] getContext(int index, Object[] tokens, String[] tags) {
		String[] sentence = (String[]) tokens;

		// transform sentence into its default form
		String[] processedSent = TextPreprocessing.transformAbbreviations(sentence);
		processedSent = TextPreprocessing.transformPluralNouns(processedSent); 

		// The default features are built from the raw tokens, while the custom ones use the
		// normalised tokens.
		String[] defaultContext = super.getContext(index, sentence, tags);

		List<String> newContext = new ArrayList<String>();
		String transformedLex = processedSent[index];

		/* custom features for each word */
		
		// (compute suffixes and prefixes of current word)	
		String[] suffs = getSuffixes(transformedLex);
		for (int i = 0; i < suffs.length; i++)
			newContext.add("suf=" + suffs[i]);
		String[] prefs = getPrefixes(transformedLex);
		for (int i = 0; i < prefs.length; i++)
			newContext.add("pre=" + prefs[i]);

		// (check for word containing a hyphen or capital letter)
		if (transformedLex.indexOf('-') != -1)
			newContext.add("h");
		if (this.hasCap.matcher(transformedLex).find())
			newContext.add("c");
		
		String current = processedSent[index];

		// Bigram features are only added when a neighbour exists; the *SE* and *SB* markers are
		// assigned but never added.
		if (sentence.length > (index + 1)) {
			String next = processedSent[index + 1];
			newContext.add("right_bigram=" + current + "_" + next);
		}
		else {
			String next = "*SE*";
		}
		
		if ((index - 1) >= 0) {
			String prev = processedSent[index - 1];
			newContext.add("left_bigram=" + prev + "_" + current);
		}
		else {
			String prev = "*SB*";
		}
		
		// keep the default features except the affix, hyphen and capital ones computed above
		for (int idx = 0; idx < defaultContext.length; idx++)
			if (!defaultContext[idx].startsWith("pre=") && !defaultContext[idx].startsWith("suf="))
				if (!defaultContext[idx].equalsIgnoreCase("h") && !defaultContext[idx].equalsIgnoreCase("c"))
					newContext.add(defaultContext[idx]);

		return newContext.toArray(new String[newContext.size()]);
	}
	
	
	protected List<String> getOutOfContextPosteriors(String lex, String contextPrefix) {
		// look up the posteriors available in the dictionary

		List<String> oocp_context = new ArrayList<String>();
		// Every posterior becomes a feature, for example "p_NN=" plus the bin of 0.87 * 100,
		// giving "p_NN=8".
		Map<String, Double> tagPosteriors = shcDict.getPosteriors(lex);

		// use all the posteriors
		for (Map.Entry<String, Double> tagpos : tagPosteriors.entrySet()) {
            StringBuilder strbld = new StringBuilder();  
            strbld.append(contextPrefix).append(tagpos.getKey()).append("=");
            // scale the value to a percentage before binning it
            strbld.append(numeralToCategorical(tagpos.getValue() * 100));
			oocp_context.add(strbld.toString());
		}
		
		return oocp_context;
	}
	
	
	/***
	 * Returns a prefix of the specified POS label. 
	 * 
	 * @param posLabel 		 POS label 
	 * @param len 			 number of starting characters to preserve
	 * @return				 specified POS label, truncated at the first 
	 * 						 len characters
	 */
	protected String getPOSPrefix(String posLabel, int len) {
		// Labels shorter than len are returned whole.
		if (posLabel.length() >= len)
			return posLabel.substring(0, len);
		return posLabel;
	}

	protected List<String> getTagBinaryMembership(String lex, String contextPrefix) {
        // look up the tag flags available in the dictionary

        List<String> tagMembership_context = new ArrayList<String>();
        Map<String, Boolean> tagMemberships = shcDict.getOOVFlags(lex);

        // keep only the tags whose flag is set
        for (Map.Entry<String, Boolean> tagmem : tagMemberships.entrySet()) {
            if (tagmem.getValue()) {
                StringBuilder strbld = new StringBuilder();  
                strbld.append(contextPrefix).append(tagmem.getKey());
                tagMembership_context.add(strbld.toString());
            }
        }
        
        return tagMembership_context;
    }
	
	// bins the value into buckets of ten
	protected String numeralToCategorical(Double val) {
    	StringBuilder strbld = new StringBuilder();
		
    	// Truncates toward zero, so 87.9 becomes "8" and 100 becomes "10".
    	strbld.append(val.intValue() / 10);

		return strbld.toString();
    }

}
