/*
 * Enumerates the app's modules, each with an int code and a display label, and maps a code back to
 * its constant.
 */
package com.pelvelio.coolstart.enumtype;

/**
 * 模块类型枚举类型
 */
public enum ModularType {
	DISCOVER(0, "发现"), 
	ANNOUNCEMENT(1, "通告"), 
	MSG(2, "消息"), 
	CONTACT(3, "艺筹"),
	I(4, "我");
	
	private int value; 
	private String name; 

	private ModularType(int value, String name) {
		this.value = value;
		this.name = name;
	}

	public int getValue() {
		return value;
	}

	public String getName() {
		return name;
	}

	public void setValue(int value) {
		this.value = value;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * Scans every constant in declaration order and returns the first whose code matches, or null
	 * when none does; for example, valueOf(7) gives null.
	 */
	public static ModularType valueOf(int value) {
        for (ModularType type : ModularType.values()) {
            if (type.getValue() == value) {
                return type;
            }
        }
        return null;
    }
}
