/*
 * Runs a passcode change as a chain of modal dialogs, all built from the same layout. If the
 * stored passcode switch is on, editPasscode first checks the current passcode. showNewPasscode1
 * then takes a four-character entry into mNewPasscode, and showNewPasscode2 asks for it again. A
 * matching confirmation saves the passcode and turns the switch on; a mismatch goes back to the
 * entry step and shows a notice. The two steps share state only through mNewPasscode, which must
 * be set before the confirm step reads it.
 */
package com.elsalia.function;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.melvinex.jrvcs1.R;
import com.garsalix.Utility.ReadStoreManager;

public class Passcode {

	/**
	 * Holds the first entry between the two steps. It is null until showNewPasscode1 accepts an
	 * entry, so showNewPasscode2 must only be reached from there.
	 */
	private String mNewPasscode;
	private Activity mAct;

	public Passcode(Activity act) {
		mAct = act;
	}

	public void editPasscode() {
		final ReadStoreManager rsm = ReadStoreManager.getInstance(mAct);

		final Dialog dialogCheckPasscode = showCustomDialog(R.layout.dialog_check_passcode);
		Typeface myFont = Typeface.createFromAsset(mAct.getAssets(), "fonts/Bariol.ttf");
		TextView myTV = (TextView) dialogCheckPasscode.findViewById(R.id.txtTitle);
		myTV.setTypeface(myFont);
		// When the switch is off, no current passcode is checked and the flow goes straight to
		// entering a new one.
		if (rsm.getPasscodeSwitch()) {
			Button btn = (Button) dialogCheckPasscode.findViewById(R.id.btnOK);
			btn.setTypeface(myFont);
			btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					EditText etPasscode = (EditText) dialogCheckPasscode.findViewById(R.id.etPasscode);
					String passcode = etPasscode.getText().toString();

					// Closing the dialog before comparing means either outcome opens its next
					// dialog alone.
					dialogCheckPasscode.dismiss();

					// Exact string match with the stored value. On a wrong entry only the mismatch
					// notice appears and the flow ends, so the user must start editPasscode again.
					if (passcode.equals(rsm.getPasscodeChar())) {
						etPasscode.setText("");
						showNewPasscode1();
					} else {
						showPasscodeMissmatchDialog();
					}
				}
			});
			btn = (Button) dialogCheckPasscode.findViewById(R.id.btnCancel);
			btn.setTypeface(myFont);
			btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialogCheckPasscode.dismiss();
				}
			});
			dialogCheckPasscode.show();
		} else {
			showNewPasscode1();
		}
	}

	private void showNewPasscode1() {

		final Dialog dialogEditNewPasscode = showCustomDialog(R.layout.dialog_check_passcode);
		TextView tv = (TextView) dialogEditNewPasscode.findViewById(R.id.txtTitle);
		tv.setText("Enter New Passcode");
		((Button) dialogEditNewPasscode.findViewById(R.id.btnOK))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						EditText etNewPasscode = (EditText) dialogEditNewPasscode
								.findViewById(R.id.etPasscode);
						String newPasscode = etNewPasscode.getText().toString();
						// A length other than four leaves the dialog open and does nothing; for
						// example "123" is ignored while "1234" moves on.
						if (newPasscode.length() != 4)
							return;
						mNewPasscode = newPasscode;
						dialogEditNewPasscode.dismiss();

						showNewPasscode2();

					}
				});

		((Button) dialogEditNewPasscode.findViewById(R.id.btnCancel))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						EditText etNewPasscode = (EditText) dialogEditNewPasscode
								.findViewById(R.id.etPasscode);
						etNewPasscode.setText("");
						dialogEditNewPasscode.dismiss();
					}
				});
		dialogEditNewPasscode.show();
	}

	private void showNewPasscode2() {
		final Dialog dialogConfirm = showCustomDialog(R.layout.dialog_check_passcode);
		TextView tv = (TextView) dialogConfirm.findViewById(R.id.txtTitle);
		tv.setText("Confirm New Passcode");
		final ReadStoreManager rsm = ReadStoreManager.getInstance(mAct);
		((Button) dialogConfirm.findViewById(R.id.btnOK))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						EditText etConfirmPasscode = (EditText) dialogConfirm
								.findViewById(R.id.etPasscode);
						String confirmPasscode = etConfirmPasscode.getText()
								.toString();
						// The confirm dialog applies the same four-character rule as the first
						// entry, and a shorter or longer entry is ignored before any comparison.
						if (confirmPasscode.length() != 4)
							return;

						dialogConfirm.dismiss();

						// Only on a match are both the passcode and the switch stored, so the next
						// editPasscode call asks for this code.
						if (mNewPasscode.equals(confirmPasscode)) {
							rsm.setPasscodeChar(mNewPasscode);
							rsm.setPasscodeSwitch(true);
						} else {
							// The entry dialog is reopened first and the mismatch notice is shown
							// after it, so the user restarts from the first step.
							showNewPasscode1();
							showPasscodeMissmatchDialog();
						}
					}
				});
		((Button) dialogConfirm.findViewById(R.id.btnCancel))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Cancelling here stores nothing; mNewPasscode keeps the unconfirmed entry
						// until it is overwritten.
						dialogConfirm.dismiss();
					}
				});
		dialogConfirm.show();
	}

	@SuppressLint("InflateParams")
	protected void showPasscodeMissmatchDialog() {
		final Dialog dialog = new Dialog(mAct);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.CENTER);
		window.setBackgroundDrawable(new ColorDrawable());
		window.requestFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater in = LayoutInflater.from(mAct);
		View v = in.inflate(R.layout.dialog_passcode_missmatch, null);
		dialog.setContentView(v);
		dialog.setCancelable(false);
		Button btn = (Button) dialog.findViewById(R.id.btnOK);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Builds the dialog without showing it, so the caller can wire its buttons before calling
	 * show. requestFeature has to run before setContentView, because Android rejects feature
	 * requests once content is added.
	 */
	protected Dialog showCustomDialog(int layoutId) {

		final Dialog dialog = new Dialog(mAct);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.CENTER);
		window.setBackgroundDrawable(new ColorDrawable());
		window.requestFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater in = LayoutInflater.from(mAct);
		View v = in.inflate(layoutId, null);
		dialog.setContentView(v);
		dialog.setCancelable(false);
		return dialog;
	}

}
