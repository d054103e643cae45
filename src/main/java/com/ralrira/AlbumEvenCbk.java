/*
 * Callbacks a host receives as an album fragment loads and edits.
 */
package com.ralrira;

import androidx.fragment.app.Fragment;

public interface AlbumEvenCbk {
    void onLoadComplete(Fragment frgm);

    void onSetListEditEnable(boolean enable);

    void onSetBtmViewEnable(boolean sel);
}
