/*
 * Reads lines from standard input, tokenizes each, and prints the model's top N tag sequences with
 * no filters applied. Each output line is "s<index>:" followed by token_label pairs. A label whose
 * probability is below the given minimum prints as UNK, and when asked the probability follows
 * with two decimals. A blank input line echoes a blank line, and end of input exits.
 */
package com.lanvedor.ml.querytagger;

import com.lanvedor.ml.queryparser.tokenize.SentenceTokenizer;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import opennlp.tools.postag.POSModel;
import opennlp.tools.postag.POSTaggerME;
import opennlp.tools.util.Sequence;

/**
 * Tool to demo QueryTagger that consumes PoS model and taggs POS
 *
 */
public class SHCQueryTaggerBatch {
  protected static void printUsage() {
    System.out.println("Parameters:");
    System.out.println("\tModel file");
    System.out.println("\tTop N sequences");
    System.out.println("\tMinimum probability value (0.00 to 1.00)");
    System.out.println("\tOutput probability values (true/false)");
  }

  public static void main(String[] args) {
    BufferedReader reader = null;
    // Exactly four arguments are required; otherwise usage is printed and the program exits with
    // status 0.
    if(args.length != 4) {
      printUsage();
      System.exit(0);
    }
    String modelFile = args[0];
    int topNSeq = Integer.parseInt(args[1]);
    // Parsed as a float and then widened to double.
    double minProbValue = Float.parseFloat(args[2]);
    boolean printProbValue = Boolean.parseBoolean(args[3]);

    try {
      reader = new BufferedReader(new InputStreamReader(System.in));
      SentenceTokenizer tokenizer = SentenceTokenizer.getInstance();
      POSModel posModel = POSModelFactory.loadModel(modelFile);
      // The second argument is the beam size, so at most topNSeq sequences are printed for each
      // line.
      POSTaggerME posTagger = new POSTaggerME(posModel, topNSeq, 0);

      while(true) {
        final String line = reader.readLine();
        if(line != null) {
          if(line.trim().equals("")) {
            // Print blank line.
            System.out.println("");
            continue;
          }

          // Get the tokens from the input.
          String[] tokens = tokenizer.tokenize(line);
          
          // Get the N-Best list.
          Sequence[] topNSolutions = posTagger.topKSequences(tokens);
          // Print the tokens + recognized labels.
          for(int solIdx = 0; solIdx < topNSolutions.length; solIdx++) {
            Sequence sol = topNSolutions[solIdx];
            // Get the probabilities for each token label pair (one per solution).
            double[] probs = sol.getProbs();
            // Get the label for each token (one per solution).
            String[] tokenLabels = sol.getOutcomes().toArray(new String[tokens.length]);

            // Build display string.
            StringBuilder builder = new StringBuilder();
            builder.append("s").append(solIdx).append(":");

            for(int tokenIdx = 0; tokenIdx < tokens.length; tokenIdx++) {
              // Example: with minimum 0.50, "shoes" labelled PRD at 0.40 prints as shoes_UNK, or
              // shoes_UNK_0.40 when probabilities are shown.
              if(probs[tokenIdx] >= minProbValue) {
                builder.append(tokens[tokenIdx]).append("_").append(tokenLabels[tokenIdx]);
              } else {
                builder.append(tokens[tokenIdx]).append("_UNK");
              }

              if(printProbValue) {
                builder.append("_").append(String.format("%.2f", probs[tokenIdx]));
              }

              builder.append(" ");
            }

            System.out.println(builder.toString().trim());
          }
        } else {
          System.exit(0);
        }
      }
    } catch(Exception e) {
      // A failure while loading the model or tagging prints the stack trace and ends main.
      e.printStackTrace();
    }
  }
}
