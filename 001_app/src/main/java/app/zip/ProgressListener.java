/*
 * Receives a running count; ZipUtils passes files extracted so far, with 0 as total.
 */
package app.zip;

public interface ProgressListener {
    void onProgress(int current,int total);
}
