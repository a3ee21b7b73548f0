/*
 * Long-press handler on the task list that asks for confirmation before deleting a task. Because
 * the dialog is not cancelable, back or an outside touch won't close it, and the user must pick
 * one of its two buttons.
 */
package com.nortaren.android.ui;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

class TaskDeleteLongClickListener implements AdapterView.OnItemLongClickListener
{
	final TaskMgr mgr;
	
	TaskDeleteLongClickListener(TaskMgr mgr)
	{
		this.mgr = mgr;
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l)
	{
		AlertDialog dialog = new AlertDialog.Builder(mgr.activity).setMessage("任务没有完成，真的要删除吗？")
				.setCancelable(false)
				.setPositiveButton("删除", new DeleteConfirmClickListener(this, position))
				.setNegativeButton("取消", new DeleteCancelClickListener(this)).create();
		dialog.show();
		// Returning true consumes the long press, so no normal item click follows it.
		return true;
	}
}
