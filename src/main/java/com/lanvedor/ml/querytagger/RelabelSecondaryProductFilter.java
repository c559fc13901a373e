package com.lanvedor.ml.querytagger;

import com.lanvedor.ml.queryparser.bean.Chunk;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * re-label secondary product to attribute, using delimiter words such as
 * "for use with","for","with","without","no","non"
 * 
 */
public class RelabelSecondaryProductFilter implements QueryTaggerFilter {
  /**
   * Finds two consecutive PRD tags in the "TAG_token" form built by valid.
   */
  private final Pattern multiPrdTagRegExp =
          Pattern.compile("PRD\\_\\w+\\sPRD\\_\\w+", Pattern.CASE_INSENSITIVE);
  
  private final List<String> delimiters = new ArrayList<String>();
  /**
   * Sort order decides which delimiter filterDelimiter picks first, since it takes the first
   * contained in the sentence.
   */
  private static final Comparator<String> comparator = new Comparator<String>() {
    @Override
    public int compare(String first, String second) {
      // Longer delimiters first, so "for use with" is found before "for" and "with".
      return second.length() - first.length();
    }
  };

  public RelabelSecondaryProductFilter() {
    delimiters.add("for use with");
    delimiters.add("for");
    delimiters.add("with");
    delimiters.add("without");
    delimiters.add("no");
    delimiters.add("non");
    
    Collections.sort(delimiters, comparator);
  }

  /**
   * With null or empty input, the list stays empty and no delimiters apply.
   */
  public RelabelSecondaryProductFilter(String[] delimiterArrays) {
    if (delimiterArrays != null && delimiterArrays.length > 0) {
    	delimiters.addAll(Arrays.asList(delimiterArrays));
    	
    	Collections.sort(delimiters, comparator);
    }
  }
  
  public RelabelSecondaryProductFilter(Map<String, String> params) {
    final String words = params.remove("delimiterWords");  
    if(words != null) {
      delimiters.addAll(Arrays.asList(words.split(",")));
      
      Collections.sort(delimiters, comparator);
    }
    
    if(!params.isEmpty()) {
      throw new IllegalArgumentException("Unknown parameters: " + params);
    }
  }

  @Override
  public String[] process(String[] tags, String[] tokens) {
    if (valid(tags, tokens)) {
      filterDelimiter(tags, tokens);

      // The last product of a run is the head; the products before it name a secondary product.
      for (Chunk chunk : extractChunk(tags)) {
        for (int i = chunk.getStart(); i < chunk.getEnd(); i++) {
          transformTag(tags, i, "PRD", "ATR");
        }
      }
    }
    return tags;
  }

  /**
   * True when two PRD tags are adjacent or any delimiter occurs as a substring of the sentence, so
   * "no" also matches inside "notebook". Expects tag and tokens of equal length.
   */
  private boolean valid(String[] tag, String[] tokens) {
    StringBuilder taggerSentence = new StringBuilder();
    StringBuilder originalSentence = new StringBuilder();
    
    for (int i = 0; i < tag.length; i++) {
      taggerSentence.append(tag[i]).append("_").append(tokens[i]).append(" ");
      originalSentence.append(tokens[i]).append(" ");
    }
    
    if (multiPrdTagRegExp.matcher(taggerSentence).find()) {
      return true;
    }

    String tmp = originalSentence.toString().toLowerCase();
    for(String delimiter : delimiters) {
    	if(tmp.contains(delimiter.toLowerCase())) {
    		return true;
    	}
    }

    return false;
  }

