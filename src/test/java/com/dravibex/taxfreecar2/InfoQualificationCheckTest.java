/*
 * Checks that QualificationCheck.check's message agrees with checkDays for dates a given number of
 * days before today, with each refusal giving −1 days left.
 */
package com.dravibex.taxfreecar2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dravibex.model.QualificationCheck;

import org.junit.Test;

import java.util.Calendar;
import java.util.Date;

/** QualificationCheck's rules: message and days left agree on each branch. */
public class InfoQualificationCheckTest {

	/**
	 * Days count from today's midnight, so differences are whole days; a negative n gives a future
	 * date.
	 */
	private static Date daysAgo(int n) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		c.add(Calendar.DAY_OF_MONTH, -n);
		return c.getTime();
	}

	private static void assertRefused(int graduated, int returned, String reason) {
		String msg = QualificationCheck.check(daysAgo(graduated), daysAgo(returned));
		assertTrue(msg, msg.contains(reason));
		assertEquals(-1, QualificationCheck.checkDays(daysAgo(graduated), daysAgo(returned)));
	}

	private static void assertDaysLeft(int graduated, int returned, int left) {
		String msg = QualificationCheck.check(daysAgo(graduated), daysAgo(returned));
		assertTrue(msg, msg.contains("符合免税车申请资格") && msg.contains(">" + left + "</font>天"));
		assertEquals(left, QualificationCheck.checkDays(daysAgo(graduated), daysAgo(returned)));
	}

	@Test
	public void refusesEachBrokenRule() {
		// −1 is tomorrow, so the person has neither graduated nor returned yet.
		assertRefused(-1, -1, "还未毕业回国");
		assertRefused(10, -1, "还未毕业回国");
		assertRefused(10, 20, "回国时间早于毕业时间");
		assertRefused(730, 10, "毕业时间已经超过<font color=\"#ff0000\">2</font>年");
		assertRefused(400, 365, "首次回国时间已经超过<font color=\"#ff0000\">1</font>年");
	}

	@Test
	public void daysLeftAreTheEarlierWindow() {
		// The days left are the smaller of 365 minus days since return and 730 minus days since
		// graduation: 100 and 50 give min(315, 630) = 315, while 700 and 10 give min(355, 30) =
		// 30.
		assertDaysLeft(100, 50, 315);
		assertDaysLeft(700, 10, 30);
		assertDaysLeft(0, 0, 365);
	}
}
