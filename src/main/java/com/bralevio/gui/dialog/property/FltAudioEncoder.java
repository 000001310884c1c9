package com.bralevio.gui.dialog.property;

import com.bralevio.api.stream.InternalComponentManager;
import com.bralevio.api.system.SystemProperty;

import java.awt.Component;
import java.util.List;

/**
 * Shows supported (registered) and selected internal audio encoder filters.
 * 
 */
public class FltAudioEncoder extends PropertyPanel
{
    // Resource variables.
    private static final String TITLE_PANEL = Messages
            .getString("PnlExtAudioEncoder.0");
    private static final String STR_AUD_REG_LABEL = Messages
            .getString("PnlExtAudioEncoder.1");
    private static final String STR_AUD_SEL_LABEL = Messages
            .getString("PnlExtAudioEncoder.2");

    // Fields.
    private FltFilterSelector pnlFltSelector = null;

    /**
     * {@link PropertyPanel#PropertyPanel()}
     */
    public FltAudioEncoder()
    {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString()
    {
        return TITLE_PANEL;
    }

    /**
     * Sets the current encoder names to this object.
     * 
     * @param p
     */
    @Override
    public void setSystemProperty(SystemProperty p)
    {
        // The configured encoder names are shown as selected; the registered list itself comes
        // from setupMainPanel.
        String[] audEncs = p.getExtAudioEncoderNames();
        pnlFltSelector.setSelectedFilterNames(audEncs);
    }

    /**
     * Stores settings of this panel to the property.
     * 
     * @param p
     */
    @Override
    public void updateSystemProperty(SystemProperty p)
    {
        // The order of the returned names is what gets stored in the property.
        String[] audEncs = pnlFltSelector.getSelectedFilterNames();
        p.setExtAudioEncoderNames(audEncs);
    }

    /*
     * Setup UI.
     */
    @Override
    protected Component setupMainPanel()
    {
        // Retrieve registered encoder's names.
        InternalComponentManager icMgr = InternalComponentManager.getInstance();
        // The registered names are read once when the panel is built, so encoders registered later
        // do not appear until a new panel is made.
        List<String> lsAudEncName = icMgr.getInternalAudioEncoderList();

        pnlFltSelector = new FltFilterSelector(STR_AUD_REG_LABEL,
                STR_AUD_SEL_LABEL, lsAudEncName);
        return pnlFltSelector;
    }
}
