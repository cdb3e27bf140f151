package com.pelvelio.coolstart.common.pojo;

/**
 * 系统消息类型. SystemMessageBean.type holds the constant's name, read back with valueOf(String).
 */
public enum SystemMessageType {
	/**
	 * 通告相关的消息, objectId is the announcement id
	 */
	ANNOUNCEMENT
}
