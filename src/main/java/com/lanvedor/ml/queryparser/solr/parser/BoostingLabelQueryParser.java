/*
 * Builds a boosted label query. Each labelled token becomes a payload term on title, boosted by
 * the map value for its label, and product tokens are required. Chunks of tokens joined by the
 * tagger's group markers add optional sloppy phrase clauses as a bonus. parse runs the base
 * analysis and then createLabelQuery; any exception is logged and rethrown as SyntaxError.
 */
package com.lanvedor.ml.queryparser.solr.parser;

import com.lanvedor.ml.queryparser.search.SumPayloadFunction;
import com.lanvedor.ml.queryparser.tokenize.SHCTokenizer;
import com.lanvedor.ml.querytagger.SHCQueryTagger;

import java.util.Map;

import org.apache.commons.lang.ArrayUtils;
import org.apache.log4j.Logger;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.PhraseQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.payloads.PayloadTermQuery;
import org.apache.solr.common.params.SolrParams;
import org.apache.solr.request.SolrQueryRequest;
import org.apache.solr.search.SyntaxError;

public class BoostingLabelQueryParser extends BaseQueryParser {

	/**
	 * Label-to-boost map. setBoost unboxes the Float, so a label missing from the map throws a
	 * NullPointerException, which parse turns into a SyntaxError.
	 */
	private final Map<String, Float> boostLabels;
	private final int slope;
	private final Logger logger=Logger.getLogger(getClass());
	public BoostingLabelQueryParser(String qstr, SolrParams localParams, SolrParams params, SolrQueryRequest req,
			SHCQueryTagger queryTagger, SHCTokenizer shcTokenizer, Map<String, Float> bf, int slopeValue) {
		super(qstr, localParams, params, req);
		this.tagger = queryTagger;
		this.tokenizer = shcTokenizer;
		this.slope = slopeValue;
		this.boostLabels = bf;
	}

	@Override
	public Query parse() throws SyntaxError {
		Query q = null;
		try {
			super.analysisQueryString();
			q = createLabelQuery();
		} catch (Exception e) {
			logger.error("Query failed, query string " + this.getString() + ", params " + params, e);
			throw new SyntaxError(e);
		}
		return q;
	}

	/**
	 * Returns null when the tokenizer or tagger yields nothing. The phrase group is attached only
	 * when at least one chunk produced a phrase.
	 */
	public BooleanQuery createLabelQuery() throws Exception {
		if (ArrayUtils.isEmpty(labels) || ArrayUtils.isEmpty(tokens)) {
			return null;
		}
		BooleanQuery mainQuery = this.createBoostingLabelQuery(labelTokens, labels);
		BooleanQuery phraseQuery = this.createPhraseQuery(labels, labelTokens, groups);
		if (!phraseQuery.clauses().isEmpty()) {
			mainQuery.add(phraseQuery, BooleanClause.Occur.SHOULD);
		}
		return mainQuery;
	}

	/**
	 * The tokens passed in are the labelTokens, so terms look like "prd_shoes".
	 */
	private BooleanQuery createBoostingLabelQuery(String[] tokens, String[] labels) {
		BooleanQuery booleanQuery = new BooleanQuery();
		PayloadTermQuery payloadTermQuery;
		for (int i = 0; i < labels.length; i++) {
			payloadTermQuery = new PayloadTermQuery(new Term(TITLE, tokens[i]), new SumPayloadFunction());
			payloadTermQuery.setBoost(boostLabels.get(labels[i]));
			if (labels[i].equals(PRODUCT_TAG)) {
				booleanQuery.add(payloadTermQuery, BooleanClause.Occur.MUST);
			} else {
				booleanQuery.add(payloadTermQuery, BooleanClause.Occur.SHOULD);
			}
		}
		return booleanQuery;
	}

	private BooleanQuery createPhraseQuery(String[] labels, String[] tokens, String[] groups) {
		BooleanQuery booleanQuery = new BooleanQuery();
		PhraseQuery phraseQuery = null;

		for (int i = 0; i < groups.length; i++) {
			if (groups[i].equals(B)) {
				if (phraseQuery != null) {
					booleanQuery.add(phraseQuery, BooleanClause.Occur.SHOULD);
				}
				phraseQuery = null;
				continue;
			}
			if (phraseQuery == null) {
				phraseQuery = new PhraseQuery();
				phraseQuery.setSlop(slope);
				phraseQuery.setBoost(boostLabels.get(labels[i]));
			}

			if (groups[i - 1].equals(B)) {
				phraseQuery.add(new Term(TITLE, tokens[i - 1]));
			}
			phraseQuery.add(new Term(TITLE, tokens[i]));

		}
		// Flushes the last phrase when the query ends inside a chunk.
		if (phraseQuery != null) {
			booleanQuery.add(phraseQuery, BooleanClause.Occur.SHOULD);
		}

		return booleanQuery;
	}
}
