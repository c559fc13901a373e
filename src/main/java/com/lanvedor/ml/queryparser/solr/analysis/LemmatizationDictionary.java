/*
 * Loads a word-to-lemma table from "word|lemma" lines and answers lookups on it. One instance is
 * kept for the whole class: the first create call loads it and every later call returns that same
 * instance. stem returns the mapped lemma or the word itself.
 */
package com.lanvedor.ml.queryparser.solr.analysis;

import com.lanvedor.ml.queryparser.common.IOUtils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class LemmatizationDictionary {

    private static Logger logger = LogManager.getLogger(LemmatizationDictionary.class);
    private Map<String, String> lemmaDicMap;
    private static LemmatizationDictionary dictionary;

    private LemmatizationDictionary(InputStream input) {
        loadDic(input);
    }

    /**
     * The lock is the static logger; once the dictionary exists, the given stream is neither read
     * nor closed here.
     */
    public static LemmatizationDictionary create(InputStream input) {
        synchronized (logger) {
            if (dictionary == null)
                dictionary = new LemmatizationDictionary(input);
        }
        return dictionary;
    }

    public static LemmatizationDictionary create(String dicFile) throws FileNotFoundException {
        return LemmatizationDictionary.create(new FileInputStream(dicFile));
    }


    private void loadDic(InputStream input) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(input));
            lemmaDicMap = new HashMap<String, String>();
            String temp;
            while ((temp = reader.readLine()) != null) {
                // A line without "|" leaves one element, so array[1] throws and loading fails with
                // a RuntimeException.
                String[] array = temp.split("\\|");
                // Pairs like "cat|cat" are skipped, since stem already returns unmapped words; for
                // a repeated word the later line wins.
                if (!(array[0].equals(array[1])))
                    lemmaDicMap.put(array[0], array[1]);
            }
            logger.info("Loaded lemmatization dictionary");
        } catch (Exception e) {
            logger.error(e, e);
            throw new RuntimeException("Load lemmatization dictionary occured error");
        } finally {
            IOUtils.close(reader);
        }
    }

    public String stem(String word) {
        String stem = lemmaDicMap.get(word);
        return stem != null ? stem : word;
    }
}
