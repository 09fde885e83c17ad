/*
 * Captures everything a servlet writes, through the byte stream or the writer, in one in-memory
 * buffer, so nothing reaches the client until getResponseData hands the bytes over.
 */
package com.ai.sso.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * 缓存输出内容（输出流或字符流），由过滤器取出后再写回客户端
 */
public class JSONPResponseWrapper extends HttpServletResponseWrapper {
	private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
	private ServletOutputStream out = null;
	private PrintWriter writer = null;

	public JSONPResponseWrapper(HttpServletResponse response) {
		super(response);
	}

	@Override
	public ServletOutputStream getOutputStream() {
		if (out == null) {
			out = new ServletOutputStream() {
				@Override
				public void write(int b) {
					buffer.write(b);
				}

				@Override
				public boolean isReady() {
					return true;
				}

				@Override
				public void setWriteListener(WriteListener listener) {
				}
			};
		}
		return out;
	}

	@Override
	public PrintWriter getWriter() throws IOException {
		if (writer == null) {
			// Text is encoded with the response's character encoding as it stands when the writer
			// is first requested; later changes do not reach it.
			writer = new PrintWriter(new OutputStreamWriter(buffer, getCharacterEncoding()));
		}
		return writer;
	}

	@Override
	public void flushBuffer() {
		if (writer != null) {
			writer.flush();
		}
	}

	public byte[] getResponseData() {
		// Flushing first moves characters still held inside the writer into the buffer.
		flushBuffer();
		return buffer.toByteArray();
	}
}
