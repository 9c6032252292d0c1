/*
 * Static factories that build configured but unshown Android dialogs, each titled from string
 * resources. Callers must show each one, and they add their own button actions where needed.
 */
package com.GarriDor.Misc;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.SeekBar;

import com.Cyvenix.GarriDor.R;
import com.BelvaTix.Misc.SoraUnit;

public class MyDialog {
    /**
     * 创建一个AlertDialog对话框
     *
     * @param mActivity 所需的上下文
     * @param Message   对话框用的消息
     * @return 可供显示的对话框
     */
    public static final AlertDialog CreateAlert(Activity mActivity, String Message) {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(mActivity);

        mBuilder.setMessage(Message);
        mBuilder.setTitle(mActivity.getString(R.string.Alert));
        // With a null listener, the OK button only dismisses the dialog; a caller needing an
        // action must attach its own handler.
        mBuilder.setPositiveButton(mActivity.getString(R.string.OK), null);

        return mBuilder.create();
    }

    /**
     * 创建一个ConfirmDialog对话框
     *
     * @param mActivity 所需的上下文
     * @param Message   对话框用的消息
     * @return 可供显示的对话框
     */
    public static final AlertDialog CreateConfirm(Activity mActivity, String Message) {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(mActivity);

        mBuilder.setMessage(Message);
        mBuilder.setTitle(mActivity.getString(R.string.Confirm));
        mBuilder.setPositiveButton(mActivity.getString(R.string.OK), null);
        // Both buttons have null listeners, so either one just closes the dialog, and the result
        // cannot be read from the click.
        mBuilder.setNegativeButton(mActivity.getString(R.string.Cancel), null);

        return mBuilder.create();
    }

    /**
     * 创建一个SelectDialog对话框
     *
     * @param mActivity         所需的上下文
     * @param ItemArray         对话框用的选项
     * @param MyOnClickListener 对话框用的点击回调器
     * @return 可供显示的对话框
     */
    public static final AlertDialog CreateSelect(Activity mActivity, String[] ItemArray, DialogInterface.OnClickListener MyOnClickListener) {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(mActivity);

        // The caller's listener receives the tapped index into ItemArray, and tapping an item
        // closes the list dialog.
        mBuilder.setItems(ItemArray, MyOnClickListener);
        mBuilder.setTitle(mActivity.getString(R.string.Select));

        return mBuilder.create();
    }

    /**
     * 创建一个EditorDialog对话框
     *
     * @param mActivity 所需的上下文
     * @param ET       对话框用的自定义View
     * @return 可供显示的对话框
     */
    public static final AlertDialog CreateEditor(Activity mActivity, EditText ET) {
        // The height of 64 dp is converted to pixels, and the text is forced to black so it stays
        // readable on the dialog background.
        ET.setHeight(SoraUnit.ToPX(mActivity, 64));
        ET.setTextColor(mActivity.getResources().getColor(R.color.black));

        AlertDialog.Builder mBuilder = new AlertDialog.Builder(mActivity);

        mBuilder.setView(ET);
        mBuilder.setTitle(mActivity.getString(R.string.Edit));
        mBuilder.setPositiveButton(mActivity.getString(R.string.OK), null);
        mBuilder.setNegativeButton(mActivity.getString(R.string.Cancel), null);

        return mBuilder.create();
    }

    /**
     * 创建一个SeekDialog对话框
     *
     * @param mActivity 所需的上下文
     * @param SB       对话框用的自定义View
     * @return 可供显示的对话框
     */
    public static final AlertDialog CreateSeek(Activity mActivity, SeekBar SB) {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(mActivity);

        // No buttons are added, so the dialog closes through back or an outside touch, and the
        // caller reads the value from its own SeekBar listener.
        mBuilder.setView(SB);
        mBuilder.setTitle(mActivity.getString(R.string.Edit));

        return mBuilder.create();
    }

    /**
     * 创建一个Loading对话框
     *
     * @param mActivity 所需的上下文
     * @return 可供显示的对话框
     */
    public static final ProgressDialog CreateLoading(Activity mActivity) {
        ProgressDialog Loading = new ProgressDialog(mActivity);

        // The dialog cannot be closed by back or an outside touch, so the caller must dismiss it
        // when the work ends.
        Loading.setCancelable(false);
        Loading.setCanceledOnTouchOutside(false);
        Loading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        Loading.setMessage(mActivity.getString(R.string.Loading));

        return Loading;
    }
}
