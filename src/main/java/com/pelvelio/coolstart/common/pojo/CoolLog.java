/*
 * Client log entry with no setters: all five fields are set once in the constructor, and only tag,
 * message and userId can be read back.
 */
package com.pelvelio.coolstart.common.pojo;

import java.io.Serializable;

/**
 * 客户端日志, 发给服务器的 addLog
 * manufacturer and model name the device the log comes from.
 */
public class CoolLog implements Serializable {
	private static final long serialVersionUID = 1L;

	private String tag; // 标签
	private String message; // 内容
	private String userId; // 用户ID
	private String manufacturer; // 设备厂商
	private String model; // 设备型号

	/**
	 * Arguments run tag, message, userId, manufacturer, model; all five are Strings, so two
	 * swapped arguments still compile.
	 */
	public CoolLog(String tag, String message, String userId, String manufacturer, String model) {
		this.tag = tag;
		this.message = message;
		this.userId = userId;
		this.manufacturer = manufacturer;
		this.model = model;
	}

	public String getTag() {
		return tag;
	}

	public String getMessage() {
		return message;
	}

	public String getUserId() {
		return userId;
	}
}
