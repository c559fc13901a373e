package com.lanvedor.ml.queryparser.tokenize;

import org.apache.lucene.analysis.Analyzer;

/**
 * Holds the given analyzer, but tokenize never uses it.
 */
public class QueryParserTokenizer implements SHCTokenizer {

	private final Analyzer analyzer;    

	public QueryParserTokenizer(Analyzer an) {
		this.analyzer = an;
	}
	@Override
	public String[] tokenize(String text) {

		// Every call returns null, never an array.
		return null;

	}

}
