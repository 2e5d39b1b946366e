package com.calravo.abuse.util;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;

public class InputStreamUtil {
	/**
	 * The file's bytes as Base64 text, so that they fit in JSON; null if it can't be read.
	 */
	public static String fileToString(String path) {
		try {
			FileInputStream in = new FileInputStream(path);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			FileUtil.copy(in, bytes);
			in.close();
			return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
		} catch (IOException e) {
			return null;
		}
	}
}
