package com.driver.valuetech.oasisdriverapp.libs;

import com.driver.valuetech.oasisdriverapp.commonclass.CommonClass;

/** Blocking calls to the transport server, made from worker threads. */
public class Jsonfunctions {

    public static final int GET = 1;

    /**
     * Requests the full url (method GET, the only one the app uses) and returns the body, or null
     * on any failure. It throws nothing.
     */
    public String makeServiceCall(String url, int method) {
        return CommonClass.request(url, null, null);
    }
}
