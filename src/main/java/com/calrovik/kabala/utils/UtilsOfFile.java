/*
 * Static helpers for the local file system: existence and type checks, listing, creating,
 * deleting, renaming, moving and copying files and directories, plus whole-file UTF-8 text reads
 * and writes, properties-style ini loading, hashing and readable size formatting. Most mutating
 * methods follow one pattern: check preconditions and throw IOException naming the path, log the
 * action through UtilsOfDebug, make the java.io call, then re-check the file system and throw if
 * the expected state was not reached, because File.delete, mkdir and renameTo report failure only
 * through an ignored return value. deleteDirAll, deleteFile, both rename methods and moveFile
 * first call isLockedByOS, which probes a path by renaming it away and back. Copying goes through
 * doCopyStream, and a partly written target is removed when copying fails. Renames and moves
 * consult a cached probe of file-name case sensitivity kept in m_NameCaseSensitive.
 */
package com.calrovik.kabala.utils;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.text.DecimalFormat;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Holds no instance state; every member is static, and the only shared field is the
 * case-sensitivity cache at the bottom.
 */
public class UtilsOfFile {

    public static boolean isExist(String path) {

        // A null or empty path is answered false without touching the file system, so callers can
        // pass unchecked strings; isDir and isFile follow the same rule.
        if (path == null || path.length() == 0) {
            return false;
        }

        return (new File(path)).exists();
    }

    public static boolean isDir(String path) {

        if (path == null || path.length() == 0) {
            return false;
        }

        return (new File(path)).isDirectory();
    }

    public static boolean isFile(String path) {

        if (path == null || path.length() == 0) {
            return false;
        }

        return (new File(path)).isFile();
    }

    /**
     * Returns bare entry names, not full paths, of the directory's immediate children filtered by
     * kind; null, never an empty array, means the path is not a directory, both flags are false,
     * or nothing matched, which is why deleteDir treats any non-null result as not empty.
     */
    public static String[] getDirList(String path, boolean includeDir, boolean includeFile) {

        if (isDir(path) == false) {
            return null;
        }

        if (includeDir == false && includeFile == false) {
            return null;
        }

        String files[];
        // With both kinds wanted, File.list is used unfiltered, so entries that are neither
        // regular files nor directories are included as well.
        if (includeDir && includeFile) {
            files = (new File(path)).list();
        } else if (includeDir) {

            FileFilter filter = new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    return pathname.isDirectory();
                }
            };

