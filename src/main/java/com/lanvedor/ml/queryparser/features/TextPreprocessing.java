/*
 * Normalises a tokenised query into new arrays of the same length, leaving the input untouched:
 * one pass replaces whole-token unit and product abbreviations with full words, the other reduces
 * each token with the Morpha stemmer.
 */
package com.lanvedor.ml.queryparser.features;

import edu.washington.cs.knowitall.morpha.MorphaStemmer;

import java.util.HashMap;
import java.util.Map;

public class TextPreprocessing {

		/**
		 * Matching is exact and case-sensitive, so "Oz" or "oz," stay unchanged; dotted and
		 * undotted forms are separate keys.
		 */
		protected static final Map <String, String> abbreviations = 
				new HashMap <String, String> () {{ 
					put("thru", "through"); 
					put("tv", "television");
					put("tvs", "televisions");
					put("fridge", "refrigerator");
					put("cu.", "cubic");
					put("cu", "cubic");
					put("ft.", "foot");
					put("ft", "feet");
					put("in.", "inch");
					put("yd.", "yard");
					put("yd", "yard") ;
					put("mi.", "mile");
					put("mi", "mile");
					put("p.", "point");
					put("p", "point");
					put("rd.", "rod");
					put("rd", "rod");
					put("sq", "square");
					put("sq.", "square");
					put("tsp", "teaspoon");
					put("tbsp", "tablespoon");
					put("fl.", "fluid");
					put("fl", "fluid");
					put("oz.", "ounce");
					put("oz", "ounce");
					put("pt.", "pint");
					put("pt", "pint");
					put("pc.", "piece");
					put("pc", "piece");
					put("qt.", "quart");
					put("qt", "quart");
					put("gal.", "gallon");
					put("gal", "gallon");
					put("bbl.", "barrel");
					put("bbl", "barrel");
					put("pk.", "peck");
					put("pk", "peck");
					put("bu.", "bushel");
					put("bu", "bushel");
					put("lb.", "pound");
					put("lb", "pound");
					put("cal.", "calorie");
					put("cal", "calorie");
					put("flex", "flexible");
			}};
		
		/**
		 * Example: {"2","cu.","ft","fridge"} becomes {"2","cubic","feet","refrigerator"}; a null
		 * array throws, while a null token is copied as is.
		 */
		public static String[] transformAbbreviations(String[] sentence) {
			String[] processedSentence = new String[sentence.length];
			for (int index = 0; index < sentence.length; index++)
				if (abbreviations.containsKey(sentence[index]))
					processedSentence[index] = abbreviations.get(sentence[index]);
				else
					processedSentence[index] = sentence[index];
			return processedSentence;
		}

		/**
		 * Each token is stemmed alone, without neighbouring words; an empty array returns an empty
		 * array.
		 */
		public static String[] transformPluralNouns(String[] sentence) {
			String[] processedSentence = new String[sentence.length];
			for (int index = 0; index < sentence.length; index++)
				processedSentence[index] = MorphaStemmer.morpha(sentence[index], false);
			return processedSentence;
		}
}
