/*
 * Loads an ARPA-format n-gram language model from a classpath resource into one map keyed by the
 * space-joined n-gram, and answers probability queries from it. Loading first looks at the first
 * unigram entry to see whether entries carry a back-off column, resets to read the header counts,
 * and then fills the map section by section. Sentence scoring chains unigram, bigram and trigram
 * lookups. A missing longer n-gram falls back to a back-off weight plus a shorter-order
 * probability, and a missing word falls back to the unknown-word entry or a fixed default.
 */
package com.lanvedor.ml.queryparser.impl;

import com.lanvedor.ml.queryparser.model.LanguageModel;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * Contains probabilities and back-off weights for n-grams that generated based on given language model files.
 */

public class LanguageModelImpl  implements LanguageModel{

	protected String  OOVSymbol                  = "<UNK>";
	/**
	 * Used only when neither the gram nor the unknown-word symbol is in the map, giving a linear
	 * probability of 1e-99.
	 */
	protected double  defaultOVVLog10Prob        = -99;     //Default log10-probability of an out-of-vocabulary word
	protected double  defaultOVVLog10BackoffWeight = -99;
	
	protected String  BODSymbol               = "\\data\\";
	protected String  BOUnigramSymbol         = "\\1-grams:";
	protected String  BOBigramSymbol          = "\\2-grams:";
	protected String  BOTrigramSymbol         = "\\3-grams:";
	protected String  EODSymbol               = "\\end\\";
	
	/**
	 * Each value has two slots (log10 probability, then back-off weight or NaN) when
	 * discountingSupported is true, otherwise one slot.
	 */
	protected Map<String, Double[]>  data          = null;
	
	protected int  num1grams           = 0;
	protected int  num2grams           = 0;
	protected int  num3grams           = 0;
	protected boolean discountingSupported = true;
	
	/**
	 * Constructs a language model using stored data in lmDataFileName file.
	 */
	public LanguageModelImpl(String lmDataFileName)
	{
		loadDataFromLMResource(lmDataFileName);
	}
	
