/*
 * Looks up localized session dialog strings from a resource bundle that is loaded once, when the
 * class initializes.
 */
package com.bralevio.gui.dialog.session;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
    private static final String BUNDLE_NAME = "com.bralevio.gui.dialog.session.messages"; //$NON-NLS-1$

    private static final ResourceBundle RESOURCE_BUNDLE =
            ResourceBundle.getBundle(BUNDLE_NAME);

    private Messages() {
    }

    public static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        }
        catch (MissingResourceException e) {
            // A missing key yields the key in exclamation marks, for example
            // !JoinSessionDialog.0!, instead of throwing.
            return '!' + key + '!';
        }
    }
}
