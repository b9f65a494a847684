/*
 * An AsyncTask that publishes one percentage per input string and returns an empty string; its
 * update hooks do nothing.
 */
package scripting;

import android.os.AsyncTask;

public class ProgressTask extends AsyncTask<String, Integer, String> {
    @Override
    public String doInBackground(String... values) {
        int iterloop = 0;
        for (String str : values) {
            // Progress is computed before the counter increments, so four values report 0, 25, 50
            // and 75 and never 100.
            publishProgress((int) ((((float) iterloop) / values.length) * 100.0f));
            iterloop++;
        }
        return "";
    }

    @Override
    public void onProgressUpdate(Integer... progress) {
    }

    public void onTimeUpdate(Long l) {
    }
}
