/*
 * Reads the parser's settings from Solr parameters once, at construction: DisMax parsing supplies
 * min-should-match and the weighted query fields, the "cp" parameter supplies a JSON list of
 * category predictions, and "callcp" supplies a flag. The getters then expose these values.
 */
package com.lanvedor.ml.queryparser.solr.parser;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanvedor.ml.queryparser.bean.CategoryPredictionObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.apache.solr.common.params.SolrParams;
import org.apache.solr.request.SolrQueryRequest;
import org.apache.solr.search.DisMaxQParser;
import org.apache.solr.search.SyntaxError;

public class QParserConfiguration {

  private final Logger logger = Logger.getLogger(QParserConfiguration.class);

  protected Map<String, Float> queryFields;
  protected Map<String, Float> queryTags;

  private List<CategoryPredictionObject> cpList;
  
  protected SolrParams solrParams;
  protected String minShouldMatch;
  
  protected boolean callCPS;
  
  public QParserConfiguration(SolrParams localParams, SolrParams params, SolrQueryRequest req) {
    // Local parameters take precedence, and any key they lack falls back to the request
    // parameters.
    this.solrParams = SolrParams.wrapDefaults(localParams, params);
    this.minShouldMatch = DisMaxQParser.parseMinShouldMatch(req.getSchema(), solrParams);
    try {
      this.queryFields = DisMaxQParser.parseQueryFields(req.getSchema(), solrParams);
      this.cpList = parseCategoriesFields(solrParams);
      this.callCPS = solrParams.getBool("callcp", false);
    } catch (SyntaxError e) {
      logger.error(e, e);
      throw new RuntimeException(e);
    }
  }

  public static List<CategoryPredictionObject> parseCategoriesFields(SolrParams params) {
    String catsStr = params.get("cp");
    // An absent or blank "cp" yields null rather than an empty list, so callers should test with
    // hasCatsFields first.
    if (StringUtils.isBlank(catsStr)) return null;

    // The anonymous TypeToken keeps the element type, so Gson builds CategoryPredictionObject
    // instances rather than generic maps.
    List<CategoryPredictionObject> objectList =
        new Gson().fromJson(catsStr, new TypeToken<ArrayList<CategoryPredictionObject>>() {}
            .getType());
    return objectList;
  }

  public boolean hasCatsFields() {
    // This is true only for a non-null, non-empty list. For example, "cp=[]" parses to an empty
    // list and gives false.
    return cpList != null ? cpList.size() > 0 : false;
  }

  
  public boolean hasCallCPService() {
    return this.callCPS;
  }
  
  public List<CategoryPredictionObject> getCatsFields() {
    return this.cpList;
  }

}
