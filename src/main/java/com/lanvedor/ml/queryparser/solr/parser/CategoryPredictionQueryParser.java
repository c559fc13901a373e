/*
 * Builds a main query over labelled title, unlabelled title, description, brand and color, then
 * optionally narrows it by predicted categories. Categories come either from request configuration
 * or from a prediction service that is called with the raw query string. Each category yields a
 * copy of the main query that is required together with a category term and boosted by the
 * prediction score, and these copies are ORed together. With no categories the main query is
 * returned unchanged.
 */
package com.lanvedor.ml.queryparser.solr.parser;

import com.lanvedor.ml.queryparser.bean.CategoryPredictionObject;
import com.lanvedor.ml.queryparser.bean.VcsEntry;
import com.lanvedor.ml.queryparser.common.CategoryPedictionService;
import com.lanvedor.ml.queryparser.search.SumPayloadFunction;
import com.lanvedor.ml.queryparser.tokenize.SHCTokenizer;
import com.lanvedor.ml.querytagger.SHCQueryTagger;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.payloads.PayloadTermQuery;
import org.apache.solr.common.params.SolrParams;
import org.apache.solr.request.SolrQueryRequest;
import org.apache.solr.search.SyntaxError;

public class CategoryPredictionQueryParser extends MoreFieldQueryParser {

	private final Logger logger = Logger.getLogger(CategoryPredictionQueryParser.class);
	private String categoryServiceApi;
	private static final String CP_SERVICE_PARAM = "serviceApi";
	private static final String CATEGORIES = "categories";
	/**
	 * Built in the constructor from local params, params and request; it decides which category
	 * source parse uses.
	 */
	private final QParserConfiguration configuration;
	private double minProbability;
	private String maxNumber;
	private static final String MIN_PROBS_PARAM = "minProbability";
	private static final String MAX_NUMBER_PARAM = "maxNumber";

	public CategoryPredictionQueryParser(String qstr, SolrParams localParams, SolrParams params, SolrQueryRequest req,
			Map<String, Float> bl, Map<String, Float> bf, int slopeValue, SHCQueryTagger tagger, SHCTokenizer tokenizer) {
		super(qstr, localParams, params, req, bl, bf, slopeValue);
		this.tagger = tagger;
		this.tokenizer = tokenizer;
		configuration = new QParserConfiguration(localParams, params,req);
	}

	@Override
	public Query parse() throws SyntaxError {
		Query query = null;
		try {
			super.analysisQueryString();
			BooleanQuery mainQuery = buildMainQuery();
			// Configured category fields take precedence. The service is consulted only when none
			// are configured and the configuration asks for a service call.
			if (configuration.hasCatsFields()) {
				List<CategoryPredictionObject> cposList = configuration.getCatsFields();
				if (cposList == null || cposList.isEmpty()) {
					return mainQuery;
				} 
				query = addCatsQuery(mainQuery, cposList);
			} else {
				if (!configuration.hasCallCPService()) {
					query = mainQuery;
				} else {
					categoryServiceApi = params.get(CP_SERVICE_PARAM);
					// Defaults when the request omits them: a minimum probability of 1.0 and a
					// maximum count of "1", which is passed as a string.
					this.minProbability = params.getDouble(MIN_PROBS_PARAM, 1.0);
					this.maxNumber = params.get(MAX_NUMBER_PARAM, "1");
					List<CategoryPredictionObject> cposList = CategoryPedictionService.callService(
							categoryServiceApi, this.qstr, minProbability, maxNumber);
					// A null or empty prediction list falls back to the uncategorised main query.
					if (cposList == null || cposList.isEmpty()) {
						return mainQuery;
					}
					query = addCatsQuery(mainQuery, cposList);
					return query;
				}
			}
		} catch (Exception e) {
			logger.error("Query string --> " + this.getString(), e);
			throw new SyntaxError(e);
		}

		// Reached on the configured-categories path and on the path with no service call.
		return query;	
	}

	@Override
	protected BooleanQuery buildMainQuery() throws Exception {
		if (ArrayUtils.isEmpty(labels) || ArrayUtils.isEmpty(tokens)) {
			return null;
		}
		BooleanQuery mainQuery = new BooleanQuery();

		BooleanQuery ltquery = this.createLabeledTitleQuery(labelTokens, labels, groups);
		mainQuery.add(ltquery, BooleanClause.Occur.SHOULD);

		BooleanQuery unltquery = this.createUnlabeledTitleQuery(tokens, groups);
		mainQuery.add(unltquery, BooleanClause.Occur.SHOULD);

		BooleanQuery descQuery = this.createDescriptionQuery(tokens, groups);
		mainQuery.add(descQuery, BooleanClause.Occur.SHOULD);

		BooleanQuery brandq = this.createBrandQuery(tokens, labels);
		if (brandq != null && !brandq.clauses().isEmpty()) {
			mainQuery.add(brandq, BooleanClause.Occur.SHOULD);
		}

		BooleanQuery colorQuery = createColorQuery(tokens, labels);
		if (colorQuery != null && !colorQuery.clauses().isEmpty()) {
			// The color group's boost is looked up under the key "color".
			colorQuery.setBoost(boostFields.get("color"));
			mainQuery.add(colorQuery, BooleanClause.Occur.SHOULD);
		}

		return mainQuery;
	}

	/**
	 * The category value is vertical, then "_" plus category, lowercased and trimmed. For example,
	 * vertical "Apparel" and category "Shoes" give "apparel_shoes"; category alone gives "_shoes";
	 * vertical alone gives "apparel". Predictions with both blank are skipped, so the result can
	 * have no clauses.
	 */
	public BooleanQuery addCatsQuery(BooleanQuery mainQuery, List<CategoryPredictionObject> cpList) {

		BooleanQuery finalQuery = new BooleanQuery();
		for (int i = 0; i < cpList.size(); i++) {
			// Each category wraps its own clone, so the main query is not shared between the
			// wrappers.
			BooleanQuery subQuery = mainQuery.clone();
			CategoryPredictionObject cpo = cpList.get(i);
			VcsEntry vcs = cpo.getVcsObject();
			String catValue = "";
			if (StringUtils.isNotBlank(vcs.getVertical()))
				catValue += vcs.getVertical();
			if (StringUtils.isNotBlank(vcs.getCategory()))
				catValue += "_" + vcs.getCategory();
			if (StringUtils.isBlank(catValue))
				continue;
			BooleanQuery ssubQuery = new BooleanQuery();
			ssubQuery.add(subQuery, BooleanClause.Occur.MUST);
			ssubQuery.add(new PayloadTermQuery(new Term(CATEGORIES, catValue.toLowerCase().trim()),
					new SumPayloadFunction()), BooleanClause.Occur.MUST);
			// The prediction score, cast to float, becomes the wrapper boost and ranks categories
			// against each other.
			ssubQuery.setBoost((float) cpo.getScore());
			finalQuery.add(ssubQuery, BooleanClause.Occur.SHOULD);
		}
		return finalQuery;
	}
}
