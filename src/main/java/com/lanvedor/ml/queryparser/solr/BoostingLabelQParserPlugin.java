/*
 * Reads slope and boostTags at init. For each query it builds a BoostingLabelQueryParser that
 * shares the lazily created tagger and tokenizer.
 */
package com.lanvedor.ml.queryparser.solr;

import com.lanvedor.ml.queryparser.solr.parser.BoostingLabelQueryParser;

import java.util.Map;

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
public class BoostingLabelQParserPlugin extends BaseQParserPlugin 
{
  private final Logger logger = Logger.getLogger(BoostingLabelQParserPlugin.class);
  private int slope;
  private Map<String,Float> boostTags;
  
  @Override
  public QParser createParser(String qstr, SolrParams localParams, SolrParams params, SolrQueryRequest req) 
  {
    // The tagger and tokenizer are built on the first request because they need that request's
    // core and schema.
    if (tagger == null) 
      createQueryTagger(req);
    
    if (tokenizer == null)
      createTokenizer(req);
    
    return new BoostingLabelQueryParser(qstr, localParams, params, req, tagger, tokenizer,boostTags,slope);
  }
  


  @Override
  public void init(NamedList nl) 
  {
    try
    {
      // A null list leaves slope at 0 and boostTags null.
      if (nl != null) 
      {
	    args = nl;
	    logger.info("Init LabelBoostQParserPlugin, parser parameters: "+nl.toString());
	    // slope and boostTags are both required. A missing slope makes parseInt fail and a missing
	    // boostTags list throws during conversion, and both are reported below as a SolrException.
	    slope = Integer.parseInt((String) args.get(SLOPE));
        boostTags = convertToFloatMap((NamedList<?>) args.get(BOOST_TAGS));
      }
    }
    catch(Exception e)
    {
       logger.error(e, e);
       throw new SolrException(SolrException.ErrorCode.SERVER_ERROR, "Failed to create parser. Check your config.",e);
    }
  }
}
