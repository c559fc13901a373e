/*
 * Creates LemmatizationFilters that share one LemmatizationDictionary. It is loaded from the
 * resource named by "lemmaDictionary" when inform is called, which must happen before create.
 */
package com.lanvedor.ml.queryparser.solr.analysis;

import java.io.IOException;
import java.util.Map;

import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.util.ResourceLoader;
import org.apache.lucene.analysis.util.ResourceLoaderAware;
import org.apache.lucene.analysis.util.TokenFilterFactory;

/**
 * Factory for {@link LemmatizationFilter}
 *
 */
public class LemmatizationFilterFactory extends TokenFilterFactory implements ResourceLoaderAware {
    private String lemmaDic;
    private static final String LEMMA_DIC_KEY = "lemmaDictionary";
    private LemmatizationDictionary lemmaDictionary;

    public LemmatizationFilterFactory(Map<String, String> args) {
        super(args);

        lemmaDic = get(args, LEMMA_DIC_KEY);
        // get removes the keys it reads, so anything left over is an unrecognized parameter.
        if (!args.isEmpty()) {
          throw new IllegalArgumentException("Unknown parameters: " + args);
        }
    }

    @Override
    public TokenStream create(TokenStream input) {
      return new LemmatizationFilter(input, this.lemmaDictionary);
    }


	/**
	 * Loads the lemma dictionary named by lemmaDictionary.
	 */
	@Override
	public void inform(ResourceLoader loader) throws IOException {
		// LemmatizationDictionary.create keeps only its first instance, so every factory gets the
		// dictionary loaded first, whatever resource it names.
		this.lemmaDictionary = LemmatizationDictionary.create(loader.openResource(lemmaDic));
    }
}
