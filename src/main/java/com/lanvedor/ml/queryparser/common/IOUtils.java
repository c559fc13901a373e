/*
 * Small IO helpers: write a byte array to a file, drain a Reader into a String, and close streams
 * quietly so a failing close never hides the original exception.
 */
package com.lanvedor.ml.queryparser.common;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;

/**
 * The utility of IO
 */
public class IOUtils {
	public static File writeBytes(byte[] bytes, String outfile) throws IOException {
		return writeBytes(bytes, new File(outfile));
	}
	
	public static File writeBytes(byte[] bytes, File outfile) throws IOException {
		if (outfile.exists()) {
			// Any existing file is deleted first and the result of delete is ignored; the stream
			// opened below then creates the file again.
			outfile.delete();
		}
		FileOutputStream fileOutputStream = null;
		try {
			fileOutputStream = new FileOutputStream(outfile);
			fileOutputStream.write(bytes);
		} catch (IOException e) {
			throw e;
		}finally{
			closeIO(fileOutputStream);
		}
		return outfile;
	}

	public static String toString(Reader input) throws IOException {
		if (input == null) {
			throw new IOException("input reader is null");
		}
		
		StringBuilder builder = new StringBuilder();
		char[] cbuf = new char[24];
		int c = 1;
		
		// Reads at most 24 chars per call and appends only the c chars actually read, stopping
		// when read returns -1 at end of stream.
		while ((c = input.read(cbuf)) != -1) {
			builder.append(cbuf, 0, c);
		}
		
		return builder.toString();
	}
	
	public static void close(Reader input) {
		try {
			if (input != null) {
				input.close();
			}
		} catch (Exception e) {
			
		}
	}
	
	public static void closeIO(OutputStream stream){
		try {
			if (stream != null) {
				stream.close();
			}
		} catch (Exception e) {
		
		}
	}
}
