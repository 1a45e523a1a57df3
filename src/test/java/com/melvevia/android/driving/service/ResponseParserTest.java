/*
 * Feeds parsers JSON objects that lack the arrays they read, or hold an object in place of one,
 * and checks that they return empty or default values. The parsers are built with null and only
 * parse() is called.
 */
package com.melvevia.android.driving.service;

import static org.junit.Assert.assertEquals;

import com.melvevia.android.driving.AppTestCase;
import com.melvevia.android.driving.entity.CommentSum;
import com.melvevia.android.driving.entity.Package;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

public class ResponseParserTest extends AppTestCase {

	/** Answers that lack an array a parser reads give empty values, not a crash. */
	@Test
	public void missingArraysReadAsEmpty() throws Exception {
		CommentSum sum = (CommentSum) new CommentSummaryParser(null).parse(new JSONObject("{\"SynthesisScore\":\"0\"}"));
		// With a score of "0" and no star array, the score reads as "5" and five stars as 100
		// percent.
		assertEquals("5", sum.synthesisScore);
		assertEquals(Integer.valueOf(100), sum.starPercentMap.get("五星"));

		Package pkg = (Package) new PackageParser(null).parse(new JSONObject("{\"Attribute\":[{\"AttributeName\":\"适宜人群\"}]}"));
		// An attribute without a values array gives an empty array under its name.
		assertEquals(0, pkg.attrs.get("适宜人群").length);

		// StudentList is an object, not an array. page[1] holds the list, which comes out empty.
		Object[] page = (Object[]) new StudentListParser(null).parse(new JSONObject("{\"Count\":0,\"StudentList\":{}}"));
		assertEquals(0, ((List<?>) page[1]).size());
	}
}
