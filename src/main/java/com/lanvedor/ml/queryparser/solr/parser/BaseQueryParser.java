/*
 * Shared base for the Solr query parsers that run the query text through a tokenizer and a tagger,
 * then split each tag into a label and a group marker. analysisQueryString fills four parallel
 * arrays (tokens, labels, groups, labelTokens) that subclasses read when they build Lucene
 * queries. A subclass must set tagger and tokenizer before calling it.
 */
package com.lanvedor.ml.queryparser.solr.parser;

import com.lanvedor.ml.queryparser.tokenize.SHCTokenizer;
import com.lanvedor.ml.querytagger.SHCQueryTagger;

import org.apache.solr.common.params.SolrParams;
import org.apache.solr.request.SolrQueryRequest;
import org.apache.solr.search.QParser;

public abstract class BaseQueryParser extends QParser {

	protected static final String PRODUCT_TAG = "PRD";
	protected static final String BRAND_TAG = "BRD";
	protected static final String B = "B";
	protected static final String I = "I";
	protected static final String TITLE = "title";
	protected static final String DESRIPTION = "description";
	protected static final String BRAND = "brand";
	protected static final String DEFAULT_FIELD = "text";
	protected static final String ESCAPE_DOT_B = "\\.B";
	protected static final String ESCAPE_DOT_I = "\\.I";
	protected static final String DOT_B = ".B";
	protected static final String DOT_I = ".I";

	protected SHCQueryTagger tagger;
	protected SHCTokenizer tokenizer;
	protected String[] tokens;
	protected String[] labels;
	protected String[] groups;
	protected String[] labelTokens;
	protected String mmspec;

	public BaseQueryParser(String qstr, SolrParams localParams, SolrParams params, SolrQueryRequest req) {
		super(qstr, localParams, params, req);

	}

	/**
	 * Runs over tokens but sizes the other arrays by labels, so the tagger is expected to return
	 * one tag per token. Example: token "nike" tagged "BRD.I" gives label "BRD", group "I" and
	 * labelToken "brd_nike". A bare tag "PRD" gives group "B".
	 */
	protected void analysisQueryString() {
		tokens = tokenizer.tokenize(qstr);
		labels = tagger.tag(tokens);
		groups = new String[labels.length];
		labelTokens = new String[labels.length];
		String[] lg = null;
		for (int i = 0; i < tokens.length; i++) {
			// tags look like "LABEL.GROUP"; without a group the token begins a new chunk
			lg = labels[i].split("\\.");
			if (lg.length == 2) {
				groups[i] = lg[1];
			} else {
				groups[i] = B;
			}
			labels[i] = lg[0];
			// Only the label is lowercased; the token is kept exactly as the tokenizer produced
			// it.
			labelTokens[i] = lg[0].toLowerCase() + "_" + tokens[i];
		}
	}

}
