/*
 * The simplest variant: every tagged token becomes an optional payload term "label_token" on
 * title, with no required clauses, phrases or boosts. parse runs the base analysis first and then
 * createLabeledQuery; any exception is logged and wrapped in a SyntaxError.
 */
package com.lanvedor.ml.queryparser.solr.parser;

import com.lanvedor.ml.queryparser.search.SumPayloadFunction;
import com.lanvedor.ml.queryparser.tokenize.SHCTokenizer;
import com.lanvedor.ml.querytagger.SHCQueryTagger;

import org.apache.commons.lang.ArrayUtils;
import org.apache.log4j.Logger;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.payloads.PayloadTermQuery;
import org.apache.solr.common.params.SolrParams;
import org.apache.solr.request.SolrQueryRequest;
import org.apache.solr.search.SyntaxError;

public class LabelingQueryParser extends BaseQueryParser {

	private final Logger logger = Logger.getLogger(LabelingQueryParser.class);

	public LabelingQueryParser(String qstr, SolrParams localParams, SolrParams params, SolrQueryRequest req,
			SHCQueryTagger queryTagger, SHCTokenizer shcTokenizer) {
		super(qstr, localParams, params, req);

		this.tagger = queryTagger;
		this.tokenizer = shcTokenizer;
	}

	@Override
	public Query parse() throws SyntaxError {
		Query query = null;
		try {
			super.analysisQueryString();
			query = this.createLabeledQuery();
		} catch (Exception e) {
			logger.error("Parsing failed, query string " + this.getString() + ", params: " + this.params, e);
			throw new SyntaxError(e);
		}
		return query;
	}

	/**
	 * Relies on analysisQueryString having filled the arrays first, and returns null when the
	 * tokenizer or tagger produced nothing.
	 */
	public BooleanQuery createLabeledQuery() {
		if (ArrayUtils.isEmpty(labels) || ArrayUtils.isEmpty(tokens)) {
			return null;
		}
		BooleanQuery mainQuery = new BooleanQuery();
		for (int i = 0; i < tokens.length; i++) {
			mainQuery.add(new PayloadTermQuery(new Term(TITLE, labelTokens[i]), new SumPayloadFunction()), BooleanClause.Occur.SHOULD);
		}
		return mainQuery;
	}

}
