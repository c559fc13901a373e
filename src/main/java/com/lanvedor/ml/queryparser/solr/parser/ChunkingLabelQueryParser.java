/*
 * Builds a label query in which each token's label_token term is a payload term on title, with
 * product tokens required. A span proximity query is added for each multi-token chunk marked by
 * the group tags. parse runs the base analysis and then createLabelQuery; failures are logged and
 * rethrown as SyntaxError.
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
import org.apache.lucene.search.Query;
import org.apache.lucene.search.payloads.PayloadNearQuery;
import org.apache.lucene.search.payloads.PayloadTermQuery;
import org.apache.lucene.search.spans.SpanQuery;
import org.apache.solr.common.params.SolrParams;
import org.apache.solr.request.SolrQueryRequest;
import org.apache.solr.search.SyntaxError;

public class ChunkingLabelQueryParser extends BaseQueryParser {

	private final Logger logger = Logger.getLogger(getClass());
	private int slope;

	public ChunkingLabelQueryParser(String qstr, SolrParams localParams, SolrParams params, SolrQueryRequest req,
			SHCQueryTagger queryTagger, SHCTokenizer shcTokenizer, int slope) {
		super(qstr, localParams, params, req);
		this.tagger = queryTagger;
		this.tokenizer = shcTokenizer;
		this.slope = slope;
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
		BooleanQuery bquery = new BooleanQuery(true);
		PayloadTermQuery termQuery;
		for (int i = 0; i < tokens.length; i++) {
			termQuery = new PayloadTermQuery(new Term(TITLE, labelTokens[i]), new SumPayloadFunction());
			if (labels[i].equals(PRODUCT_TAG)) {
				bquery.add(termQuery, BooleanClause.Occur.MUST);
			} else {
				bquery.add(termQuery, BooleanClause.Occur.SHOULD);
			}
		}
		BooleanQuery phraseQuery = this.createPhraseQuery(labelTokens, groups);
		if (phraseQuery != null && !phraseQuery.clauses().isEmpty()) {
			bquery.add(phraseQuery, BooleanClause.Occur.SHOULD);
		}
		return bquery;
	}

	protected BooleanQuery createPhraseQuery(String[] tokens, String[] groups) {
		BooleanQuery booleanQuery = null;

		PayloadNearQuery nearQuery = null;
		for (int i = 0; i < groups.length; i++) {
			// The last token has no successor to look at, so it can never start a chunk.
			if (i == groups.length - 1) {
				break;
			}
			if (groups[i + 1].equals(I)) {
				List<SpanQuery> spanQueries = new ArrayList<SpanQuery>();
				spanQueries.add(new PayloadTermQuery(new Term(TITLE, tokens[i]), new SumPayloadFunction()));
				int j;
				for (j = i + 1; j < groups.length; j++) {
					if (groups[j].equals(B)) {
						break;
					}
					spanQueries.add(new PayloadTermQuery(new Term(TITLE, tokens[j]), new SumPayloadFunction()));
				}
				nearQuery = new PayloadNearQuery(spanQueries.toArray(new SpanQuery[spanQueries.size()]), this.slope,
						false);
				if (booleanQuery == null) {
					booleanQuery = new BooleanQuery();
				}
				booleanQuery.add(nearQuery, BooleanClause.Occur.SHOULD);
				// resume at the token that ended this chunk, it may begin the next one
				i = j - 1;
			}
		}
		return booleanQuery;
	}

}
