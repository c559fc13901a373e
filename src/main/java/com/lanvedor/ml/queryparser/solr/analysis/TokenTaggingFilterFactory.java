/*
 * Builds TokenTaggingFilter instances from the modelName and delimiterWords arguments.
 */
package com.lanvedor.ml.queryparser.solr.analysis;

import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.util.TokenFilterFactory;

public class TokenTaggingFilterFactory extends TokenFilterFactory {

    private static final String MODEL_NAME_KEY = "modelName";
    private static final String DELIMITERS_KEY = "delimiterWords";

    private final String modelName;
    private final String[] delimiterArray;

    public TokenTaggingFilterFactory(Map<String, String> args) {

        super(args);
        this.getLuceneMatchVersion();

        // The model name is required, and a missing one fails at construction.
        modelName = getOriginalArgs().get(MODEL_NAME_KEY);

        if (modelName == null) {
            throw new IllegalArgumentException("model name is null");
        }

        String delimiterStr = getOriginalArgs().get(DELIMITERS_KEY);

        if (StringUtils.isNotBlank(delimiterStr)) {
            // The text is split on commas without trimming, so "a, b" gives "a" and " b". A blank
            // or missing value leaves the array null, so no relabel filter is added.
            this.delimiterArray = delimiterStr.split(",");
        } else {
            this.delimiterArray = null;
        }

    }

    @Override
    public TokenStream create(TokenStream input) {
        return new TokenTaggingFilter(input, modelName, delimiterArray);
    }

}
