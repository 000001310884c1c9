package com.bralevio.api.stream;

import com.bralevio.api.session.SessionMember;

/**
 * Tells whether this member works with the session's shared video mixer and whether it holds its
 * control. Outside a session there is no shared mixer and every mixer is under control.
 */
public final class SharedMixerChecker {

    private SharedMixerChecker() {
    }

    /** @return true when this member joined with the session's shared video mixer. */
    public static boolean isUsingSharedMixer() {
        // Outside a session the shared mixer flags are never consulted.
        return SessionMember.getInstance() != null && SessionMember.isSharedMixerUsed();
    }

    /** @return true when no shared mixer is used or this member holds its control. */
    public static boolean isUnderControl() {
        // Without a shared mixer this is true whatever the control flag says.
        return !isUsingSharedMixer() || SessionMember.hasSharedMixerControl();
    }
}
