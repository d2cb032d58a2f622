/*
 * Stand-in for the MIDlet base of the SMS billing SDK (com.cv.sms), which no
 * registry serves. Billing is not rebuilt here: isAllowed answers unpaid
 * until a test's own call to setPaid says otherwise; the other calls keep
 * what they were told and print one line.
 */
package com.cv.sms;

import javax.microedition.midlet.MIDlet;

public abstract class SmsApiMIDlet extends MIDlet {

    private static boolean paid = false;

    public int successCode = -1;
    public int errorCode = -1;
    public boolean active;
    public boolean waiting;

    public static void setPaid(boolean flag) {
        paid = flag;
    }

    // the validation reply is always awaited
    public boolean isReady() {
        return true;
    }

    public boolean isAllowed(String code) {
        return paid;
    }

    public void reportSuccess(int code) {
        successCode = code;
        System.out.println("SmsApiMIDlet stand-in: success " + code);
    }

    public void reportError(int code) {
        errorCode = code;
        System.out.println("SmsApiMIDlet stand-in: error " + code);
    }

    public void setActive(boolean flag) {
        active = flag;
        System.out.println("SmsApiMIDlet stand-in: active " + flag);
    }

    public void beginWaiting() {
        waiting = true;
        System.out.println("SmsApiMIDlet stand-in: waiting");
    }

    public void resetState() {
        successCode = -1;
        errorCode = -1;
        waiting = false;
        System.out.println("SmsApiMIDlet stand-in: reset");
    }
}
