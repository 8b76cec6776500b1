/*
 * Reads a whole stream into memory through a 4 KB buffer and decodes it as UTF-8.
 * HttpUtils.readResponse passes every reply body through here.
 */
package com.dravibex.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 文件/流读取工具类
 */
public class FileIOUtils {

	/**
	 * 把整个输入流按 UTF-8 读成字符串，读完关闭流；读取出错返回 null
	 */
	public static String getString(InputStream in) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		try {
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return new String(out.toByteArray(), "UTF-8");
		} catch (IOException e) {
			return null;
		} finally {
			try {
				// Closing in finally runs on success and on failure; a close error is ignored so
				// it cannot replace the result.
				in.close();
			} catch (IOException e) {
			}
		}
	}

}
