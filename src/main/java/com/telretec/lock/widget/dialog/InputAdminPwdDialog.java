/*
 * Dialog with a title, one text field and two buttons. All views are built in init, so the setters
 * work right after construction. Clicks go to the registered DialogOnClickListener: the left
 * button passes itself, and the right passes the EditText so the listener can read what was typed.
 * Neither button dismisses the dialog here; that is left to the listener, and with no listener
 * registered clicks do nothing.
 */
package com.telretec.lock.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.telretec.lock.R;

public class InputAdminPwdDialog extends Dialog implements View.OnClickListener {


	private TextView titleTv;
	private Button leftBtn;
	private Button rightBtn;
	private EditText pwdEt;
	private View view;

	DialogOnClickListener dialogOnClickListener;

	public InputAdminPwdDialog(Context context) {
		super(context, R.style.NormalDialogStyle);
		init(context);
	}

	public InputAdminPwdDialog(Context context, int themeResId) {
		super(context, themeResId);
		init(context);
	}

	protected InputAdminPwdDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		init(context);
	}

	private void init(Context context){
		view = LayoutInflater.from(context).inflate(R.layout.dialog_input_admin_pwd, null);

		titleTv = (TextView) view.findViewById(R.id.dialog_input_admin_pwd_title);
		leftBtn = (Button) view.findViewById(R.id.dialog_input_admin_pwd_leftbtn);
		rightBtn = (Button) view.findViewById(R.id.dialog_input_admin_pwd_rightbtn);
		pwdEt = (EditText) view.findViewById(R.id.dialog_input_admin_pwd_edit);

		leftBtn.setOnClickListener(this);
		rightBtn.setOnClickListener(this);

		setContentView(view);
	}

	public void setDialogOnclickListener(DialogOnClickListener listener){
		this.dialogOnClickListener=listener;
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.dialog_input_admin_pwd_leftbtn:
				if (dialogOnClickListener!=null){
					dialogOnClickListener.clickLeftButton(leftBtn);
				}
				break;
			case R.id.dialog_input_admin_pwd_rightbtn:
				if (dialogOnClickListener!=null){
					// The EditText is passed instead of rightBtn so the listener can read the
					// entered value.
					dialogOnClickListener.clickRightButton(pwdEt);
				}
				break;
		}
	}

	public void setTitleTv(String title){
		titleTv.setText(title);
	}

	public void setInputHintEt(String hint){
		pwdEt.setHint(hint);
	}

	public void setInputContent(String content){
		if (pwdEt!=null){
			pwdEt.setText(content);
			// Puts the cursor after the inserted text so that further typing appends to it.
			pwdEt.setSelection(content.length());
		}
	}

	public void setLeftBtnText(String text){
		// Null text leaves the button's current label unchanged.
		if (leftBtn!=null&&text!=null){
			leftBtn.setText(text);
		}
	}

	public void setRightBtnText(String text){
		if (rightBtn!=null&&text!=null){
			rightBtn.setText(text);
		}
	}

	/**
	 * 1 normal
	 * 2 password
	 * @param type
	 */
	public void setInputType(int type){
		// Type 1 shows plain text and type 2 masks input as a password; any other value keeps the
		// current input type.
		if (type==1){
			pwdEt.setInputType(InputType.TYPE_CLASS_TEXT);
		}else if (type==2){
			pwdEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
	}
}
