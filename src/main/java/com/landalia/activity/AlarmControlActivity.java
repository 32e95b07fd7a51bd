package com.landalia.activity;

/**
 * Alarm settings of a device: shows the device id it was opened for.
 */
public class AlarmControlActivity extends BaseActivity {
}
