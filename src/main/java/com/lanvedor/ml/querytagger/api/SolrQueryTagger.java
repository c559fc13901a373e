/*
 * Finds product names in search phrases. Each instance loads an SHCQueryTagger model, builds a
 * POSTaggerME that returns only the single best sequence, and takes shallow copies of the regex
 * and exact-phrase forced-list maps held by two singletons. The extraction methods tokenize a
 * phrase, pass its best tag sequence through getTagsAboveThreshold with threshold 0.2, and join
 * the tokens tagged PRD into product strings. extractMultipleProducts tries the regex map first,
 * then the exact lowercased phrase, then the model, and in index mode expands each multi-word
 * product into its word suffixes.
 */
package com.lanvedor.ml.querytagger.api;

import com.lanvedor.ml.queryparser.tokenize.SentenceTokenizer;
import com.lanvedor.ml.querytagger.SHCQueryTagger;
import com.lanvedor.ml.querytagger.train.ForcedListForQueryTagger;
import com.lanvedor.ml.querytagger.train.RegexForcedListForQueryTagger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.regex.Pattern;

import opennlp.tools.postag.POSModel;
import opennlp.tools.postag.POSTaggerME;
import opennlp.tools.util.Sequence;

import org.apache.commons.lang.StringUtils;

// extract the relavent information

public class SolrQueryTagger {
	public static final String ALPHA_NUMERIC_PATTERN = "[^a-zA-Z0-9&-~]";

	/**
	 * Matches any character that is not an ASCII letter, digit or dot; main replaces each such
	 * character with a space before collapsing whitespace.
	 */
	public static final String ALPHA_NUMERIC_PATTERN_STRICT = "[^a-zA-Z0-9\\.]";
	public static final String ALPHA_NUMERIC_PATTERN_SPACE = "[^a-zA-Z0-9&~ ]";
	/**
	 * These paths are static, so every instance shares them, and each constructor that takes list
	 * paths overwrites them.
	 */
	public static String filePathForForcedList;
	public static String filePathForRegexForcedList;

	/**
	 * Built once in the constructor as shallow copies, so this instance does not see entries added
	 * to the singleton maps afterwards. The lists inside are still the same objects the singletons
	 * hold.
	 */
	HashMap<Pattern, List<String>> regexForcedMap;
	HashMap<String, List<String>> forcedListMap;

	/**
	 * Every constructor sets this to 0.2; it is passed to getTagsAboveThreshold on every
	 * extraction.
	 */
	double threshold = -1;
	SentenceTokenizer tokenizer = null;
	String modelFile = null;
	SHCQueryTagger tagger = null;
	private Lock lock;
	/**
	 * Beam size 1, so this tagger yields only the best sequence. Callers get it from getPOSTagger
	 * and pass it back into the extraction methods.
	 */
	POSTaggerME posTagger = null;
	SolrQueryTagger instance = null;
	
	
	/**
	 * Uses whatever file paths the forced-list singletons already hold. Any failure while reading
	 * the two maps is rethrown wrapped in an IOException.
	 */
	public SolrQueryTagger(String model) throws IOException {
		threshold = 0.2;
		modelFile = model;
		tagger = new SHCQueryTagger(model);
		tokenizer = SentenceTokenizer.getInstance();
		POSModel posModel = tagger.getModel();
		posTagger = new POSTaggerME(posModel, 1, 0);
		try {
			RegexForcedListForQueryTagger.getInstance();
			regexForcedMap = new HashMap<Pattern, List<String>>(RegexForcedListForQueryTagger.getRegexForcedListForQueryTagger());
			ForcedListForQueryTagger.getInstance();
			forcedListMap = new HashMap<String, List<String>>(ForcedListForQueryTagger.getForcedListForQueryTagger());
		} catch (Exception e) {
			throw new IOException("SolrQueryTagger.SolrQueryTagger error occured in the constructor", e);
		}
	}

