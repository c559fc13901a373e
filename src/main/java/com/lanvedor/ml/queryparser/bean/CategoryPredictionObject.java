/*
 * Holds one category prediction: the predicted VcsEntry, its score, a store id and a score details
 * string. CategoryPedictionService builds a list of these from the "cp" array of the service's
 * JSON reply, matching JSON keys to these field names.
 */
package com.lanvedor.ml.queryparser.bean;

public class CategoryPredictionObject {
	
	private VcsEntry vcsObject;
	private double score;
	private String storeId;
	/**
	 * Starts as an empty string rather than null, so toString shows "" until a value is set.
	 */
	private String scoreDetails = "";

	public VcsEntry getVcsObject() {
		return vcsObject;
	}
	public void setVcsObject(VcsEntry vcsObject) {
		this.vcsObject = vcsObject;
	}
	
	public double getScore() {
		return score;
	}
	public void setScore(double score) {
		this.score = score;
	}
	public String getStoreId() {
		return storeId;
	}
	public void setStoreId(String storeId) {
		this.storeId = storeId;
	}
    public String getScoreDetails() {
        return scoreDetails;
    }
    public void setScoreDetails(String scoreDetails) {
        this.scoreDetails = scoreDetails;
    }
	
    @Override
    public String toString() {
        return "{" + "vcsObject=" + vcsObject + ", score=" + score + ", storeId=" + storeId + ", scoreDetails=" + scoreDetails + '}';
    }
}
