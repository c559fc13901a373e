package com.lanvedor.ml.queryparser.search;

import org.apache.lucene.analysis.payloads.PayloadHelper;
import org.apache.lucene.search.similarities.DefaultSimilarity;
import org.apache.lucene.util.BytesRef;

/**
 * Sets idf and tf values to 1.
 * 
 *        (set to one of these values to decrease the influence of tf/idf in scoring documents) 

 */
public class SHCSimilarity extends DefaultSimilarity 
{
	/**
	 * Every term scores the same idf regardless of how many documents contain it, so rarity no
	 * longer changes the ranking.
	 */
	@Override
	public float idf(long docFreq, long numDocs) {
	    return 1.0f;
	}

	/**
	 * Repeating a term in a document adds nothing, since any frequency yields 1.
	 */
	@Override
	public float tf(float freq) {
	    return 1.0f;
	}

	/**
	 * Returns the payload, decoded to a float using
	 * {@link PayloadHelper#decodeFloat(byte[], int)}.
	 */
	@Override
	public float scorePayload(int doc, int start, int end, BytesRef payload) 
	{
	    // Reads four bytes from the payload offset as a float; payload.length is not checked, so a
	    // payload must hold at least four bytes.
	    float d = PayloadHelper.decodeFloat(payload.bytes, payload.offset);
	    return d;
	}
}