	/**
	 * The paths are stored and passed to both singletons before the maps are read and copied, so
	 * the copies are taken after the new paths are in place.
	 */
	public SolrQueryTagger(String model, String filePathForForcedList, String filePathForRegexForcedList) throws IOException {
		threshold = 0.2;
		modelFile = model;
		tagger = new SHCQueryTagger(model);
		tokenizer = SentenceTokenizer.getInstance();
		POSModel posModel = tagger.getModel();
		posTagger = new POSTaggerME(posModel, 1, 0);

		SolrQueryTagger.filePathForForcedList = filePathForForcedList;
		ForcedListForQueryTagger.getInstance();
		ForcedListForQueryTagger.setFilePath(filePathForForcedList);
		SolrQueryTagger.filePathForRegexForcedList = filePathForRegexForcedList;
		RegexForcedListForQueryTagger.getInstance();
		RegexForcedListForQueryTagger.setFilePath(filePathForRegexForcedList);
		try {
			RegexForcedListForQueryTagger.getInstance();
			regexForcedMap = new HashMap<Pattern, List<String>>(RegexForcedListForQueryTagger.getRegexForcedListForQueryTagger());
			ForcedListForQueryTagger.getInstance();
			forcedListMap = new HashMap<String, List<String>>(ForcedListForQueryTagger.getForcedListForQueryTagger());
		} catch (Exception e) {
			throw new IOException("SolrQueryTagger.SolrQueryTagger error occured in the constructor", e);
		}
	}

	/**
	 * Like the model-path constructor, but loads the fixed model name
	 * "Bigram.large.train.nochunk.model".
	 */
	public SolrQueryTagger() throws IOException {
		threshold = 0.2;
		modelFile = "Bigram.large.train.nochunk.model";
		tagger = new SHCQueryTagger(modelFile);
		POSModel posModel = tagger.getModel();
		tokenizer = SentenceTokenizer.getInstance();
		posTagger = new POSTaggerME(posModel, 1, 0);
		try {
			RegexForcedListForQueryTagger.getInstance();
			regexForcedMap = new HashMap<Pattern, List<String>>(RegexForcedListForQueryTagger.getRegexForcedListForQueryTagger());
			ForcedListForQueryTagger.getInstance();
			forcedListMap = new HashMap<String, List<String>>(ForcedListForQueryTagger.getForcedListForQueryTagger());
		} catch (Exception e) {
			throw new IOException("SolrQueryTagger.SolrQueryTagger error occured in the constructor", e);
		}
	}

	/**
	 * Combines the fixed model name with caller-supplied list paths, which are set on the
	 * singletons before the maps are read.
	 */
	public SolrQueryTagger(String filePathForForcedList, String filePathForRegexForcedList) throws IOException {
		threshold = 0.2;
		modelFile = "Bigram.large.train.nochunk.model";
		tagger = new SHCQueryTagger(modelFile);
		POSModel posModel = tagger.getModel();
		tokenizer = SentenceTokenizer.getInstance();
		posTagger = new POSTaggerME(posModel, 1, 0);
		
		SolrQueryTagger.filePathForForcedList = filePathForForcedList;
		ForcedListForQueryTagger.getInstance();
		ForcedListForQueryTagger.setFilePath(filePathForForcedList);
		SolrQueryTagger.filePathForRegexForcedList = filePathForRegexForcedList;
		RegexForcedListForQueryTagger.getInstance();
		RegexForcedListForQueryTagger.setFilePath(filePathForRegexForcedList);
		RegexForcedListForQueryTagger.getInstance();
		// Failures while loading the lists propagate to the caller as they are; the other
		// constructors wrap them in an IOException.
		regexForcedMap = new HashMap<Pattern, List<String>>(RegexForcedListForQueryTagger.getRegexForcedListForQueryTagger());
		ForcedListForQueryTagger.getInstance();
		forcedListMap = new HashMap<String, List<String>>(ForcedListForQueryTagger.getForcedListForQueryTagger());
	}
	
	/**
	 * Tags with SHCQueryTagger's own tagger and keeps only the first sequence. The map always
	 * holds the single key "PRD": the PRD tokens in order, joined by spaces, or "" when there are
	 * none. For tags PRD O PRD on "shirt and gloves", the value is "shirt gloves".
	 */
	public HashMap<String, String> getTaggedObject(String phrase) {
		HashMap<String, String> taggedObject = new HashMap<String, String>();
		String tokens[] = this.tokenizer.tokenize(phrase);
		Sequence[] topNSolutions = this.tagger.getTopNSequences(tokens, 1);
		Sequence solution = topNSolutions[0];
		String tags[] = this.tagger.getTagsAboveThreshold(solution,
				this.threshold);
		populateField(taggedObject, tokens, tags);
		return taggedObject;
	}

	/**
	 * Same result as getTaggedObject(String), but the sequence comes from the supplied tagger.
	 */
	public HashMap<String, String> getTaggedObject(POSTaggerME posTagger,
			String phrase) {
		HashMap<String, String> taggedObject = new HashMap<String, String>();
		String tokens[] = this.tokenizer.tokenize(phrase);
		Sequence[] topNSolutions = this.tagger.getTopNSequences(posTagger,
				tokens, 1);
		Sequence solution = topNSolutions[0];
		String tags[] = this.tagger.getTagsAboveThreshold(solution,
				this.threshold);
		populateField(taggedObject, tokens, tags);
		return taggedObject;
	}

