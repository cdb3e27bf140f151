/*
 * Maps the numeric story-type codes stored in YcMicrofilm.stroryType to display names. getName()
 * returns the label, such as "喜剧", while the built-in name() returns the identifier, such as
 * "COMDEY".
 */
package com.pelvelio.coolstart.common.pojo;

/**
 * 电影类型
 *
 */
public enum YcStoryType {
	 NULL(0, "无类型"), COMDEY(1, "喜剧"), TERROR(2, "恐怖"),
	 LOVE(3, "爱情"), ACTION(4, "动作"), SCIENCE(5, "科幻"), KONGFU(6, "武侠"), 
	 WARFRE(7, "战争"), CRIME(8, "犯罪"), THRILLER(9, "惊悚"), 
	 PLOT(10, "剧情");
	private int value;
    private String name;
    YcStoryType(int value, String name){
        this.value = value;
        this.name =name;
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
	 * Linear scan over the constants that returns null for an unknown code, for example 11.
	 */
	public static YcStoryType valueOf(int value) {
        for (YcStoryType c : YcStoryType.values()) {
            if (c.getValue() == value) {
                return c;
            }
        }
        return null;
    }
	
}
