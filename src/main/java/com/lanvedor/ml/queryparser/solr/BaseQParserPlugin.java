/*
 * Keeps a query parser plugin's configuration and builds the query tagger and tokenizer that
 * subclasses pass to each parser they create. init stores the argument list. createQueryTagger
 * reads the query_tagger list for a model name and an optional taggerfilters list, and builds each
 * filter through the core's resource loader. createTokenizer takes a query analyzer from the
 * schema. Both builders write the shared tagger and tokenizer fields, so callers test those for
 * null first.
 */
package com.lanvedor.ml.queryparser.solr;

import com.lanvedor.ml.queryparser.tokenize.QueryParserTokenizer;
import com.lanvedor.ml.queryparser.tokenize.SHCTokenizer;
import com.lanvedor.ml.querytagger.QueryTaggerFilter;
import com.lanvedor.ml.querytagger.SHCQueryTagger;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.util.ResourceLoaderAware;
import org.apache.solr.common.util.NamedList;
import org.apache.solr.core.SolrResourceLoader;
import org.apache.solr.request.SolrQueryRequest;
import org.apache.solr.search.QParserPlugin;

/**
 * Base class for all SHC query parser plugins, Main responsibilities are to hold all the
 * model data, initialize the tokenizer and parse various configuration values from
 * schema.xml.
 */
public abstract class BaseQParserPlugin extends QParserPlugin
{
  protected static final String QUERY_TAGGER = "query_tagger";
  protected static final String TAGGER_MODEL = "taggerModel";
  protected static final String TAGGER_FILTERS = "taggerfilters";
  protected static final String CLASS_ATTR = "class";
  protected static final String SLOPE = "slope";
  protected static final String BOOST_TAGS = "boostTags";
  protected static final String BOOST_FIELDS = "boostFields";
  protected static final String MM = "mm";
  protected static final String QP_ANALYZER = "qp_analyzer";

  private final Logger logger = Logger.getLogger(BaseQParserPlugin.class);
  protected SHCQueryTagger tagger;
  protected SHCTokenizer tokenizer;
  protected NamedList<?> args;

  private SolrResourceLoader loader;
  private String model;
  private String fieldType;
  private Object paramsObject;
  private Object filterParams;

  /**
   * Converts a string name-value pair to a map containing
   * float values, all values of parameters must have parse-able
   * float values!
   */
  protected Map<String, Float> convertToFloatMap(NamedList<?> namedList) 
  {
    Map<String,Float> result = new HashMap<String,Float>();
    
    // Entries whose value is not a String, such as nested lists, are skipped. A String that does
    // not parse, e.g. "high", throws NumberFormatException, and a null list throws
    // NullPointerException.
    for (Map.Entry<String,?> entry : namedList) 
    {
    	if(entry.getValue() instanceof String)
      	  result.put(entry.getKey(), Float.parseFloat((String) entry.getValue()));
	}
    
    return result;
  }

  /**
   * Converts a string name-value pair to a map containing
   * only string values.
   */
  protected Map<String, String> convertToStringMap(NamedList<?> namedList) 
  {
    Map<String,String> result = new HashMap<String,String>();
    
    for (Map.Entry<String, ?> entry : namedList) 
    {
       if(entry.getValue() instanceof String)
    	result.put(entry.getKey(), (String) entry.getValue());
	}
    
    return result;
  }


  protected void createQueryTagger(SolrQueryRequest request) 
  {
    try 
    {
      paramsObject = args.get(QUERY_TAGGER);
      
      // Without a query_tagger list the method leaves tagger null, so plugins that check tagger
      // first try again on every request.
      if (!(paramsObject instanceof NamedList))
        return;
      
      @SuppressWarnings("unchecked")
	  NamedList<Object> taggerParams = (NamedList<Object>) paramsObject;
      model = (String) taggerParams.get(TAGGER_MODEL);
      loader = request.getCore().getResourceLoader();
  
      tagger = new SHCQueryTagger(model);
      
      filterParams = taggerParams.get(TAGGER_FILTERS);

      // The tagger is already built from the model here, so a missing taggerfilters list gives a
      // tagger with no filters.
      if (filterParams == null || !(filterParams instanceof NamedList))
        return;
      
	  for (Map.Entry<String,?> entry : (NamedList<?>) filterParams) 
	  {
	        Map<String, String> params = convertToStringMap((NamedList<?>) entry.getValue());
	        // The class key is removed first so the map passed to the filter's Map constructor
	        // holds only its own settings.
	        QueryTaggerFilter filter = loader.newInstance(params.remove(CLASS_ATTR),
	                QueryTaggerFilter.class, new String[] {}, new Class[] { Map.class }, new Object[] { params });
	        
	        // Resource-aware filters are informed before they are added, so they can load
	        // resources through the core's loader before the tagger uses them. Filters are added
	        // in config order.
	        if (filter instanceof ResourceLoaderAware) 
	          ((ResourceLoaderAware) filter).inform(loader);
	        
	        tagger.addFilter(filter);
      }
	      
    } 
    catch (IOException ex) 
    {
      // An IOException from building the tagger or informing a filter is logged and rethrown as an
      // unchecked exception that names the model.
      logger.error(ex, ex);
      throw new IllegalArgumentException("Model " + model + " must be useable", ex);
    }
  }

  protected void createTokenizer(SolrQueryRequest request) 
  {
    Analyzer analyzer;
    fieldType = (String) args.get(QP_ANALYZER);
    // qp_analyzer names a schema field type whose query analyzer is used. Without it, the schema's
    // overall query analyzer applies.
    if (fieldType != null) 
      analyzer = request.getSchema().getFieldTypeByName(fieldType).getQueryAnalyzer();
    else 
      analyzer = request.getSchema().getQueryAnalyzer();
    tokenizer = new QueryParserTokenizer(analyzer);
  }

  /**
   * Keeps the plugin arguments for later tagger and tokenizer creation.
   */
  @Override
  public void init(NamedList list) 
  {
    args = list;
  }

  protected SHCQueryTagger getTagger() 
  {
    return tagger;
  }

  protected void setTagger(SHCQueryTagger tagger) 
  {
    this.tagger = tagger;
  }

  protected SHCTokenizer getTokenizer() 
  {
    return tokenizer;
  }

  protected void setTokenizer(SHCTokenizer tokenizer) 
  {
    this.tokenizer = tokenizer;
  }
}
