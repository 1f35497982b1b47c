/*
 * A title-less dialog with a single delete row. Tapping the row reports true to the
 * OnCustomDialogListener and closes the dialog.
 */
package activity.ixrovio.com.ixrovio.chat;

import activity.ixrovio.com.ixrovio.R;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

/***
 * 聊天记录点击弹出选择框
 */
public class ChatInterfaceDialog extends Dialog {

	/**
	 * Only the constructor that takes a listener sets this field.
	 */
	private OnCustomDialogListener customDialogListener;

	public interface OnCustomDialogListener {
		public void back(boolean iscommit);
	}

	public ChatInterfaceDialog(Context context) {
		super(context);
	}

	public ChatInterfaceDialog(Context context, int theme) {
		super(context, theme);
	}

	protected ChatInterfaceDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public ChatInterfaceDialog(Context context,
			OnCustomDialogListener customDialogListener) {
		super(context);
		this.customDialogListener = customDialogListener;
	}
	
	private RelativeLayout mDelLinear;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The no-title feature must be requested before setContentView, which is why hideTitle
		// runs first.
		hideTitle();
		setContentView(R.layout.activity_chat_interface_dialog);
		
		mDelLinear = (RelativeLayout) findViewById(R.id.activity_chat_interface_dialog_delete);
		mDelLinear.setOnClickListener(clickListener);
		
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The listener is called before dismiss, so the caller acts while the dialog is still
			// attached.
			customDialogListener.back(true);
			dismiss();
		}
	};
	
	/**
	 * 隐藏标题
	 */
	private void hideTitle() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
}
