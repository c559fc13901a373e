package com.lanvedor.ml.queryparser.solr.parser;

import com.lanvedor.ml.queryparser.search.SumPayloadFunction;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.payloads.PayloadNearQuery;
import org.apache.lucene.search.payloads.PayloadTermQuery;
import org.apache.lucene.search.spans.SpanQuery;
import org.apache.solr.common.params.SolrParams;
import org.apache.solr.request.SolrQueryRequest;
import org.apache.solr.util.SolrPluginUtils;

/**
 * Base for the payload query parsers: turns the tagged tokens into per-field payload term and near
 * queries, boosting by label and by field, and leaves only the top-level combination to
 * subclasses.
 */
public abstract class MoreFieldQueryParser extends BaseQueryParser {

	private final Map<String, Float> boostLabels; // the boosts for all query
													// terms or phrases.

	private final int slope; // the payload near query's slop field.

	protected static final String COLOR_TAG = "CLR";

	protected static final String COLOR = "color";

	/**
	 * the fields' boosts.
	 */
	protected final Map<String, Float> boostFields;

	public MoreFieldQueryParser(String qstr, SolrParams localParams,
			SolrParams params, SolrQueryRequest req, Map<String, Float> bl,
			Map<String, Float> bf, int slopeValue) {
		super(qstr, localParams, params, req);
		boostLabels = bl;
		slope = slopeValue;
		boostFields = bf;
		// The "mm" request parameter is read once here and applied later to every term-level
		// boolean query that has no MUST clause.
		mmspec = params.get("mm");
	}

	/**
	 * the base construction method.
	 */
	protected abstract Query buildMainQuery() throws Exception;

	/**
	 * create a labeled title boolean query for one query string.
	 * 
	 * @param tokens
	 * @param labels
	 * @param groups
	 */
	public BooleanQuery createLabeledTitleQuery(String[] tokens,
			String[] labels, String[] groups) {
		BooleanQuery ltQuery = createQueryString(tokens, labels, groups,
				"title");

		BooleanQuery phraseQuery = createPhraseQuery(tokens, labels, groups,
				"title");
		// Phrase matches only add to the score, so a query without phrases still works on its term
		// clauses alone.
		if (phraseQuery != null && !phraseQuery.clauses().isEmpty()) {
			ltQuery.add(phraseQuery, BooleanClause.Occur.SHOULD);
		}

		// set the boost to this query.
		ltQuery.setBoost(boostFields.get("title"));
		return ltQuery;
	}

	public BooleanQuery createUnlabeledTitleQuery(String[] tokens,
			String[] groups) {
		BooleanQuery ltQuery = createQueryString(tokens, groups, "title");
		BooleanQuery phraseQuery = createPhraseQuery(tokens, null, groups,
				"title");
		if (phraseQuery != null && !phraseQuery.clauses().isEmpty()) {
			ltQuery.add(phraseQuery, BooleanClause.Occur.SHOULD);
		}
		// set the boost to this query.
		ltQuery.setBoost(boostFields.get("title"));
		return ltQuery;
	}

	public BooleanQuery createDescriptionQuery(String[] tokens, String[] groups) {
		BooleanQuery descQuery = createQueryString(tokens, groups,
				"text");

		BooleanQuery phraseQuery = createPhraseQuery(tokens, null, groups,
				"text");
		if (phraseQuery != null && !phraseQuery.clauses().isEmpty()) {
			descQuery.add(phraseQuery, BooleanClause.Occur.SHOULD);
		}

		// no boost is set for the description query.
		return descQuery;
	}

	/**
	 * create a title or description BooleanQuery from a query string.
	 * 
	 * @param tokens
	 * @param labels
	 * @param groups
	 * @param field
	 */
	protected BooleanQuery createQueryString(String[] tokens, String[] labels,
			String[] groups, String field) {
		BooleanQuery bquery = new BooleanQuery();
		for (int i = 0; i < tokens.length; i++) {
			PayloadTermQuery plquery = new PayloadTermQuery(new Term(field,
					tokens[i]), new SumPayloadFunction());

			if (labels != null) {
				// Each label must have an entry in boostLabels, because a missing entry unboxes a
				// null Float and throws. labels must be at least as long as tokens.
				plquery.setBoost(boostLabels.get(labels[i])); // set the boost
																// to each query
																// term.

				if (labels[i].equals("PRD")) {
					// A token labeled "PRD" becomes required, and that in turn turns off mm for
					// this query in doMinMatched.
					bquery.add(plquery, BooleanClause.Occur.MUST);
				} else {
					bquery.add(plquery, BooleanClause.Occur.SHOULD);
				}
			} else {
				bquery.add(plquery, BooleanClause.Occur.SHOULD);
			}
		}
		// mm is applied only when every clause is SHOULD. Combining it with a MUST clause would
		// change which documents match.
		if (mmspec != null && doMinMatched(bquery)) {
			SolrPluginUtils.setMinShouldMatch(bquery, mmspec);
		}
		return bquery;
	}

