/*
 * Dialog with a fixed saved-image message and one OK button.
 */
package world.newapp.kiaraadvaniapp.text;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Tells that the image was saved; OK closes it.
 */
public class PreviewDialog extends AlertDialog {

    public PreviewDialog(Activity activity) {
        super(activity);
        setMessage("Your image has been saved.");
        // With a null listener, a click only dismisses the dialog.
        setButton(BUTTON_POSITIVE, "OK", (DialogInterface.OnClickListener) null);
    }
}
