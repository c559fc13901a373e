/*
 * Replaces the tag of any token that names a known store with that store's tag. Every instance
 * adds to and reads one static map, so entries from any constructor call stay visible to all
 * filters; process looks each token up in lowercase.
 */
package com.lanvedor.ml.querytagger;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds store names and the tags they are re-labelled to, e.g. "STR".
 */
public class RelabelStoreTaggerFilter implements QueryTaggerFilter {
  /**
   * Keys are compared with lowercased tokens, so only lowercase store names can match.
   */
  private static ConcurrentHashMap<String, String> storeMap =
          new ConcurrentHashMap<String, String>();

  public RelabelStoreTaggerFilter() {
    // Populate default map.
    storeMap.put("sears", "STR");
    storeMap.put("kmart", "STR");
  }

  public RelabelStoreTaggerFilter(String[] storeArrays) {
    if (storeArrays != null && storeArrays.length > 0) {
      putAll(Arrays.asList(storeArrays));
    }
  }
  
  public RelabelStoreTaggerFilter(String storeList) {
    if (storeList != null && !storeList.equals("")) {
      putAll(Arrays.asList(storeList.split(",")));
    }
  }
  
  /**
   * Consumes the storeMap key from the caller's params and rejects any other key.
   */
  public RelabelStoreTaggerFilter(Map<String, String> params) {
    final String words = params.remove("storeMap");
    if(words != null) {
      putAll(Arrays.asList(words.split(",")));
    }
    
    if(!params.isEmpty()) {
      throw new IllegalArgumentException("Unknown parameters: " + params);
    }
  }
  
  // Entries have the form "store_TAG".
  private void putAll(List<String> list) {
    for(String entry : list) {
      final String[] items = entry.split("_");
      // An entry that does not split into exactly two parts on underscores is skipped.
      if(items != null && items.length == 2) {
        storeMap.put(items[0], items[1]);
      }
    }
  }

  @Override
  public String[] process(String[] tags, String[] tokens) {
    for (int i = 0; i < tokens.length; i++) {
      if (valid(tokens[i])) {
        tags[i] = storeMap.get(tokens[i].toLowerCase());
      }
    }
    return tags;
  }

  private boolean valid(String token) {
    return storeMap.containsKey(token.toLowerCase());
  }

}
