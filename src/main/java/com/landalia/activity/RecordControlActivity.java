package com.landalia.activity;

/**
 * Record settings of a device: shows the device id it was opened for.
 */
public class RecordControlActivity extends BaseActivity {
}
