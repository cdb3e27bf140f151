/*
 * Enumerates message kinds with int codes 1 to 7 and display labels, and looks a constant up by
 * its code.
 */
package com.pelvelio.coolstart.enumtype;

/**
 * 消息类型枚举类
 */
public enum MsgType {

	TXTMSG(1,"文本"),
	IMGMSG(2,"图片"),
	VCMSG(3,"语音"),
	IMGTEXTMSG(4,"图文"),
	LBSMSG(5,"位置"),
	CONTACTNTF(6,"添加好友"),
	INFONTF(7,"通知");

	private int value;
	private String name;
	private MsgType(int value, String name) {
		this.value = value;
		this.name = name;
	}
	public int getValue() {
		return value;
	}
	public String getName() {
		return name;
	}
	/**
	 * The setters change the shared constant itself, so after setValue, valueOf(int) matches the
	 * new code.
	 */
	public void setValue(int value) {
		this.value = value;
	}
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * Returns null for a code outside the current values, such as 0.
	 */
	public static MsgType valueOf(int value) {
        for (MsgType type : MsgType.values()) {
            if (type.getValue() == value) {
                return type;
            }
        }
        return null;
    }
}
