/*
 * Tags lines of text read from standard input and prints the best tag sequences for each one.
 * Before the model is loaded, the word-vector file is handed to SHCWordVectorContextGenerator
 * through a static setter. Each non-blank line is tokenized with the SentenceTokenizer singleton
 * and becomes one output line per returned sequence, in the form "s<index>:" followed by
 * token_label pairs. Reaching the end of input ends the program.
 */
package com.lanvedor.ml.querytagger;

import com.lanvedor.ml.queryparser.features.SHCWordVectorContextGenerator;
import com.lanvedor.ml.queryparser.tokenize.SentenceTokenizer;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import opennlp.tools.postag.POSModel;
import opennlp.tools.postag.POSTaggerME;
import opennlp.tools.util.Sequence;

public class SHCWordVectorQueryTaggerBatch {

	protected static void printUsage() {
		System.out.println("Parameters:");
		System.out.println("\tModel file");
		System.out.println("\tWord-vector file");
		System.out.println("\tTop N sequences");
		System.out.println("\tMinimum probability value (0.00 to 1.00)");
		System.out.println("\tOutput probability values (true/false)");
	}

	public static void main(String[] args) {
		BufferedReader reader = null;
		// A wrong argument count prints the usage text and exits with status 0, the same status as
		// a normal end of input.
		if (args.length != 5) {
			printUsage();
			System.exit(0);
		}

		String modelFile = args[0];
		String wordVectorFile = args[1];
		int topNSeq = Integer.parseInt(args[2]);
		double minProbValue = Float.parseFloat(args[3]);
		boolean printProbValue = Boolean.parseBoolean(args[4]);

		try {

			reader = new BufferedReader(new InputStreamReader(System.in));
			SentenceTokenizer tokenizer = SentenceTokenizer.getInstance();
			SHCWordVectorContextGenerator
					.SetWordEmbbedingVectorFile(wordVectorFile);

			POSModel posModel = POSModelFactory.loadModel(modelFile);
			// The second argument is the beam size, so topKSequences below returns at most topNSeq
			// sequences per line; the cache size is 0.
			POSTaggerME posTagger = new POSTaggerME(posModel, topNSeq, 0);

			while (true) {
				String line = reader.readLine();
				if (line != null) {

					// A blank or whitespace-only line still produces one empty output line, so
					// input and output line up.
					if (line.trim().equals("")) {
						System.out.println("");
						continue;
					}

					String[] tokens = tokenizer.tokenize(line);
					Sequence[] topNSolutions = posTagger.topKSequences(tokens);

					for (int solIdx = 0; solIdx < topNSolutions.length; solIdx++) {
						Sequence sol = topNSolutions[solIdx];
						double[] probs = sol.getProbs();
						String tokenLabels[] = sol.getOutcomes().toArray(
								new String[tokens.length]);

						StringBuilder builder = new StringBuilder();
						builder.append("s").append(solIdx).append(":");
						for (int tokenIdx = 0; tokenIdx < tokens.length; tokenIdx++) {
							// A label whose probability is below the threshold is printed as UNK.
							// For example, with minProbValue 0.5 and printProbValue true, token
							// "tv" labelled PRD at 0.42 prints "tv_UNK_0.42".
							if (probs[tokenIdx] >= minProbValue) {
								builder.append(tokens[tokenIdx]).append("_")
										.append(tokenLabels[tokenIdx]);
							} else {
								builder.append(tokens[tokenIdx]).append("_")
										.append("UNK");
							}
							if (printProbValue) {
								builder.append("_").append(
										String.format("%.2f", probs[tokenIdx]));
							}
							builder.append(" ");
						}
						System.out.println(builder.toString().trim());
					}
				} else {
					// End of input stops the loop by exiting the JVM with status 0.
					System.exit(0);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
