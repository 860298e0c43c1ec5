/*
 * Extracts text between two literal markers by plain string search, with no XML parsing.
 */
package com.pelsanex.pay.mobile.iapppaysecservice.payplugin.hanxin;

public class XmlTagParser {
	/**
	 * 取 startTag 与 endTag 之间的文字，找不到时返回 null
	 */
	public static String getTagValue(String xml, String startTag, String endTag) {
		if (xml == null) {
			return null;
		}
		int start = xml.indexOf(startTag);
		if (start < 0) {
			return null;
		}
		start += startTag.length();
		// The end tag is searched only after the start tag, and only the first match counts. For
		// example, "<a>5</a><a>6</a>" with "<a>" and "</a>" gives "5".
		int end = xml.indexOf(endTag, start);
		if (end < 0) {
			return null;
		}
		return xml.substring(start, end);
	}
}
