package com.lanvedor.ml.queryparser.tokenize;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;

/**
 * Splits the text into the terms that the given analyzer produces for the default field "text".
 */
public class QueryParserTokenizer implements SHCTokenizer {

	private static final String FIELD = "text";

	private final Analyzer analyzer;    

	public QueryParserTokenizer(Analyzer an) {
		this.analyzer = an;
	}
	@Override
	public String[] tokenize(String text) {

		// Returns the analyzer's terms in order; an analyzer failure is thrown unchecked.
		List<String> terms = new ArrayList<String>();
		try (TokenStream stream = analyzer.tokenStream(FIELD, text)) {
			CharTermAttribute term = stream.addAttribute(CharTermAttribute.class);
			stream.reset();
			while (stream.incrementToken()) {
				terms.add(term.toString());
			}
			stream.end();
		} catch (IOException e) {
			throw new RuntimeException("Can't tokenize " + text, e);
		}
		return terms.toArray(new String[terms.size()]);

	}

}
