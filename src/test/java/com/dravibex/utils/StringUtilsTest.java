/*
 * Plain JUnit checks of StringUtils' province test on numeric codes and of its lookup from an area
 * name to an AdInfo contact.
 */
package com.dravibex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dravibex.domain.AdInfo;

import org.junit.Test;

/** StringUtils' two rules: a city belongs to a province, and a pick-up area's contact line. */
public class StringUtilsTest {

	@Test
	public void cityBelongsToProvinceByItsFirstTwoDigits() {
		// Province 44 owns city 4403 because 4403 starts with 44; 1101 starts with 11, and
		// province 4 fails against 4403 although 4403 begins with the digit 4, so the match is on
		// two digits.
		assertTrue(StringUtils.checkProvinceCity(44, 4403));
		assertFalse(StringUtils.checkProvinceCity(44, 1101));
		assertFalse(StringUtils.checkProvinceCity(4, 4403));
	}

	@Test
	public void knownAreasHaveAContactLineOthersNone() {
		AdInfo info = StringUtils.checkGetCarArea("广东深圳");
		assertEquals("4000000004", info.getTeleNum());
		assertEquals("400-000-0004", info.getTeleNumTv());
		assertEquals("某某汽车贸易(示例)", info.getTeleName());
		// An unknown area gives null, and so does a known city named without its province, as with
		// 深圳 alone.
		assertNull(StringUtils.checkGetCarArea("河北石家庄"));
		assertNull(StringUtils.checkGetCarArea("深圳"));
	}
}