	/**
	 * Returns a one-element list whose entry follows populateFieldRules; the entry is "" when no
	 * token is tagged PRD.
	 */
	public ArrayList<String> extractProduct(POSTaggerME posTagger, String phrase) {
		ArrayList<String> result = new ArrayList<String>();
		String tokens[] = this.tokenizer.tokenize(phrase);
		Sequence[] topNSolutions = this.tagger.getTopNSequences(posTagger,
				tokens, 1);
		Sequence solution = topNSolutions[0];
		final String tags[] = this.tagger.getTagsAboveThreshold(solution,
				this.threshold);
		result = populateFieldRules(tokens, tags);
		return result;
	}

	public ArrayList<String> extractMultipleProducts(POSTaggerME posTagger,
			String phrase, String mode) {
		// Any mode other than "index" or "query" returns an empty list without tagging.
		if ((!mode.equals("index")) && (!mode.equals("query"))) {
			return new ArrayList<String>();
		}
		ArrayList<String> result = new ArrayList<String>();

		if (!regexForcedMap.isEmpty()) {
			result = fetchProductUsingRegexList(phrase);
		}
		
		// The exact-phrase lookup runs only when the regex step found nothing. A phrase missing
		// from the map gives null, which sends control to the model below.
		if (!forcedListMap.isEmpty() && (result == null || result.isEmpty())) {
			result = (ArrayList<String>) forcedListMap.get(phrase.toLowerCase());
		}

		if (result == null || result.isEmpty()) {
			// if not done with forced list and regex list, perform default
			// tagging
			String tokens[] = this.tokenizer.tokenize(phrase);
			Sequence[] topNSolutions = this.tagger.getTopNSequences(posTagger, tokens, 1);
			Sequence solution = topNSolutions[0];
			final String tags[] = this.tagger.getTagsAboveThreshold(solution, this.threshold);
			result = formProd(tokens, tags);
		}

		// Index mode builds a new list of suffixes. Query mode returns the result as it is, so
		// after a forced-list hit it returns the list object held in the map itself.
		if (mode.equals("index")) {
			result = formatResultSet(result);
			return result;
		} else if (mode.equals("query")) {
			return result;
		} else {
			return result;
		}
	}

	/**
	 * Uses matches(), so a pattern must match the whole phrase; the phrase is not lowercased
	 * first, unlike in the exact lookup. Patterns are tried in HashMap key order, and the first
	 * match wins. With no match the result is an empty list.
	 */
	private ArrayList<String> fetchProductUsingRegexList(String input) {
		ArrayList<String> resultsFromMap = new ArrayList<String>();
		Set<Pattern> regexRules = regexForcedMap.keySet();

		for (Pattern regexRule : regexRules) {
			if (regexRule.matcher(input).matches()) {
				resultsFromMap = (ArrayList<String>) regexForcedMap.get(regexRule);
				return resultsFromMap;
			}
		}
		return resultsFromMap;
	}

	private void populateField(HashMap<String, String> taggedObject,
			String[] tokens, String[] tags) {
		StringBuilder res = new StringBuilder();
		int i;
		for (i = 0; i < tokens.length; i++) {
			// Reads tags by token index, so tags must be at least as long as tokens.
			if (tags[i].equals("PRD")) {
				res.append(tokens[i] + " ");
			}
		}
		taggedObject.put("PRD", res.toString().trim());
	}

	/**
	 * wpos ends at the last "with", "without", "for" or "w/o"; matching is case-sensitive. Only
	 * PRD tokens before that word are kept, and if there are none, all PRD tokens are kept. For
	 * "samsung refrigerator with tv" tagged PRD PRD O PRD the result is ["samsung refrigerator"].
	 */
	private ArrayList<String> populateFieldRules(String[] tokens, String[] tags) {
		ArrayList<String> result = new ArrayList<String>();
		int wpos = -1;
		for (int i = 0; i < tokens.length; i++) {
			if (tokens[i].equals("with") || tokens[i].equals("without")
					|| tokens[i].equals("for") || tokens[i].equals("w/o")) {
				wpos = i;
			}
		}
		StringBuilder res = new StringBuilder();
		if (wpos == -1) {
			for (int i = 0; i < tokens.length; i++) {
				if (tags[i].equals("PRD")) {
					res.append(tokens[i] + " ");
				}
			}
		} else if (wpos != -1) {
			for (int i = 0; i < tokens.length; i++) {
				if (i < wpos) {
					if (tags[i].equals("PRD")) {
						res.append(tokens[i] + " ");
					}
				}
			}
			if (res.toString().isEmpty()) {
				for (int i = 0; i < tokens.length; i++) {
					if (tags[i].equals("PRD")) {
						res.append(tokens[i] + " ");
					}
				}
			}
		}
		result.add(res.toString().trim());
		return result;
	}

