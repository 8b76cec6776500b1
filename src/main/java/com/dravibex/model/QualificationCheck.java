/*
 * Works out, from a graduation date and a first return-home date, whether a graduate still holds
 * the right to buy a duty-free car. check returns a message for the user with HTML font tags
 * around key numbers. checkDays applies the same tests and returns the days left, or -1 when any
 * test fails. Both compare against today's date at local midnight and require graduation within
 * two 365-day years and return within one.
 */
package com.dravibex.model;

import java.util.Calendar;
import java.util.Date;

public class QualificationCheck {
	public static final long DAYS_OF_YEAR = 365;
	public static final long DAY_MILLIS = 1000 * 60 * 60 * 24;
	
	/** 检查免税购车资格，返回提示信息 */
    public static String check(Date graduationDate, Date lastResidenceDate) {
        long graduateTime = graduationDate.getTime();
        long inboundTime = lastResidenceDate.getTime();
        Calendar calendar = Calendar.getInstance();
        
        @SuppressWarnings("deprecation")
		long currentTime = new Date(calendar.get(Calendar.YEAR)-1900, calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).getTime();
        
        // 输入的毕业时间或回国时间晚于今天，提交为无效
        if ((graduateTime > currentTime) || (inboundTime > currentTime)) {
            return "您目前还未毕业回国。根据国家相关政策，您只有在顺利毕业并回国后才能获得免税车申请资格。";
        }

        if (inboundTime < graduateTime) {
            return "您输入的回国时间早于毕业时间，请准确输入您毕业后的首次回国时间。";
        }

        // 计算毕业时间的免税有效期
        long daysLeft = 2 * DAYS_OF_YEAR - (currentTime / DAY_MILLIS - graduateTime / DAY_MILLIS);
        if (daysLeft <= 0) {
            return "根据国家相关法律法规，您的毕业时间已经超过<font color=\"#ff0000\">2</font>年，不符合免税车申请的条件，感谢您的查询。";
        }

        // 计算回国时间的免税有效期
        daysLeft = DAYS_OF_YEAR - (currentTime / DAY_MILLIS - inboundTime / DAY_MILLIS);
        if (daysLeft <= 0) {
            return "根据国家相关法律法规，您毕业以后的首次回国时间已经超过<font color=\"#ff0000\">1</font>年，不符合免税车申请的条件，感谢您的查询。";
        }

        // 满足要求，计算免税有效期
        daysLeft = DAYS_OF_YEAR - (currentTime / DAY_MILLIS - inboundTime / DAY_MILLIS);
        long graduateDaysLeft = 2 * DAYS_OF_YEAR - (currentTime / DAY_MILLIS - graduateTime / DAY_MILLIS);
        // The right ends with the earlier of the two windows. For example, 630 and 300 give 300.
        daysLeft = Math.min(daysLeft, graduateDaysLeft);

        return "根据国家相关法律法规，您符合免税车申请资格，目前您的购车免税权利还能保留时间<font color=\"#ff0000\">"
                + daysLeft + "</font>天";
    }

    /** 计算免税购车权利的剩余天数，不符合条件时返回 -1 */
    public static int checkDays(Date graduationDate, Date lastResidenceDate) {
        long graduateTime = graduationDate.getTime();
        long inboundTime = lastResidenceDate.getTime();
        Calendar calendar = Calendar.getInstance();
        
        @SuppressWarnings("deprecation")
		long currentTime = new Date(calendar.get(Calendar.YEAR)-1900, calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).getTime();
        
        // 输入的毕业时间或回国时间晚于今天，提交为无效
        if ((graduateTime > currentTime) || (inboundTime > currentTime)) {
            return -1;
        }

        // A return date earlier than graduation is rejected here just as in check, with -1 in
        // place of the message.
        if (inboundTime < graduateTime) {
            return -1;
        }

        // 计算毕业时间的免税有效期
        long daysLeft = 2 * DAYS_OF_YEAR - (currentTime / DAY_MILLIS - graduateTime / DAY_MILLIS);
        if (daysLeft <= 0) {
            return -1;
        }

        // 计算回国时间的免税有效期
        daysLeft = DAYS_OF_YEAR - (currentTime / DAY_MILLIS - inboundTime / DAY_MILLIS);
        if (daysLeft <= 0) {
            return -1;
        }

        // 满足要求，计算免税有效期
        daysLeft = DAYS_OF_YEAR - (currentTime / DAY_MILLIS - inboundTime / DAY_MILLIS);
        long graduateDaysLeft = 2 * DAYS_OF_YEAR - (currentTime / DAY_MILLIS - graduateTime / DAY_MILLIS);

        return (int)(Math.min(daysLeft, graduateDaysLeft));
    }
}
