package com.lanvedor.ml.querytagger;

import au.com.bytecode.opencsv.CSVReader;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public class NgramDictionary implements Dictionary {
	private Map<String, Integer> dictionary = new HashMap<String, Integer>();
	private String dictionaryFilePath;
	
	/**
	 * Shared across instances and keyed by source name, so each source is parsed once per JVM.
	 */
	private static Map<String, NgramDictionary> dictionaryMap
		= new HashMap<String, NgramDictionary>();
	
	public static NgramDictionary create(String filename) throws FileNotFoundException {
	    return new NgramDictionary(filename); 
	}
	
	public static NgramDictionary create(InputStream is, String ngramSource)
	throws FileNotFoundException {
	  // Check, insert and read under one lock so two callers cannot both build the same source nor
	  // read while another inserts; later callers get the first dictionary and their stream is not
	  // read.
	  synchronized (dictionaryMap) {
	    if (!dictionaryMap.containsKey(ngramSource)) {
	      dictionaryMap.put(ngramSource, new NgramDictionary(is));
	    }
	    return dictionaryMap.get(ngramSource);
	  }
	}

	public NgramDictionary(String filePath) throws FileNotFoundException {
	    this.dictionaryFilePath = filePath;
	    init(new FileInputStream(filePath));
	}

	public NgramDictionary(InputStream is) {
		init(is);
	}
	
    @Override
    public boolean isDictionaryWord(String s) {
    	return dictionary.containsKey(s);
    }

    private void init(InputStream is) {       
    	CSVReader reader = null;
        try {
            reader = new CSVReader(new InputStreamReader(is));
            String[] ngrams = null;
            while ((ngrams = reader.readNext()) != null) {               
            	// Rows with fewer than two columns are skipped; a non-numeric second column aborts
            	// the whole load.
            	if (ngrams.length < 2) {
            		continue;
            	}   		
            	dictionary.put(ngrams[0], Integer.parseInt(ngrams[1]));
            }
        } catch (Exception ex) {
			// The message names the file when the dictionary was loaded from a path.
			throw new RuntimeException("Can't load ngram dictionary " + dictionaryFilePath, ex);
		} finally {           
            try {
            	if(reader != null) {
                	reader.close();
                }
            } catch (IOException e) { }
        }
    }

	@Override
	public Integer getFrequency(String s) {
		return dictionary.get(s);
	}
}
