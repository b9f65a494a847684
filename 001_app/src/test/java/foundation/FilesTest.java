/*
 * Round-trips a folder through ZipCompressor and ZipUtils and removes the result with FileDeleter,
 * using a JUnit temporary folder. It also checks that unzipping refuses an entry whose path climbs
 * out of the target folder.
 */
package foundation;

import app.files.DeleteCallback;
import app.files.FileDeleter;
import app.zip.ZipCompressor;
import app.zip.ZipUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import static org.junit.Assert.*;

public class FilesTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void folderZipsAndUnzipsBackTheSameAndTheDeleterRemovesTheTree() throws IOException {
        File src = tmp.newFolder("src");
        Files.writeString(new File(src, "a.txt").toPath(), "alpha");
        new File(src, "sub").mkdirs();
        Files.writeString(new File(src, "sub/b.txt").toPath(), "beta");
        File zip = new File(tmp.getRoot(), "out.zip");
        assertTrue(new ZipCompressor().zipPath(src.getPath(), zip.getPath()));

        File out = new File(tmp.getRoot(), "out");
        assertTrue(ZipUtils.unzipWithCallback(zip.getPath(), out.getPath(), null));
        // The archive keeps the zipped folder's own name, so files come back under out/src.
        assertEquals("alpha", Files.readString(new File(out, "src/a.txt").toPath()));
        assertEquals("beta", Files.readString(new File(out, "src/sub/b.txt").toPath()));

        boolean[] result = new boolean[2];
        // The assertions run right after deletePath returns, so the deletion and its onSuccess
        // call finish before it returns.
        new FileDeleter().deletePath(out.getPath(), new DeleteCallback() {
            public void onStart() {
            }

            public void onSuccess() {
                result[0] = true;
            }

            public void onFailure() {
                result[1] = true;
            }
        });
        assertFalse(out.exists());
        assertTrue(result[0]);
        assertFalse(result[1]);
    }

    @Test(expected = IOException.class)
    public void unzipRefusesEntriesOutsideTheTarget() throws IOException {
        File zip = new File(tmp.getRoot(), "evil.zip");
        try (java.util.zip.ZipOutputStream z = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(zip))) {
            // The "../" prefix would place the file beside the destination instead of inside it.
            z.putNextEntry(new java.util.zip.ZipEntry("../escape.txt"));
            z.write(1);
        }
        ZipUtils.unzipWithProgress(zip.getPath(), tmp.newFolder("dest").getPath(), null);
    }
}