  private void filterDelimiter(String[] tag, String[] tokens) {
    StringBuilder tmp = null;
    StringBuilder originalSentence = new StringBuilder();
    String delimiterStr = null;
    String[] delimiterTokens = null;
    boolean leftHavePrdTag = false;
    int leftLastIndex = -1;
    int rightStartIndex = -1;

    // Rebuild the sentence (from token array).
    for (int i = 0; i < tag.length; i++) {
      originalSentence.append(tokens[i]).append(" ");
    }

    // Take the first delimiter contained in the sentence.
    final String lowerString = originalSentence.toString().toLowerCase();
    for(final String delimiter : delimiters) {
    	if(lowerString.contains(delimiter.toLowerCase())) {
    		delimiterStr = delimiter;
    		break;
    	}
    }
    
    if (delimiterStr == null) {
    	return; // No delimiters found. It's OK - no work to do.
    } 

    // Split the delimiter string into tokens: one or more.
    delimiterTokens = delimiterStr.split("\\s");
  
    // Finds where the delimiter's token sequence starts; near the last token only the tokens left
    // are compared, so a multi-token delimiter does not match there.
    for (int i = 0; i < tokens.length; i++) {
      if (tokens[i].equalsIgnoreCase(delimiterTokens[0])) {
        // Build a string from the current token till the last delimiter token's position.
        tmp = new StringBuilder();
        for (int j = 0; j < delimiterTokens.length && i + j < tokens.length; j++) {
          tmp.append(tokens[i + j]).append(" ");
        }
        
        // Now compare the above build string from tokens with raw string.
        if (tmp.toString().trim().equalsIgnoreCase(delimiterStr)) {
          leftLastIndex = i;          
          if (i != tokens.length - 1) {
            // Right side starts on the delimiter's last token, not after it; that token is
            // relabelled only if it is PRD or BRD.
            rightStartIndex = i + (delimiterTokens.length - 1);
            break;
          } else {
            rightStartIndex = i;
            break;            
          }
        }
      }
    }

    // Only tokens strictly left of the delimiter count; when no match was found leftLastIndex
    // stays -1 and nothing is relabelled.
    for (int i = 0; i < leftLastIndex; i++) {
      if (tag[i].equalsIgnoreCase("PRD")) {
        leftHavePrdTag = true;
      }
    }
    
    if (leftHavePrdTag) {
      // re-label all PRD in rightStartIndex , change to ATR.
      for (int k = rightStartIndex; k < tokens.length; k++) {
        if (tag[k].equalsIgnoreCase("PRD")) {
          transformTag(tag, k, "PRD", "ATR");
        } else if (tag[k].equalsIgnoreCase("BRD")) {
          transformTag(tag, k, "BRD", "ATR");
        }
      }
    }
  }

  /**
   * Collects maximal runs of PRD tags as inclusive (start, end) chunks; a run reaching the last
   * tag closes there.
   */
  private List<Chunk> extractChunk(String[] tag) {
    int start = -1;
    int end = -1;
    boolean group = false;
    List<Chunk> chunks = new LinkedList<Chunk>();
 
    for (int i = 0; i < tag.length; i++) {   
      String item = tag[i];
      
      if (start == -1 && item.equalsIgnoreCase("PRD")) {
        start = i;
        
        if (i != tag.length - 1) {
          continue;
        }
      }
      
      if (start != -1 && !item.equalsIgnoreCase("PRD") || 
          (start != -1 && i == tag.length - 1))  {
        if (item.equalsIgnoreCase("PRD")) {
          end = i;
        } else {
          end = i - 1;
        }
        
        group = true;
      } 
      
      if (group) {
        Chunk chunk = new Chunk(start, end);
        chunks.add(chunk);
        group = false;
        start = -1;
        end = -1;
      }
    }
    
    return chunks;
  }

  /**
   * Throws if the tag at index is not the expected one, so callers must check it first.
   */
  private void transformTag(String[] tag, int index, String actual, String exp) {
    if(tag.length <= index) {
      throw new ArrayIndexOutOfBoundsException("actual length:" + tag.length + ", exp index:" + index);
    }
    
    if (tag[index].equalsIgnoreCase(actual)) {
      tag[index] = exp;
    } else {
      throw new RuntimeException("chunk error. index=" + index + ", tag[start]=" + tag[index]);
    }
  }
}
