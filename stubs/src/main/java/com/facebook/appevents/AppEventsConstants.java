// Stand-in for the Facebook SDK's app event constants (outside library).
package com.facebook.appevents;

public class AppEventsConstants {
    public static final String EVENT_PARAM_SUCCESS = "fb_success";
}
