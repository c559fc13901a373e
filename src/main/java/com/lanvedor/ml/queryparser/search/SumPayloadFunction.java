/*
 * Adds up the payload scores of a document's matches and, once all its matches are seen, keeps
 * that sum as the document's payload score, falling back to 1 when it has no payloads. equals and
 * hashCode treat any two instances of exactly this class as equal, so two payload queries that
 * differ only in their instance of this function compare equal.
 */
package com.lanvedor.ml.queryparser.search;

import org.apache.lucene.search.payloads.PayloadFunction;

/**
 * Scores a payload query by the sum of the payload scores seen; a document without payloads
 * scores 1.
 */
public class SumPayloadFunction extends PayloadFunction {

    @Override
    public float currentScore(int docId, String field, int start, int end, int numPayloadsSeen,
            float currentScore, float currentPayloadScore) {
        // Each payload adds to the running score, so payloads 4 and 1 on top of a running score s
        // give s + 5.
        return currentScore + currentPayloadScore;
    }

    @Override
    public float docScore(int docId, String field, int numPayloadsSeen, float payloadScore) {
        // A document with payloads keeps its sum even below 1, so a sum of 0.5 scores lower than a
        // document with no payloads at all.
        return numPayloadsSeen > 0 ? payloadScore : 1;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // The hash depends only on the class, which keeps it in step with equals.
        result = prime * result + this.getClass().hashCode();
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        return true;
    }
}
