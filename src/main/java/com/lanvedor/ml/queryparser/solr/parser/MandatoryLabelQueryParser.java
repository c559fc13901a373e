/*
 * Product-labelled tokens become required plain terms and other tokens become optional payload
 * terms. Runs of consecutive product tokens are also rewarded with slop-2 phrase queries. Unlike
 * the other variants, it rebuilds label_token from labels and tokens itself and ignores the group
 * markers.
 */
package com.lanvedor.ml.queryparser.solr.parser;

import com.lanvedor.ml.queryparser.search.SumPayloadFunction;
import com.lanvedor.ml.queryparser.tokenize.SHCTokenizer;
import com.lanvedor.ml.querytagger.SHCQueryTagger;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;
import org.apache.log4j.Logger;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.PhraseQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.payloads.PayloadTermQuery;
import org.apache.solr.common.params.SolrParams;
import org.apache.solr.request.SolrQueryRequest;
import org.apache.solr.search.SyntaxError;

public class MandatoryLabelQueryParser extends BaseQueryParser {

	private final Logger logger = Logger.getLogger(getClass());

	public MandatoryLabelQueryParser(String qstr, SolrParams localParams, SolrParams params, SolrQueryRequest req,
			SHCQueryTagger queryTagger, SHCTokenizer shcTokenizer) {
		super(qstr, localParams, params, req);
		this.tokenizer = shcTokenizer;
		this.tagger = queryTagger;
	}

	@Override
	public Query parse() throws SyntaxError {
		Query q = null;
		try {
			super.analysisQueryString();
			q = createLabelQuery();
		} catch (Exception e) {
			logger.error("Parsing failed, query string " + this.getString() + ", params " + params, e);
			throw new SyntaxError(e);
		}
		return q;
	}

	public BooleanQuery createLabelQuery() throws Exception {
		if (ArrayUtils.isEmpty(labels) || ArrayUtils.isEmpty(tokens)) {
			return null;
		}
		// Coord scoring is disabled for the top-level query.
		BooleanQuery mainQuery = new BooleanQuery(true);
		String label;
		PhraseQuery phraseQuery = null;
		List<PhraseQuery> phraseQueryList = new ArrayList<PhraseQuery>();
		for (int i = 0; i < tokens.length; i++) {
			label = labels[i];
			String queryStr = label.toLowerCase() + "_" + tokens[i];
			// Consecutive PRD tokens accumulate into one phrase, and a non-PRD token closes it.
			// Example: labels PRD PRD BRD PRD keep the phrase [t0,t1], and the trailing
			// single-term run [t3] is dropped because a phrase needs more than one term.
			if (label.equals(PRODUCT_TAG)) {
				if (phraseQuery == null) {
					phraseQuery = new PhraseQuery();
					phraseQuery.setSlop(2);
				}
				phraseQuery.add(new Term(TITLE, queryStr));
				// A plain TermQuery, so required product terms are not scored through their
				// payloads.
				mainQuery.add(new TermQuery(new Term(TITLE, queryStr)), BooleanClause.Occur.MUST);
			} else {
				if (phraseQuery != null) {
					if (phraseQuery.getTerms().length > 1) {
						phraseQueryList.add(phraseQuery);
					}
					phraseQuery = null;
				}
				mainQuery.add(new PayloadTermQuery(new Term(TITLE, queryStr), new SumPayloadFunction()), BooleanClause.Occur.SHOULD);
			}

		}
		// Keeps a product run that reaches the end of the query, again only when it has at least
		// two terms.
		if (phraseQuery != null && phraseQuery.getTerms().length > 1) {
			phraseQueryList.add(phraseQuery);
		}
		if (!phraseQueryList.isEmpty()) {
			for (PhraseQuery pq : phraseQueryList) {
				mainQuery.add(pq, BooleanClause.Occur.SHOULD);
			}
		}

		return mainQuery;
	}
}
