/*
 * Reads the color service URL, color limit, color-family flag and minimum percentage from its
 * arguments and passes them to each ColorSearchTokenFilter it creates.
 */
package com.lanvedor.ml.queryparser.solr.analysis;

import java.util.Map;

import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.util.TokenFilterFactory;

public class ColorSearchTokenFilterFactory extends TokenFilterFactory {

    private static final String COLOR_SERVICE_URL_KEY = "colorServiceUrl";
    private static final String MAX_NUM_COLOR_KEY = "maxNumColors";
    private static final String INCLUDE_COLOR_FAMILY = "includeColorFamily";
    private static final String MINIMUM_PERCENTAGE_KEY = "minimumPercentage";

    private final String colorServiceAPI;
    /**
     * Static, so each constructor overwrites it and create passes whatever value the latest
     * constructor set.
     */
    private static int maxNum = 10;
    private boolean includeColorFamily = true;
    private float minimumPercentage = 0f; 

    public ColorSearchTokenFilterFactory(Map<String, String> args) {
        super(args);
        this.colorServiceAPI = get(args, COLOR_SERVICE_URL_KEY);
        maxNum = getInt(args, MAX_NUM_COLOR_KEY, maxNum);
        this.includeColorFamily = getBoolean(args, INCLUDE_COLOR_FAMILY, this.includeColorFamily);
        String mpstr = get(args, MINIMUM_PERCENTAGE_KEY, "0%");
 
        // A "%" after the first character marks a percentage: the last character is dropped and
        // the number is divided by 100, so "25%" becomes 0.25. Otherwise "0.3" is used as 0.3, and
        // a leading "%" reaches Float.valueOf and throws NumberFormatException.
        if (mpstr.indexOf("%") > 0) {
        	minimumPercentage = Float.parseFloat (mpstr.substring(0, mpstr.length()-1));
        	minimumPercentage = minimumPercentage/100;
        } else {
        	minimumPercentage = Float.valueOf (mpstr);
        }

    }

    @Override
    public TokenStream create(TokenStream input) {
        return new ColorSearchTokenFilter(input, colorServiceAPI, maxNum, includeColorFamily, minimumPercentage);
    }

}
