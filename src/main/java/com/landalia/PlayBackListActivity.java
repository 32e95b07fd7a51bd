package com.landalia;

import com.landalia.activity.BaseActivity;

/**
 * Remote playback of a device: shows the device id it was opened for.
 */
public class PlayBackListActivity extends BaseActivity {
}
