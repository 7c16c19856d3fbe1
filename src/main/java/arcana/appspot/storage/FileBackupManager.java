/*
 * Copies media files from a folder tree into a named subfolder of a backup root under the public
 * Downloads directory, and also sizes, deletes and searches folders and saves and loads bitmaps in
 * app-private directories. backupMediaFiles resolves the root through getOrCreateBackupRoot,
 * creates the subfolder, then passes each child of the source to backupMediaRecursive. That method
 * flattens every subdirectory into the one subfolder and sends each media file through
 * copyToUniqueName to copyFile. The single lazily created instance keeps only backupRootPath,
 * which findFoldersMatching also uses to skip earlier backups.
 */
package arcana.appspot.storage;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import arcana.appspot.R;
import arcana.appspot.util.Logger;
import arcana.appspot.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.HashMap;

public class FileBackupManager {
    private final static String TAG = FileBackupManager.class.getSimpleName();

    /**
     * Public and writable: once non-null it is returned unchanged by getOrCreateBackupRoot, which
     * then neither rebuilds nor creates the folder.
     */
    public String backupRootPath = null;

    private FileBackupManager(){}

    private static FileBackupManager instance = null;
    private static Object lock = new Object();
    public static FileBackupManager getInstance() {
        // Holding the lock across the null check and construction keeps concurrent first calls
        // from creating two instances.
        synchronized (lock) { if (instance == null) { instance = new FileBackupManager(); }}
        return instance;
    }

