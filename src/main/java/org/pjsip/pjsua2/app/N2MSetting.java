/*
 * An eagerly built singleton holding the camera choice; nothing in it changes the field, so
 * getCurrCameraType returns front.
 */
package org.pjsip.pjsua2.app;

import cn.tee3.avd.MVideo;

/**
 * 多人视频的本地设置：当前使用的摄像头（默认前置）。
 */
public class N2MSetting {
	private static final N2MSetting instance = new N2MSetting();

	private MVideo.CameraType currCameraType = MVideo.CameraType.front;

	public static N2MSetting getInstance() {
		return instance;
	}

	public MVideo.CameraType getCurrCameraType() {
		return currCameraType;
	}
}
