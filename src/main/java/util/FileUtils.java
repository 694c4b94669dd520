/*
 * Static helpers for app storage: copying files, deleting by age or all at once, measuring sizes,
 * reading bytes, resolving URIs to paths, and checking for GIFs. Methods that take a directory
 * type resolve it through getDirPath. Type 0 maps to the internal files directory. Any other value
 * maps to a shareData folder on mounted external storage, or else a temp folder under the cache,
 * and the folder is created when absent. getFilePath appends a name to that folder. Most I/O
 * failures are printed and turned into false, 0, null or "" rather than thrown.
 */
package util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

/**
 * Abstract only so the class is not instantiated; every member is static and it holds no state.
 */
public abstract class FileUtils {

    /*
    拷贝srcFile到destPath
     */
    public static boolean copyFile(File srcFile, String destPath) {
        // Checking first means a bad source returns false before the destination is touched, so an
        // existing destination file survives.
        if (!srcFile.exists() || !srcFile.isFile() || !srcFile.canRead()) {
            return false;
        }

        //目标
        File destFile = new File(destPath);

        //如果目标文件已经存在，就先删除
        if (destFile.exists()) {
            // The result of delete is not checked; if it fails, opening a FileOutputStream on the
            // same file still truncates it.
            destFile.delete();
        }

        // Declared outside the try so the finally block can close whichever streams were actually
        // opened.
        FileInputStream in = null;
        FileOutputStream out = null;
        try {
            in = new FileInputStream(srcFile);
            out = new FileOutputStream(destFile);
            byte[] buffer = new byte[1024];
            int byteread; // 读取的字节数

            // Each pass writes only byteread bytes, so the last short chunk adds no stale buffer
            // data; a 2500-byte file is copied as 1024 + 1024 + 452.
            while ((byteread = in.read(buffer)) > 0) {
                out.write(buffer, 0, byteread);
            }
            // Closing here and again in finally is harmless, because closing an already closed
            // file stream does nothing.
            in.close();
            out.close();
            return true;

        } catch (Exception e) {
            e.printStackTrace();
            return false;

        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    /**
     * Swallows the IOException from close so cleanup in a finally block cannot replace the
     * method's return value with an exception.
     */
    private static void closeQuietly(java.io.Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /*
    拷贝srcPath，到destPath
     */
    public static boolean copyFileByPath(String srcPath, String destPath) {
        File srcFile = new File(srcPath);
        return copyFile(srcFile, destPath);
    }

    /**
     * Returns the number of files counted as deleted by deleteExpiredFiles in the folder for
     * dirType.
     */
    public static int deleteExpiredInDir(Context context, int dirType, long expire, int maxCount) {
        File file = new File(getDirPath(context, dirType));
        return deleteExpiredFiles(file, expire, maxCount);
    }

    /*
    删除超过expire毫秒未修改的文件，返回删除的数量
     */
    public static int deleteExpiredFiles(File file, long expire, int maxCount) {
        if (!file.exists()) {
            return 0;
        }

        int deleteCount = 0;
        if (file.isFile()) {
            // A file expires once its modification time plus expire is earlier than now: modified
            // at 1000 with expire 500, it goes once the clock passes 1500.
            if (file.lastModified() + expire < System.currentTimeMillis()) {
                file.delete();
                // The count goes up even if delete fails.
                deleteCount++;
            }
        }
        else if (file.isDirectory()) {
            File[] files = file.listFiles();
            for (File sonFile : files) {
                if (sonFile.isFile()) {
                    if (sonFile.lastModified() + expire < System.currentTimeMillis()) {
                        sonFile.delete();
                        deleteCount++;
                    }
                }
                else if (sonFile.isDirectory()) {
                    // Subfolders are pruned with maxCount 0, which means no limit inside them. The
                    // cap is checked only after each child here, so one subfolder can push the
                    // total past maxCount: with maxCount 5, a subfolder holding 8 expired files
                    // returns at least 8.
                    deleteCount += deleteExpiredFiles(sonFile, expire, 0);
                }
                // A maxCount of zero or less turns the cap off.
                if (maxCount > 0 && deleteCount >= maxCount) {
                    break;
                }
            }
            // Only a folder that was already empty when listed is removed, the top folder
            // included. A folder emptied during this call stays until a later call finds it empty.
            if (files.length == 0) {
                file.delete();
            }
        }
        return deleteCount;
    }

    /*
    递归删除一个目录下的所有文件信息
     */
    public static void deleteRecursively(File file) {
        if (!file.exists()) {
            return;
        }

        if (file.isFile()) {
            file.delete();
        }
        else if (file.isDirectory()) {
            // listFiles returns null on an I/O error, which is handled the same as an empty
            // folder.
            File files[] = file.listFiles();
            if (files == null || files.length == 0) {
                file.delete();
                return;
            }
            // Children go first, depth-first, because File.delete removes only empty directories.
            for (int i = 0; i < files.length; i++) {
                deleteRecursively(files[i]);
            }
            file.delete();
        }
    }

    /**
     * Null or empty paths are ignored, so no File is built from them.
     */
    public static void deletePath(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File file = new File(path);
        deleteRecursively(file);
    }

    /**
     * Removes the folder itself along with its contents; getDirPath creates it again the next time
     * it is called.
     */
    public static void clearDir(Context context, int dirType) {
        File file = new File(getDirPath(context, dirType));
        deleteRecursively(file);
    }

    public static void clearTempData(Context context) {
        // 9 is simply a nonzero dirType, which getDirPath sends to the shareData or temp folder.
        clearDir(context, 9);
    }

    /**
     * Returns the full path only when the file exists and has at least one byte available;
     * missing, empty or unopenable files give "".
     */
    public static String getNonEmptyFilePath(Context context, int dirType, String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return "";
        }
        String filePath = getFilePath(context, dirType, fileName);
        File file = new File(filePath);
        if (!file.exists()) {
            return "";
        }
        FileInputStream fs = null;
        try {
            fs = new FileInputStream(file);
            // For a file stream at position 0, available reports the bytes that remain, so 0 means
            // the file is empty.
            if (fs.available() == 0) {
                filePath = "";
            }
            fs.close();
            return filePath;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            closeQuietly(fs);
        }
        return "";
    }

    /**
     * Same test as getNonEmptyFilePath, but on a raw path and returning a boolean.
     */
    public static boolean isNonEmptyFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        if (!file.exists()) {
            return false;
        }
        FileInputStream fs = null;
        try {
            fs = new FileInputStream(file);
            boolean result = (fs.available() > 0);
            fs.close();
            return result;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            closeQuietly(fs);
        }
        return false;
    }

    /**
     * Sizes the array from available, then fills it in 512-byte reads at increasing offsets. A
     * 1300-byte file fills offsets 0, 512 and 1024 with 512, 512 and 276 bytes. An empty, missing
     * or unreadable file gives null.
     */
    public static byte[] readBytes(String path) {
        FileInputStream stream = null;
        try {
            stream = new FileInputStream(path);
            int fileSize = stream.available();
            if (fileSize <= 0) {
                stream.close();
                return null;
            }
            byte[] fileByte = new byte[fileSize];
            byte[] buffer = new byte[512];
            int startSize = 0;
            while (true) {
                int endSize = stream.read(buffer);
                if (endSize <= 0) {
                    break;
                }
                System.arraycopy(buffer, 0, fileByte, startSize, endSize);
                startSize += endSize;
            }
            stream.close();
            return fileByte;
        }
        catch(java.io.FileNotFoundException e) {
            e.printStackTrace();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        finally {
            closeQuietly(stream);
        }
        return null;
    }

    /*
    dirType为0时返回内部私有目录，否则返回临时目录
     */
    public static String getDirPath(Context context, int dirType) {
        String dirPath = "";
        try {
            // Every returned path ends in a separator, so getFilePath can append a bare name. If a
            // Context call throws, the method returns "" and skips mkdirs.
            if (dirType != 0) {
                if (isExternalMounted()) {
                    // Concatenation uses the File's toString, which is its path.
                    dirPath = context.getExternalFilesDir(null) + File.separator + "shareData" + File.separator;
                } else {
                    dirPath = context.getCacheDir().getAbsolutePath() + File.separator + "temp" + File.separator;
                }
            } else {
                dirPath = context.getFilesDir().getAbsolutePath() + File.separator;
            }
        }
        catch(Exception e) {
            return "";
        }
        File file = new File(dirPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        return dirPath;
    }

    /*
    计算单个文件的可读字节数（<=最大的int）
     */
    private static int getFileAvailableBytes(File file) {
        // If opening or reading fails, the result stays 0, so getSize counts such files as empty.
        int fileSize = 0;
        FileInputStream s = null;
        try {
            s = new FileInputStream(file);
            fileSize = s.available();
            s.close();
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            closeQuietly(s);
        }
        return fileSize;
    }

    public static long getDirSize(Context context, int dirType) {
        String dirPath = getDirPath(context, dirType);
        return getSize(new File(dirPath));
    }

    /**
     * Sums the available bytes of files and recurses into subfolders. The total is a long, so it
     * can exceed the int limit that applies to each single file.
     */
    public static long getSize(File file) {
        long size = 0;
        if (!file.exists()) {
            return size;
        }

        if (file.isFile()) {
            return getFileAvailableBytes(file);
        }
        else if (file.isDirectory()) {
            File[] files = file.listFiles();
            for (int i = 0; i < files.length; i++) {
                if (files[i].isFile()) {
                    size += getFileAvailableBytes(files[i]);
                }
                else if (files[i].isDirectory()) {
                    size += getSize(files[i]);
                }
            }
        }
        return size;
    }

    public static String getFileName(String filePath, boolean withExt) {
        if (TextUtils.isEmpty(filePath)) {
            return "";
        }
        // Keeps the text after the last '/', or the whole string when there is none, since -1 + 1
        // = 0.
        String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
        if (!withExt) {
            int pos = fileName.lastIndexOf(".");
            // pos > 0 keeps names that start with a dot whole. "/a/photo.v2.png" gives
            // "photo.v2.png", or "photo.v2" without the extension.
            if (pos > 0) {
                fileName = fileName.substring(0, pos);
            }
        }
        return fileName;
    }

    public static String getFilePath(Context context, int dirType, String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return "";
        }

        // An empty folder path means getDirPath failed, so "" is returned instead of a bare file
        // name.
        String path = getDirPath(context, dirType);
        if (TextUtils.isEmpty(path)) {
            return "";
        }

        return path + fileName;
    }

    /**
     * Handles three cases. Document URIs take the part after the first ':' of the document id
     * ("image:42" gives "42") and look it up by _ID in external images. "file" URIs return their
     * path. Any other URI is queried directly for its DATA column.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String wholeID = DocumentsContract.getDocumentId(uri);
            String id = wholeID.split(":")[1];
            String[] column = { MediaStore.Images.Media.DATA };
            String sel = MediaStore.Images.Media._ID + "=?";
            Cursor cursor = context.getContentResolver().
                    query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            column, sel, new String[]{id}, null);
            String filePath = "";
            int columnIndex = cursor.getColumnIndex(column[0]);
            // When no row matches, filePath stays "".
            if (cursor.moveToFirst()) {
                filePath = cursor.getString(columnIndex);
            }
            cursor.close();
            return filePath;
        }
        if (uri.getScheme().equals("file")){
            return uri.getPath();
        }

        String[] proj = { MediaStore.Images.Media.DATA };
        Cursor cursor = context.getContentResolver().query(uri, proj, null, null, null);
        try {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            cursor.close();
        }
    }

    /**
     * Only the fully mounted state counts; read-only storage makes getDirPath fall back to the
     * cache folder.
     */
    private static boolean isExternalMounted() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    public static boolean isGifFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        // Paths of four characters or fewer are rejected before looking for a dot.
        if (path.length() <= 4) {
            return false;
        }
        int pos = path.lastIndexOf(".");
        // pos <= 0 rejects names with no dot or a dot only at the start; "a/b.GIF" passes, because
        // the comparison ignores case.
        if (pos <= 0) {
            return false;
        }
        String ext = path.substring(pos+1);
        return ext.equalsIgnoreCase("gif");
    }

    /*
    检查是不是GIF文件的二进制格式，不只是以GIF后缀作为判断标准
     */
    public static boolean isGifContent(String path) {
        // GIF data starts with the ASCII letters "GIF" and a version. This reads the first six
        // bytes and accepts the file only if all six are read and the first three, lowercased, are
        // "gif".
        FileInputStream s = null;
        try {
            s = new FileInputStream(path);
            int ch;
            String code = "";
            for (int i = 0; i < 6; i++) {
                ch = s.read();
                // ch > 0 stops both at end of stream (-1) and on a zero byte, and either clears
                // code so the method returns false.
                if (ch > 0) {
                    code += (char)ch;
                }
                else {
                    code = "";
                    break;
                }
            }
            if (!TextUtils.isEmpty(code) && !code.toLowerCase(Locale.US).startsWith("gif")) {
                code = "";
            }

            s.close();

            return !TextUtils.isEmpty(code);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(s);
        }
        return false;
    }

    public static long getPathSize(String path) {
        File dir = new File(path);
        return getSize(dir);
    }

    /**
     * Replaces any existing file, then writes the bitmap as PNG. Returns false if the file cannot
     * be created (for example, when the parent folder is missing) or if compression throws.
     */
    public static boolean saveBitmapAsPng(Bitmap bm, String path) {
        boolean bL = true;
        File f = new File(path);
        if (f.exists()) {
            f.delete();
        }
        try {
            f.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        FileOutputStream out = null;
        try {
            out = new FileOutputStream(f);
            bm.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
            bL = false;
        }
        try {
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bL;
    }

}
