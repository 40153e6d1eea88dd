/*
 * Gates each log level through one static flag shared by every caller, so a single setLoggable
 * call switches logging for every call site at once.
 */
package com.lantano.offerwall;

import android.util.Log;

/**
 * Wrapper over android.util.Log; every call does nothing until setLoggable(true). One-argument
 * overloads use the tag "LantanoAdLog".
 */
public class LantanoOfferLog {

    private static boolean loggable = false;

    protected static void i(String aTag, String aMessage) {
        if (LantanoOfferLog.loggable) {
            Log.i(aTag, aMessage);
        }
    }

    protected static void i(String aMessage) {
        if (LantanoOfferLog.loggable) {
            Log.i("LantanoAdLog", aMessage);
        }
    }

    protected static void e(String aTag, String aMessage) {
        if (LantanoOfferLog.loggable) {
            Log.e(aTag, aMessage);
        }
    }

    protected static void e(String aMessage) {
        if (LantanoOfferLog.loggable) {
            Log.e("LantanoAdLog", aMessage);
        }
    }

    protected static void d(String aTag, String aMessage) {
        if (LantanoOfferLog.loggable) {
            Log.d(aTag, aMessage);
        }
    }

    protected static void d(String aMessage) {
        if (LantanoOfferLog.loggable) {
            Log.d("LantanoAdLog", aMessage);
        }
    }

    /**
     * Unlike the other two-argument methods this one is not static, so it needs a LantanoOfferLog
     * instance.
     */
    protected void v(String aTag, String aMessage) {
        if (LantanoOfferLog.loggable) {
            Log.v(aTag, aMessage);
        }
    }

    protected static void v(String aMessage) {
        if (LantanoOfferLog.loggable) {
            Log.v("LantanoAdLog", aMessage);
        }
    }

    protected static void w(String aTag, String aMessage) {
        if (LantanoOfferLog.loggable) {
            Log.w(aTag, aMessage);
        }
    }

    protected static void w(String aMessage) {
        if (LantanoOfferLog.loggable) {
            Log.w("LantanoAdLog", aMessage);
        }
    }

    /**
     * An instance method reading the static flag, so every instance reports the same value.
     */
    public boolean isLoggable() {
        return LantanoOfferLog.loggable;
    }

    public static void setLoggable(boolean anEnabled) {
        // Only the switch from off to on logs the version line, so repeated setLoggable(true)
        // calls log it once.
        if (!LantanoOfferLog.loggable && anEnabled) {
            // Calls Log.d directly because the flag is still false at this point and d() would
            // drop the message.
            Log.d("LantanoAdLog", "LantanoAdLog version 1.1.1/111");
        }

        LantanoOfferLog.loggable = anEnabled;
    }
}