	protected BooleanQuery createQueryString(String[] tokens, String[] groups,
			String field) {
		BooleanQuery bquery = new BooleanQuery();
		for (String token : tokens) {
			PayloadTermQuery plquery = new PayloadTermQuery(new Term(field,
					token), new SumPayloadFunction());

			bquery.add(plquery, BooleanClause.Occur.SHOULD);
		}
		if (mmspec != null && doMinMatched(bquery)) {
			SolrPluginUtils.setMinShouldMatch(bquery, mmspec);
		}
		return bquery;
	}

	/**
	 * create a brand query.
	 * 
	 * @param tokens
	 * @param labels
	 */
	public BooleanQuery createBrandQuery(String[] tokens, String[] labels) {
		BooleanQuery bquery = new BooleanQuery();
		// Iteration follows labels, so tokens must be at least as long as labels. An input with no
		// "BRD" labels leaves the query empty, and callers drop it.
		for (int i = 0; i < labels.length; i++) {
			if (labels[i].equalsIgnoreCase("BRD")) {
				PayloadTermQuery plQuery = new PayloadTermQuery(new Term("brand",
						tokens[i]), new SumPayloadFunction());
				bquery.add(plQuery, BooleanClause.Occur.SHOULD);
			}
		}

		if (mmspec != null && doMinMatched(bquery)) {
			SolrPluginUtils.setMinShouldMatch(bquery, mmspec);
		}

		// set a boost for the brand query.
		bquery.setBoost(boostFields.get("brand"));
		return bquery;
	}

	protected BooleanQuery createColorQuery(String[] tokens, String[] labels) {
		BooleanQuery booleanQuery = new BooleanQuery();
		for (int i = 0; i < tokens.length; i++) {
			// labels must have an entry for every token. Tags are compared without regard to case,
			// so "clr" also matches.
			if (labels[i].equalsIgnoreCase(COLOR_TAG)) {
				PayloadTermQuery ptq = new PayloadTermQuery(
						new Term(COLOR, tokens[i]), new SumPayloadFunction());
				booleanQuery.add(ptq, BooleanClause.Occur.SHOULD);
			}
		}
		return booleanQuery;
	}

	/**
	 * create a phrase based query from one query string.
	 * 
	 * @param tokens
	 * @param labels
	 * @param groups
	 * @param field
	 */
	protected BooleanQuery createPhraseQuery(String[] tokens, String[] labels,
			String[] groups, String field) {
		BooleanQuery booleanQuery = null;
		PayloadNearQuery nearQuery = null;

		for (int i = 0; i < groups.length; i++) {
			// A phrase starts only at a token whose next group tag is "I". For example, groups
			// B,I,I,B,O gives one near query over tokens 0 to 2. Token 3 stays out because the
			// following "O" is not "I".
			if (i == groups.length - 1 || !groups[i + 1].equals("I")) {
				continue; // the next word does not have the same group to
							// form a phrase, go to the next term to form a
							// phrase query.
			}

			List<SpanQuery> spanQueries = new ArrayList<SpanQuery>();
			spanQueries.add(new PayloadTermQuery(new Term(field, tokens[i]),
					new SumPayloadFunction()));

			int j = i + 1; // start from the next query term.
			for (; j < groups.length; j++) {

				// Any tag other than "B" continues the current phrase, including "O", so tags in a
				// run must be exactly B then I's for phrases to end where expected.
				if (groups[j].equals("B")) {
					break; // reach a new group, then the current group ends, a
							// new group starts.
				}

				// add the next span query to the array.
				spanQueries.add(new PayloadTermQuery(new Term(field, tokens[j]),
						new SumPayloadFunction()));
			}

			// The slop comes from the constructor, and false means the terms may match in any
			// order.
			nearQuery = new PayloadNearQuery(spanQueries.toArray(new SpanQuery[spanQueries.size()]), slope, false);
			
			if (labels != null) {
				// The boost is taken from the label of the phrase's first token only.
				nearQuery.setBoost(boostLabels.get(labels[i])); // add boost
																// info for this
																// near query.
			}
			if (booleanQuery == null) {
				booleanQuery = new BooleanQuery();
			}
			booleanQuery.add(nearQuery, BooleanClause.Occur.SHOULD);

			// This jumps past the tokens just consumed, so the next phrase search resumes at the
			// breaking "B", or the loop ends.
			i = j - 1; // the inner loop is over, continue to create the queries
						// for the other groups. j - 1 for the i++.
		}
		// This returns null when no phrase was found, which is why callers check for null.
		return booleanQuery;
	}

	/**
	 * whether do the minimum should match for this boolean query.
	 * 
	 * @param query
	 */
	private boolean doMinMatched(BooleanQuery query) {
		// false if any clause is MUST, else true.
		for (Iterator<BooleanClause> iterator = query.clauses().iterator(); 
				iterator.hasNext();) {
			BooleanClause clause = iterator.next();
			if (clause.getOccur().equals(BooleanClause.Occur.MUST)) {
				return false;
			}
		}
		return true;
	}
	
}
