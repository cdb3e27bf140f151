/*
 * Serializable form data for a VIP verification request: real name, ID card number and the file
 * name of the uploaded photo.
 */
package com.pelvelio.coolstart.common.pojo;

import java.io.Serializable;

/**
 * VIP认证申请记录
 * pic is the file name of the uploaded ID photo, under {userId}/vipPhoto/l/.
 */
public class ApplyVip implements Serializable {
	private static final long serialVersionUID = 1L;

	private String realName; // 真实姓名
	/**
	 * Kept as a String, so leading zeros and a letter check character in the number are preserved.
	 */
	private String cardId; // 身份证号
	private String pic; // 证件照文件名

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getCardId() {
		return cardId;
	}

	public void setCardId(String cardId) {
		this.cardId = cardId;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}
}
