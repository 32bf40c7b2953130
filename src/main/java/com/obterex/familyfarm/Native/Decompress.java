/*
 * Extracts every entry of a zip archive under a destination folder, streaming each file entry
 * through a buffered copy; a single boolean tells the caller whether the whole archive was
 * written.
 */
package com.obterex.familyfarm.Native;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks a zip file into a folder.
 */
public class Decompress {
	private static final String TAG = "Decompress";

	/**
	 * Creates destination and the entries' folders as needed and overwrites existing files. Any
	 * read or write error stops the unpacking and gives false.
	 */
	public static boolean unzip(String source, String destination) {
		File target = new File(destination);
		// The try-with-resources closes the zip stream on success and on failure; entries written
		// before an error stay on disk.
		try (ZipInputStream zip = new ZipInputStream(new FileInputStream(source))) {
			ZipEntry entry;
			while ((entry = zip.getNextEntry()) != null) {
				File file = new File(target, entry.getName());
				if (entry.isDirectory()) {
					file.mkdirs();
				} else {
					file.getParentFile().mkdirs();
					copy(zip, file);
				}
			}
			return true;
		} catch (IOException e) {
			Log.e(TAG, "unzip " + source + " failed: " + e.getMessage());
			return false;
		}
	}

	private static void copy(InputStream in, File file) throws IOException {
		try (OutputStream out = new FileOutputStream(file)) {
			byte[] buffer = new byte[64 * 1024];
			int read;
			// For a ZipInputStream, -1 marks the end of the current entry, so each call writes
			// exactly one entry's bytes.
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
		}
	}
}
