/*
 * Wraps an AlertDialog in a custom layout holding a message view and two clickable text views; the
 * constructor already shows the dialog, so callers set the message and both buttons on a visible
 * dialog and close it with dismiss.
 */
package com.dorbenia.app.CustomDialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.dorbenia.app.R;

public class AlertDialogText {

	Context context;
	AlertDialog dialog;
	TextView messageView, exit, shareView;

	public AlertDialogText(Context context) {
		this.context = context;
		dialog = new AlertDialog.Builder(context).create();
		// show comes before setContentView so the custom layout replaces the dialog window's
		// content; the views looked up below exist only after this.
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_mod_layout);
		messageView = (TextView) window.findViewById(R.id.dialog_mod_layout_messag);
		exit = (TextView) window.findViewById(R.id.dialog_mod_layout_tv_exit);
		shareView = (TextView) window
				.findViewById(R.id.dialog_mod_layout_tv_share);
	}

	public void setMessage(int resId) {
		messageView.setText(resId);
	}

	public void setMessage(String message) {
		messageView.setText(message);
	}

	public void setPositiveButton(View.OnClickListener listen,
			String text) {
		exit.setText(text);
		exit.setOnClickListener(listen);
	}

	public void setNegativeButton(View.OnClickListener listen,
			String text) {
		shareView.setText(text);
		shareView.setOnClickListener(listen);
	}

	public void dismiss() {
		dialog.dismiss();
	}
}
