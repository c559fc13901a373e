/*
 * Collects fixed path strings for data, configuration, model and dictionary files; TAG_DEFINE_JSON
 * is read with Class.getResourceAsStream, where the leading slash makes it absolute on the
 * classpath.
 */
package com.lanvedor.ml.queryparser.common;

public class Constants {
	public static final String ARAP_DATA_PATH = "/data/";
	public static final String TAG_DEFINE_JSON = "/conf/tags_def.json";
	public static final String MODEL_DEF_JSON = "/conf/model_def.json";

	public static final String DEFAULT_ENGLISH_POS_MODEL = "/data/en-pos-maxent.bin";
	
	public static final String BI_GRAM_MODEL = "models/Bigram.large.train.nochunk.model";
	public static final String NGRAM_DIC_FILE = "dic/ngramdic.csv";

	/** 缓存store列表的文件 **/
	public static final String STORE_LIST = "dic/store.txt";
}
