package com.landalia.activity;

/**
 * Video settings of a device: shows the device id it was opened for.
 */
public class VideoControlActivity extends BaseActivity {
}
