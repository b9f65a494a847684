// Stand-in for the SweetAlert dialog library (cn.pedant.SweetAlert), which is not served on Maven
// Central. Only the members the engine calls, built on the platform AlertDialog.
package cn.pedant.SweetAlert;

import android.app.AlertDialog;
import android.content.Context;

/**
 * A message dialog whose text can change while it is shown.
 */
public class SweetAlertDialog extends AlertDialog {
    /**
     * The alert type picks the icon in the library; the stand-in shows none.
     */
    public SweetAlertDialog(Context context, int alertType) {
        super(context);
    }

    public SweetAlertDialog setContentText(String text) {
        setMessage(text);
        return this;
    }

    /**
     * The library fades the dialog out first; the stand-in closes it at once.
     */
    public void dismissWithAnimation() {
        dismiss();
    }
}
