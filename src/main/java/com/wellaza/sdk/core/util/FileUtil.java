/*
 * Finds, reads and writes the cached BI event files, whose names start with "bi---" and end with
 * ".txt". getListFiles gives the absolute paths that a caller can pass to readFileContent, which
 * returns the whole file as UTF-8 text. writeContentToFile replaces a file's content. None of
 * these methods throws: a failure is printed and gives null, or leaves nothing written.
 */
package com.wellaza.sdk.core.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * 缓存的 BI 事件文件（bi---&lt;时间戳&gt;.txt）的读写。
 */
public class FileUtil {
    private static final String BI_FILE_PREFIX = "bi---";
    private static final String BI_FILE_SUFFIX = ".txt";

    /**
     * The paths of the cached BI event files in dir.
     */
    public static List<String> getListFiles(File dir) {
        List<String> files = new ArrayList<>();
        // listFiles returns null when dir is not a directory or cannot be read, and the list then
        // stays empty; directories and files named otherwise are skipped.
        File[] children = dir.listFiles();
        if (children != null) {
            for (File file : children) {
                String name = file.getName();
                if (file.isFile() && name.startsWith(BI_FILE_PREFIX) && name.endsWith(BI_FILE_SUFFIX)) {
                    files.add(file.getAbsolutePath());
                }
            }
        }
        return files;
    }

    /**
     * The file's text, or null when it cannot be read.
     */
    public static String readFileContent(String path) {
        File file = new File(path);
        // The buffer is sized from the length at this moment; a missing file has length 0, then
        // fails to open below and gives null.
        byte[] data = new byte[(int) file.length()];
        try (FileInputStream in = new FileInputStream(file)) {
            int offset = 0;
            int read;
            // read may return fewer bytes than asked, so the loop keeps filling from offset until
            // the buffer is full or the stream ends; if the file shrank, only the first offset
            // bytes are decoded.
            while (offset < data.length && (read = in.read(data, offset, data.length - offset)) != -1) {
                offset += read;
            }
            return new String(data, 0, offset, StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void writeContentToFile(String path, String content) {
        // Opening without append truncates an existing file, so each call replaces the whole
        // content.
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