	private void loadDataFromStream(InputStream inpStream)
	{
		BufferedReader   bufferedReader = null;
		try
		{
			data = new HashMap<String, Double[]>();
			bufferedReader   = new BufferedReader(new InputStreamReader(inpStream));
			// Marked so that the header can be read again once the entry format is known.
			bufferedReader.mark(1 << 20);

			String   line   = null;
			String[] tokens = null;		
			while((line = bufferedReader.readLine()) !=null)
			{
				if (line.startsWith(BOUnigramSymbol))
					break;
			}
			
			// The first unigram line decides the format for every section: "-1.2 the -0.3" splits
			// into three tokens and enables back-off columns, while "-1.2 the" splits into two and
			// disables them.
			line        = bufferedReader.readLine();
			tokens      = line.split("\\s+");
			discountingSupported = (tokens.length > 2);
			
			// Loading the number of n-grams
			bufferedReader.reset();
			while((line = bufferedReader.readLine()) !=null)
			{
				// Counts are read from just after "\data\", which appears before the 1-grams
				// header.
				if (line.startsWith(BODSymbol))
					break;
			}
			try
			{
				// Stripping the prefix turns "ngram 1=1000" into 1000. In a bigram file the third
				// line after the header is blank, so parsing it fails and num3grams stays 0.
				num1grams = Integer.parseInt(bufferedReader.readLine().replace("ngram 1=", ""));
				num2grams = Integer.parseInt(bufferedReader.readLine().replace("ngram 2=", ""));
				num3grams = Integer.parseInt(bufferedReader.readLine().replace("ngram 3=", ""));
			}
			catch (NumberFormatException nfe)
			{
				// Counts that cannot be read are left as they are
			}
			
			//The following statements determine the model type
			boolean unigramModel =  (num1grams > 0) && (num2grams == 0) && (num3grams == 0);
			// The highest order present carries no back-off column, so these flags decide which
			// sections have a trailing weight.
			boolean bigramModel  =  (num1grams > 0) && (num2grams >  0) && (num3grams == 0);
			boolean trigramModel =  (num1grams > 0) && (num2grams >  0) && (num3grams  > 0);


			//Loading n-gram log-probabilities and back-off weights
			boolean processingUnigram = false;
			boolean processingBigram  = false;
			boolean processingTrigram = false;
			
			// Reading resumes just after the count lines, so the section headers are met in file
			// order.
			while((line = bufferedReader.readLine()) !=null)
			{
				if (line.trim().equals(""))
				{
					continue;
				}
				if (line.startsWith(BOUnigramSymbol))
				{
					processingUnigram = true;
					continue;
				}
				else if (line.startsWith(BOBigramSymbol))
				{
					processingUnigram = false;
					processingBigram  = true;
					continue;
				}
				else if (line.startsWith(BOTrigramSymbol))
				{
					processingBigram  = false;
					processingTrigram = true;
					continue;
				}
				else if (line.startsWith(EODSymbol))
				{
					break;
				}
				
		        tokens = line.split("\\s+");
		        Double[] log10Values = null;
		        if (discountingSupported)
		        {
		        	log10Values = new Double[2];
		        	log10Values[0] = Double.parseDouble(tokens[0]);
		        	
		        	// Unigrams have a weight unless the model is unigram-only, and bigrams have
		        	// one only in a trigram model. When present, the weight is the last token.
		        	if (  (processingUnigram && !unigramModel) 
		        		|| (processingBigram  && trigramModel)
		        	   )
		        	{
		        		log10Values[1] = Double.parseDouble(tokens[tokens.length-1]);
		        	}
		        	else
		        	{
		        		log10Values[1] = Double.NaN;
		        	}
		        }
		        else
		        {
		        	log10Values = new Double[1];
		        	log10Values[0] = Double.parseDouble(tokens[0]);
		        }
                
		        StringBuilder strbld = new StringBuilder();
                
		        if (  discountingSupported 
		        	&& (  (processingUnigram && !unigramModel) 
		                || (processingBigram  && trigramModel)
		              )
		           )
		        {
		        	// The trailing weight is kept out of the key. In a trigram model's bigram
		        	// section, "-0.8 new york -0.2" is stored as "new york" with values [-0.8,
		        	// -0.2].
		        	for (int idx = 1; idx < tokens.length-1; idx++)
		        	{
		        		strbld.append(tokens[idx]).append(" ");
		        	}
		        }
		        else
		        {
		        	for (int idx = 1; idx < tokens.length; idx++)
		        	{
		        		strbld.append(tokens[idx]).append(" ");
		        	}
		        }
		        
		        // A repeated n-gram overwrites the earlier entry.
		        data.put(strbld.toString().trim(), log10Values);
			}
		} 
		catch (Exception e)
		{
			// Any failure, including a header shorter than expected, stops loading, and the
			// entries read so far stay in the map.
			e.printStackTrace();
		}
		finally
		{
			try {
				bufferedReader.close();
			} catch (Exception e2) {
			}
		}
	}
	
