package com.lanvedor.ml.queryparser.solr.parser;

import com.lanvedor.ml.queryparser.tokenize.SHCTokenizer;
import com.lanvedor.ml.querytagger.SHCQueryTagger;

import java.util.Map;

import org.apache.commons.lang.ArrayUtils;
import org.apache.log4j.Logger;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.Query;
import org.apache.solr.common.params.SolrParams;
import org.apache.solr.request.SolrQueryRequest;
import org.apache.solr.search.SyntaxError;

/**
 * customized query parser for title, brand and description.
 */
public class TitleBrandDesQueryParser extends MoreFieldQueryParser {

	private final Logger logger = Logger.getLogger(getClass());
	
	public TitleBrandDesQueryParser(String qstr, SolrParams localParams,
			SolrParams params, SolrQueryRequest req,
			SHCQueryTagger queryTagger, SHCTokenizer shcTokenizer,
			Map<String, Float> bl, int slopeValue,
			Map<String, Float> bf) {
		
		// Tagger and tokenizer are assigned after the super constructor, and parse uses them
		// through analysisQueryString.
		super(qstr, localParams, params, req, bl, bf, slopeValue);
		
		this.tagger = queryTagger;
		
		this.tokenizer = shcTokenizer;
	}

	@Override
	public Query parse() throws SyntaxError {
		Query query = null;
		try {
			analysisQueryString();
			
			query = buildMainQuery();
		} catch (Exception e) {
			// Any failure, including a missing boost map entry, is logged with the raw query
			// string and rethrown as a SyntaxError.
			logger.error("Query string --> " + getString(), e);
			throw new SyntaxError(e);
		}
		return query;
	}

	@Override
	public Query buildMainQuery() throws Exception {

		// Returning null produces no query when either array is empty.
		if (ArrayUtils.isEmpty(labels)
				|| ArrayUtils.isEmpty(tokens)) {
			return null; // no query will be fired. discard the parsed results.
		}

		BooleanQuery mainQuery = new BooleanQuery();

		// add the labeled title query to the main query.
		BooleanQuery ltquery = createLabeledTitleQuery(labelTokens, labels, groups);
		mainQuery.add(ltquery, BooleanClause.Occur.SHOULD);

		// add the unlabeled title query to the main query.
		BooleanQuery unltquery = createUnlabeledTitleQuery(tokens, groups);
		mainQuery.add(unltquery, BooleanClause.Occur.SHOULD);

		// add the description query to the main query.
		BooleanQuery descQuery = createDescriptionQuery(tokens, groups);
		mainQuery.add(descQuery, BooleanClause.Occur.SHOULD);

		// add the brand query to the main query.
		BooleanQuery brandq = createBrandQuery(tokens, labels);
		// The brand query is added only when a token is labeled "BRD". Otherwise an empty clause
		// would be added.
		if (brandq != null && !brandq.clauses().isEmpty()) {
			mainQuery.add(brandq, BooleanClause.Occur.SHOULD);
		}
		return mainQuery;
	}
}
