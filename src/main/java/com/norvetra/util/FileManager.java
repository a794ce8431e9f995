package com.norvetra.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.text.DecimalFormat;

import com.norvetra.base.BasePath;

/**
 * File and folder helpers for the app's storage folders (see BasePath).
 */
public class FileManager {

    private static FileManager instance;

    private FileManager() {
    }

    public static synchronized FileManager getInstance() {
        if (instance == null) {
            instance = new FileManager();
        }
        return instance;
    }

    /**
     * True when path is an http or https URL rather than a local file.
     */
    public boolean isHttpFile(String path) {
        if (path == null) {
            return false;
        }
        String lower = path.trim().toLowerCase();
        return lower.startsWith("http://") || lower.startsWith("https://");
    }

    /**
     * Creates the folder and any missing parents. Does nothing if it already exists.
     */
    public boolean createDir(String dirPath) {
        File dir = new File(dirPath);
        if (dir.exists()) {
            return dir.isDirectory();
        }
        return dir.mkdirs();
    }

    /**
     * Creates an empty file (and its folders) if it does not exist yet, and returns it.
     */
    public File createFile(String filePath) throws IOException {
        File file = new File(filePath);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        if (!file.exists()) {
            file.createNewFile();
        }
        return file;
    }

    public boolean isFileExist(String filePath) {
        if (filePath == null || filePath.length() == 0) {
            return false;
        }
        return new File(filePath).exists();
    }

    /**
     * Size in bytes of the file at filePath.
     *
     * @throws IOException when there is no such file
     */
    public long getFileSizes(String filePath) throws IOException {
        File file = new File(filePath);
        if (!file.exists()) {
            throw new IOException("file not found: " + filePath);
        }
        return file.length();
    }

    /**
     * Size in bytes of a file, or of everything inside a folder. 0 when it does not exist.
     */
    public long getFileSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFileSize(child);
            }
        }
        return size;
    }

    /**
     * A size as text: B, KB, MB or GB with two decimals.
     */
    public String formatFileSize(long size) {
        DecimalFormat df = new DecimalFormat("0.00");
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024L * 1024) {
            return df.format(size / 1024.0) + "KB";
        } else if (size < 1024L * 1024 * 1024) {
            return df.format(size / (1024.0 * 1024)) + "MB";
        }
        return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
    }

    /**
     * The local file of a study item: the study folder plus the last part of name (an item id, or
     * the file name of a URL).
     */
    public String getStudyFilePath(String name) {
        String fileName = name == null ? "" : name;
        int index = fileName.lastIndexOf('/');
        if (index >= 0) {
            fileName = fileName.substring(index + 1);
        }
        return BasePath.STUDY_PATH + fileName;
    }

    /**
     * Copies src over dst through file channels. False when src is missing or the copy fails.
     */
    public boolean fileChannelCopy(File src, File dst) {
        if (src == null || dst == null || !src.isFile()) {
            return false;
        }
        FileInputStream fi = null;
        FileOutputStream fo = null;
        FileChannel in = null;
        FileChannel out = null;
        try {
            File parent = dst.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            fi = new FileInputStream(src);
            fo = new FileOutputStream(dst);
            in = fi.getChannel();
            out = fo.getChannel();
            long size = in.size();
            long position = 0;
            while (position < size) {
                position += in.transferTo(position, size - position, out);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            close(in);
            close(out);
            close(fi);
            close(fo);
        }
    }

    /**
     * Deletes a file, or a folder with everything in it.
     */
    public void deleteFile(String path) {
        if (path == null) {
            return;
        }
        deleteFile(new File(path));
    }

    private void deleteFile(File file) {
        if (!file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFile(child);
                }
            }
        }
        file.delete();
    }

    /**
     * Deletes one file; folders are left alone.
     */
    public boolean deleteSingleFile(String filePath) {
        if (filePath == null) {
            return false;
        }
        File file = new File(filePath);
        return file.isFile() && file.delete();
    }

    /**
     * Deletes everything inside a folder but keeps the folder.
     */
    public void deleteFileChildren(String dirPath) {
        File dir = new File(dirPath);
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
    }

    /**
     * The content of a text file read as UTF-8, or null when it cannot be read.
     */
    public String fileToString(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            close(in);
        }
    }

    /**
     * Writes text to file as UTF-8, replacing its content and creating its folders. True on
     * success.
     */
    public boolean writeInputString(File file, String text) {
        if (file == null || text == null) {
            return false;
        }
        OutputStream out = null;
        try {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            out = new FileOutputStream(file);
            out.write(text.getBytes("UTF-8"));
            out.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            close(out);
        }
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
