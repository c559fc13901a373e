package com.lanvedor.ml.queryparser.solr;

import com.lanvedor.ml.queryparser.solr.parser.LabelingQueryParser;

import org.apache.solr.common.params.SolrParams;
import org.apache.solr.request.SolrQueryRequest;
import org.apache.solr.search.QParser;

/**
 * Paraser plugin for the implementation which produces and 'ideal' query, will produces
 * a query of SHC tokens for each available SHC concept in the query if the field type
 * defines these filters. Note, that a SHC Filter needs to generate a random token in
 * order to be handled by this particular parser properly.
 * 
 */
public class LabelingQParserPlugin  extends BaseQParserPlugin 
{

  /**
   * Needs no settings of its own; the tagger and tokenizer are built from the base configuration
   * on the first request.
   */
  public LabelingQParserPlugin() 
  {
    super();
  }

  @Override
  public QParser createParser(String qstr, SolrParams localParams, SolrParams params, SolrQueryRequest req) 
  {
    // The tagger stays null if query_tagger is not configured, and the parser then receives null.
    if (tagger == null) 
      createQueryTagger(req);
    
    if (tokenizer == null)
      createTokenizer(req);
    
    return new LabelingQueryParser(qstr,localParams, params, req, tagger, tokenizer);
  }
}
