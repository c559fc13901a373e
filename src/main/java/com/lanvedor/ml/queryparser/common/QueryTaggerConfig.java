/*
 * Loads tagger.properties from the classpath once, when the class initializes, and answers key
 * lookups from it; a missing resource leaves the properties empty, so getValue returns null for
 * every key.
 */
package com.lanvedor.ml.queryparser.common;

import java.io.InputStream;
import java.util.Properties;

public class QueryTaggerConfig {

    private static Properties properties = null;

    static
    {
        // Property file
        try (InputStream in = QueryTaggerConfig.class.getClassLoader().getResourceAsStream(
                "tagger.properties"))
        {
            properties = new Properties();

            if (in != null)
            {
                properties.load(in);
            }
        }
        catch (Exception ex)
        {
            // Any load failure becomes a RuntimeException, which makes class initialization fail.
            throw new RuntimeException("tagger.properties", ex);
        }
    }

    public static String getValue(String key)
    {
        return properties.getProperty(key);
    }
    public static void main(String[] args) {
        System.out.println(QueryTaggerConfig.getValue("ngramDic"));
    }
}
