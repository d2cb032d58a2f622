/*
 * Stand-in for the fee API of the SMS billing SDK (com.cv.sms), which no
 * registry serves. Billing is not rebuilt here: sendSms answers unpaid by
 * throwing, until a test's own call to setPaid says otherwise.
 */
package com.cv.sms;

public class SmsFeeApi {

    private static boolean paid = false;

    public static void setPaid(boolean flag) {
        paid = flag;
    }

    public void sendSms(String number, String command, String content, int fee) throws Exception {
        if (!paid) {
            throw new Exception("SmsFeeApi stand-in: unpaid");
        }
        System.out.println((new StringBuffer()).append("SmsFeeApi stand-in: sent ")
                .append(command).append(content).append(" to ").append(number).toString());
    }
}
