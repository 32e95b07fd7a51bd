package com.landalia.activity;

/**
 * Network settings of a device: shows the device id it was opened for.
 */
public class NetControlActivity extends BaseActivity {
}
