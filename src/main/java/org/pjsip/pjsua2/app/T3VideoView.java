/*
 * A layout that wraps a GLSurfaceView and a nickname label, with a video renderer bound to the
 * surface that scales frames to fit while keeping their aspect ratio. setVideo assigns the video
 * id and nickname: with no id the renderer is filled black, otherwise an empty first-frame
 * callback is registered. dispose releases the renderer and clears the surface view, so
 * setZOrderOnTop must run before dispose.
 */
package org.pjsip.pjsua2.app;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.tee3.avd.VideoRenderer;

import app.res.LayoutRes2;
import app.res.ViewIds;

public class T3VideoView extends RelativeLayout
{

	//显示视频的容器
	GLSurfaceView glView;

	VideoRenderer mRenderer;
	//视频ID
	String videoId;
	T3VideoView myself;
	//显示视频主播用户名
	TextView nicknameTxt; 

	//构造函数
	public T3VideoView(Context context)
	{
		this(context,null);
	}

	public T3VideoView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);

	}

	private void init(Context context)
	{
		myself = this;
	//将主布局给加载
		View headerview = LayoutInflater.from(context).inflate(LayoutRes2.t3video_view,this,true);
		glView = (GLSurfaceView)headerview.findViewById(ViewIds.gl_view);
		nicknameTxt = (TextView)headerview.findViewById(ViewIds.tv_nickname);
		mRenderer = new VideoRenderer(glView);
		//设置视频按比例适应显示
		mRenderer.setScalingType(VideoRenderer.ScalingType.Scale_Aspect_Fit); 
	}
	
	//显示nick
	public void displayNick() { 
		nicknameTxt.setVisibility(View.VISIBLE);
	}
	//处理原生资源
	public void dispose() { 
		// The renderer is released before the view reference is dropped, because it was built
		// around that view.
		mRenderer.dispose();
		glView = null;
	}
	public VideoRenderer getRender()
	{
		return mRenderer;
	}
	public String getVideoId()
	{
		return videoId;
	}

	public boolean hasVideo()
	{
		// A null id means no stream is assigned; setVideo with null makes this false.
		return videoId != null;
	}
	//隐藏nick
	public void hideNick() { 
		nicknameTxt.setVisibility(View.GONE);
	}

	/**
	 * Case-insensitive match against the current id. It returns false while no id is set, and a
	 * null argument throws NullPointerException.
	 */
	public boolean issVideo(String id)
	{
		return id.equalsIgnoreCase(this.videoId);
	}
	
	/**
	 * Sets the label height in pixels through its layout params and the text size in scaled
	 * pixels, and also makes the label visible.
	 */
	public void setNickTxt(int height, int textSize) {
		if (nicknameTxt!=null) {
			RelativeLayout.LayoutParams lp = (LayoutParams) nicknameTxt.getLayoutParams();
			lp.height = height;
			nicknameTxt.setVisibility(View.VISIBLE);
			nicknameTxt.setTextSize(textSize); 
		}
		
	}
	
	OnVideoCommand onvideoCommand;
//点击按钮的控制，需要外部注册能够监听点击事件的对象
	public void setOnVideoCommand(OnVideoCommand ovcmd) { 
		onvideoCommand = ovcmd;
	}

	public void setVideo(String vId, String nickname)
	{
		this.videoId = vId;
		// The nickname is set even when the id is null.
		nicknameTxt.setText(nickname);

		if (hasVideo())
		{
			mRenderer.setFirstFrameCallback(new VideoRenderer.FirstFrameCallback()
				{
				    @Override
					public void onFirstFrameArrived(VideoRenderer vr)
					{
					}
				});
		}
		else
		{
			mRenderer.fillBlack();
		}

	}
	
	@Override
	public void setVisibility(int visibility) { 
		super.setVisibility(visibility);
	}
	
	public void setZOrderOnTop(boolean onTop)
	{
		glView.setZOrderMediaOverlay(onTop);
	}
	
	//点击事件的接口
	public interface OnVideoCommand
	{
		public enum Command
		{
			vc_record_on,
			vc_record_off, 
			vc_live_on,
			vc_live_off, 
			vc_live_qrcode, 

		}

		public boolean OnVideoCommand(String videoId, Command cmd);
	}


}