	/**
	 * Returns each suffix starting at every word. For "hand gloves" the result is ["hand gloves",
	 * "gloves"]. Each suffix starts at its own word, wherever the word also occurs; the empty
	 * words between repeated spaces start none.
	 */
	public static String[] splitTags(String multipleTags) {

		List<String> temporaryBuffer = new ArrayList<String>();
		String[] splitMultipleTags = multipleTags.split(" ");
		int start = 0;

		for (String tag : splitMultipleTags) {
			if (!tag.isEmpty()) {
				temporaryBuffer.add(multipleTags.substring(start));
			}
			// start advances by the word's length plus the single space that split removed, so
			// empty words from repeated spaces still move it by one. For "a  b" the words are "a",
			// "", "b", start goes 0, 2, 3, and the result is ["a  b", "b"].
			start += tag.length() + 1;
		}
		return temporaryBuffer.toArray(new String[0]);
	}

	/**
	 * Each multi-word entry is replaced by its suffixes, and single words are kept as they are.
	 * For ["hand gloves", "shirt"] the result is ["hand gloves", "gloves", "shirt"].
	 */
	public static ArrayList<String> formatResultSet(ArrayList<String> resultSet) {

		List<String> finalResultSet = new ArrayList<String>();

		for (String tag : resultSet) {
			String[] splitWords = tag.trim().split(" ");
			if (splitWords.length > 1) {
				finalResultSet.addAll(Arrays.asList(splitTags(tag)));
			} else {
				finalResultSet.add(tag);
			}
		}
		return (ArrayList<String>) finalResultSet;
	}

	/**
	 * Groups consecutive PRD tokens into separate products. For tags PRD PRD O PRD on "a b c d",
	 * the result is ["a b", "d"]. Every group is trimmed.
	 */
	public ArrayList<String> formProd(final String tokens[], final String tag[]) {
		ArrayList<String> result = new ArrayList<String>();
		// Like populateFieldRules, wpos is the last marker word, and only PRD tokens before it are
		// grouped in the first pass.
		int wpos = -1;
		for (int i = 0; i < tokens.length; i++) {
			if (tokens[i].equals("with") || tokens[i].equals("without")
					|| tokens[i].equals("for") || tokens[i].equals("w/o")) {
				wpos = i;
			}
		}
		StringBuilder res = new StringBuilder();
		int previndex = -1;

		if (wpos != -1) {
			for (int i = 0; i < tokens.length; i++) {
				// A PRD token extends the current group when it is the first PRD seen or directly
				// follows the previous PRD token.
				if ((previndex == -1 && tag[i].equals("PRD") && i < wpos)
						|| (previndex == i - 1 && tag[i].equals("PRD") && i < wpos)) {
					res.append(tokens[i] + " ");
					previndex = i;
				} else if (tag[i].equals("PRD") && i < wpos) {
					if (!res.equals("")) {
						result.add(res.toString().trim());
						res = new StringBuilder();
					}
					res.append(tokens[i] + " ");
					previndex = i;
				}
			}

			// Stores the last open group, which the loop leaves unstored.
			if (!res.toString().equals("")) {
				result.add(res.toString().trim());
			}
		}
		// The first pass leaves the result empty only when no PRD token came before the marker,
		// and then previndex is still -1 and res is empty, so this pass starts fresh over all
		// tokens. For "gloves for kids" tagged PRD O PRD, the first pass already gives ["gloves"]
		// and this pass is skipped.
		if (wpos == -1 || result.size() == 0) {
			for (int i = 0; i < tokens.length; i++) {
				if ((previndex == -1 && tag[i].equals("PRD"))
						|| (previndex == i - 1 && tag[i].equals("PRD"))) {
					res.append(tokens[i] + " ");
					previndex = i;
				} else if (tag[i].equals("PRD")) {
					if (!res.equals("")) {
						result.add(res.toString().trim());
						res = new StringBuilder();
					}
					res.append(tokens[i] + " ");
					previndex = i;
				}
			}
			if (!res.toString().equals("")) {
				result.add(res.toString().trim());
			}
		}
		return result;
	}

