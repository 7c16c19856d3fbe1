/*
 * Tests of FileBackupManager covering four areas: copying media into a backup folder under
 * Download/AppSpot, finding folders by name, measuring and deleting file trees, and a private PNG
 * store keyed by directory and name. reset() runs before getInstance so each test works on a fresh
 * instance.
 */
package arcana.appspot.storage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;

import arcana.appspot.TestDevice;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FileBackupManagerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Context context = TestDevice.context();
    private FileBackupManager manager;

    @Before
    public void setUp() throws Exception {
        TestDevice.reset();
        manager = FileBackupManager.getInstance();
    }

    private File file(String path, String text) throws Exception {
        // Paths starting with a slash are used as they are; others are placed under the temporary
        // folder, with parent folders created first.
        File f = path.startsWith("/") ? new File(path) : new File(tmp.getRoot(), path);
        f.getParentFile().mkdirs();
        Files.writeString(f.toPath(), text);
        return f;
    }

    private String[] names(File dir) {
        // Sorted because File.list gives no fixed order.
        String[] names = dir.list();
        Arrays.sort(names);
        return names;
    }

    @Test
    public void backupCopiesOnlyMediaIntoBackupFolderWithoutOverwriting() throws Exception {
        file("src/a.jpg", "one");
        file("src/notes.txt", "text");
        file("src/deep/b.mp3", "tune");
        file("src/my photo.jpg", "pic");
        // Only the .jpg and .mp3 files are expected to be copied: the nested one without its
        // folder, and the name with a space unchanged. notes.txt is left out.
        manager.backupMediaFiles(context, new File(tmp.getRoot(), "src").getPath(), "Media");
        file("src/a.jpg", "two");
        // The second run finds every name taken, so each file is copied again with a "(1)" prefix
        // instead of overwriting. a.jpg keeps "one" and (1)a.jpg gets "two".
        manager.backupMediaFiles(context, new File(tmp.getRoot(), "src").getPath(), "Media");
        File dst = new File(manager.getOrCreateBackupRoot(context), "Media");
        assertTrue(dst.getPath().endsWith("/Download/AppSpot/Media"));
        assertArrayEquals(new String[] {"(1)a.jpg", "(1)b.mp3", "(1)my photo.jpg", "a.jpg", "b.mp3", "my photo.jpg"},
                names(dst));
        assertEquals("one", Files.readString(new File(dst, "a.jpg").toPath()));
        assertEquals("two", Files.readString(new File(dst, "(1)a.jpg").toPath()));
    }

    @Test
    public void findsFoldersByNameSkippingBackupsAndSizesAndDeletesTrees() throws Exception {
        // The parent of Downloads serves as the storage root to search.
        File root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getParentFile();
        file(root + "/DCIM/Camera/x.jpg", "12345");
        file(root + "/Pictures/Old/WhatsApp Images/y.jpg", "123");
        // A matching folder inside the backup root, which the search is expected to skip.
        file(manager.getOrCreateBackupRoot(context) + "/Camera/z.jpg", "1");
        Map<String, String> found = new HashMap<>();
        // Names match regardless of case and as part of a longer name; each hit maps its path to
        // its folder name.
        manager.findFoldersMatching(context, root, "CAMERA", "whatsapp", (HashMap<String, String>) found);
        assertEquals(Map.of(new File(root, "DCIM/Camera").getPath(), "Camera",
                new File(root, "Pictures/Old/WhatsApp Images").getPath(), "WhatsApp Images"), found);
        // 5 + 3 + 1 = 9 bytes, so the size counts every file under the root, the backup copy
        // included.
        assertEquals(9, manager.getFolderSize(root));
        assertTrue(manager.deleteRecursive(new File(root, "Pictures")));
        assertFalse(new File(root, "Pictures").exists());
        File single = file("single.txt", "1");
        // Deleting works on a plain file as well as on a folder.
        assertTrue(manager.deleteRecursive(single));
        assertFalse(single.exists());
    }

    @Test
    public void privateImageStoreSavesLoadsAndDeletes() {
        Bitmap bitmap = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        String dir = manager.saveBitmapAsPng(context, bitmap, "ASAI", "com.app");
        // The image goes into the app's private "ASAI" directory, whose path is returned.
        assertEquals(context.getDir("ASAI", Context.MODE_PRIVATE).getPath(), dir);
        Bitmap loaded = manager.loadImageBitmap(context, "ASAI", "com.app");
        assertEquals(4, loaded.getWidth());
        assertEquals(Color.RED, loaded.getPixel(1, 1));
        manager.deleteInternalImage(context, "ASAI", "com.app");
        // The file is named after the key, and once it is deleted, loading gives null.
        assertFalse(new File(dir, "com.app").exists());
        assertNull(manager.loadImageBitmap(context, "ASAI", "com.app"));
    }
}
