package com.lanvedor.ml.querytagger;

/**
 * 词典类。
 *
 */
public interface Dictionary {
	/**
	 * @param word
	 * @return true:词典中存在此词
	 */
	public boolean isDictionaryWord(String word);
	/**
	 * @param word
	 * @return 词频
	 */
	public Integer getFrequency(String word);
}
