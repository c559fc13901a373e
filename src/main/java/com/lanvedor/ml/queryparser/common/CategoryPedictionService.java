/*
 * Queries a remote category-prediction endpoint over HTTP GET with a query phrase and a result
 * limit, and turns the "cp" array of its JSON reply into CategoryPredictionObject beans with Gson.
 * The single static method holds no state, and it logs every failure and returns null instead of
 * throwing.
 */
package com.lanvedor.ml.queryparser.common;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.lanvedor.ml.queryparser.bean.CategoryPredictionObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class CategoryPedictionService {
    private static Logger logger = Logger.getLogger(CategoryPedictionService.class);

    public CategoryPedictionService() {
        super();
    }
    
    
    /**
     * Returns null on a blank reply, on a reply without a "cp" array, or on any exception while
     * fetching or parsing. maxNumber is passed through as the topN text as given.
     */
    public static List<CategoryPredictionObject> callService (String serviceUrl, String qstr
                , double minProbability, String maxNumber) {
        String encodeQstr = "";
        try {
            // If encoding fails, the error is logged and the phrase is sent empty.
            encodeQstr = URLEncoder.encode(qstr, "utf-8");
        } catch (Exception e) {
            logger.error(e, e);
        }
        
        // Example: phrase "red shoes" with maxNumber "5" gives serviceUrl?phrase=red+shoes&topN=5.
        String serviceUrlAPI = serviceUrl + "?phrase=" + encodeQstr 
                                + "&topN=" + maxNumber;
        
        List<CategoryPredictionObject> vcsoList = null;
        String response = null;
        try {
            response = HttpClientUtils.getResponseByGet(serviceUrlAPI);
            
            if (StringUtils.isBlank(response))
                return null;
            
            JsonArray results = new JsonParser().parse(response).getAsJsonObject().getAsJsonArray("cp");
            if (results == null) {
                return null;
            }

            vcsoList = new Gson().fromJson(results, new TypeToken<ArrayList<CategoryPredictionObject>>() {
            }.getType());
        } catch (Exception e) {
            logger.error("Call category prediction service occured error, url: " + serviceUrl
                    + ", reponse: " + response, e);
        }
        
        return vcsoList;
    }
}
