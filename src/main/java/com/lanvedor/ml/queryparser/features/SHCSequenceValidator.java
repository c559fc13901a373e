/*
 * Decides, while OpenNLP searches tag sequences, whether a token may be given an outcome. An
 * outcome is a three-character label followed by an optional chunk marker such as ".B", and
 * validSequence requires a chunk to open with ".B" whenever the label changes. nlpValidation adds
 * a check against English part-of-speech tags from an OpenNLP model. It tags each sentence once
 * and caches the result in cachedSentence and cachedEnglishPOS.
 */
package com.lanvedor.ml.queryparser.features;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import opennlp.tools.postag.POSModel;
import opennlp.tools.postag.POSTagger;
import opennlp.tools.postag.POSTaggerME;
import opennlp.tools.postag.TagDictionary;
import opennlp.tools.util.SequenceValidator;

public class SHCSequenceValidator implements SequenceValidator<String> {

	private final int SHC_TAG_LEN = 3;

	/**
	 * Maps an English POS tag to the three-character labels it may carry; a tag absent from the
	 * map puts no limit on the label.
	 */
	protected Map<String, List<String>> posLabelToSHCLabelsMapping = new HashMap<String, List<String>>() {{
		put("JJ",  new ArrayList<String>() {{ add("PRD"); add("BRD"); add("CHR"); add("TEM"); add("ATR"); add("CLR"); add("MAT"); }});
		put("JJR", new ArrayList<String>() {{ add("PRD"); add("BRD"); add("CHR"); add("TEM"); }});
		put("JJS", new ArrayList<String>() {{ add("PRD"); add("BRD"); add("CHR"); add("TEM"); }});
			
		put("NN",  new ArrayList<String>() {{ add("PRD"); add("BRD"); add("CHR"); add("TEM"); add("GEN"); }});
		put("NNS", new ArrayList<String>() {{ add("PRD"); add("BRD"); add("CHR"); add("TEM"); add("GEN"); }});
		put("NNP", new ArrayList<String>() {{ add("PRD"); add("BRD"); add("CHR"); add("TEM"); }});
		put("NNPS",new ArrayList<String>() {{ add("PRD"); add("BRD"); add("CHR"); add("TEM"); }});
			
		put("CC",  new ArrayList<String>() {{ add("PRE"); add("PRD"); add("BRD"); }});
		put("IN",  new ArrayList<String>() {{ add("PRE"); add("PRD"); add("BRD"); }});
		put("CD",  new ArrayList<String>() {{ add("PRD"); add("BRD"); add("ATR"); add("GEN"); }});
			
		put("FW",  new ArrayList<String>() {{ add("PRD"); add("BRD"); add("CHR"); }});
			
		put("RB",  new ArrayList<String>() {{ add("PRD"); add("BRD"); add("CHR"); add("TEM"); }});
		put("RBR", new ArrayList<String>() {{ add("PRD"); add("BRD"); add("CHR"); add("TEM"); }});
		put("RBS", new ArrayList<String>() {{ add("PRD"); add("BRD"); add("CHR"); add("TEM"); }});
				
		put("VB",  new ArrayList<String>() {{ add("PRD"); add("BRD"); }});
		put("VBP", new ArrayList<String>() {{ add("PRD"); add("BRD"); }});
		put("VBZ", new ArrayList<String>() {{ add("PRD"); add("BRD"); }});
		put("VBD", new ArrayList<String>() {{ add("PRD"); add("BRD"); }});
		put("VBN", new ArrayList<String>() {{ add("PRD"); add("BRD"); }});
		put("VBG", new ArrayList<String>() {{ add("PRD"); add("BRD"); }});
	}};

	protected TagDictionary tagDictionary;
	protected POSTagger posTagger = null;
	protected String [] cachedSentence = null;
	protected String [] cachedEnglishPOS = null;
	

