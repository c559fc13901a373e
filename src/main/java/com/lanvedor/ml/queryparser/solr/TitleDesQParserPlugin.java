package com.lanvedor.ml.queryparser.solr;

import com.lanvedor.ml.queryparser.solr.parser.TitleDesQueryParser;

import java.util.Map;

import org.apache.log4j.Logger;
import org.apache.solr.common.SolrException;
import org.apache.solr.common.params.SolrParams;
import org.apache.solr.common.util.NamedList;
import org.apache.solr.request.SolrQueryRequest;
import org.apache.solr.search.QParser;

/**
 *  Parser plugin with multiple edismax queries, which is similar to edismax,
 * but a sub query generated in the fields product_title, product_desc, & product_bullet_desc with a disjunction of all the currently 
 * tagged concepts with ~boost as parameter and optionally a sloppy phrase-query with 
 * ~slope as parameter for each tag in the fields product_attributes_values and product_bullet_desc
 * 
 * The sub query configuration may be customized by passing further parameters via solrconf.xml:
 * 
 * <lst name="defaults">
 *     ...
 *     <str name="slope">...</str>
 *     <lst name="boostTags">
 *         <str name="...#...">..weight..</str>
 *         ...
 *     </lst>
 * </lst>
 * 
 */
public class TitleDesQParserPlugin  extends BaseQParserPlugin 
{
  private final Logger logger = Logger.getLogger(TitleDesQParserPlugin.class);
  private int slope;
  private Map<String,Float> tagsBoost;
  private Map<String,Float> boostFields;
  
  @Override
  public QParser createParser(String qstr, SolrParams localParams, SolrParams params, SolrQueryRequest req) 
  {
    // Built lazily because init has no request and so no core or schema.
    if (tagger == null) 
      createQueryTagger(req);
    
    if (tokenizer == null)
      createTokenizer(req);
    
    // create ShcQueryParser for this query
    return new TitleDesQueryParser(qstr, localParams, params, req, tagger, tokenizer, tagsBoost, slope , boostFields);
  }
  

  @Override
  public void init(NamedList nl)
  {
    try 
    {
      // A null list leaves slope at 0 and both maps null.
      if (nl == null)
        return;

      args = nl;

      logger.info("TitleDescQParserPlugin parser parameters :" + nl.toString());

      // A missing or non-integer slope aborts init with a SolrException.
      slope = Integer.parseInt((String) args.get(SLOPE)); // required parameter!
      tagsBoost = convertToFloatMap((NamedList<?>) args.get(BOOST_TAGS));
      // Both boost lists are required; either missing makes iteration over null throw and init
      // fail.
      boostFields = convertToFloatMap((NamedList<?>) args.get(BOOST_FIELDS));
    }
    catch (Exception e) 
    {
      logger.error(e, e);
      throw new SolrException(SolrException.ErrorCode.SERVER_ERROR,"Failed to create parser. Check your config.", e);
    }
  }
}
