package com.landalia.activity;

/**
 * Time zone of a device: shows the device id it was opened for.
 */
public class TimeZoneActivity extends BaseActivity {
}
