/*
 * Gives no-op defaults for each WebSocket lifecycle event, so a subclass overrides only the
 * callbacks it needs. The events are open, text or binary message, closing, closed and failure.
 */
package app.net;

import okhttp3.Response;
import okhttp3.WebSocket;

import okio.ByteString;

/**
 * Holds no state; both onMessage overloads are separate, so text and binary frames need separate
 * overrides.
 */
public abstract class SocketListener {
	/**
     * 建立连接请求成功后调用
     * 通常表示客户端与服务端已经建立链接
     * <p/>
     */
    public void onOpen(WebSocket webSocket, Response response) {
    }
    
    /**
     * websocket 使用文本消息方式调用该方法，文本可能非常大
     * 通常是收到socket服务端返回的消息
     */
    public void onMessage(WebSocket webSocket, String text) {
    }

    /**
     * websocket 使用二进制消息方式调用该方法
     * <p/>
     */
    public void onMessage(WebSocket webSocket, ByteString bytes) {
    }

    /**
     * 连接即将关闭时调用
     */
    public void onClosing(WebSocket webSocket, int code, String reason) {
    }

    /**
     * 双方都已经表明将没有更多的消息被传输，并且连接成功被释放时被调用。
     */
    public void onClosed(WebSocket webSocket, int code, String reason) {
    }
    /**
     * 出现传输错误或处理错误时调用，如果有传输错误，表示ws链接可能不能被使用了
     */
    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
    }
}
