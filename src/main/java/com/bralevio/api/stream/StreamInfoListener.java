package com.bralevio.api.stream;

import com.bralevio.protocol.StreamInfo;

/**
 * Receives the streams found by StreamInfoManager.refreshSourceStreamInfoList (any thread).
 */
public interface StreamInfoListener {

    /**
     * @param outInf one outgoing stream of a source node.
     */
    void streamInfoAdded(StreamInfo outInf);
}
