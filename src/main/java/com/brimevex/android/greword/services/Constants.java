/*
 * Holds intent action strings under the services package name and one notification id, grouped in
 * nested interfaces so callers write Constants.ACTION.PLAY_ACTION. Interface fields are implicitly
 * public, static and final, so none of these can be reassigned.
 */
package com.brimevex.android.greword.services;

public class Constants {
    public interface ACTION {
        public static String MAIN_ACTION = "com.brimevex.android.greword.services.action.main";
        public static String PREV_ACTION = "com.brimevex.android.greword.services.action.prev";
        public static String PLAY_ACTION = "com.brimevex.android.greword.services.action.play";
        public static String NEXT_ACTION = "com.brimevex.android.greword.services.action.next";
        public static String STARTFOREGROUND_ACTION = "com.brimevex.android.greword.services.action.startforeground";
        public static String STOPFOREGROUND_ACTION = "com.brimevex.android.greword.services.action.stopforeground";
    }

    public interface NOTIFICATION_ID {
        public static int FOREGROUND_SERVICE = 101;
    }
}
