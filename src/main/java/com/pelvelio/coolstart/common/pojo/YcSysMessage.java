/*
 * Serializable record for one system notice to an art-raise user: when it was sent, its text and a
 * numeric type code.
 */
package com.pelvelio.coolstart.common.pojo;

import java.io.Serializable;

/**
 * 艺筹系统消息
 * type is a YcSysMessageType value; id is the paging cursor.
 */
public class YcSysMessage implements Serializable {
	private static final long serialVersionUID = 1L;

	private int id; // ID
	private String createTime; // 时间
	private String msgContent; // 内容
	/**
	 * A plain int, so any value can be stored; mapping it to a kind of message is left to
	 * YcSysMessageType.
	 */
	private int type; // 消息类型

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getMsgContent() {
		return msgContent;
	}

	public void setMsgContent(String msgContent) {
		this.msgContent = msgContent;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
