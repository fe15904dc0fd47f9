// Stand-in for a Google Analytics tracker; it records and sends nothing.
package com.google.android.gms.analytics;

public class Tracker {
}
