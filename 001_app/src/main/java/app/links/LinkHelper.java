/*
 * Opens web addresses in an external viewer and relays a prompt's primary or secondary action to
 * one static listener, alongside static values taken from the default locale's language.
 */
package app.links;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.Locale;

public class LinkHelper {
    public static boolean enabled = false;
    public static String language = Locale.getDefault().getLanguage();
    public static Locale locale = Locale.forLanguageTag(Locale.getDefault().getLanguage());

    public static void openUrl(String url, Context context) {
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "https://" + url;
        }
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        context.startActivity(intent);
    }

    /**
     * Told when the user takes the primary or the secondary action of a link prompt.
     */
    public interface NavigationListener {
        void onPrimaryAction();

        void onSecondaryAction();
    }

    public static NavigationListener listener;

    public static void clearListener() {
        listener = null;
    }

    public static void notifySecondaryAction() {
        // Reading the field once means a clearListener call between the check and the call cannot
        // cause a null dereference.
        NavigationListener current = listener;
        if (current != null) {
            current.onSecondaryAction();
        }
    }

    public static void notifyPrimaryAction() {
        NavigationListener current = listener;
        if (current != null) {
            current.onPrimaryAction();
        }
    }

}
