package com.syvito.common;

/**
 * Per-item adapter a tab hands to its locations list (see AbstractITAdapter.Delegate).
 */
public interface AbstractItemAdapter {
}
