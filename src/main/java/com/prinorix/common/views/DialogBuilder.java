/*
 * Builds a BackKeyDialog from the alert_dialog layout. Chained setters store the title, message,
 * button texts and click listeners, from resource ids or plain strings, and create() copies them
 * into the layout's views. A button whose text is null is hidden. A button that has both text and
 * a listener routes clicks through PositiveClickListener or NegativeClickListener. create() reads
 * the fields once per dialog, so set them before calling it; only the listener fields and
 * cancelable are read again at click time.
 */
package com.prinorix.common.views;

import com.prinorix.qrnotes.R;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prinorix.common.base.AppLog;

/**
 * 对话框构建器
 */
public final class DialogBuilder {
	private String title;
	private String message;
	private String positiveText;
	private String negativeText;

	/**
	 * Package-private so the click listener classes can call them when a button is clicked.
	 */
	DialogInterface.OnClickListener positiveListener;
	DialogInterface.OnClickListener negativeListener;
	private View customView;
	private Context context;
	/**
	 * Read by PositiveClickListener on each click; when false, the positive button runs its
	 * listener but leaves the dialog open.
	 */
	Boolean cancelable = true;

	public DialogBuilder(Context context) {
		this.context = context;
	}

	public final BackKeyDialog create() {
		this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		BackKeyDialog dialog = new BackKeyDialog(this.context);
		dialog.setContentView(R.layout.alert_dialog);
		// The window is 90% of AppLog.screenWidth, truncated to int; a width of 1080 gives 972.
		dialog.getWindow().getAttributes().width = ((int) (AppLog.screenWidth * 0.9D));
		TextView titleView = ((TextView) dialog.findViewById(R.id.title));
		Button positiveButton = null;
		Button negativeButton = null;
		int numButtons = 0;
		titleView.setText(this.title);
		if (this.positiveText != null) {
			numButtons = numButtons + 1;
			positiveButton = (Button) dialog
					.findViewById(R.id.positive_button);
			positiveButton.setText(this.positiveText);
			// With text but no listener, the button is shown but gets no click handler from this
			// code.
			if (this.positiveListener != null){
				((Button) dialog.findViewById(R.id.positive_button))
						.setOnClickListener(new PositiveClickListener(this,dialog));
			}
		} else {
			dialog.findViewById(R.id.positive_button).setVisibility(
					View.GONE);
		}

		if (this.negativeText != null) {
			numButtons = numButtons + 1;
			negativeButton = (Button) dialog
					.findViewById(R.id.negative_button);
			negativeButton.setText(this.negativeText);
			if (this.negativeListener != null) {
				// The back listener is set only here and in the else branch; text without a
				// listener leaves it untouched.
				dialog.setBackListener(this.negativeListener);
				((Button) dialog.findViewById(R.id.negative_button))
						.setOnClickListener(new NegativeClickListener(this, dialog));
			}
		} else {
			dialog.setBackListener(null);
			dialog.findViewById(R.id.negative_button).setVisibility(
					View.GONE);
		}

		if (numButtons > 2) {
			if (positiveButton != null) {
				positiveButton.setPadding(10, 0, 10, 0);
			}
			if (negativeButton != null) {
				negativeButton.setPadding(10, 0, 10, 0);
			}
		}

		// A message takes precedence: the custom view replaces the content area's children only
		// when no message was set.
		if (this.message != null) {
			((TextView) dialog.findViewById(R.id.message))
					.setText(this.message);
		} else if (this.customView != null) {
			((LinearLayout) dialog.findViewById(R.id.content))
					.removeAllViews();
			LinearLayout content = (LinearLayout) (dialog
					.findViewById(R.id.content));
			content.addView(this.customView, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT));

		}
		return dialog;
	}

	public final DialogBuilder setMessage(int messageId) {
		// The cast requires the resource text to be a plain String; the same holds for the other
		// int-id setters.
		this.message = ((String) this.context.getText(messageId));
		return this;
	}

	public final DialogBuilder setPositiveButton(int textId,
			DialogInterface.OnClickListener listener) {
		this.positiveText = ((String) this.context.getText(textId));
		this.positiveListener = listener;
		return this;
	}

	public final DialogBuilder setMessage(String message) {
		this.message = message;
		return this;
	}

	public final DialogBuilder setPositiveButton(String text,
			DialogInterface.OnClickListener listener) {
		this.positiveText = text;
		this.positiveListener = listener;
		return this;
	}

	public final DialogBuilder setTitle(int titleId) {
		this.title = ((String) this.context.getText(titleId));
		return this;
	}

	public final DialogBuilder setNegativeButton(int textId,
			DialogInterface.OnClickListener listener) {
		this.negativeText = ((String) this.context.getText(textId));
		this.negativeListener = listener;
		return this;
	}

	public final DialogBuilder setTitle(String title) {
		this.title = title;
		return this;
	}

	public final DialogBuilder setNegativeButton(String text,
			DialogInterface.OnClickListener listener) {
		this.negativeText = text;
		this.negativeListener = listener;
		return this;
	}
}
