package com.lanvedor.ml.queryparser.features;

import com.lanvedor.ml.queryparser.model.SHCDictionary;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import opennlp.tools.dictionary.Dictionary;

/**
 * Context generator that adds word embedding vector features to OpenNLP's feature set.
 */
public class SHCWordVectorContextGenerator  extends SHCBigramContextGenerator
{
	protected static String   wordVectorFileName 	= "";
	private static final int  MAX_WORD_LENGTH       = 50;
	       
	protected Map<String, Float[]>  wordVecDict     = null;
	protected Logger                logger          = null;
	
	/**
	 * Constructs a default OpenNLP context generator with word embedding vector features
	 */
	public SHCWordVectorContextGenerator(Dictionary dict)
	{
		// The word vector file name is read from static state, so SetWordEmbbedingVectorFile must
		// be called before this constructor; instances built earlier keep whatever that load
		// produced.
		super(dict);
		logger = Logger.getLogger(SHCWordVectorContextGenerator.class.getName());
		loadWordVectorDict();
	}
	
	/**
	 * Constructs an OpenNLP context generator with word embedding vector features 
	 * and tuning the LRU cache with the specified size.
	 * 
	 * Note that please carefully choose a large value. 
	 */
	public SHCWordVectorContextGenerator(int cacheSize, Dictionary dict)
	{
		super(cacheSize, dict);
		logger = Logger.getLogger(SHCWordVectorContextGenerator.class.getName());
		loadWordVectorDict();
	}
	
	/**
	 * Constructs a default OpenNLP context generator with word embedding vector features.
	 * This constructor accepts a dictionary that are externally passed to retrieve language-related features.
	 */
	public SHCWordVectorContextGenerator(Dictionary dict, SHCDictionary shcDict)
	{
		super(dict, shcDict);
		logger = Logger.getLogger(SHCWordVectorContextGenerator.class.getName());
		loadWordVectorDict();
	}
	
	/**
	 * Constructs an OpenNLP context generator with word embedding vector features 
	 * and tuning the LRU cache with the specified size. 
	 * This constructor accepts a dictionary that are externally passed to retrieve language-related features.
	 * 
	 * Note that the client should carefully choose a large value.
	 * 
	 */
	public SHCWordVectorContextGenerator(int cacheSize, Dictionary dict, SHCDictionary shcDict) 
	{
		super(cacheSize, dict, shcDict);
		logger = Logger.getLogger(SHCWordVectorContextGenerator.class.getName());
		loadWordVectorDict();
	}
	
	/**
	 * Only affects generators constructed after this call, since each constructor loads the
	 * dictionary once.
	 */
	public static void SetWordEmbbedingVectorFile(String filename)
	{
		wordVectorFileName = filename;
	}
	
	//Reads the next space-delimited word from a binary word vector stream, up to maxLength characters.
	protected String readNextWord(DataInputStream in, int maxLength, boolean ignoreNewLineChar) throws IOException 
	{
    	StringBuilder strbld = new StringBuilder();
    	
        int    numCharRead = 0;
        char   c           = 0;
        
        while (true) 
        {
        	// Each byte is cast straight to a char, so multi-byte characters in a word are split
        	// into several chars rather than decoded.
        	c = (char)in.readByte();
        	
            if (c == ' ')
            { 
            	break; 
            }
            if (c == '\n')
            {
            	if (ignoreNewLineChar)
            	{
            		// Newlines between entries are skipped when reading words, so the newline that
            		// ends the previous vector does not become part of the next word.
            		continue;
            	}
            	break;
            }

        	numCharRead += 1;
        	strbld.append(c);
        	
        	// A word that reaches maxLength is returned without consuming its delimiter, so the
        	// next read starts at that delimiter; with a space it gives an empty word.
        	if (numCharRead == maxLength)
        	{
        		break;
        	}
        }
        
        return strbld.toString();
    }

