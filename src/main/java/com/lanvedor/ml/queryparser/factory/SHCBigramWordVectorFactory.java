/*
 * Sets up the tagger like SHCBigramFactory, but with SHCWordVectorContextGenerator as the context
 * generator, built from the factory's dictionary with or without a cache size. Tag sequences are
 * checked by SHCSequenceValidator over the tag dictionary.
 */
package com.lanvedor.ml.queryparser.factory;

import com.lanvedor.ml.queryparser.features.SHCSequenceValidator;
import com.lanvedor.ml.queryparser.features.SHCWordVectorContextGenerator;

import opennlp.tools.postag.POSContextGenerator;
import opennlp.tools.postag.POSTaggerFactory;
import opennlp.tools.util.SequenceValidator;

public class SHCBigramWordVectorFactory extends POSTaggerFactory {

	public SHCBigramWordVectorFactory(){
		super();
	}
	
	
	@Override
	public POSContextGenerator getPOSContextGenerator() {
		return new SHCWordVectorContextGenerator(getDictionary());
	}

	
	@Override
	public POSContextGenerator getPOSContextGenerator(int cacheSize) {
		return new SHCWordVectorContextGenerator(cacheSize, getDictionary());
	}
	
	@Override
	public SequenceValidator<String> getSequenceValidator() {
		return new SHCSequenceValidator(getTagDictionary());
	}

}
