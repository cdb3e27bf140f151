/*
 * Maps numeric platform codes to display names for YcMicrofilm.getPlateformTypeList. valueOf(int)
 * scans the constants for a matching code and returns null when none matches.
 */
package com.pelvelio.coolstart.common.pojo;

public enum YcPlateformType {
	
	 NULL(0, "无平台"), YOUKU(1, "优酷"), AIQIYI(2, "爱奇艺"),
	 BAIDU(3, "百度视频"),TUDOU(4, "院线"), SOUHU(5, "搜狐视频"), PPS(6, "PPS"), 
	 XUNLEI(7, "迅雷看看"), TENGXUN(8, "腾讯视频"), WULIU(9, "56网视频"), 
	 PPTV(10, "PPTV");
	
	private int value;
    private String name;
    YcPlateformType(int value, String name){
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
	 * Enum constants are shared, so this changes the code across the whole JVM, along with what
	 * valueOf(int) matches.
	 */
	public void setValue(int value) {
		this.value = value;
	}
	public void setName(String name) {
		this.name = name;
	}

	public static YcPlateformType valueOf(int value) {
        for (YcPlateformType c : YcPlateformType.values()) {
            if (c.getValue() == value) {
                return c;
            }
        }
        return null;
    }
}
