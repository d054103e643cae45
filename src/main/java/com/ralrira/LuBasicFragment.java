package com.ralrira;

import androidx.fragment.app.Fragment;

/** Base class of the home screen's tab fragments. */
public class LuBasicFragment extends Fragment {
    private static final String TAG = "LuBasicFragment";

    public LuBasicFragment() {
    }
}
