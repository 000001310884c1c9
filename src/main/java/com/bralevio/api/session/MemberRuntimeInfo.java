package com.bralevio.api.session;

import com.bralevio.protocol.StreamInfo;

/**
 * What a member set up while in the session: the outputs of its private mixers (kept in the
 * session history).
 */
public class MemberRuntimeInfo {

    /**
     * Both start null; null means no output info was recorded for that mixer.
     */
    private StreamInfo privateVideoMixerOutputInfo = null;
    private StreamInfo privateAudioMixerOutputInfo = null;

    public MemberRuntimeInfo() {
    }

    public StreamInfo getPrivateVideoMixerOutputInfo() {
        return privateVideoMixerOutputInfo;
    }

    public void setPrivateVideoMixerOutputInfo(StreamInfo outInf) {
        this.privateVideoMixerOutputInfo = outInf;
    }

    public StreamInfo getPrivateAudioMixerOutputInfo() {
        return privateAudioMixerOutputInfo;
    }

    public void setPrivateAudioMixerOutputInfo(StreamInfo outInf) {
        this.privateAudioMixerOutputInfo = outInf;
    }
}
