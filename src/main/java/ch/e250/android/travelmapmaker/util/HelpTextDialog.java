/*
 * Shows a help dialog with a title, a text and a skip checkbox, unless the user ticked that box
 * earlier. The choice is kept as a boolean under preferenceKey in the named private preference
 * store. The flag is read on every show call and written only when the dialog's Ok button is
 * pressed.
 */
package ch.e250.android.travelmapmaker.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import ch.robera.android.travelmapmaker.R;

public class HelpTextDialog {
    /* Private class members */
    private Context context;
    private SharedPreferences settings;
    private String preferenceKey;
    private String title;
    private String text;

    /* Constructor */
    public HelpTextDialog(Context context, String preferenceStore, String preferenceKey, String title, String text) {
        /* Private */
        this.context = context;
        this.preferenceKey = preferenceKey;
        this.title = title;
        this.text = text;
        this.settings = context.getSharedPreferences(preferenceStore, Context.MODE_PRIVATE);
    }

    /* Public methods */
    public void show() {
        // A missing key counts as false, so the first call always shows the dialog.
        Boolean dontShowAgain = settings.getBoolean(preferenceKey, false);

        if (!dontShowAgain) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            View promptView = layoutInflater.inflate(R.layout.dialog_help, null);

            alertDialogBuilder.setView(promptView);
            final CheckBox chkDontShowAgain = (CheckBox) promptView.findViewById(R.id.skip);

            // setup a dialog window
            alertDialogBuilder.setTitle(this.title);
            alertDialogBuilder.setMessage(this.text);
            // The dialog cannot be cancelled, so Ok is the only way to close it and the checkbox
            // state is always saved. An unticked box writes false, so the dialog appears again
            // next time.
            alertDialogBuilder.setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putBoolean(preferenceKey, chkDontShowAgain.isChecked());
                    editor.commit();
                }
            });

            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
    }
}
