package com.bralevio.gui.visual;

import com.bralevio.api.stream.SharedMixerChecker;
import com.bralevio.gui.MfsGui;
import com.bralevio.gui.control.VideoMixer;

import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

/**
 * Maps wheel rotation, together with modifier keys, to video box changes on the mixer.
 */
public class MouseWheelHandler implements MouseWheelListener {

    private VideoMixer vidMix = null;

    MouseWheelHandler() {
        // Nothing to be done!!
    }

    @Override
    public void mouseWheelMoved(MouseWheelEvent ev) {
        if (MfsGui.isRestrictedOperationMode()) {
            // Nothing to be done unless clearing restricted operation mode
            return;
        }

        // If the video mixer is not under control,
        // no operation can be performed.
        boolean hasCtl = SharedMixerChecker.isUnderControl();
        if (!hasCtl) {
            return;
        }

        // The sign gives the direction and the magnitude can exceed one on fast scrolls; both are
        // passed through unchanged.
        int dir = ev.getWheelRotation();
        int modifiers = ev.getModifiersEx();

        // Any modifier, including a held mouse button, leaves the plain rotate path; several
        // modifiers can trigger more than one action in the same event.
        if (modifiers == 0) {
            // The wheel has been only rotated!!
            vidMix.rotateVideoBoxInput(dir);
        } else {
            // The wheel has been rotated with that any modifier was pressed!!

            // Change the transparent level of on-screen overlap
            if ((modifiers & MouseWheelEvent.SHIFT_DOWN_MASK) != 0) {
                vidMix.changeVideoBoxAlphaValue(dir);
            }

            // Locate the selected video input coordinates
            if ((modifiers & MouseWheelEvent.BUTTON2_DOWN_MASK) != 0
                    || (modifiers & MouseWheelEvent.CTRL_DOWN_MASK) != 0) {
                vidMix.rotateVideoBoxLocation(dir);
            }

            // Change the preserving or expanding of space ratio
            if ((modifiers & MouseWheelEvent.ALT_DOWN_MASK) != 0) {
                boolean isInRange = vidMix.changeVideoBoxSpaceRatio(dir);
                // At the end of the ratio range the same wheel step falls through to rotating the
                // input.
                if (!isInRange) {
                    // Out of range: rotate the input instead
                    vidMix.rotateVideoBoxInput(dir);
                }
            }
        }
    }

    void setVideoMixer(VideoMixer vidMix) {
        this.vidMix = vidMix;
    }
}
