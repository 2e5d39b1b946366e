package com.calravo.abuse.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {
	public static void deleteFile(File file) {
		if (file != null && file.exists()) {
			file.delete();
		}
	}

	/**
	 * Writes the stream to the path, closing the stream afterwards when asked.
	 */
	public static void save(InputStream in, String path, boolean closeInput) throws IOException {
		OutputStream out = new FileOutputStream(path);
		try {
			copy(in, out);
		} finally {
			out.close();
			if (closeInput) {
				in.close();
			}
		}
	}

	/**
	 * Copies what is left of the stream into out; neither is closed.
	 */
	public static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1;) {
			out.write(buffer, 0, n);
		}
	}
}
