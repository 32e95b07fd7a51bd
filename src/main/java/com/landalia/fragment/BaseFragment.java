package com.landalia.fragment;

import android.app.Fragment;

/**
 * The shared base of the pages that MainActivity shows.
 */
public class BaseFragment extends Fragment {
}
