/*
 * Runs a queue of FirmwareRequests one after another on its own thread and collects each exec()
 * result, null included, in queue order. The whole list is then posted to the listener through the
 * Handler. Requests must be queued before start(), and the callback fires only when both a handler
 * and a listener are set.
 */
package firmware;

import ak.im.utils.Log;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

public class NewFirmwareInfoThread extends Thread {

	private Handler handler;
	private OnRequestCompleteListener onCompleteListener;
 	private List<FirmwareRequest> requests = new ArrayList<FirmwareRequest>();
	private List<RequestResult> results =new ArrayList<RequestResult>();
	
	public NewFirmwareInfoThread(FirmwareRequest request) {
		super("GetNewFirmwareInfoThread");
		addRequestParams(request);
	}
	
	public void addRequestParams(FirmwareRequest request) {
		requests.add(request);
	}
	
	/**
	 * Interrupts the thread; any exception from that is logged rather than thrown.
	 */
	public void destroy(){
		try{
			 this.interrupt(); 
		}catch(Exception e){
			Log.w("GetNewFirmwareInfoThread", e.getMessage()+"");
		}
	}

	public Handler getHandler() {
		return handler;
	}

	public OnRequestCompleteListener getOnCompleteListener() {
		return onCompleteListener;
	}

	public void run() {
		for (FirmwareRequest request : requests) {
			results.add(request.exec());
		}
		if(onCompleteListener!=null&&handler!=null){
			handler.post(new Runnable() {				
				public void run() {
					onCompleteListener.onRequestComplete(results);
				}
			});
		}
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public void setOnCompleteListener(
			OnRequestCompleteListener onCompleteListener) {
		this.onCompleteListener = onCompleteListener;
	}
}
