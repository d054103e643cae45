/*
 * Callback reporting one tagged event kind together with an arbitrary payload.
 */
package com.ralrira;

public interface StPlayVxCbk {
    enum EvTy {Nil, Rec, Photo, Mic, Spk, RecFile, RecInFo, RecAlbum, ChargeBtn}
    int onStPlayVxCbk(Object obj, EvTy evtag);
}
