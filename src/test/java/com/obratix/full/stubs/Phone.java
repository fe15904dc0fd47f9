package com.obratix.full.stubs;

import org.robolectric.Robolectric;

/** Registers the provider stand-ins for every authority the sources use (the host's part). */
public final class Phone {

    public static final String[] AUTHORITIES = {"com.android.contacts", "call_log", "sms", "mms", "mms-sms",
            "com.android.calendar", "user_dictionary", "telephony", "com.example.full.provider",
            "com.android.voicemail", "settings"};

    public static void install() {
        for (String authority : AUTHORITIES) {
            Robolectric.setupContentProvider(PhoneProvider.class, authority);
        }
        Robolectric.setupContentProvider(CardProvider.class, "com.android.externalstorage.documents");
    }
}
