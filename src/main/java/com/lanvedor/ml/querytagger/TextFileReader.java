package com.lanvedor.ml.querytagger;

import com.lanvedor.ml.queryparser.common.IOUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

public class TextFileReader {

	private static BufferedReader fileReader;
	
	public static ArrayList<String> readFile(String filePath) {
		
		ArrayList<String> lineList = new ArrayList<String>();
		
		String line = null;
		try {
			// The reader is held in a static field and closed after each read, so concurrent calls
			// share and overwrite it.
			fileReader = new BufferedReader(new FileReader(filePath));
			while ((line = fileReader.readLine()) != null) {
				lineList.add(line);
			}
			return lineList;
		} catch (IOException e) {
			// Any IOException, including a failed read partway through the file, ends the read
			// with an error rather than giving the lines read so far.
			throw new RuntimeException("TextFileReader.readFile can't read " + filePath, e);
		} finally {
			IOUtils.close(fileReader);
		}
	}
	
}