            // listFiles gives null when the directory cannot be read; that case and an empty
            // listing both end in a null result.
            File list[] = (new File(path)).listFiles(filter);
            if (list != null && list.length > 0) {

                files = new String[list.length];
                for (int i = 0; i < list.length; i++) {
                    files[i] = list[i].getName();
                }

            } else {
                files = null;
            }

        } else if (includeFile) {

            FileFilter filter = new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    return pathname.isFile();
                }
            };

            File list[] = (new File(path)).listFiles(filter);
            if (list != null && list.length > 0) {

                files = new String[list.length];
                for (int i = 0; i < list.length; i++) {
                    files[i] = list[i].getName();
                }

            } else {
                files = null;
            }

        } else {
            files = null;
        }

        if (files == null || files.length == 0) {
            return null;
        }
        return files;
    }

    public static long getModifyTime(String path) {

        // A missing path and a directory both give -1, since isFile is false for either; otherwise
        // lastModified gives milliseconds since the epoch.
        if (isFile(path) == false) {
            return -1;
        }

        return (new File(path)).lastModified();
    }

    public static long getFileSize(String path) {

        if (isFile(path) == false) {
            return -1;
        }

        return (new File(path)).length();
    }

    public static boolean isHidden(String path) {
        return (new File(path)).isHidden();
    }

    /**
     * Creates only the last path element: the parent must already be a directory and the path
     * itself must not exist in any form.
     */
    public static void createDir(String path) throws IOException {

        if (isExist(path)) {
            throw new IOException("Path exist: " + path);
        }

        if (isDir(UtilsOfPath.getParentPath(path)) == false) {
            throw new IOException("Directory not exist: " + UtilsOfPath.getParentPath(path));
        }

        UtilsOfDebug.log("[本地文件操作] 创建文件夹: " + path);
        (new File(path)).mkdir();
        // Success is judged by re-checking that a directory now exists, not by mkdir's return
        // value.
        if (isDir(path) == false) {
            throw new IOException("Create directory failed: " + path);
        }
    }

    public static void createDirs(String path) throws IOException {

        if (path == null || path.length() == 0) {
            return;
        }

        // Walks up through parents until an existing directory is found, then creates each missing
        // level on the way back; for /a/b/c where only /a exists, /a/b is created and then /a/b/c.
        // The final path goes to createDir, so it must not already exist.
        String parent = UtilsOfPath.getParentPath(path);
        if (parent != null && parent.length() > 0 && isDir(parent) == false) {
            createDirs(parent);
            if (isDir(parent) == false) {
                throw new IOException("Create directory failed: " + parent);
            }
        }

        createDir(path);
    }

    public static void deleteDir(String path) throws IOException {

        if (isDir(path) == false) {
            throw new IOException("Directory not exist: " + path);
        }

        // Any non-null listing means at least one entry, because getDirList never returns an empty
        // array.
        String files[] = getDirList(path, true, true);
        if (files != null) {
            throw new IOException("Directory not empty: " + path);
        }

        UtilsOfDebug.log("[本地文件操作] 删除文件夹: " + path);
        (new File(path)).delete();
        // delete reports failure only by its return value, so the directory's presence is checked
        // again instead.
        if (isDir(path) == true) {
            throw new IOException("Delete directory failed: " + path);
        }
    }

    public static void deleteDirAll(String path) throws IOException {

        if (isDir(path) == false) {
            throw new IOException("Directory not exist: " + path);
        }

        // The whole directory is probed for a lock before any child is removed, so a locked tree
        // is refused intact rather than half emptied.
        if (isLockedByOS(path, true)) {
            throw new IOException("Directory locked by operation system: " + path);
        }

        String files[] = getDirList(path, true, true);
        if (files != null && files.length > 0) {

            for (int i = 0; i < files.length; i++) {

                String child = UtilsOfPath.parsePath(path + "/" + files[i]);
                // A link is removed itself; what it points to stays.
                if (java.nio.file.Files.isSymbolicLink(new File(child).toPath())) {
                    new File(child).delete();
                } else if (isDir(child)) {
                    // Real subdirectories recurse, which empties each one and then removes it
                    // through deleteDir.
                    deleteDirAll(child);
                } else {
                    deleteFile(child);
                }
            }

        }

        // By now every child has been removed, so deleteDir's emptiness check passes unless an
        // entry reappeared or a link could not be deleted.
        deleteDir(path);
    }

    public static void renameDir(String path, String name) throws IOException {

        // The name is compared exactly, so a case-only change such as docs to Docs is not treated
        // as a no-op.
        if (UtilsOfPath.getName(path).equals(name)) {
            return;
        }

        if (isDir(path) == false) {
            throw new IOException("Directory not exist: " + path);
        }

        String newPath = UtilsOfPath.getParentPath(path) + "/" + name;
        // On a case-insensitive file system newPath for a case-only rename resolves to the
        // directory itself, so existence is ignored when the names match ignoring case; renaming
        // /x/docs to Docs proceeds, while renaming it to other fails if /x/other exists.
        if (isExist(newPath) && (isFileNameCaseSensitive() || name.equalsIgnoreCase(UtilsOfPath.getName(path)) == false)) {
            throw new IOException("Path exist: " + newPath);
        }

        if (isLockedByOS(path, true)) {
            throw new IOException("Directory locked by operation system: " + path);
        }

        UtilsOfDebug.log("[本地文件操作] 重命名文件夹: " + path + " --> " + name);
        (new File(path)).renameTo(new File(newPath));
        // Success means a directory is found at newPath, since renameTo's result is ignored.
        if (isDir(newPath) == false) {
            throw new IOException("Rename directory failed: " + path + ", " + name);
        }
    }

    public static void createFile(String newFilePath, InputStream inputStream) throws IOException {

        // Only an existing regular file is refused here; a directory at that path instead makes
        // opening the FileOutputStream fail.
        if (isFile(newFilePath)) {
            throw new IOException("File exist: " + newFilePath);
        }

        if (isDir(UtilsOfPath.getParentPath(newFilePath)) == false) {
            throw new IOException("Directory not exist: " + UtilsOfPath.getParentPath(newFilePath));
        }

        UtilsOfDebug.log("[本地文件操作] 创建文件: " + newFilePath);
        OutputStream outStream = null;
        // The caller keeps ownership of inputStream: it is read to its end but never closed here.
        try {
            outStream = new FileOutputStream(newFilePath);
            doCopyStream(inputStream, outStream);
        } catch (IOException e) {
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (Exception e1) {

                }
            }

            // A failed copy removes whatever part of the new file was written, then rethrows the
            // original exception.
            if ((new File(newFilePath)).isFile()) {
                (new File(newFilePath)).delete();
            }
            throw e;
        } finally {
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (Exception e) {

                }
            }
        }
    }

    public static OutputStream getFileOutputStream(String newFilePath) throws IOException {

        // Unlike createFile, any existing path is refused, directory included; the returned stream
        // belongs to the caller, who must close it.
        if (isExist(newFilePath)) {
            throw new IOException("Path exist: " + newFilePath);
        }

        if (isDir(UtilsOfPath.getParentPath(newFilePath)) == false) {
            throw new IOException("Directory not exist: " + UtilsOfPath.getParentPath(newFilePath));
        }

        UtilsOfDebug.log("[本地文件操作] 写入文件: " + newFilePath);
        return (new FileOutputStream(newFilePath));
    }

    public static InputStream getFileInputStream(String path) throws IOException {
        return getFileInputStream(path, 0);
    }

    public static InputStream getFileInputStream(String path, long position) throws IOException {

        // Null is returned, not an exception, for an empty path or one that is not a regular file,
        // so callers must check the result.
        if (path == null || path.length() == 0) {
            return null;
        }

        if (isFile(path) == false) {
            return null;
        }

        // A position of zero or less reads from the start of the file.
        if (position <= 0) {
            return (new BufferedInputStream(new LocalInputStream(path)));
        }

        BufferedInputStream bufferedInputStream = null;
        {
            InputStream inputStream = new BufferedInputStream(new LocalInputStream(path));
            try {
                // On success the reference moves to bufferedInputStream and inputStream is
                // cleared; only an exception from skip leads to the fallback below.
                inputStream.skip(position);
                bufferedInputStream = (BufferedInputStream) inputStream;
                inputStream = null;
            } catch (Exception e) {
                inputStream.close();
            }
        }

        // skip failed: fall back to seeking with a random access file
        if (bufferedInputStream == null) {
            RandomAccessFile randomAccessFile = null;
            try {
                randomAccessFile = new RandomAccessFile(path, "r");
                randomAccessFile.seek(position);
            } catch (Exception e) {
                if (randomAccessFile != null) {
                    randomAccessFile.close();
                }
                throw e;
            }
            // The positioned RandomAccessFile is handed to InputStream_Wrap_RandomAccessFile and
            // buffered; a seek failure above closes it and rethrows instead.
            bufferedInputStream = new BufferedInputStream(new InputStream_Wrap_RandomAccessFile(randomAccessFile));
        }

        return bufferedInputStream;
    }

    public static void deleteFile(String path) throws IOException {

        if (isFile(path) == false) {
            throw new IOException("File not exist: " + path);
        }

        // With waiting enabled the lock probe retries for about a second, so this call can block
        // that long before throwing.
        if (isLockedByOS(path, true)) {
            throw new IOException("File locked by operation system: " + path);
        }

        UtilsOfDebug.log("[本地文件操作] 删除文件: " + path);
        (new File(path)).delete();
        // The file's continued presence, not delete's return value, decides failure.
        if (isFile(path) == true) {
            throw new IOException("Delete file failed: " + path);
        }
    }

    public static void renameFile(String path, String name) throws IOException {

        if (UtilsOfPath.getName(path).equals(name)) {
            return;
        }

        if (isFile(path) == false) {
            throw new IOException("File not exist: " + path);
        }

        if (isLockedByOS(path, true)) {
            throw new IOException("File locked by operation system: " + path);
        }

        // The target is built as parent plus "/" plus name, so renaming /d/a.txt to b.txt aims at
        // /d/b.txt; the same case rule as renameDir decides whether an existing target blocks it.
        String newPath = UtilsOfPath.getParentPath(path) + "/" + name;
        if (isExist(newPath) && (isFileNameCaseSensitive() || name.equalsIgnoreCase(UtilsOfPath.getName(path)) == false)) {
            throw new IOException("Path exist: " + newPath);
        }

        UtilsOfDebug.log("[本地文件操作] 重命名文件: " + path + " --> " + name);
        (new File(path)).renameTo(new File(newPath));
        if (isFile(newPath) == false) {
            throw new IOException("Rename file failed: " + path + ", " + name);
        }
    }

    public static void moveFile(String sourcePath, String targetPath) throws IOException {

        if (sourcePath.equals(targetPath)) {
            return;
        }

        String sourceParent = UtilsOfPath.getParentPath(sourcePath);
        String targetParent = UtilsOfPath.getParentPath(targetPath);
        // A move within one directory is just a rename; /d/a.txt to /d/b.txt goes through
        // renameFile, which applies its own existence and lock checks.
        if (sourceParent.equals(targetParent)) {
            renameFile(sourcePath, UtilsOfPath.getName(targetPath));
            return;
        } else if (sourceParent.equalsIgnoreCase(targetParent) && isFileNameCaseSensitive() == false) {
            renameFile(sourcePath, UtilsOfPath.getName(targetPath));
            return;
        }

        if (isFile(sourcePath) == false) {
            throw new IOException("File not exist: " + sourcePath);
        }

        if (isLockedByOS(sourcePath, true)) {
            throw new IOException("File locked by operation system: " + sourcePath);
        }

        if (isExist(targetPath)) {
            throw new IOException("Path exist: " + targetPath);
        }

        if (isDir(targetParent) == false) {
            throw new IOException("Directory not exist: " + targetParent);
        }

        UtilsOfDebug.log("[本地文件操作] 移动文件: " + sourcePath + " --> " + targetPath);
        boolean newFileExist = false;
        {
            (new File(sourcePath)).renameTo(new File(targetPath));
            // Whether the rename worked is read from the target's existence, not from renameTo's
            // return value.
            if (isFile(targetPath)) {
                newFileExist = true;
            }
        }

        // rename failed (e.g. across file systems): copy, then delete the source
        if (newFileExist == false) {

            InputStream inputStream = null;
            OutputStream outStream = null;
            try {
                inputStream = new FileInputStream(sourcePath);
                outStream = new FileOutputStream(targetPath);
                doCopyStream(inputStream, outStream);
            } catch (IOException e) {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Exception e1) {

                    }
                }
                if (outStream != null) {
                    try {
                        outStream.close();
                    } catch (Exception e1) {

                    }
                }
                // The partial target is removed with deleteFile before the copy error is rethrown.
                if ((new File(targetPath)).isFile()) {
                    deleteFile(targetPath);
                }
                throw e;
            } finally {

                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Exception e) {

                    }
                }

                if (outStream != null) {
                    try {
                        outStream.close();
                    } catch (Exception e) {

                    }
                }
            }

            (new File(sourcePath)).delete();
            // If the source survives its delete, the new copy is deleted so the file is not left
            // in both places, and the move is reported as failed.
            if ((new File(sourcePath)).isFile()) {
                (new File(targetPath)).delete();
                throw new IOException("Move file failed: " + sourcePath + " --> " + targetPath);
            }

        }
    }

    public static void copyFile(String sourcePath, String targetPath) throws IOException {

        if (sourcePath.equals(targetPath)) {
            return;
        }

        if (isFile(sourcePath) == false) {
            throw new IOException("File not exist: " + sourcePath);
        }

        // Any existing target, file or directory, is refused, so copyFile never overwrites.
        if (isExist(targetPath)) {
            throw new IOException("Path exist: " + targetPath);
        }

        String parentPath = UtilsOfPath.getParentPath(targetPath);
        if (isDir(parentPath) == false) {
            throw new IOException("Directory not exist: " + parentPath);
        }

        UtilsOfDebug.log("[本地文件操作] 复制文件: " + sourcePath + " --> " + targetPath);
        InputStream inputStream = null;
        OutputStream outStream = null;
        try {
            inputStream = new FileInputStream(sourcePath);
            outStream = new FileOutputStream(targetPath);
            doCopyStream(inputStream, outStream);
        } catch (IOException e) {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e1) {

                }
            }
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (Exception e1) {

                }
            }
            // A failed copy deletes the partly written target before rethrowing, so a target left
            // after success holds the whole source.
            if ((new File(targetPath)).isFile()) {
                deleteFile(targetPath);
            }
            throw e;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {

                }
            }
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (Exception e) {

                }
            }
        }
    }

    public static String readFileUTF8(String path) throws IOException {

        if (isFile(path) == false) {
            throw new IOException("File not exist: " + path);
        }

        StringBuffer buffer = new StringBuffer();

        InputStream inputStream = null;
        UnicodeInputStream unicodeInputStream = null;
        {
            IOException err = null;

            try {

                inputStream = new FileInputStream(path);

                // UnicodeInputStream is given UTF-8 as its default and reports the encoding to
                // decode with; when it reports none, InputStreamReader uses the platform default
                // charset.
                unicodeInputStream = new UnicodeInputStream(inputStream, "UTF-8");
                String encoding = unicodeInputStream.getEncoding();
                InputStreamReader inputStreamReader = null;
                if (encoding == null) {
                    inputStreamReader = new InputStreamReader(unicodeInputStream);
                } else {
                    inputStreamReader = new InputStreamReader(unicodeInputStream, encoding);
                }

                int text = 0;
                // Each decoded char, surrogate halves included, is appended as it is read, so the
                // buffer ends up holding the full decoded text.
                while ((text = inputStreamReader.read()) != -1) {
                    buffer.append((char) text);
                }
                unicodeInputStream.close();
                inputStream.close();
                // Clearing both references after a normal close keeps the finally block from
                // closing them again.
                unicodeInputStream = null;
                inputStream = null;

            } catch (IOException e) {
                err = e;
            } finally {
                if (unicodeInputStream != null) {
                    unicodeInputStream.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            }

            // The captured exception is rethrown only after the finally block has closed the
            // streams.
            if (err != null) {
                throw err;
            }
        }

        return buffer.toString();
    }

    public static boolean writeFileUTF8(String path, String content) throws IOException {

        // Existing files are never overwritten; the parent must be a directory, and a directory at
        // the path itself fails later when FileOutputStream opens it.
        if (isDir(UtilsOfPath.getParentPath(path)) == false) {
            throw new IOException("Directory not exist: " + UtilsOfPath.getParentPath(path));
        }

        if (isFile(path)) {
            throw new IOException("File exist: " + path);
        }

        UtilsOfDebug.log("[本地文件操作] 写入文本文件: " + path);

        InputStream inputStream = null;
        OutputStream outputStream = null;
        {
            // The whole content is encoded to UTF-8 bytes up front, with no byte order mark added,
            // and copied to the file one byte at a time.
            inputStream = new ByteArrayInputStream(content.getBytes("utf-8"));

            int data;
            try {
                outputStream = new FileOutputStream(path);
                while ((data = inputStream.read()) != -1) {
                    outputStream.write(data);
                }
                outputStream.close();
                outputStream = null;
                inputStream.close();
                inputStream = null;
            } catch (Exception e) {
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (Exception e2) {
                    }
                }
                // The partial file is removed so that a later write is not refused.
                new File(path).delete();
                inputStream.close();
                inputStream = null;
                throw e;
            }
        }

        // The result is always true; every failure is signalled by an exception instead.
        return true;
    }

    public static String getFileDatahash(String path) throws IOException {

        InputStream inputStream = null;
        try {
            // The stream comes from getFileInputStream, which buffers the file from its start.
            inputStream = getFileInputStream(path);
            String md5 = UtilsOfCode.getStreammd5Datahash(inputStream);
            inputStream.close();
            inputStream = null;
            return md5;
        } catch (Exception e) {
            if (inputStream != null) {
                inputStream.close();
            }
            // IOExceptions pass through unchanged and any other exception is rewrapped as an
            // IOException carrying only its message, so callers handle one checked type.
            if (e instanceof IOException) {
                throw (IOException) e;
            }
            throw new IOException(e.getMessage());
        }
    }

    public static Map readIniFile(String path) throws IOException {

        if ((new File(path)).isFile() == false) {
            return null;
        }

        // Reading through readFileUTF8 applies its encoding handling; the text is then re-wrapped
        // by UtilsOfStream.String2Stream, read as UTF-8 and parsed with java.util.Properties
        // syntax such as key=value lines and # or ! comments.
        String text = readFileUTF8(path);
        InputStream inputStream = null;
        {
            inputStream = UtilsOfStream.String2Stream(text);
            Properties properties = new Properties();
            properties.load(new InputStreamReader(inputStream, "utf-8"));
            inputStream.close();
            inputStream = null;

            Map returnValue = new HashMap();
            Enumeration enu = properties.propertyNames();
            while (enu.hasMoreElements()) {
                // Properties.load stores only String keys and no defaults are set, so the cast
                // holds.
                String key = (String) enu.nextElement();
                String value = properties.getProperty(key);
                returnValue.put(key, value);
            }

            // A missing file and a file with no keys both yield null, so callers never receive an
            // empty map.
            if (returnValue.size() == 0) {
                returnValue = null;
            }
            return returnValue;
        }
    }

    public static int getSubFileCount(String path) {

        if ((new File(path)).isDirectory() == false) {
            return 0;
        }

        // Counts regular files at every depth while directories add nothing; a folder holding
        // a.txt and sub/ with b.txt and c.txt gives 3. A path that is not a directory, or cannot
        // be listed, gives 0.
        int count = 0;

        File list[] = (new File(path)).listFiles();
        if (list != null && list.length > 0) {

            for (int i = 0; i < list.length; i++) {

                if (list[i].isDirectory()) {
                    String subPath = list[i].getAbsolutePath();
                    count += getSubFileCount(subPath);
                } else if (list[i].isFile()) {
                    count++;
                }

            }

        }

        return count;
    }

    private static boolean isFileNameCaseSensitive() {

        // The cache reads 0 before the first probe, 1 for case-sensitive and -1 for
        // case-insensitive; once set, it is returned without probing again.
        if (m_NameCaseSensitive == 0) {

            try {
                // create a test file and check whether its upper-case name resolves to it
                String path = "TestCase_" + System.currentTimeMillis() + "_" + ((int) (1000 + Math.random() * 9000));
                (new File(path)).createNewFile();
                // The probe file is created in the current working directory under a
                // random-suffixed name; if the upper-cased name finds it, lookups ignore case,
                // e.g. TestCase_123_4567 is also found as TESTCASE_123_4567.
                String path_upper = path.toUpperCase();
                if ((new File(path_upper)).isFile()) {
                    m_NameCaseSensitive = -1;
                } else {
                    m_NameCaseSensitive = 1;
                }
                (new File(path)).delete();
            } catch (Exception e2) {

                // If the probe throws, the operating-system name decides: Windows is taken as
                // case-insensitive and everything else as case-sensitive.
                if (System.getProperty("os.name").toLowerCase().indexOf("windows") >= 0) {
                    m_NameCaseSensitive = -1;
                } else {
                    m_NameCaseSensitive = 1;
                }
            }

            return m_NameCaseSensitive > 0;

        }

        return m_NameCaseSensitive > 0;
    }

    // a path that cannot be renamed (within about one second when waiting) is treated as locked
    private static boolean isLockedByOS(String path, boolean waitForUnlock) {

        // The probe really renames the path to a free sibling name and straight back, so for a
        // short moment the original path does not exist.
        String newName = getTempRenameLocation(path);
        if ((new File(path)).renameTo(new File(newName))) {
            (new File(newName)).renameTo(new File(path));
            return false;
        }

        boolean locked = true;
        if (waitForUnlock) {

            long beginTime = System.currentTimeMillis();
            // Retries every 20 ms until 1000 ms have passed since the first failure, which is
            // about 50 further attempts.
            while ((System.currentTimeMillis() - beginTime) < 1000) {

                try {
                    Thread.sleep(20);
                } catch (Exception e) {

                }

                if ((new File(path)).renameTo(new File(newName))) {
                    (new File(newName)).renameTo(new File(path));
                    locked = false;
                    break;
                }

            }

        }

        return locked;
    }

    private static String getTempRenameLocation(String path) {

        // Picks the first unused sibling name: for /d/a.txt it tries /d/a.txt.tmp, then
        // /d/a.txt.tmp.1, /d/a.txt.tmp.2 and so on.
        String newName = path + ".tmp";
        if ((new File(newName)).exists() == false) {
            return newName;
        }

        int i = 1;
        while (true) {
            newName = path + ".tmp." + i;
            if ((new File(newName)).exists() == false) {
                return newName;
            }
            i++;
        }

    }

    private static boolean doCopyStream(InputStream in, OutputStream out) throws IOException {

        if (in == null || out == null) {
            return false;
        }

        // Copies in 102,400-byte chunks until end of stream; neither stream is flushed or closed,
        // which stays with the caller. Null streams copy nothing and give false, a value the
        // callers here ignore.
        byte[] buffer = new byte[1024 * 100];
        int readLength = -1;
        while ((readLength = in.read(buffer)) != -1) {
            out.write(buffer, 0, readLength);
        }

        return true;
    }

    public static String formatSize(long byteSize, int resultDotLength) {

        try {

            DecimalFormat format1 = new DecimalFormat("###,###,###,###");

            DecimalFormat format2;
            if (resultDotLength == 0) {
                format2 = new DecimalFormat("###,###");
            } else if (resultDotLength == 1) {
                format2 = new DecimalFormat("###,###.0");
            } else if (resultDotLength == 2) {
                format2 = new DecimalFormat("###,###.00");
            } else if (resultDotLength == 3) {
                format2 = new DecimalFormat("###,###.000");
            } else {

                // For more than three decimals the pattern comes from a power of ten: 5 gives
                // 100000, whose digits after the leading 1 yield ###,###.00000.
                long t3 = (long) Math.pow(10, resultDotLength);
                format2 = new DecimalFormat("###,###." + String.valueOf(t3).substring(1));
            }

            // Units step by factors of 1024; below 1024 the raw count is printed unformatted, so
            // 512 gives 512 byte, while 1536 with one decimal gives 1.5 KB and 1,572,864 gives 1.5
            // MB.
            if (byteSize < 1024) {
                return String.valueOf(byteSize) + " byte";
            } else if (byteSize >= 1024 && byteSize < 1048576) {
                double value = ((double) byteSize) / 1024;
                return format2.format(value) + " KB";
            } else if (byteSize >= 1048576 && byteSize < 1073741824) {
                double value = ((double) byteSize) / 1048576;
                return format2.format(value) + " MB";
            } else if (byteSize >= 1073741824 && byteSize < 1099511627776L) {
                double value = (((double) byteSize) / 1024 / 1024 / 1024);
                return format2.format(value) + " GB";
            } else if (byteSize >= 1099511627776L && byteSize < 1125899906842624L) {
                double value = (((double) byteSize) / 1099511627776L);
                return format2.format(value) + " TB";
            } else if (byteSize >= 1125899906842624L) {
                double value = (((double) byteSize) / 1125899906842624L);
                return format2.format(value) + " PB";
            } else {
                return "";
            }

        } catch (Exception e) {
            // Any formatting exception falls back to the plain number with no unit.
            return String.valueOf(byteSize);
        }
    }

    /**
     * Tri-state cache filled by isFileNameCaseSensitive and read by renameDir, renameFile and
     * moveFile.
     */
    private static int m_NameCaseSensitive = 0;

}
