/*
 * Callback that receives each file just written; ZipUtils.unzipWithCallback calls it once per
 * extracted file.
 */
package app.zip;

import java.io.File;

public interface FileListener {
    void onFileExtracted(File file);
}
