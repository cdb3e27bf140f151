package com.pelvelio.coolstart;

import com.pelvelio.coolstart.common.pojo.User;

import java.util.Comparator;

/**
 * 按拼音首字母排序用户，"@"排在最前，"#"排在最后
 */

public class PinyinComparator implements Comparator<User>{
	@Override
	public int compare(final User o1, final User o2) {
		// "@" sorts before everything and "#" after everything; two equal keys are equal. Other
		// keys use String.compareTo, which is case-sensitive.
		if(o1.getAbbreviated().equals(o2.getAbbreviated()))
			return 0;
		else if(o1.getAbbreviated().equals("@") || o2.getAbbreviated().equals("#"))
			return -1;
		else if(o1.getAbbreviated().equals("#") || o2.getAbbreviated().equals("@"))
			return 1;
		else
			return o1.getAbbreviated().compareTo(o2.getAbbreviated());
	}	
}
