/*
 * Checks that XmlTagParser.getTagValue returns the text between the first start tag and its end
 * tag, an empty string when nothing lies between them, and null when a tag is missing or the input
 * is null.
 */
package com.pelsanex.pay.mobile.iapppaysecservice.payplugin.hanxin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class XmlTagParserTest {
	@Test
	public void readsTextBetweenTagsOrNull() {
		String start = "<respCode>", end = "</respCode>";
		assertEquals("0001", XmlTagParser.getTagValue("<upomp><respCode>0001</respCode></upomp>", start, end));
		assertEquals("", XmlTagParser.getTagValue("<respCode></respCode>", start, end));
		assertNull(XmlTagParser.getTagValue("<upomp></upomp>", start, end));
		// The start tag alone is not enough: without the end tag the result is null, not the rest
		// of the string.
		assertNull(XmlTagParser.getTagValue("<respCode>0001", start, end));
		assertNull(XmlTagParser.getTagValue(null, start, end));
	}
}
