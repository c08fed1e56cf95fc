/*
 * Holds one bitmap piece of an animation with a position, delay, active flag and an alpha value.
 * Each call to either getAlphaState method steps that value, using down to record whether alpha is
 * falling.
 */
package ak.im.module;

import ak.im.utils.Log;

import android.graphics.Bitmap;

public class ImagePiece {
	
	public Bitmap bitmap = null;
	
	public double position;
	
	public int alphaState = 0;
	//开始透明度
	public int initAlph = 0;
	//延时时间
	public double delayTime = 0;
	//是否开始
	public boolean isActive = false;
	
	public int preAlpha = 0;
	//透明度还原标示
	public boolean down = false;
	//固定叠加的次数
	public final int count = 3;

	/**
	 * 计算每个碎片的透明度的变化
	 * @return
	 */
	public int getAlphaState() {

		Log.w("?? alph " , alphaState+"") ; 
		
		// From 0, successive calls return 200, 255, 200, 0, 0 while alphaState goes 150, 300, 150,
		// 0, 0, then the cycle repeats. Any unlisted value, such as an initAlph of 100, resets to
		// 0 and returns 0.
		switch (alphaState) {
		case 0:
			{
				alphaState+=150 ;
				if (down) {
					alphaState = 0;
					down = false;
					return 0;
				}else
				{
					return 200;
				}
			}
		case 150:
		{
			if (down) {
				alphaState = alphaState - 150;
				return 0;
			}else
			{
				alphaState = alphaState + 150;
				return 255;
			}
		}
		case 300:
		{
			alphaState-=150 ;
			down = true;
			return 200;
		}
		case 450:
		{
			alphaState-=150 ;
			down = true;
			return 255;
		}
		default:
			alphaState = 0;
			return 0;
		}
	}
	
	
	public int curCount = 0;
	/**
	 * 计算透明度的往复变化
	 * @return
	 */
	public int getAlphaStateV2() {
		// A fresh piece returns 200, 255, 255, 255, 255, 55, 0. Later cycles hold 255 only three
		// times, because curCount is left at 1 after each turn.
		if (!down) {
			alphaState+=200;
			if (alphaState > 256) {
				if(curCount>=3){
					down = true;
					curCount = 0;
				}
				curCount++;
				alphaState =255;
			}
		} else {
			alphaState-=200;
			if(alphaState<0){
				down = false;
				alphaState = 0;
			}
		}
		return alphaState;
	}
	
	
	
	
	public Bitmap getBitmap() {
		return bitmap;
	}

	public double getDelayTime() {
		return delayTime;
	}

	public int getInitAlph() {
		return initAlph;
	}

	public double getPosition() {
		return position;
	}

	public boolean isActive() {
		return isActive;
	}

	public void setActive(boolean isActive) {
		this.isActive = isActive;
	}
	public void setAlphaState(int alphaState) {
		this.alphaState = alphaState;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public void setDelayTime(int delayTime) {
		this.delayTime =delayTime;
	}

	/**
	 * Also resets alphaState, so the next step starts from the new value.
	 */
	public void setInitAlph(int initAlph) {
		this.initAlph = initAlph;
		this.setAlphaState(initAlph);
	}

	public void setPosition(double position) {
		this.position = position;
	}


	public ImagePiece(int initAlph, double delayTime) {
		super();
		this.initAlph = initAlph;
		this.alphaState = initAlph;
		this.delayTime = delayTime;
	}

	public ImagePiece() {
		
		super();
	}


}
