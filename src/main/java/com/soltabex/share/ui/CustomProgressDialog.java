/*
 * Shows a progress dialog from the progress_around layout with a title, a message, an optional
 * prompt and an optional button. The setters only store values, and show() copies them into the
 * layout views. After show(), only setMessage takes effect at once; title, prompt and button
 * changes wait for the next show().
 */
package com.soltabex.share.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.soltabex.share.R;

public class CustomProgressDialog extends Dialog implements DialogInterface {

	private TextView mMessageView;
	private Context mContext;
    private CharSequence mTitle;
    private CharSequence mMessage;
    private CharSequence mPromptMessage;
    private CharSequence mButtonText;
    private OnClickListener mButtonListener;
	public CustomProgressDialog(Context context) {
		super(context, R.style.CustomDialog);
		// A null context leaves every field null and sets no content view.
		if(context == null){
			return;
		}
		mContext = context;
		// Default title and message, used unless setTitle or setMessage replaces them before
		// show().
		mTitle = context.getText(R.string.txtAlertTitleInfo);
		mMessage = context.getText(R.string.promptNeedSecondsGetLog);
		View rootView = LayoutInflater.from(context).inflate(R.layout.progress_around, null);
		this.setContentView(rootView);
	}

	public void setPromptMessage(CharSequence promptMessage) {
		mPromptMessage = promptMessage;
	}

	public void setButton(CharSequence text, OnClickListener listener) {
		mButtonText = text;
		mButtonListener = listener;
	}
    /**
     * Set the title displayed in the {@link Dialog}.
     *
     * @param title The title to display in the {@link Dialog}.
     */
    @Override
    public void setTitle(CharSequence title) {
        // Stored only for show() to put in the title view; neither setTitle overload calls super,
        // so the window title stays unset.
        mTitle = title;
    }

    /**
     * Set the title using the given resource id.
     *
     * @param titleId the resource id of the title to display in the {@link Dialog}.
     */
    @Override
    public void setTitle(int titleId) {
        mTitle = mContext.getText(titleId);
    }

    public void setMessage(CharSequence message) {
    	 // mMessageView is set only in show(), so before the first show() the text is kept for
    	 // show() to apply.
    	 if (mMessageView != null) {
             mMessageView.setText(message);
         } else {
             mMessage = message;
         }
    }

    @Override
    public void show() {
        TextView title = (TextView)findViewById(R.id.title);
        if(title != null && mTitle != null && mTitle.length() > 0){
        	title.setText(mTitle);
        }
		final TextView button = (TextView)findViewById(R.id.btnBack);
		if (button != null) {
			// The tag carries BUTTON_NEGATIVE so the click handler can pass it to the listener as
			// the button id.
			button.setTag(DialogInterface.BUTTON_NEGATIVE);
			if(mButtonText != null && mButtonText.length() > 0){
				button.setText(mButtonText);
				button.setOnClickListener(new View.OnClickListener() {
			        @Override
			        public void onClick(View v) {
			            mButtonListener.onClick(CustomProgressDialog.this, (Integer)v.getTag());
			            dismiss();
			        }
			    });
			} else {
				// Without button text the button is hidden, so setButton must be called before
				// show().
				button.setVisibility(View.GONE);
			}
		}
		TextView promptView = (TextView)findViewById(R.id.tvMessage);
		if (promptView != null && mPromptMessage != null && mPromptMessage.length() > 0) {
			promptView.setText(mPromptMessage);
			promptView.setVisibility(View.VISIBLE);
		}
		mMessageView = (TextView)findViewById(R.id.content);
		if (mMessageView != null) {
			mMessageView.setText(mMessage);
		}

        super.show();
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key gets default handling, which may cancel the dialog; every other key is
		// consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}
}
