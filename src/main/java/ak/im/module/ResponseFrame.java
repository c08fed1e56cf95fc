/*
 * Parses a server reply byte array into a status flag and an optional payload. The first byte is
 * the status, where 0 means success, and any bytes after it are copied into a new array as the
 * payload.
 */
package ak.im.module;

import java.util.Arrays;

public class ResponseFrame {
	private boolean results;//是否请求成功
	private byte[] responseData;//返回的值，视具体结果
	
	public ResponseFrame() {
		// Starts as failed; only parseResponseFrame or setResults can mark it successful.
		results = false;//默认为失败,之后可根据解析字节数组设为true
	}

	/**
	 * 解析服务器的回复帧
	 * @param datas 服务器返回的数据字节数组
	 * @return 解析后的回复帧，首字节为0时表示成功
	 */
	public static ResponseFrame parseResponseFrame(byte[] datas) {
		ResponseFrame frame = new ResponseFrame();
		// datas must be non-null and hold at least one byte, or indexing it throws. For example,
		// {0,5,6} gives true with payload {5,6}; {0} gives true with a null payload; {1,7} gives
		// false and the payload is ignored.
		if (datas[0] == 0x00) {
			frame.results = true;
			int length = datas.length - 1;
			if (length > 0) {//有payload
				byte[] _data = new byte[length];
				System.arraycopy(datas, 1, _data, 0, length);
				frame.responseData = _data;
			}
		} else {
			frame.results = false;
		}
		return frame;
	}

	public byte[] getResponseData() {
		return responseData;
	}

	public boolean isResults() {
		return results;
	}

	public void setResponseData(byte[] responseData) {
		this.responseData = responseData;
	}

	public void setResults(boolean results) {
		this.results = results;
	}
	
	@Override
	public String toString() { 
		// Arrays.toString prints null when there is no payload.
		return "ResponseFrame [results=" + results + ", responseData="  + Arrays.toString(responseData) + "]";
	}
}
