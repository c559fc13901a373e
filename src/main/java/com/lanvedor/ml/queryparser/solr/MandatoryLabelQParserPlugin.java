package com.lanvedor.ml.queryparser.solr;

import com.lanvedor.ml.queryparser.solr.parser.MandatoryLabelQueryParser;

import org.apache.solr.common.params.SolrParams;
import org.apache.solr.request.SolrQueryRequest;
import org.apache.solr.search.QParser;

/**
 *  Parser plugin for implementation which produces a query of mandatory tagged terms.
 *  
 *  Usage: Specify the respective plugin type: 
 *    &lt;requestHandler name="/select" class="solr.SearchHandler" default="true"&gt;
 *       &lt;lst name="defaults"&gt;
 *           &lt;str name="defType"&gt;ShcMandatoryQParser&lt;/str&gt;
 *       &lt;/lst&gt;
 *    &lt;/requestHandler&gt;
 *    and specify the query parser plugin in <queryParser>:
 *    &lt;queryParser name="ShcMandatoryQParser" class="com.lanvedor.ml.queryparser.solr.MandatoryLabelQParserPlugin"/&gt;
 * 
 */
public class MandatoryLabelQParserPlugin  extends BaseQParserPlugin 
{
  /**
   * No init override, so only the query_tagger and qp_analyzer settings from the base class are
   * used.
   */
  @Override
  public QParser createParser(String qstr, SolrParams localParams, SolrParams params, SolrQueryRequest req) 
  {
    // Built on the first request because the core and schema are reachable only through a request.
    if (tagger == null) 
      createQueryTagger(req);
    
    if (tokenizer == null)
      createTokenizer(req);
    
    // Nothing beyond the tagger and tokenizer is configured for this parser.
    return new MandatoryLabelQueryParser(qstr, localParams, params, req, tagger, tokenizer);
  }
  

}
