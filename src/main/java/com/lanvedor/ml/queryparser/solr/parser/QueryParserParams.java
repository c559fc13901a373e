/*
 * Holds constant names of request parameters. The "cp" and "callcp" values match the keys
 * QParserConfiguration reads as literals.
 */
package com.lanvedor.ml.queryparser.solr.parser;

public class QueryParserParams {

  public static final String CATS = "cats";
  public static final String CP = "cp";
  public static final String CALLCP = "callcp";
  
  public static final String CP_SERVICE_PARAM = "serviceApi";
  public static final String MIN_PROBS_PARAM = "minProbability";
  public static final String MAX_NUMBER_PARAM = "maxNumber";
}
