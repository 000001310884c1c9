package com.bralevio.api.stream;

import java.util.List;

/**
 * Names the mixers of this node.
 */
public final class MixerSourceManager {

    /** IO name of the system mixer (the mixer of the main window). */
    private static final String STR_SYSTEM_MIXER = "System Mixer"; //$NON-NLS-1$

    private static final MixerSourceManager INSTANCE = new MixerSourceManager();

    private MixerSourceManager() {
    }

    public static MixerSourceManager getInstance() {
        return INSTANCE;
    }

    /** @return the IO name of the system mixer. */
    public String getSystemMixerIoName() {
        // A fixed name, not taken from the message bundle, so it does not change with the locale.
        return STR_SYSTEM_MIXER;
    }

    /** @return the mixers running on this node (same as StreamPerformer.getMixerSourceList). */
    public List<MixerSource> getMixerSourceList() {
        return StreamPerformer.getMixerSourceList();
    }

    /** @return the running mixer of that IO name, or null. */
    public MixerSource getMixerSource(String ioName) {
        for (MixerSource src : getMixerSourceList()) {
            // Exact, case-sensitive match; the first mixer found wins, and a null name never
            // matches.
            if (src.getIoName().equals(ioName)) {
                return src;
            }
        }
        return null;
    }
}
