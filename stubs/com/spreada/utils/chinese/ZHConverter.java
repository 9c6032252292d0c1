/*
 * Stand-in for com.spreada.utils.chinese.ZHConverter, which no registry serves: the one member
 * that SoraConvertor calls, handing on to the served zhconverter's 简繁转换类.
 */
package com.spreada.utils.chinese;

import com.github.nobodxbodon.zhconverter.简繁转换类;

public class ZHConverter
{
	// Type 0 converts to traditional, 1 to simplified
	public static String convert(String Text, int ConverterType)
	{
		return 简繁转换类.转换(Text, ConverterType == 0 ? 简繁转换类.目标.繁体 : 简繁转换类.目标.简体);
	}
}
