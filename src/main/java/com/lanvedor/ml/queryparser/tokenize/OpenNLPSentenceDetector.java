/*
 * Builds an OpenNLP maximum-entropy sentence detector from a model found on the classpath, on disk
 * or in a given stream, and uses it to split text into sentences. The private constructors are
 * reached through the create factories and set the detector once. After that, getSentences only
 * reads it.
 */
package com.lanvedor.ml.queryparser.tokenize;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import opennlp.tools.sentdetect.SentenceDetector;
import opennlp.tools.sentdetect.SentenceDetectorME;
import opennlp.tools.sentdetect.SentenceModel;

import org.apache.log4j.Logger;

public class OpenNLPSentenceDetector {
	
	private Logger logger = Logger.getLogger(OpenNLPSentenceDetector.class);
	private SentenceDetector sentenceDetector;
	
	
	private OpenNLPSentenceDetector(String modelName) {
		
		try{
			// Prefer the bundled model resource, fall back to a file path
			InputStream is =  OpenNLPSentenceDetector.class.getResourceAsStream("/models/" + modelName);
    			// The classpath lookup under /models/ takes priority; modelName is opened as a
    			// file path only when that lookup returns null.
    			if( is ==null){
    				is  =new FileInputStream(modelName);
    			}
			try {
				init(is);
			} finally {
				// This constructor opened the stream itself, so it closes it even when model
				// loading fails.
				is.close();
			}
			logger.info("init opennlp sentence model "+ modelName);
		}catch(IOException e){
			logger.error(e,e);
			throw new RuntimeException("Load sentence model failure " + modelName);
		}
	}
	
	private OpenNLPSentenceDetector(InputStream is) {
		
		try{ 
			// The caller's stream is read here but left open for the caller to close.
			init(is);
			logger.info("init opennlp sentence model ");
		}catch(IOException e){
			logger.error(e,e);
			throw new RuntimeException("Load sentence model failure");
		}
	}
	
	
	private void init(InputStream is) throws IOException {
		
		sentenceDetector = new SentenceDetectorME(new SentenceModel(is));
		
	}
	
	
	public  static OpenNLPSentenceDetector create(String modelName){
		return new OpenNLPSentenceDetector(modelName);
	}
	
	public  static OpenNLPSentenceDetector create(InputStream stream){
		return new OpenNLPSentenceDetector(stream);
	}
	
	
	/**
	 * Synchronized so callers take turns on the single detector; a null article returns null.
	 */
	public synchronized List<String> getSentences(String article) {
		
		if( article==null ) return null;
		
		String[] sens = null;
		try{

			sens = sentenceDetector.sentDetect(article);
		}catch(Exception e){
			logger.error(e,e);
			throw new RuntimeException("error when get sentences of article:"+article,e);
		}
		// The result is copied into an ArrayList so callers get a list they can modify.
		return new ArrayList<String>(Arrays.asList(sens));
	}

	
}
