package com.pelvelio.coolstart.common.pojo;

import java.io.Serializable;

/**
 * 项目关注
 * Only carried in YcMicrofilm.attentionList; the client reads none of its fields.
 */
public class YcAttention implements Serializable {
	private static final long serialVersionUID = 1L;
}
