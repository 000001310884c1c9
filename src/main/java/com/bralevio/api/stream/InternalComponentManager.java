/*
 * Gives the names of the media engine's built-in components of each kind by asking the native
 * module with one component id per kind, again on each call. All five public lists pass through
 * getList, so callers get a list rather than null.
 */
package com.bralevio.api.stream;

import com.bralevio.core.system.jni.JniNativeModule;

import java.util.ArrayList;
import java.util.List;

/**
 * The names of the media engine's own components (filters, encoders, sources) for the
 * property pages and the filter page of the stream dialog.
 */
public final class InternalComponentManager {

    private static final InternalComponentManager INSTANCE = new InternalComponentManager();

    private InternalComponentManager() {
    }

    public static InternalComponentManager getInstance() {
        return INSTANCE;
    }

    public List<String> getInternalVideoEffectList() {
        return getList(JniNativeModule.CID_VIDEO_EFFECT);
    }

    public List<String> getInternalAudioEffectList() {
        return getList(JniNativeModule.CID_AUDIO_EFFECT);
    }

    public List<String> getInternalVideoEncoderList() {
        return getList(JniNativeModule.CID_VIDEO_ENCODER);
    }

    public List<String> getInternalAudioEncoderList() {
        return getList(JniNativeModule.CID_AUDIO_ENCODER);
    }

    public List<String> getInternalSourceList() {
        return getList(JniNativeModule.CID_SOURCE_FILTER);
    }

    private static List<String> getList(int cid) {
        List<String> ls = JniNativeModule.getInstance().getInternalComponentInfoList(cid);
        // A null answer becomes a new empty list; a non-null list is returned as the module gave
        // it, not copied here.
        return (ls == null) ? new ArrayList<>() : ls;
    }
}
