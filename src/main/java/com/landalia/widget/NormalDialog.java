package com.landalia.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ProgressBar;

/**
 * A message dialog with up to two buttons, or a loading dialog with a title over a progress bar.
 * Button 1 calls the OK listener and closes; button 2 closes. An empty text means no button.
 */
public class NormalDialog extends AlertDialog {
	public static final int STYLE_LOADING = 2;

	private String title;
	private String content;
	private String btn1;
	private String btn2;
	private int style;
	private OnButtonOkListener onButtonOkListener;

	public interface OnButtonOkListener {
		void onClick();
	}

	public NormalDialog(Context context) {
		super(context);
	}

	public NormalDialog(Context context, String title, String content,
			String btn1, String btn2) {
		super(context);
		this.title = title;
		this.content = content;
		this.btn1 = btn1;
		this.btn2 = btn2;
	}

	public void setOnButtonOkListener(OnButtonOkListener listener) {
		this.onButtonOkListener = listener;
	}

	public void setStyle(int style) {
		this.style = style;
	}

	public void showDialog() {
		if (style == STYLE_LOADING) {
			showLoadingDialog();
			return;
		}
		setTitle(title);
		setMessage(content);
		if (btn1 != null && !btn1.equals("")) {
			setButton(BUTTON_POSITIVE, btn1, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (onButtonOkListener != null) {
						onButtonOkListener.onClick();
					}
					dismiss();
				}
			});
		}
		if (btn2 != null && !btn2.equals("")) {
			setButton(BUTTON_NEGATIVE, btn2, (DialogInterface.OnClickListener) null);
		}
		show();
	}

	/**
	 * The title (from the constructor or setTitle) over a progress bar.
	 */
	public void showLoadingDialog() {
		if (title != null) {
			setTitle(title);
		}
		setView(new ProgressBar(getContext()));
		show();
	}
}
