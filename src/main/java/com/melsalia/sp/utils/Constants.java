package com.melsalia.sp.utils;

/**
 * Shared constants, taken in by implementing this interface (BaseActivity, MyFragment,
 * CommonData).
 */
public interface Constants {
}
