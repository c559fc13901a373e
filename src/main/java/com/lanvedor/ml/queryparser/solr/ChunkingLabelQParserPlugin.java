/*
 * Reads a required slope at init. For each query it builds a ChunkingLabelQueryParser with that
 * slope and the tagger and tokenizer shared across requests.
 */
package com.lanvedor.ml.queryparser.solr;

import com.lanvedor.ml.queryparser.solr.parser.ChunkingLabelQueryParser;

import org.apache.log4j.Logger;
import org.apache.solr.common.SolrException;
import org.apache.solr.common.params.SolrParams;
import org.apache.solr.common.util.NamedList;
import org.apache.solr.request.SolrQueryRequest;
import org.apache.solr.search.QParser;

/**
 * Parser plugin and parser for implementation, which is similar to {@link TitleBrandDesColorQueryParser},
 * see that class for a discussion about inner workings of the algorithm.
 */
public class ChunkingLabelQParserPlugin extends BaseQParserPlugin 
{
  private final Logger logger = Logger.getLogger(BoostingLabelQParserPlugin.class);
  private int slope;
  
  @Override
  public QParser createParser(String qstr, SolrParams localParams, SolrParams params, SolrQueryRequest req) 
  {
    // Both are created from the first request's core and schema and then reused. A tagger left
    // null by missing config is tried again on the next request.
    if (tagger == null) 
      createQueryTagger(req);
    
    if (tokenizer == null)
      createTokenizer(req);
    
    return new ChunkingLabelQueryParser(qstr, localParams, params, req, tagger, tokenizer,slope);
  }
  

  @Override
  public void init(NamedList nl) 
  {
    try
    {
      if (nl != null) 
      {
	    args = nl;
	    if(logger.isInfoEnabled())
		  logger.info("Init LabelBoostQParserPlugin, parser parameters: "+nl.toString());
	    // A missing or non-numeric slope, e.g. "two", throws NumberFormatException, which is
	    // rethrown below as a SERVER_ERROR SolrException.
	    slope = Integer.parseInt((String) args.get(SLOPE));
      }
    }
    catch(Exception e)
    {
       logger.error(e, e);
       throw new SolrException(SolrException.ErrorCode.SERVER_ERROR, "Failed to create parser. Check your config.",e);
    }
  }
}
