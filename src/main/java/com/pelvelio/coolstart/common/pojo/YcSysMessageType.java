/*
 * Maps message category codes 1 to 4 to display names. Unlike the other type enums it has no
 * constant for 0, so valueOf(0) returns null.
 */
package com.pelvelio.coolstart.common.pojo;

public enum YcSysMessageType {
	 SYSMSG(1, "系统消息"), COMMENT(2, "评论消息"), COLLECTION(3, "收藏消息"),
	 DYNAMIC(4, "项目动态");
	private int value;
    private String name;
    YcSysMessageType(int value, String name){
        this.value = value;
        this.name =name;
    }
    public int getValue() {
		return value;
	}
	public String getName() {
		return name;
	}
	/**
	 * Changes this shared constant for the whole JVM.
	 */
	public void setValue(int value) {
		this.value = value;
	}
	public void setName(String name) {
		this.name = name;
	}

	public static YcSysMessageType valueOf(int value) {
        for (YcSysMessageType c : YcSysMessageType.values()) {
            if (c.getValue() == value) {
                return c;
            }
        }
        return null;
    }
}
