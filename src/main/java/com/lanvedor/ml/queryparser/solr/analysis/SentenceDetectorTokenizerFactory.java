/*
 * Builds SentenceDetectorTokenizers that share one OpenNLPSentenceDetector. The detector is
 * created in inform from the model resource named by "sentenceModel", and "sentenceDistance" sets
 * the position gap between sentences.
 */
package com.lanvedor.ml.queryparser.solr.analysis;

import com.lanvedor.ml.queryparser.tokenize.OpenNLPSentenceDetector;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.apache.lucene.analysis.Tokenizer;
import org.apache.lucene.analysis.util.ResourceLoader;
import org.apache.lucene.analysis.util.ResourceLoaderAware;
import org.apache.lucene.analysis.util.TokenizerFactory;
import org.apache.lucene.util.AttributeFactory;

public class SentenceDetectorTokenizerFactory extends TokenizerFactory implements ResourceLoaderAware {
    private OpenNLPSentenceDetector detector;
    private String sentenceModel;
    private static final String EN_SENT_MODEL = "sentenceModel";
    private static final String SENTENCE_DISTANCE_KEY = "sentenceDistance";
    private int sentenceDistance;

    public SentenceDetectorTokenizerFactory(Map<String, String> args) {
        super(args);
        getLuceneMatchVersion();
        sentenceModel = get(args, EN_SENT_MODEL);
        // The default of 1 gives a new sentence's first token the same increment as any other
        // token, so sentences are not set apart.
        sentenceDistance = getInt(args, SENTENCE_DISTANCE_KEY, 1);

        // get and getInt remove the keys they read, so leftovers are unknown parameters.
        if (!args.isEmpty()) {
            throw new IllegalArgumentException("Unknown parameters: " + args);
        }
    }

	/**
	 * Creates the sentence detector from the model named by sentenceModel.
	 */
	@Override
	public void inform(ResourceLoader loader) throws IOException {
		// The stream is closed once the model is built, even if building fails.
		try (InputStream in = loader.openResource(sentenceModel)) {
			this.detector = OpenNLPSentenceDetector.create(in);
		}
	}


    @Override
    public Tokenizer create(AttributeFactory factory) {
        // The reader is null here and is set later through setReader; detector is still null if
        // inform has not run.
        return new SentenceDetectorTokenizer(luceneMatchVersion, factory, null, detector, sentenceDistance);
    }
}
