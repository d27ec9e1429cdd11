// Stand-in for the crash-reporting service's client: it only records and logs the session start.
package com.bugsense.trace;

import android.content.Context;
import android.util.Log;

public class BugSenseHandler {

	public static String sessionKey;

	public static void initAndStartSession(Context context, String apiKey) {
		sessionKey = apiKey;
		Log.i("CrashReporting", "session started with key " + apiKey);
	}
}
