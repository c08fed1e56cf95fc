/*
 * Handles a room join started from a dialog. Any nonzero result shows a localized join-failed
 * toast and leaves the dialog showing. Zero detaches everything from the activity, reports success
 * with false, and only then dismisses the dialog.
 */
package org.pjsip.pjsua2.app;

import ak.im.utils.LocalizedStringUtil;
import ak.view.AKeyDialog;

import app.res.StringIds;

import cn.tee3.avd.Room;

/**
 * Room join-result listener that holds the given ThreeTeeCallActivity and dialog.
 */
public final class JoinDialogListener implements Room.JoinResultListener
{
	public final ThreeTeeCallActivity activity;
	public final AKeyDialog dialog;
	public JoinDialogListener(ThreeTeeCallActivity activity, AKeyDialog dialog)
	{
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onJoinResult(int result)
	{
		if (result != 0) {
			activity.getIBaseActivity().showToast(LocalizedStringUtil.getString(activity, StringIds.join_failed));
		} else {
			activity.detachAll();
			activity.handleJoinSuccess(false);
			dialog.dismiss();
		}
	}
}
