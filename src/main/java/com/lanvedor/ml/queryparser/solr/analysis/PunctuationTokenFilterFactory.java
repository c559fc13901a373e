/*
 * Builds PunctuationTokenFilters that share one WordDelimiterFilterFactory, built from the
 * remaining arguments, and one fixed list of patterns naming tokens to keep whole.
 */
package com.lanvedor.ml.queryparser.solr.analysis;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.miscellaneous.WordDelimiterFilterFactory;
import org.apache.lucene.analysis.util.ResourceLoader;
import org.apache.lucene.analysis.util.ResourceLoaderAware;
import org.apache.lucene.analysis.util.TokenFilterFactory;

public class PunctuationTokenFilterFactory extends TokenFilterFactory implements ResourceLoaderAware  {

  private WordDelimiterFilterFactory wordDelimiterFactory;
  /**
   * Unit abbreviations with a trailing period, such as "oz." or "lb.".
   */
  private static final Pattern abbreviationsPattern = Pattern.compile("^(in|lb|cu|ft|In|IN|qt|oz|pc|pt|pk|Dr)\\.$");

  /**
   * Numbers with an optional decimal part and an optional inch or foot mark, such as 12.5" or 6'.
   */
  private static final Pattern sizePattern = Pattern.compile("^^\\d+\\.?\\d*(\"|')?$");
  /**
   * Lowercase possessives with a straight or curly apostrophe, such as "dog's".
   */
  private static final Pattern possessivePattern = Pattern.compile("^[a-z]+('|\u2019)s$");
  /**
   * Fractions such as "3/4".
   */
  private static final Pattern fractionPattern = Pattern.compile("^\\d+/\\d+$");
  /**
   * Letters, digits and underscores only, such as "abc123".
   */
  private static final Pattern wordAndDigit = Pattern.compile("^[\\w]+$");
  private final List<Pattern> patterns;

  /** Creates a new PunctuationTokenFilterFactory */
  public PunctuationTokenFilterFactory(Map<String,String> args) {
    super(args);
    getInt(args, "luceneMatchVersion", 1);
    // The delimiter factory takes the same argument map, so its options set how unmatched tokens
    // are split.
    wordDelimiterFactory = new WordDelimiterFilterFactory(args);
    patterns = new ArrayList<Pattern>();
    patterns.add(wordAndDigit);
    patterns.add(fractionPattern);
    patterns.add(sizePattern);
    patterns.add(abbreviationsPattern);
    patterns.add(possessivePattern);
  }

  @Override
  public TokenStream create(TokenStream input) {
    return new PunctuationTokenFilter(input, wordDelimiterFactory, patterns);
  }

	/**
	 * Hands the loader on to the word delimiter factory.
	 */
	@Override
	public void inform(ResourceLoader loader) throws IOException {
		wordDelimiterFactory.inform(loader);
	}

}
