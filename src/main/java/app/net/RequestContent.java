/*
 * Defines request bodies for OkHttp-style uploads: a media type, an optional length and a writeTo
 * that streams the bytes into an Okio sink. The static create factories wrap a string, a
 * ByteString, a byte-array slice or a file in anonymous subclasses. The string factory encodes to
 * bytes and then delegates to the byte-array factory, which delegates to the slice factory.
 */
package app.net;

import okhttp3.MediaType;
import okhttp3.internal.Util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import okio.BufferedSink;
import okio.ByteString;
import okio.Okio;
import okio.Source;

/**
 * 一个请求或者响应可能的内容
 *这也是请求内容接口，所有的请求内容都必须继承自它，并重写对应的方法用于返回实际的请求数据
 *主要用于okhttp请求的向服务端上传的实体内容定义
 */
public abstract class RequestContent {
    /**
     * 返回请求数据的类型
     * <p>
     *     其中，该mediaType包括了请求体的类型和编码
     */
    public abstract MediaType contentType();
    /**
     * 返回请求数据的长度，未知时返回-1
     */
    public long contentLength() throws IOException{
    	// -1 means the length is unknown; every factory-made body overrides this with a real
    	// length.
    	return -1;
    }
    /**
     * 将请求数据写入到sink中
     */
    public abstract void writeTo(BufferedSink sink)throws IOException;
    
    /**
     * 创建一个新的 {@code RequestContent} 通过给定的MediaType和实体，并将实体按字符集编码成二进制信息.
     * 如果mediaType不为空但没有指定字符集，那么使用UTF-8，并在mediaType中加上该字符集
     */
    public static RequestContent create(MediaType contentType,String content){
    	Charset charset = StandardCharsets.UTF_8;
    	// With a null media type, the text is encoded as UTF-8 and the type stays null. For
    	// "text/plain" without a charset, the type is reparsed as "text/plain; charset=utf-8" so
    	// that the header matches the bytes.
    	if(contentType!=null){
    		charset = contentType.charset();
    		if(charset==null){
    			charset = StandardCharsets.UTF_8;
    			contentType = MediaType.parse(contentType+"; charset=utf-8");
    		}
    	}
    	byte[] bytes = content.getBytes(charset);
    	return create(contentType, bytes);
    }
    /**
     * 创建一个新的 {@code RequestContent} 通过给定的媒介类型和自定义的字节数，并返回
     */
    public static RequestContent create(final MediaType contentType, final ByteString content){
    	return new RequestContent() {
    		@Override
    		public MediaType contentType() {
    			return contentType;
    		}
    		@Override
    		public long contentLength() throws IOException {
    			// The length is the ByteString's size, so it always matches what writeTo writes.
    			return content.size();
    		}
    		@Override
    		public void writeTo(BufferedSink sink) throws IOException {
    			sink.write(content);
    		}
		};
    }
    
    
    /** Returns a new request body that transmits {@code content}. */
    public static RequestContent create(MediaType contentType, byte[] content) {
    	return create(contentType, content, 0, content.length);
    }
    /**
     * Returns a new request body that transmits {@code byteCount} bytes of {@code content}
     * starting at {@code offset}.
     */
    public static RequestContent create(final MediaType contentType, final byte[] content, final int offset, final int byteCount) {
    	if (content == null)
    		throw new NullPointerException("content == null");
    	// Rejects slices outside the array; for example, length 10 with offset 8 and count 5 fails
    	// here, at creation rather than at write time.
    	Util.checkOffsetAndCount(content.length, offset, byteCount);
    	return new RequestContent() {
    		@Override
    		public MediaType contentType() {
    			return contentType;
    		}
    		@Override
    		public long contentLength() {
    			return byteCount;
    		}
    		@Override
    		public void writeTo(BufferedSink sink) throws IOException {
    			sink.write(content, offset, byteCount);
    		}
    	};
    }
    /** Returns a new request body that transmits the content of {@code file}. */
    public static RequestContent create(final MediaType contentType, final File file) {
    	if (file == null) 
    		throw new NullPointerException("content == null");
    	return new RequestContent() {
    		@Override
    		public MediaType contentType() {
    			return contentType;
    		}
    		@Override
    		public long contentLength() {
    			// Read from the file each time it is called, so a file that changes after creation
    			// reports its current length.
    			return file.length();
    		}
    		@Override
    		public void writeTo(BufferedSink sink) throws IOException {
    			Source source = null;
    			try {
    				// A new source is opened on every writeTo, so the body can be written more
    				// than once, and it is closed even when the write fails.
    				source = Okio.source(file);
    				sink.writeAll(source);
    			} finally {
    				Util.closeQuietly(source);
    			}
    		}
    	};
    }
}