	protected void loadWordVectorDict() 
	{
		
        wordVecDict = new HashMap<String, Float[]>();
        
        DataInputStream wvData = null;
        try 
        {
        	wvData = new DataInputStream(new FileInputStream(new File(wordVectorFileName)));
        	
            // Header is "<count> <size>" in text; a non-numeric header throws
            // NumberFormatException, which neither catch handles, so it escapes the constructor.
            long   numWords  = Long.parseLong(readNextWord(wvData, MAX_WORD_LENGTH, false));
            int    vectorSize = Integer.parseInt(readNextWord(wvData, MAX_WORD_LENGTH, false));
            String word      = null;
            Float   vecLen    = 0.0f;
            int     vidx      = 0;
            Float[] wordVector = null;
            
            for (long idx = 0; idx < numWords; idx++) 
            {
                word       = readNextWord(wvData, MAX_WORD_LENGTH, true);
                wordVector = new Float[vectorSize];
                vecLen     = 0f;
                
                for (vidx = 0; vidx < vectorSize; vidx++)
                {
                	// DataInputStream.readFloat is big-endian, so the file's float bytes must be
                	// in that order.
                	wordVector[vidx] = wvData.readFloat();
                	vecLen          += (wordVector[vidx] * wordVector[vidx]);
                }

                // Vectors are scaled to unit length, e.g. (3, 4) has length 5 and becomes (0.6,
                // 0.8); an all-zero vector is stored unchanged to avoid dividing by zero.
                if (vecLen > 0) 
                {
                    vecLen = (float) Math.sqrt(vecLen);
                    for (vidx = 0; vidx < vectorSize; vidx++) 
                    {
                    	wordVector[vidx] = wordVector[vidx] / vecLen;
                    }
                }
         
                
                // A word that appears twice keeps only its last vector.
                wordVecDict.put(word, wordVector);
            }
            
            
            StringBuilder wordvectorInfo = new StringBuilder();
            wordvectorInfo.append(numWords);
            wordvectorInfo.append(" vectors of size ");
            wordvectorInfo.append(vectorSize);
            wordvectorInfo.append(" loaded from ");
            wordvectorInfo.append(wordVectorFileName);
            logger.log(Level.INFO, wordvectorInfo.toString());
        } 
        catch (FileNotFoundException ex) 
        {
            logger.log(Level.SEVERE, "File not found!", ex);
            
            // A null dictionary makes getContext fall back to the parent's features only.
            wordVecDict = null;
        } 
        catch (IOException ex) 
        {
        	logger.log(Level.SEVERE, "IO error occured!", ex);
            
            wordVecDict = null;
        }
        finally
        {
            try
            {
                if (wvData != null) wvData.close();
            }
            catch (IOException ex) { }
        }
	}
	
	protected Float[] getWordVector(String word)
	{
		// Callers reach this only when wordVecDict is non-null; getContext guards that.
		if (wordVecDict.containsKey(word))
		{
			return wordVecDict.get(word);
		}
		
		return null;
	}	
	
	protected ArrayList<String> getWordVectorFeatures(String word, String featurePrefix)
	{
		Float[] wordVec = getWordVector(word);
		if (wordVec == null)
		{
			return new ArrayList<String>();
		}
		
		ArrayList<String> wordVectorFeatures = new ArrayList<String>();
		
		for (int vidx = 0; vidx < wordVec.length; vidx++)
		{
			// Each dimension becomes a separate string feature, prefix, dimension index and the
			// value's decimal text, so one vector adds vectorSize features.
			wordVectorFeatures.add(featurePrefix + vidx + "=" + Double.toString(wordVec[vidx]));
		}
		
		return wordVectorFeatures;
	}

	@Override
	public String[] getContext(int index, Object[] tokens, String[] tags)
	{
		if (wordVecDict == null)
		{
			return super.getContext(index, tokens, tags);
		}
		
		
		String[] features = super.getContext(index, tokens, tags);
		
		ArrayList<String> wordVectorFeatures = new ArrayList<String>();
		for (int fidx = 0; fidx < features.length; fidx++)
		{
			wordVectorFeatures.add(features[fidx]);
		}

		// Tokens are cast to String, so non-String tokens throw ClassCastException.
		ArrayList<String> thisTokenWVFeatures  = getWordVectorFeatures((String)tokens[index], "w_emb_f_");
		
		ArrayList<String> rightBigramWVFeatures = new ArrayList<String>();
		if (tokens.length > (index+1))
		{
			// Bigram keys join the two tokens with "_", so the vector file must hold phrases in
			// that form to match.
			String rightBigram = (String)tokens[index] + "_" + (String)tokens[index+1];
			rightBigramWVFeatures = getWordVectorFeatures(rightBigram, "r_emb_f_");
		}
		
		ArrayList<String> leftBigramWVFeatures = new ArrayList<String>();
		if (index > 0)
		{
			String leftBigram = (String)tokens[index-1] + "_" + (String)tokens[index];
			leftBigramWVFeatures = getWordVectorFeatures(leftBigram, "l_emb_f_");
		}
		
		// Order is parent features, token, left bigram, right bigram; feature names carry distinct
		// prefixes, so order only affects array position.
		wordVectorFeatures.addAll(thisTokenWVFeatures);
		wordVectorFeatures.addAll(leftBigramWVFeatures);
		wordVectorFeatures.addAll(rightBigramWVFeatures);
		
		return wordVectorFeatures.toArray(new String[wordVectorFeatures.size()]);
	}
	
}
