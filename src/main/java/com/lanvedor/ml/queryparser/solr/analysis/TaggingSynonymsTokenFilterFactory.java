/*
 * Reads the tags regex fragment from the tags argument and passes it to each
 * TaggingSynonymsTokenFilter it creates.
 */
package com.lanvedor.ml.queryparser.solr.analysis;

import java.util.Map;

import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.util.TokenFilterFactory;

public class TaggingSynonymsTokenFilterFactory extends TokenFilterFactory {

    private final String tags;

    private static final String TAGS_KEY = "tags";

    public TaggingSynonymsTokenFilterFactory(Map<String, String> args) {
        super(args);
        this.getLuceneMatchVersion();
        // A missing tags argument is not rejected here, so null goes to the filter.
        tags = args.get(TAGS_KEY);
    }

    @Override
    public TokenStream create(TokenStream input) {

        return new TaggingSynonymsTokenFilter(input, tags);
    }
}
