/*
 * Stream helpers. closeQuietly closes a possibly null stream or reader and only prints IO errors,
 * writeMapToFile saves a map as one flat string, and readAllLines reads a stream into a string.
 * Both file methods call closeQuietly in finally blocks, so the stream is released on every path.
 */
package com.rensara.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.util.Iterator;
import java.util.Map;

public class IoUtils {

	public static void closeQuietly(InputStream input) {
		if(input == null) {
			return;
		}
		try {
			input.close();
		} catch(IOException e) {
			e.printStackTrace();
		}
	}

	public static void closeQuietly(OutputStream output) {
		if(output == null) {
			return;
		}
		try {
			// Flushes before closing so buffered bytes are written out first.
			output.flush();
			output.close();
		} catch(IOException e) {
			e.printStackTrace();
		}
	}

	public static void closeQuietly(Reader reader) {
		if(reader == null) {
			return;
		}
		try {
			reader.close();
		} catch(IOException e) {
			e.printStackTrace();
		}
	}

	public static boolean writeMapToFile(Map<String, String> map, File file) {
		boolean success = false;
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			Iterator<String> iterator = map.keySet().iterator();
			StringBuilder data = new StringBuilder();
			while(iterator.hasNext()) {
				String key = iterator.next();
				String value = map.get(key);
				// Each entry becomes key=value followed by "|", so {a=1} writes "a=1|"; entry
				// order follows the map, and getBytes() uses the platform default charset.
				data.append(key + "=" + value + "|");
			}
			out.write(data.toString().getBytes());
			out.flush();
			success = true;
		} catch(FileNotFoundException e) {
			e.printStackTrace();
		} catch(IOException e) {
			e.printStackTrace();
		} finally {
			IoUtils.closeQuietly(out);
		}
		return success;
	}

	public static String readAllLines(InputStream ins) {
		StringBuilder sb = new StringBuilder();
		BufferedReader reader = new BufferedReader(new InputStreamReader(ins));
		String line = null;
		try {
			// readLine strips line breaks, so "a\nb" becomes "ab". An IO error returns null
			// instead of partial text, and closing the reader also closes ins.
			while((line = reader.readLine()) != null) {
				sb.append(line);
			}
		} catch(IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			IoUtils.closeQuietly(reader);
		}
		return sb.toString();
	}
}
