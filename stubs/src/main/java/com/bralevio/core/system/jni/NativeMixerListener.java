// Stand-in for the native media module: mixer notifications.
package com.bralevio.core.system.jni;

import java.util.List;

/**
 * Told about the inputs of a mixer. Called from engine threads, never while an engine lock is
 * held; must not block.
 */
public interface NativeMixerListener {

    /**
     * An input was attached or detached, or its video size became known or changed.
     * @param inputs all inputs now attached, in attach order.
     */
    void onMixerInputsChanged(List<NativeMixerInput> inputs);
}
