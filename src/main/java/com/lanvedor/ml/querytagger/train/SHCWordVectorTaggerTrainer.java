/*
 * Command-line entry that trains a tagger with a fixed word-vector factory class. SHCTaggerTrainer
 * builds the factory, trains with its defaultParams and writes the model. The arguments are the
 * output model path, the training data path, the word-vector file and an optional ngram value.
 * With fewer than three arguments an IllegalArgumentException follows the printout, and failures
 * inside the pipeline are printed, not rethrown.
 */
package com.lanvedor.ml.querytagger.train;

import com.lanvedor.ml.queryparser.features.SHCWordVectorContextGenerator;

import java.io.File;

import opennlp.tools.postag.POSModel;
import opennlp.tools.postag.POSTaggerFactory;
import opennlp.tools.util.TrainingParameters;

public class SHCWordVectorTaggerTrainer {

    public static void main(String[] args) {
        // No argument can change this, unlike in SHCTaggerTrainer.main, where the first argument
        // names the factory.
        String factoryClass = "com.lanvedor.ml.queryparser.factory.SHCBigramWordVectorFactory";
        String modelFilePath = null;
        String dataFile = null;
        String wordVectorFile = null;
        String ngramStr = "3";
        int ngram = Integer.parseInt(ngramStr);
        if (args != null && args.length >= 3) {
            modelFilePath = args[0];
            dataFile = args[1];
            wordVectorFile = args[2];
        }
        // Without a fourth argument ngram keeps its default, the "3" printed as the n-gram.
        if (args != null && args.length >= 4) {
            ngramStr = args[3];
            ngram = Integer.parseInt(ngramStr);
        }

        System.out.println("Output model file name:" + modelFilePath 
                + ", training data file name:" + dataFile + ", word-vector data file name:"
                + wordVectorFile + ", ngram:" + ngramStr);
        if (modelFilePath == null || dataFile == null
                || ngramStr == null || wordVectorFile == null) {
            throw new IllegalArgumentException();
        } else {
            try {
                // The word-vector file is registered through a static setter before the factory is
                // created and training runs.
                SHCWordVectorContextGenerator.SetWordEmbbedingVectorFile(wordVectorFile);
                File modelFile = new File(modelFilePath);
                File dataSet = new File(dataFile);
                SHCTaggerTrainer trainer = new SHCTaggerTrainer(dataSet);
                POSTaggerFactory taggerFactory = trainer.createPOSFactory(factoryClass, ngram);
                System.out.println(taggerFactory.getClass());
                TrainingParameters parameters = SHCTaggerTrainer.defaultParams();
                System.out.println("Parameters : " + parameters.getSettings());
                POSModel model = trainer.train(parameters, taggerFactory);
                trainer.modelOut(modelFile, model);
                System.out.println("Exit trainning");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
}