    /**
     * Copies the whole file in one channel transfer; failures are logged and false is returned.
     */
    private boolean copyFile(File sourceFile, File destFile) {
        Logger.debug(TAG, "BACKUP " + sourceFile.getAbsolutePath() + " to " + destFile.getAbsolutePath());
        FileChannel source = null;
        FileChannel destination = null;
        try {
            source = new FileInputStream(sourceFile).getChannel();
            // FileOutputStream truncates an existing file, but copyToUniqueName only passes names
            // that did not exist when checked.
            destination = new FileOutputStream(destFile).getChannel();
            // The whole source, from position 0 to its current size, is requested in this single
            // transfer.
            destination.transferFrom(source, 0, source.size());
            return true;
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "EXCEPTION: while backup " + sourceFile.getAbsolutePath() + " to " + destFile.getAbsolutePath(), e);
            return false;
        } finally {
            try {
                if(source != null) { source.close(); }
                if(destination != null) { destination.close(); }
            } catch (Exception e) {
                Logger.errorWithThrowable(TAG, "copyFileUsingFileChannels()", e);
            }
        }
    }

    /**
     * Returns null when the URL yields no extension or the platform table has no type for it;
     * "photo.jpg" gives "image/jpeg".
     */
    public static String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type;
    }

    private boolean isMediaFile(File src) {
        // The extension is read from the file name: the URL parser behind getMimeType returns none
        // for a name with spaces or other characters that a URL does not allow.
        String name = src.getName();
        // With no dot, lastIndexOf gives -1, so the whole name is looked up as the extension;
        // "clip.mp4" looks up "mp4" and gets "video/mp4".
        String mediaType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(name.lastIndexOf('.') + 1));
        // Any other type, or none, makes the file non-media, so backupMediaRecursive skips it.
        if (!Utils.isEmptyString(mediaType) && (mediaType.contains("image/") || mediaType.contains("audio/") || mediaType.contains("video/"))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Never overwrites: prefixes "(n)" to the name until free, e.g. "a.jpg", then "(1)a.jpg",
     * "(2)a.jpg". Returns null when the copy fails.
     */
    private File copyToUniqueName(File src, File dstFolder) {
        File dst = new File(dstFolder.getAbsoluteFile() + "/" + src.getName());
        int c = 0;
        while (dst.exists()) {
            c++;
            String prefix = "(" + c + ")";
            // Each candidate is built from the original name, so prefixes replace rather than
            // stack: "(2)a.jpg", never "(2)(1)a.jpg".
            dst = new File(dstFolder.getAbsoluteFile() + "/" + prefix + src.getName());
        }
        return copyFile(src, dst) ? dst : null;
    }

    public void backupMediaFiles(Context context, String srcPath, String dstFolderName) {
        if (!Utils.isEmptyString(srcPath) && !Utils.isEmptyString(dstFolderName)) {
            String dstPath = getOrCreateBackupRoot(context) + "/" + dstFolderName;
            File dst = new File(dstPath);
            File src = new File(srcPath);
            if (src.exists()) {
                try {
                    if (dst.exists() || dst.mkdirs()) {
                        // listFiles returns null for a path that is not a directory, so a
                        // single-file srcPath backs up nothing.
                        File[] files = src.listFiles();
                        if (files != null) {
                            for (File file : files) {
                                // Media at any depth lands directly in dst; clashing names get
                                // numbered prefixes instead of overwriting.
                                backupMediaRecursive(file, dst);
                            }
                        }
                    } else {
                        Logger.error(TAG, "FAILED to create Destination: " + dstPath);
                    }
                } catch (Exception e) {
                    Logger.errorWithThrowable(TAG, "backupMediaFilesFrom()", e);
                }
            }
        }
    }

    /**
     * Flattens directories into fileDirectory; for a directory it always returns null, and for a
     * file it returns the copy's path, or null when the copy fails.
     */
    public File copyFileOrDirectory(File src, File fileDirectory) {
        if (src != null) {
            if (src.isDirectory()) {
                if (src.listFiles() != null) {
                    File[] files = src.listFiles();
                    for (File file : files) {
                        // Same-named files from different subfolders, such as x/a.jpg and y/a.jpg,
                        // arrive as a.jpg and (1)a.jpg in listing order.
                        copyFileOrDirectory(file, fileDirectory);
                    }
                }
            } else {
                return copyToUniqueName(src, fileDirectory);
            }
        }
        return null;
    }

    /**
     * Walks like copyFileOrDirectory but copies only media files; copy failures are logged by
     * copyFile and otherwise dropped here.
     */
    public void backupMediaRecursive(File src, File dstFolder) {
        if (src != null) {
            if (src.isDirectory()) {
                if (src.listFiles() != null) {
                    File[] files = src.listFiles();
                    for (File file : files) {
                        backupMediaRecursive(file, dstFolder);
                    }
                }
            } else if (isMediaFile(src)) {
                copyToUniqueName(src, dstFolder);
            }
        }
    }

    /**
     * Returns true without deleting anything when a directory cannot be listed; results of child
     * deletes are ignored, so the final delete fails on a directory that is still non-empty.
     */
    public boolean deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            File[] files = fileOrDirectory.listFiles();
            if (files == null) {
                return true;
            }
            for (File child : files) {
                if (child.isDirectory()) {
                    deleteRecursive(child);
                } else {
                    child.delete();
                }
            }
        }
        // A plain file, or a path that does not exist, goes straight here; a missing path returns
        // false.
        return fileOrDirectory.delete();
    }

    public String deleteInternalImage(Context context, String dirName, String fileName) {
        ContextWrapper cw = new ContextWrapper(context.getApplicationContext());
        // getDir creates the private directory when absent, so this call can leave an empty
        // directory behind.
        File directory = cw.getDir(dirName, Context.MODE_PRIVATE);
        File path = new File(directory, fileName);
        try {
            if (path.exists()) {
                path.delete();
            }
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "deleteImageFromInternalStorage()", e);
        }
        return directory.getAbsolutePath();
    }

    public long getFolderSize(File dir) {
        long size = 0;
        // A null argument, a plain file or an unreadable directory each count as 0 bytes.
        if (dir == null || dir.listFiles() == null) {
            return size;
        }
        for (File file : dir.listFiles()) {
            // Files add their length and anything else recurses; a folder with a 10-byte file and
            // a subfolder holding a 5-byte file gives 15.
            size += (file != null && file.isFile()) ? file.length() : getFolderSize(file);
        }
        return size;
    }

    public String getOrCreateBackupRoot(Context context) {
        // The path is built once, and mkdirs is tried only on that first call; a failure is logged
        // while the path is still kept and returned.
        if (backupRootPath == null) {
            backupRootPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + context.getString(R.string.backup_root_folder_name_txt);
            File dst = new File(backupRootPath);
            if (!dst.exists()) {
                if (dst.mkdirs()) {
                    Logger.info(TAG, backupRootPath + " is CREATED!");
                } else {
                    Logger.error(TAG, "###################\n" + backupRootPath + " Creation FAILED!\n###################");
                }
            }
        }
        return backupRootPath;
    }

    /**
     * Find folder(s) with pathName and fileName which contain matched strings.
     * After finding,
     *   - store single or multiple key-paths and values-name into HashMap.
     *   - does NOT traverse containing files but only subdirectories.
     * Entries inside the backup root are skipped.
     */
    public void findFoldersMatching(Context context, File root, String matchingPath, String matchingFileName, HashMap<String, String> sinkHashMap) {
        if (Utils.isEmptyString(matchingPath) || Utils.isEmptyString(matchingFileName)) {
            return;
        }

        matchingPath = matchingPath.toLowerCase();
        matchingFileName = matchingFileName.toLowerCase();

        // An exception ends only this level's loop; entries already put into sinkHashMap stay, and
        // nested calls catch their own.
        try {
            File[] list = root.listFiles();
            if (list == null) { return; }

            for (File file : list) {
                // A substring test on lowercased absolute paths, so the root itself and anything
                // beneath it are skipped; this call may also create the root.
                if (file.getAbsolutePath().toLowerCase().contains(getOrCreateBackupRoot(context).toLowerCase())) { continue; }
                if (file.isDirectory()) {
                    String filename = file.getName().toLowerCase();
                    // matchingPath must equal the whole folder name, while matchingFileName need
                    // only occur in it; with "dcim" and "photo", both "DCIM" and "MyPhotos" match.
                    // A matched folder is not searched further.
                    if (filename.equals(matchingPath) || filename.contains(matchingFileName)) {
                        Logger.error(TAG, "ADDED key-path: " + file.getAbsolutePath() + " value-name: " + file.getName());
                        // Keys are absolute paths and values keep the original case; an existing
                        // key in the caller's map is overwritten.
                        sinkHashMap.put(file.getAbsolutePath(), file.getName());
                    } else {
                        findFoldersMatching(context, file, matchingPath, matchingFileName, sinkHashMap);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Bitmap loadImageBitmap(Context context, String dirName, String fileName) {
        ContextWrapper cw = new ContextWrapper(context.getApplicationContext());
        // Same getDir lookup as saveBitmapAsPng, so equal dirName and fileName read back what it
        // wrote.
        File directory = cw.getDir(dirName, Context.MODE_PRIVATE);
        Bitmap bitmap = null;
        try {
            File f = new File(directory, fileName);
            if (f.exists()) {
                // null is returned when the file is missing or cannot be decoded.
                try (FileInputStream in = new FileInputStream(f)) {
                    bitmap = BitmapFactory.decodeStream(in);
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public String saveBitmapAsPng(Context context, Bitmap bitmapImage, String dirName, String fileName){
        ContextWrapper cw = new ContextWrapper(context.getApplicationContext());
        // getDir creates the directory if needed; an existing fileName in it is overwritten by the
        // stream below.
        File dir = cw.getDir(dirName, Context.MODE_PRIVATE);
        File path = new File(dir, fileName);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(path);
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returned even when writing failed, so the path alone does not show that the file exists.
        return dir.getAbsolutePath();
    }

}
