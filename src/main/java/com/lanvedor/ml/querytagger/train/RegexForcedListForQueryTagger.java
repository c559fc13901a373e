package com.lanvedor.ml.querytagger.train;

import com.lanvedor.ml.queryparser.common.StringUtils;
import com.lanvedor.ml.querytagger.TextFileReader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * This class loads the forced list provided by user. This list works more like a regex
 * and get the terms tagged according to it
 */
public class RegexForcedListForQueryTagger {
	private static RegexForcedListForQueryTagger ourInstance = new RegexForcedListForQueryTagger();
	private static Boolean loaded = false;

	//Path
	public static String filePath;
	public static HashMap<Pattern, List<String>> regexForcedListForQueryTagger;

	public static RegexForcedListForQueryTagger getInstance(){
		return ourInstance;
	}

	public static String getFilePath() {
		return filePath;
	}

	public static void setFilePath(String filePath) {
		RegexForcedListForQueryTagger.filePath = filePath;
	}

	//Variable initialization
	private RegexForcedListForQueryTagger(){
		regexForcedListForQueryTagger = new HashMap<Pattern, List<String>>();
	}

	public static HashMap<Pattern, List<String>> getRegexForcedListForQueryTagger(){
		if(!loaded && StringUtils.isNotBlank(filePath)){
			loadFromFile(filePath);
		}
		return regexForcedListForQueryTagger;
	}

	/***
	 * This will read the input file provided by the user.
	 * Lines with an invalid pattern are reported and skipped.
	 */
	private static void loadFromFile(String filePath){
		// The flag is set before any pattern compiles, so a file with bad lines is loaded once and
		// never re-read.
		loaded = true;
		List<String> file = TextFileReader.readFile(filePath);
		if(!file.isEmpty()){
			List<String> tempListOfValues;
			String keyForHashMap;
			
			for(String line : file){
					tempListOfValues = new ArrayList<String>(Arrays.asList(line.split("\\|")));

					// The key is compiled as written, neither trimmed nor lowercased, so spaces
					// and case around it become part of the regex.
					keyForHashMap = tempListOfValues.get(0);
					try{
						tempListOfValues.remove(0);
						//format the values - trim and lowercase
						tempListOfValues = formatInputValues(tempListOfValues);
						
						//creating the hashmap
						regexForcedListForQueryTagger.put(Pattern.compile(keyForHashMap), tempListOfValues);
					}catch (PatternSyntaxException e){
						// Only the bad line is dropped; the loop goes on with the next line.
						System.out.println("Error in the pattern syntax");
					}		
			}
		}		
	}

	/***
	 * We need to clean up the data using this method
	 */
	private static List<String> formatInputValues(List<String> valuesList){
		List<String> tempValues = new ArrayList<String>();
		for(String value : valuesList){
			tempValues.add(value.trim().toLowerCase());
		}
		return tempValues;
	}
}
