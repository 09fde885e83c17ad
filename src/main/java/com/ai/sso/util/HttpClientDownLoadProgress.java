package com.ai.sso.util;

/**
 * 获取远程文件 下载进度
 */
public interface HttpClientDownLoadProgress {
	/**
	 * 进度展示的方法 展示方式 由用户自定义
	 * @param value 当前进度
	 */
	public void onProgress(int value);
}
