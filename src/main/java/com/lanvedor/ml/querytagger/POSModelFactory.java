package com.lanvedor.ml.querytagger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import opennlp.tools.postag.POSModel;

/**
 * Caching model loader for POS Model
 *
 */
public class POSModelFactory {

  /**
   * Loads are serialised, so each name is loaded once and the cache is never read during a put.
   */
  private static HashMap<String, POSModel> modelMap =
          new HashMap<String, POSModel>();

  public static synchronized final POSModel loadModel(String modelName)
          throws IOException {
    if(!modelMap.containsKey(modelName)) {
      // Classpath resource under /models/ wins; the name is tried as a file path only when no
      // resource exists.
      InputStream inputStream =
              POSModelFactory.class.getResourceAsStream("/models/" + modelName);
      if(inputStream == null) {
        inputStream = new FileInputStream(new File(modelName));
      }

      POSModel posModel;
      try {
        posModel = new POSModel(inputStream);
      } finally {
        inputStream.close();
      }
      
      if(posModel != null) {
        modelMap.put(modelName, posModel);
      }
      
      return posModel;
    }

    return modelMap.get(modelName);
  }
}
