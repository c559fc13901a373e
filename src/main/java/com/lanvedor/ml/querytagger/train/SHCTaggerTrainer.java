/*
 * Trains an OpenNLP part-of-speech model from one tagged text file and writes it to disk. The file
 * is fixed at construction and read twice. createPOSFactory builds an n-gram dictionary from it
 * and creates a tagger factory by class name, then train reads it again to fit the model with that
 * factory. modelOut serializes the result, and main runs these steps in that order from
 * command-line arguments.
 */
package com.lanvedor.ml.querytagger.train;

import com.lanvedor.ml.queryparser.common.StringUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import opennlp.tools.dictionary.Dictionary;
import opennlp.tools.postag.POSModel;
import opennlp.tools.postag.POSSample;
import opennlp.tools.postag.POSTaggerFactory;
import opennlp.tools.postag.POSTaggerME;
import opennlp.tools.postag.WordTagSampleStream;
import opennlp.tools.util.ObjectStream;
import opennlp.tools.util.PlainTextByLineStream;
import opennlp.tools.util.TrainingParameters;

public class SHCTaggerTrainer {
    
    private static final String SHC_TAGGER_FACTORY = "com.lanvedor.ml.queryparser.factory.SHCTaggerFactory";
    private static final String POS_TAGGER_FACTORY = "opennlp.tools.postag.POSTaggerFactory";
    /**
     * Each train and createPOSFactory call opens this file afresh, so it must exist and hold
     * OpenNLP word_tag lines every time.
     */
    private File setFile;
    
    public SHCTaggerTrainer(String setFileName) {
        setFile = new File(setFileName);
    }
    
    public SHCTaggerTrainer(File setFile) {
        this.setFile = setFile;
    }
    
    /**
     * Uses OpenNLP's TrainingParameters.defaultParams, not this class's defaultParams, so its
     * settings differ from the ones main trains with.
     */
    public POSModel train(POSTaggerFactory taggerFactory) throws Exception {
        return train(TrainingParameters.defaultParams(), taggerFactory);
    }
    
    /**
     * A plain POSTaggerFactory carries no n-gram dictionary from createPOSFactory.
     */
    public POSModel train() throws Exception {
        return train(TrainingParameters.defaultParams(), new POSTaggerFactory());
    }

    public POSModel train(TrainingParameters parameters) throws Exception {
        return train(parameters, new POSTaggerFactory());
    }

    /**
     * On an IOException the error is printed and null is returned, which modelOut refuses to write.
     */
    public POSModel train(TrainingParameters parameters, POSTaggerFactory taggerFactory) {
        ObjectStream<POSSample> sampleStream = null;
        POSModel model = null;
        try {
            FileInputStream dataIn = new FileInputStream(setFile);

            ObjectStream<String> lineStream =
                    new PlainTextByLineStream(dataIn, "UTF-8");
            sampleStream = new WordTagSampleStream(lineStream);
            // The language code is fixed to "en". Exceptions other than IOException are not caught
            // here and reach the caller.
            model = POSTaggerME.train("en", sampleStream, parameters, taggerFactory);
        } catch (IOException e) {
            System.out.println("On the model training has error, data set file " + setFile.getAbsolutePath());
            e.printStackTrace();
        } finally {
            // sampleStream is still null if the file could not be opened, so closing is skipped.
            // Errors while closing are ignored.
            if (sampleStream != null) {
                try {
                    sampleStream.close();
                } catch (IOException e) {
                }
            }
        }
        return model;
    }

    public void modelOut(File modelFile, POSModel model) throws IOException {
        // The check runs before the output stream is opened, so a failed training run creates no
        // empty model file.
        if (model == null) {
            throw new IOException("No model to write into " + modelFile.getAbsolutePath());
        }
        OutputStream modelOut = null;
        try {
            modelOut = new BufferedOutputStream(new FileOutputStream(modelFile));
            model.serialize(modelOut);
        } catch (Exception e) {
            System.out.println("Output the taining model into file has error, model file " 
                    + modelFile.getAbsolutePath());
            // Rethrowing the caught Exception compiles under throws IOException because the try
            // block can throw only IOException or unchecked exceptions.
            throw e;
        } finally {
            // Flush and close run even after a failure, and any error they raise is swallowed so
            // that it cannot replace the rethrown one.
            try {
                modelOut.flush();
                modelOut.close();
            } catch (Exception e) {
            }
        }
    }
    
