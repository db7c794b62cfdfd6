/*
 * Reads a whole file into one array sized by File.length(); readFully fails with EOFException if
 * fewer bytes arrive, and the stream is closed either way.
 */
package com.tencent.QQVideo.faceverify;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/** Reads a snapshot file for a face-login request. */
public class FileUtils {
	public static byte[] readFileToByteArray(File file) throws IOException {
		DataInputStream in = new DataInputStream(new FileInputStream(file));
		try {
			byte[] data = new byte[(int) file.length()];
			in.readFully(data);
			return data;
		} finally {
			in.close();
		}
	}
}
