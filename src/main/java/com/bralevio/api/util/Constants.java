package com.bralevio.api.util;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Labels shared by all dialogs. They are also used as action commands, so they must differ from
 * the other button labels of a dialog.
 */
public final class Constants {

    private static final String BUNDLE_NAME = "com.bralevio.api.util.messages"; //$NON-NLS-1$

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    /** The label of the OK button. */
    public static final String STR_OK = getString("Constants.0"); //$NON-NLS-1$
    /** The label of the Cancel button. */
    public static final String STR_CANCEL = getString("Constants.1"); //$NON-NLS-1$

    private Constants() {
    }

    private static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            // A missing key yields "!key!", e.g. "!Constants.0!", instead of throwing, so the
            // class still loads. Such a label then also serves as the action command.
            return '!' + key + '!';
        }
    }
}