    /**
     * factory is the fully qualified name of a POSTaggerFactory subclass, and ngram is passed
     * straight to buildNGramDictionary. Any exception, such as an unknown class name or an
     * unreadable file, is printed and the method returns null.
     */
    public POSTaggerFactory createPOSFactory(String factory, int ngram) {
        POSTaggerFactory taggerFactory = null;
        ObjectStream<POSSample> sampleStream = null;
        try {
            FileInputStream dataIn = new FileInputStream(setFile);

            ObjectStream<String> lineStream =
                    new PlainTextByLineStream(dataIn, "UTF-8");
            sampleStream = new WordTagSampleStream(lineStream);
            // This pass consumes the sample stream, and train later reads the file through a
            // stream of its own.
            Dictionary dictionary = POSTaggerME.buildNGramDictionary(sampleStream, ngram);
            // The tag dictionary argument is null, so the n-gram dictionary is the only dictionary
            // the factory receives.
            taggerFactory = POSTaggerFactory.create(factory, dictionary, null);
            taggerFactory.setDictionary(dictionary);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (sampleStream != null) {
                try {
                    sampleStream.close();
                } catch (IOException e) {
                }
            }
        }
        return taggerFactory;  
    }
    
    /**
     * A blank value falls back to MAXENT, 100 iterations or cutoff 5. A non-numeric iterations or
     * cutoff value makes parseInt throw NumberFormatException.
     */
    public static TrainingParameters buildParameters(String algorithm, 
            String iterations, String cutoff) {
        TrainingParameters mlParams = new TrainingParameters();
        if (StringUtils.isBlank(algorithm)) {
            mlParams.put(TrainingParameters.ALGORITHM_PARAM, "MAXENT");
        } else {
            mlParams.put(TrainingParameters.ALGORITHM_PARAM, algorithm);
        }
        if (StringUtils.isBlank(iterations)) {
            mlParams.put(TrainingParameters.ITERATIONS_PARAM, Integer.toString(100));
        } else {
            // validates that iterations is a number
            Integer.parseInt(iterations);
            mlParams.put(TrainingParameters.ITERATIONS_PARAM, iterations);
        }
        if (StringUtils.isBlank(cutoff)) {
            mlParams.put(TrainingParameters.CUTOFF_PARAM, Integer.toString(5));
        } else {
            // Parsing and re-rendering normalises the text: "007" is stored as "7" and "+5" as
            // "5". Iterations, in contrast, is stored exactly as given.
            Integer cutt = Integer.parseInt(cutoff);
            mlParams.put(TrainingParameters.CUTOFF_PARAM, Integer.toString(cutt));
        }
        
        return mlParams;
    }
    
    /**
     * These values are lower than buildParameters' fallbacks: 20 iterations and cutoff 1.
     */
    public final static TrainingParameters defaultParams() {
        TrainingParameters mlParams = new TrainingParameters();
          mlParams.put(TrainingParameters.ALGORITHM_PARAM, "MAXENT");
          mlParams.put(TrainingParameters.ITERATIONS_PARAM, Integer.toString(20));
          mlParams.put(TrainingParameters.CUTOFF_PARAM, Integer.toString(1));
          return mlParams;
    }
    
    /**
     * The arguments are the factory class name, the output model path, the training data path and
     * an optional ngram value. With fewer than three arguments the first three stay null, and an
     * IllegalArgumentException follows the printout.
     */
    public static void main(String[] args) {
        String classPath = null;
        String modelFilePath = null;
        String dataFile = null;
        String ngramStr = "3";
        int ngram = Integer.parseInt(ngramStr);
        if (args != null && args.length >= 3) {
            classPath = args[0];
            modelFilePath = args[1];
            dataFile = args[2];
        }
        // Without a fourth argument ngram keeps its default, the "3" that ngramStr prints.
        if (args != null && args.length >= 4) {
            ngramStr = args[3];
            ngram = Integer.parseInt(ngramStr);
        }
        System.out.println("classPath:" + classPath + ", modelFilePath:" + modelFilePath 
                + ",dataFile:" + dataFile + ", ngramStr:" + ngramStr);
        if (classPath == null || modelFilePath == null || dataFile == null
                || ngramStr == null) {
            throw new IllegalArgumentException();
        } else {
            long start = System.currentTimeMillis();
            try {
                File modelFile = new File(modelFilePath);
                File dataSet = new File(dataFile);
                SHCTaggerTrainer trainer = new SHCTaggerTrainer(dataSet);
                POSTaggerFactory taggerFactory = trainer.createPOSFactory(classPath, ngram);
                System.out.println(taggerFactory.getClass());
                TrainingParameters parameters = SHCTaggerTrainer.defaultParams();
                System.out.println("Parameters : " + parameters.getSettings());
                POSModel model = trainer.train(parameters, taggerFactory);
                trainer.modelOut(modelFile, model);
                System.out.println("Exit trainning");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The elapsed time in milliseconds is printed even when a step failed, because the
            // exception was caught above.
            System.out.println("cost " + (System.currentTimeMillis() - start));
        }
    }
}
