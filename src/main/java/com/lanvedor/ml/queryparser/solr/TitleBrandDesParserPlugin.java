package com.lanvedor.ml.queryparser.solr;

import com.lanvedor.ml.queryparser.solr.parser.TitleBrandDesQueryParser;

import java.util.Map;

import org.apache.log4j.Logger;
import org.apache.solr.common.SolrException;
import org.apache.solr.common.params.SolrParams;
import org.apache.solr.common.util.NamedList;
import org.apache.solr.request.SolrQueryRequest;
import org.apache.solr.search.QParser;

/**
 *  Parser plugin and parser for implementation with multiple edismax queries, which is similar to edismax,
 * but a sub query generated in the fields product_title and brand with a disjunction of all the currently 
 * tagged concepts with ~boost as parameter and optionally a sloppy phrase-query with 
 * ~slope as parameter for each tag in the fields product_desc.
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
public class TitleBrandDesParserPlugin  extends BaseQParserPlugin 
{
  private Logger logger = Logger.getLogger(TitleBrandDesParserPlugin.class);
  private int slope;
  private Map<String,Float> tagsBoost;
  private Map<String,Float> boostFields;
  private String minShouldMatch;
  @Override
  public QParser createParser(String qstr, SolrParams localParams, SolrParams params, SolrQueryRequest req) 
  {
	logger.info("Params :"+params);
    
	SolrParams wrapParams = params;
	 // Configured mm works as a fallback, appended after the request params so a per-request mm
	 // still wins.
	 if( minShouldMatch != null)
	   {
	    	NamedList mmlist = new NamedList();
	        mmlist.add(MM, minShouldMatch);
	        SolrParams solrp = SolrParams.toSolrParams(mmlist);
	        wrapParams = SolrParams.wrapAppended(params, solrp );
	   }
    
    // Built lazily on the first request because the core and schema are reachable only through
    // one.
    if (tagger == null) 
      createQueryTagger(req);
    
    if (tokenizer == null)
      createTokenizer(req);
    
    // create ShcQueryParser for this query
    return new TitleBrandDesQueryParser(qstr, localParams, wrapParams, req, tagger, tokenizer, tagsBoost,slope , boostFields);
  }
  

  
	@Override
	public void init(NamedList nl)
	{	
		try
		{
		  // A null list leaves slope at 0, both maps null and mm unset.
		  if (nl == null) 
		    return;
		  
		  args = nl;
		    
		  logger.info("Init TitleBrandDescParserPlugin, parser parameters: "+nl.toString());
		    
		  // A missing or non-integer slope aborts init with a SolrException.
		  slope = Integer.parseInt((String) args.get(SLOPE)); // required parameter!
		  tagsBoost = convertToFloatMap((NamedList<?>) args.get(BOOST_TAGS));
		  // boostTags and boostFields are both required; either missing makes init fail.
		  boostFields = convertToFloatMap((NamedList<?>) args.get(BOOST_FIELDS));
		  // Optional; a non-String value raises ClassCastException and init fails.
		  minShouldMatch = (String) args.get(MM);
		  
		}
		catch(Exception e)
	    {
	       logger.error(e, e);
	       throw new SolrException(SolrException.ErrorCode.SERVER_ERROR, "Failed to create parser. Check your config.",e);
	    }
	}
}