	private void loadDataFromLMFile(String lmDataFileName)
	{
		File lmDataFile = new File(lmDataFileName);
		if (!lmDataFile.exists())
		{
			// Reads from the file system instead of the classpath. Exceptions after this check are
			// printed rather than thrown.
			throw new RuntimeException("Language model file  " + lmDataFileName + " does not exist!");
		}
		
		try 
		{
			InputStream inpStream  = new FileInputStream(lmDataFile);
			loadDataFromStream(inpStream);
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}

	private void loadDataFromLMResource(String lmDataFileName)
	{
		// A name starting with "/", as DefaultSHCDictionary builds it, is resolved from the
		// classpath root and not from this class's package.
		InputStream inpStream = this.getClass().getResourceAsStream(lmDataFileName);
		if (inpStream == null)
		{
			throw new RuntimeException("Language model file  " + lmDataFileName + " does not exist!");
		}
		
		loadDataFromStream(inpStream);
	}

	public int getVocabularySize()
	{
		// This adds the counts of all orders, so it counts n-grams and not distinct words.
		// DefaultSHCDictionary uses this sum as a prior weight.
		return num1grams+num2grams+num3grams;
	}
	
	public int getNumUnigram()
	{
		return num1grams;
	}
	
	public int getNumBigram()
	{
		return num2grams;
	}

	public int getNumTrigram()
	{
		return num3grams;
	}

	public double getProbability(String gram)
	{
		// An empty map yields NaN, and the default log value of -99 yields 1e-99.
		return Math.pow(10,getLogProbability(gram));
	}
	
	public double getProbability(String[] sentence)
	{
		return Math.pow(10,getLogProbability(sentence));
	}
	
	public double getLogProbability(String gram)
	{
		double log10Prob = Double.NaN;
		if (data == null)
		 return log10Prob;
		
		if (data.containsKey(gram))
		{
			log10Prob = data.get(gram)[0];
		}
		else if (data.containsKey(OOVSymbol))
		{
			log10Prob = data.get(OOVSymbol)[0];
		}
		else
		{
			log10Prob =  defaultOVVLog10Prob;
		}

		return log10Prob;
	}
	
	public double getLogProbability(String[] sentence)
	{
		double sumLogProb = 0.0d;
		// ["a","b","c"] sums logP(a), logP(b|a) and logP(c|a b). An empty array sums to 0, which
		// getProbability turns into 1.
		for (int index=0; index < sentence.length; index++)
		{
			if (index == 0)
			{
				sumLogProb += getLogProbability(sentence[index]);
			}
			else if (index == 1)
			{
				sumLogProb += getBigramLogProbability(sentence[index-1], sentence[index]);
			}
			else if (index >= 2)
			{
				sumLogProb += getTrigramLogProbability(sentence[index-2], sentence[index-1], sentence[index]);
			}
		}
		return sumLogProb;
	}

	public boolean isExisted(String ngram)
	{
		// The key must match exactly, with words separated by single spaces.
		return data.containsKey(ngram);
	}
	
	public double getOOVProbability()
	{
		return getProbability(OOVSymbol);
	}
	
	public Map<String, Double> getAllGrams()
	{
		int numGrams = data.size();
		Map<String, Double> wprob = new HashMap<String, Double>(numGrams);
		for (Map.Entry<String, Double[]> entry : data.entrySet())
		{
			// Only the log10 probability is copied; back-off weights are dropped.
			wprob.put(entry.getKey(), entry.getValue()[0]);
		}
		
		return wprob;
	}
	
	protected double getLogBackoffWeight(String ngram)
	{
		double log10bowt = Double.NaN;	
		if (data == null)
		{
			return log10bowt;
		}
		
		if (!discountingSupported)
		{
			// Returning 0 makes back-off add nothing in log space, which is a weight of 1.
			return 0;
		}
		else if (data.containsKey(ngram))
		{
			// An entry stored without a weight holds NaN here, and that NaN carries into any sum
			// built from it.
			log10bowt = data.get(ngram)[1];
		}
		else if (data.containsKey(OOVSymbol))
		{
			log10bowt = data.get(OOVSymbol)[1];
		}
		else
		{
			log10bowt = defaultOVVLog10BackoffWeight;
		}

		return log10bowt;
	}
	
	protected double getBigramLogProbability(String first, String second)
	{
		StringBuilder strbld = new StringBuilder();
		strbld.append(first).append(" ").append(second);
		
		String bigram = strbld.toString();
		if (isExisted(bigram))
		{
			return getLogProbability(bigram);
		}
		
		// With log back-off(first) = -0.3 and logP(second) = -2.0, the unseen bigram scores -2.3.
		return (getLogBackoffWeight(first) + getLogProbability(second));
	}
	
	protected double getTrigramLogProbability(String first, String second, String third)
	{
		StringBuilder strbld = new StringBuilder();
		strbld.append(first).append(" ").append(second);
		String bigram = strbld.toString();
		strbld.append(" ").append(third);
		String trigram = strbld.toString();
		
		if (isExisted(trigram))
		{
			return getLogProbability(trigram);
		}
		
		if (isExisted(bigram))
		{
			// The back-off weight of the leading bigram is applied only when that bigram is known.
			// Otherwise the bigram estimate of third given second is used alone.
			return (getLogBackoffWeight(bigram) + getBigramLogProbability(second, third));
		}
		
		return getBigramLogProbability(second, third);
	}
	
}
