package com.lanvedor.ml.queryparser.solr;

import com.lanvedor.ml.queryparser.solr.parser.CategoryPredictionQueryParser;

import java.util.Map;

import org.apache.log4j.Logger;
import org.apache.solr.common.SolrException;
import org.apache.solr.common.params.SolrParams;
import org.apache.solr.common.util.NamedList;
import org.apache.solr.request.SolrQueryRequest;
import org.apache.solr.search.QParser;

/** 
 *  Parser plugin which generates a BooleanQuery which uses a sub query generated using {@link ClassicQueryParser}} in the fields product_title,
 * brand, product_desc with a disjunction of all the currently tagged concepts with ~boost as parameter and optionally a sloppy phrase-query
 * with ~slope score as parameter for each tag in the fields product_attributes_values and product_bullet_desc
 * 
 * The sub query configuration may be customized by passing further parameters via solrconf.xml:
 * 
 * <lst name="categoryPredictionService">
 *   <str name="server">localhost:10001</str>
 *   <str name="dictionaryName"></str>
 *   <str name="versionName"></str>
 * </lst>
 * 
 */
public class CategoryPredictionQParserPlugin extends BaseQParserPlugin 
{
	private Logger logger = Logger.getLogger(getClass());
	private int slope;
	private Map<String,Float> tagsBoost;
	private Map<String,Float> boostFields;
	private SolrParams parserParam;
	protected static final String CATEGORY_PREDICTION_SERVICE = "categoryPredictionService";

	@Override
	public QParser createParser(String qstr, SolrParams localParams, SolrParams params,SolrQueryRequest req) 
	{
		logger.info("Params :"+params);
	    
		// Service settings are appended after request params, so a request value with the same
		// name takes precedence over the configured one.
		SolrParams wrapParams = params;
		   
	    if( parserParam != null)
			wrapParams = SolrParams.wrapAppended(params, parserParam );
	    
	    
		if (tagger == null) 
			createQueryTagger(req);
	    
		if (tokenizer == null)
			createTokenizer(req);
	    
	    // create ShcQueryParser for this query
	    return new CategoryPredictionQueryParser (qstr, localParams, wrapParams, req, tagsBoost,boostFields ,slope , tagger, tokenizer);
	  }
	  

	  
		@Override
		public void init(NamedList nl)
		{	
			try
			{
			  // A null list leaves slope at 0 and every map and parserParam null, so requests pass
			  // through without service settings.
			  if (nl == null) 
			    return;
			  
			  args = nl;
			    
			  logger.info("Init TitleBrandDescParserPlugin, parser parameters: "+nl.toString());
			    
			  // Missing slope aborts init through the SolrException below.
			  slope = Integer.parseInt((String) args.get(SLOPE)); // required parameter!
			  tagsBoost = convertToFloatMap((NamedList<?>) args.get(BOOST_TAGS));
			  // boostTags, boostFields and categoryPredictionService must all be present, or
			  // iterating a null list throws and init fails.
			  boostFields = convertToFloatMap((NamedList<?>) args.get(BOOST_FIELDS));
			  
			  Map<String, String> serviceMap = convertToStringMap((NamedList<?>) args.get(CATEGORY_PREDICTION_SERVICE));
			  // The service entries are copied into a NamedList because SolrParams.toSolrParams
			  // builds parameters from a NamedList.
			  NamedList mmlist = new NamedList();
		      
			  for(String key : serviceMap.keySet())
			  {
				  mmlist.add(key, serviceMap.get(key));
			  }
			  parserParam = SolrParams.toSolrParams(mmlist);
			}
			catch(Exception e)
		    {
		       logger.error(e, e);
		       throw new SolrException(SolrException.ErrorCode.SERVER_ERROR, "Failed to create parser. Check your config.",e);
		    }
		}
}
