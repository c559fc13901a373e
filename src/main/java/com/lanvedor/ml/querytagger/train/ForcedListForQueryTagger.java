package com.lanvedor.ml.querytagger.train;

import com.lanvedor.ml.queryparser.common.StringUtils;
import com.lanvedor.ml.querytagger.TextFileReader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/***
 * This class is used to load the tagging preference which includes lines of (term|tag|...).
 * The first value of each line is the key term, the remaining values are its tags.
 *
 */
public class ForcedListForQueryTagger {
	/**
	 * The constructor runs during class initialization and creates the map, so the map is never
	 * null once any static member is used.
	 */
	private static ForcedListForQueryTagger ourInstance = new ForcedListForQueryTagger();
	public static HashMap<String, List<String>> forcedListForQueryTagger;
	private static Boolean loaded = false;

	//Path
	public static String filePath;

	
	public static ForcedListForQueryTagger getInstance(){
		return ourInstance;
	}

	public static String getFilePath() {
		return filePath;
	}

	public static void setFilePath(String filePath) {
		ForcedListForQueryTagger.filePath = filePath;
	}

	//Variable initialization
	private ForcedListForQueryTagger(){
		forcedListForQueryTagger = new HashMap<String, List<String>>();
	}

	/***
	 * This method returns the list of terms to be forced tagged,
	 * loading it from the file on first use
	 */
	public static HashMap<String, List<String>> getForcedListForQueryTagger(){
		// The flag is set before reading, so a failed or empty read is never retried; a blank path
		// returns the empty map.
		if(!loaded && StringUtils.isNotBlank(filePath)){
			loadFromFile(filePath);
		}
		return forcedListForQueryTagger;
	}

	/***
	 * This method will be loading the file given as an input
	 */
	private static void loadFromFile(String filePath){
		loaded = true;
		List<String> file = TextFileReader.readFile(filePath);
		if(!file.isEmpty()){
			List<String> tempListOfValues;
			String keyForHashMap;
			
			// A line without "|" still yields a key with an empty tag list; an empty line yields
			// an empty-string key.
			for(String line : file){
					tempListOfValues = new ArrayList<String>(Arrays.asList(line.split("\\|")));

					//format the values - trim and lowercase
					tempListOfValues = formatInputValues(tempListOfValues);
					keyForHashMap = tempListOfValues.get(0);
					tempListOfValues.remove(0);
					
					//creating the hashmap
					forcedListForQueryTagger.put(keyForHashMap.toLowerCase(), tempListOfValues);
			}
		}		
	}

	private static List<String> formatInputValues(List<String> valuesList){
		List<String> tempValues = new ArrayList<String>();
		for(String value : valuesList){
			tempValues.add(value.trim().toLowerCase());
		}
		return tempValues;
	}
}
