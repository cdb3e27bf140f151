/*
 * Serializable type with no fields, so each instance carries nothing beyond its type.
 */
package com.pelvelio.coolstart.common.pojo;

import java.io.Serializable;

/**
 * 微电影收益组成
 * Only carried in YcMicrofilm.profitList; the client reads none of its fields.
 */
public class YcMicrofilmProfit implements Serializable {
	private static final long serialVersionUID = 1L;
}
