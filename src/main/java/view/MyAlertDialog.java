/*
 * Wraps a Dialog built from view_alert_dialog with chainable setters. builder() creates the dialog
 * and must come first, because every setter looks up views inside it. setButton wraps the given
 * listener so that the dialog closes after the listener runs.
 */
package view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.shineyie.wurenxiangwo.R;

/**
 * Dialog with a title, a message and two buttons; each button runs its listener and closes it.
 */
public class MyAlertDialog {

    private Context context;
    private Dialog dialog;

    public MyAlertDialog(Context context) {
        this.context = context;
    }

    public MyAlertDialog builder() {
        // Each call makes a new Dialog and discards the settings applied to an earlier one.
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.view_alert_dialog);
        return this;
    }

    public MyAlertDialog setTitle(String title) {
        ((TextView) dialog.findViewById(R.id.txt_title)).setText(title);
        return this;
    }

    public MyAlertDialog setMsg(String msg) {
        ((TextView) dialog.findViewById(R.id.txt_msg)).setText(msg);
        return this;
    }

    public MyAlertDialog setCancelable(boolean cancel) {
        // When this is false, the back key does not close the dialog; only the buttons do.
        dialog.setCancelable(cancel);
        return this;
    }

    public MyAlertDialog setPositiveButton(String text, View.OnClickListener listener) {
        return setButton(R.id.btn_pos, text, listener);
    }

    public MyAlertDialog setNegativeButton(String text, View.OnClickListener listener) {
        return setButton(R.id.btn_neg, text, listener);
    }

    /**
     * Both buttons share this path. The wrapped listener runs before dismiss, so it can still read
     * the dialog's views, and it must not be null.
     */
    private MyAlertDialog setButton(int id, String text, final View.OnClickListener listener) {
        TextView button = (TextView) dialog.findViewById(id);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onClick(view);
                dialog.dismiss();
            }
        });
        return this;
    }

    public void show() {
        dialog.show();
    }
}
