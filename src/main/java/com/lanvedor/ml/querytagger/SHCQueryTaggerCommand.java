/*
 * Runs an interactive loop that tags each typed phrase and prints token_label pairs. The tagger,
 * its model and its three filters are built from QueryTaggerConfig values; "exit" ends the program
 * and end of input ends the loop.
 */
package com.lanvedor.ml.querytagger;

import com.lanvedor.ml.queryparser.common.QueryTaggerConfig;
import com.lanvedor.ml.queryparser.tokenize.SentenceTokenizer;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class SHCQueryTaggerCommand {
  public static void main(String[] args) {
    BufferedReader reader = null;

    try {
      reader = new BufferedReader(new InputStreamReader(System.in));
      System.out.println(">Input a phrase for tagging");
      SentenceTokenizer tokenizer = SentenceTokenizer.getInstance();
      SHCQueryTagger tagger = new SHCQueryTagger(QueryTaggerConfig.getValue("modelFile"));
      // delimiterWords is a comma-separated list, and each piece becomes one delimiter.
      String[] delimiters = QueryTaggerConfig.getValue("delimiterWords").split(",");
      tagger.addFilter(new RelabelSecondaryProductFilter(delimiters));
      String storeList = QueryTaggerConfig.getValue("storeMap");
      tagger.addFilter(new RelabelStoreTaggerFilter(storeList));
      // Filters run in the order added, so the n-gram suffixes are appended after the
      // secondary-product and store relabelling.
      tagger.addFilter(new ChunkingTagsFilter(QueryTaggerConfig.getValue("ngramDic")));
      while(true) {
        System.out.print(">");
        String line = reader.readLine();
        if(line == null) {
          // End of input.
          break;
        }
        if(line.trim().equals("")) {
          System.out.println(">Please input a not blank pharse");
          continue;
        }

        if(line.trim().equals("exit")) {
          System.out.println(">Bye");
          System.exit(0);
        }

        if(line != null) {
          String[] array = tokenizer.tokenize(line);
          // tag returns one label per token, so labels[i] lines up with array[i].
          String[] labels = tagger.tag(array);
          StringBuilder builder = new StringBuilder();

          for(int i = 0; i < array.length; i++) {
            builder.append(array[i]).append("_").append(labels[i]).append(" ");
          }

          System.out.println(">" + builder.toString());
        }
      }
    } catch(Exception ex) {
      ex.printStackTrace();
    }
  }
}
