package org.pjsip.pjsua2.app;

import ak.view.AKeyDialog;

import cn.tee3.avd.Room;

/**
 * Room join-result listener that holds the given ThreeTeeCallActivity$7 and dialog.
 */
public final class JoinDialogListener implements Room.JoinResultListener
{
	public final ThreeTeeCallActivity$7 activity;
	public final AKeyDialog dialog;
	public JoinDialogListener(ThreeTeeCallActivity$7 activity, AKeyDialog dialog)
	{
		this.activity = activity;
		this.dialog = dialog;
	}

}
