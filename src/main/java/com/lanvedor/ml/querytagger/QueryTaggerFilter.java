package com.lanvedor.ml.querytagger;

/**
 *
 * 要过滤的query tagger.
 *
 */
public interface QueryTaggerFilter {
	/**
	 * @param originalTag
	 *            需要修正的tag
	 * @param tokens
	 *            原句子分词后的词列表
	 * @return 修正后的tag
	 */
	String[] process(String[] originalTag, String[] tokens);
}
