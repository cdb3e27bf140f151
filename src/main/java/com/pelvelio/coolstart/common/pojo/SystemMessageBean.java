/*
 * Serializable system message made of a type name, the id of the related object, the text content
 * and a send time in milliseconds, with plain accessors.
 */
package com.pelvelio.coolstart.common.pojo;

import java.io.Serializable;

/**
 * 系统消息, 由系统会话中消息的 content 解析而来
 * type is the name of a SystemMessageType constant; objectId is the id of the object the message is
 * about (an announcement for ANNOUNCEMENT). time is the sent time in milliseconds.
 */
public class SystemMessageBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String type; // SystemMessageType 的常量名
	private long objectId; // 关联对象ID
	private String messageContent; // 内容
	private long time; // 发送时间(毫秒)

	public SystemMessageBean() {
	}

	/**
	 * Leaves type null, so setType has to be called before the type is read back; Enum.valueOf
	 * with a null name throws NullPointerException.
	 */
	public SystemMessageBean(long objectId, long time, String messageContent) {
		this.objectId = objectId;
		this.time = time;
		this.messageContent = messageContent;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public long getObjectId() {
		return objectId;
	}

	public void setObjectId(long objectId) {
		this.objectId = objectId;
	}

	public String getMessageContent() {
		return messageContent;
	}

	public void setMessageContent(String messageContent) {
		this.messageContent = messageContent;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}
}
