package com.pelvelio.coolstart.util;

import com.pelvelio.coolstart.common.pojo.Profession;

import java.util.List;

/**
 * 职业标签工具
 */
public class ProfessonUtil {

    private ProfessonUtil() {
    }

    /**
     * 职业名称用"，"连接成一行显示；没有职业时返回空串（调用方据此显示"未填写"）
     */
    public static String listToString(List<Profession> professions) {
        StringBuilder sb = new StringBuilder();
        if (professions != null) {
            for (Profession profession : professions) {
                if (sb.length() > 0) {
                    sb.append("，");
                }
                sb.append(profession.getName());
            }
        }
        return sb.toString();
    }
}
