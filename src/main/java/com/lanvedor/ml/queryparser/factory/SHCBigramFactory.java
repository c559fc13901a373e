/*
 * Plugs SHCBigramContextGenerator into OpenNLP's POS tagger in place of the default context
 * generator and passes it the factory's dictionary. It also supplies SHCSequenceValidator, built
 * on the tag dictionary, to restrict which tag may follow which.
 */
package com.lanvedor.ml.queryparser.factory;

import com.lanvedor.ml.queryparser.features.SHCBigramContextGenerator;
import com.lanvedor.ml.queryparser.features.SHCSequenceValidator;

import opennlp.tools.postag.POSContextGenerator;
import opennlp.tools.postag.POSTaggerFactory;
import opennlp.tools.util.SequenceValidator;

public class SHCBigramFactory extends POSTaggerFactory {
	
	public SHCBigramFactory(){
		super();
	}
	
	
	@Override
	public POSContextGenerator getPOSContextGenerator() {
		return new SHCBigramContextGenerator(getDictionary());
	}

	
	@Override
	public POSContextGenerator getPOSContextGenerator(int cacheSize) {
		return new SHCBigramContextGenerator(cacheSize, getDictionary());
	}
	
	@Override
	public SequenceValidator<String> getSequenceValidator() {
		return new SHCSequenceValidator(getTagDictionary());
	}

}
