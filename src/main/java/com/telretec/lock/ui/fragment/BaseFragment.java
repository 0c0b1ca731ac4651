/*
 * A support-library Fragment base class with no behaviour of its own.
 */
package com.telretec.lock.ui.fragment;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {
}
