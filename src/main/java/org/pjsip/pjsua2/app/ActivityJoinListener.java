/*
 * Passes each room join result code unchanged to the activity it was built with, which decides
 * what the code means.
 */
package org.pjsip.pjsua2.app;

import cn.tee3.avd.Room;

public final class ActivityJoinListener implements Room.JoinResultListener
{
	public final ThreeTeeCallActivity activity;
	public ActivityJoinListener(ThreeTeeCallActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onJoinResult(int result)
	{
		activity.handleAcceptJoinResult(result);
	}
}
