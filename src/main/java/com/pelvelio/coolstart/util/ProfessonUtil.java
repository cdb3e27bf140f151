/*
 * Joins profession names into one display string.
 */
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
        // Delegates to join with a full-width comma as the separator.
        return join(professions, "，");
    }

    /**
     * 职业名称用 separator 连接；professions 为 null 时返回空串
     */
    public static String join(List<Profession> professions, String separator) {
        StringBuilder sb = new StringBuilder();
        if (professions != null) {
            for (Profession profession : professions) {
                // The separator goes only between names; for example, names A, B and C with "，"
                // give "A，B，C", and an empty list gives the empty string.
                if (sb.length() > 0) {
                    sb.append(separator);
                }
                sb.append(profession.getName());
            }
        }
        return sb.toString();
    }
}