	public SHCSequenceValidator(TagDictionary tagDictionary) {
		this.tagDictionary = tagDictionary;

		// If the model resource is missing or unreadable, the exception is swallowed and posTagger
		// stays null; construction still succeeds.
		try (InputStream in = this.getClass().getResourceAsStream("/data/en-pos-maxent.bin")) {
			POSModel model = new POSModel(in);
			posTagger = new POSTaggerME(model);
		} catch (Exception ioe) {
			posTagger = null;
		}
	}
	

	@Override
	public boolean validSequence(int i, String[] inputSequence, String[] outcomesSequence, String outcome) {

		// the first lexical must open a chunk
		if (i == 0) {
			String SHCChunkingIdentifier = outcome.substring(SHC_TAG_LEN);
			// if no label, keep
			if (SHCChunkingIdentifier.length() == 0) return true;
			// if not the beginning of a chunk, drop it
			else if (!SHCChunkingIdentifier.equalsIgnoreCase(".B")) return false;
		}
		
		// if not the first lexical
		if (i > 0) {
			String SHCLabel = outcome.substring(0, SHC_TAG_LEN);
			String SHCPrevLabel = outcomesSequence[i-1].substring(0, SHC_TAG_LEN);
			String SHCChunkingIdentifier = outcome.substring(SHC_TAG_LEN);
			// if no label, keep
			if (SHCChunkingIdentifier.length() == 0) return true;
			// a label different from the previous one must open a chunk
			else if (!SHCPrevLabel.equalsIgnoreCase(SHCLabel) && !SHCChunkingIdentifier.equalsIgnoreCase(".B")) return false;
		}

		return true;
	}


	/**
	 * Example: if the tagger gives "NN" for token i, "GEN.I" passes when the previous outcome
	 * starts with "GEN", and "GEN.B" always passes. "MAT.B" fails because MAT is not listed for
	 * NN.
	 */
	protected boolean nlpValidation(int i, String[] inputSequence, String[] outcomesSequence, String outcome) {

		// The cache holds one sentence, so tagging runs once per sentence while the search asks
		// about each of its positions.
		if (!isInCache(inputSequence)) {
			String[] posTags = posTagger.tag(inputSequence);
			pushToCache(inputSequence, posTags);
		}

		String posLabel = cachedEnglishPOS[i];
		String SHCLabel = outcome.substring(0, SHC_TAG_LEN);
		String SHCChunkingIdentifier = outcome.substring(SHC_TAG_LEN);

		if (posLabelToSHCLabelsMapping.containsKey(posLabel)) {
			// if this English POS is included in POS map, and the corresponding SHC label is within
			if (posLabelToSHCLabelsMapping.get(posLabel).contains(SHCLabel)) {
				// first lexical is accepted
				if (i == 0) return true;
				// continuing the previous label, or opening a new chunk, is accepted
				String SHCPrevLabel = outcomesSequence[i-1].substring(0, SHC_TAG_LEN);
				if (SHCPrevLabel.equalsIgnoreCase(SHCLabel)) return true;
				else if (SHCChunkingIdentifier.equalsIgnoreCase(".B")) return true;
				return false;
			}
			return false;
		}
		
		return true;
	}


	/**
	 * Words are compared ignoring case, so a sentence that differs only in case reuses the cached
	 * tags.
	 */
	protected boolean isInCache(String [] sentence) {
		if (cachedSentence == null || sentence == null)
			return false;
		
		if (cachedSentence.length != sentence.length)
			return false;
		
		for (int i = 0; i < cachedSentence.length; i++)
			if (!cachedSentence[i].equalsIgnoreCase(sentence[i]))
				return false;

		return true;
	}


	/**
	 * Copies both arrays, so later changes to the caller's arrays do not alter the cache; tags
	 * must be at least as long as sentence.
	 */
	protected void pushToCache(String [] sentence, String [] tags) {
		int numLex = sentence.length;
		cachedSentence = new String [numLex];
		cachedEnglishPOS = new String [numLex];
		
		for (int i = 0; i < numLex; i++) {
			cachedSentence[i] = sentence[i];
			cachedEnglishPOS[i] = tags[i];
		}
	}

}
