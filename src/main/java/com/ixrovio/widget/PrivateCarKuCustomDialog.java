/*
 * Dialog without a title that shows one layout, whose root area acts as a single button. A click
 * there reports true to the OnCustomDialogListener and then dismisses the dialog. Only the
 * constructor taking a listener stores one, and the click handler calls it without a check, so
 * that constructor is needed whenever the root area can be clicked.
 */
package com.ixrovio.widget;

import activity.ixrovio.com.ixrovio.R;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

/**
 * 弹出个人车库全部编辑提示切换
 */
public class PrivateCarKuCustomDialog extends Dialog{
    private OnCustomDialogListener customDialogListener;//回调接口
    private RelativeLayout mDelLinear;

    public PrivateCarKuCustomDialog(Context context) {
        super(context);
    }

    public PrivateCarKuCustomDialog(Context context, int theme) {
        super(context, theme);
    }

    protected PrivateCarKuCustomDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public PrivateCarKuCustomDialog(Context context,OnCustomDialogListener customDialogListener){
        super(context);
        this.customDialogListener = customDialogListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题
        setContentView(R.layout.activity_my_private_carku_dialog_delete);//设置布局文件
        mDelLinear = (RelativeLayout) findViewById(R.id.activity_my_private_carku_dialog_delete);
        mDelLinear.setOnClickListener(clickListener);
    }

    /**
     * 点击监听
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // The callback runs before dismiss and always gets true; closing the dialog any other
            // way gives no callback.
            customDialogListener.back(true);
            PrivateCarKuCustomDialog.this.dismiss();
        }
    };

    /**
     * 需要定义的对话框回调接口,这里只能返回TRUE、FALSE才有回调
     */
    public interface OnCustomDialogListener{
        public void back(boolean result);
    }
}