	public POSTaggerME getPOSTagger() {
		return this.posTagger;
	}

	/**
	 * Runs each extraction method on sample phrases and prints the results. The model and both
	 * list files must load, or the constructor throws.
	 */
	public static void main(String[] arg) throws IOException {

		String workingDir = System.getProperty("user.dir");
		
		// The lists are read from the project's resources under the working directory.
		SolrQueryTagger tagger = new SolrQueryTagger(workingDir + "/src/main/resources/QueryTaggerExceptionList.txt", workingDir + "/src/main/resources/QueryTaggerRegexList.txt");
		
		HashMap<String, String> res2 = tagger.getTaggedObject(tagger.getPOSTagger(), "side mounting dishwasher brackets");
		System.out.println(res2.get("PRD"));
		res2 = tagger.getTaggedObject(tagger.getPOSTagger(), "samsung tv");
		System.out.println(res2.get("PRD"));
		res2 = tagger.getTaggedObject(tagger.getPOSTagger(),
				"shirt pants and hand gloves");
		System.out.println(res2.get("PRD"));
		res2 = tagger.getTaggedObject(
				tagger.getPOSTagger(),
				"Ladies Silver Oval with Diamond and Silver Indexes and Hands Watch");
		System.out.println(res2.get("PRD"));
		ArrayList<String> result = new ArrayList<String>();
		result = tagger.extractProduct(tagger.getPOSTagger(), "Craftsman 16 oz. Ball Pein Hammer");
		System.out.println(result.get(0));

		result = tagger.extractProduct(tagger.getPOSTagger(), "samsung refrigerator with tv");
		System.out.println(result.get(0));
		result = tagger.extractProduct(
				tagger.getPOSTagger(),
				"Ladies Silver Oval with Diamond and Silver Indexes and Hands Watch");
		System.out.println(result.get(0));
		res2 = tagger.getTaggedObject(tagger.getPOSTagger(), "japanese floor mats");
		System.out.println(res2.get("PRD"));
		res2 = tagger
				.getTaggedObject(tagger.getPOSTagger(), "japanese. floor in. mats");
		System.out.println(res2.get("PRD"));

		String example = "hello # ` ! ~ ^ % @ @#$#@$#@%#@^&**()()_+=    world";
		String example2 = "in. ft. world. 12.9' \\ \\\\";
		// Every symbol in the example turns into a space, and normalizeSpace collapses the runs,
		// so this prints "hello world".
		System.out.println(StringUtils.normalizeSpace(example.replaceAll(
				SolrQueryTagger.ALPHA_NUMERIC_PATTERN_STRICT, " ")));
		ArrayList<String> res = new ArrayList<String>();
		res = tagger.extractProduct(tagger.getPOSTagger(),
				"sun shades or canopy for riding lawn mowers");
		for (String ste : res) {
			System.out.println(ste);
		}

		res = tagger.extractMultipleProducts(tagger.getPOSTagger(),
				"I love chicago", "query");
		for (String ste : res) {
			System.out.println(ste);
		}

		res = tagger.extractMultipleProducts(tagger.getPOSTagger(),
				"shirt pants and hand gloves", "index");
		for (String ste : res) {
			System.out.println(ste);
		}

		res = tagger
				.extractMultipleProducts(
						tagger.getPOSTagger(),
						"Husqvarna 585729103 122HD45 Toy Kids Battery Operated Hedge Trimmer",
						"query");
		for (String ste : res) {
			System.out.println(ste);
		}

		res = tagger
				.extractMultipleProducts(
						tagger.getPOSTagger(),
						"Husqvarna 585729103 122HD45 Toy Kids Battery Operated Hedge Trimmer",
						"index");
		for (String ste : res) {
			System.out.println(ste);
		}

		result = tagger
				.extractMultipleProducts(
						tagger.getPOSTagger(),
						"Hat Jacket Pants shoes Oven Mitt Fits 18\" American Girl\u00ae Doll Clothes & Accessories",
						"index");
		for (String ste : result) {
			System.out.println(ste);
		}
		res.clear();

	}

	/**
	 * Builds a new tagger, including the model and list loading, on every call, and discards the
	 * extraction result.
	 */
	public static void performSearch() throws IOException {

		String workingDir = System.getProperty("user.dir");
		SolrQueryTagger sqt = new SolrQueryTagger(workingDir + "/src/main/resources/QueryTaggerExceptionList.txt", workingDir + "/src/main/resources/QueryTaggerRegexList.txt");
		sqt.extractMultipleProducts(sqt.getPOSTagger(), "microwave", "query");
	}
}
