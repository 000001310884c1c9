/*
 * Shows a small undecorated window with the application name and version centred in it. start
 * builds and shows the window and stop disposes of it. Both do their work in tasks posted to the
 * Swing event thread, so the two run in the order they were called.
 */
package com.bralevio.gui;

import com.bralevio.gui.misc.GuiConstants;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JWindow;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * デフォルトのスプラッシュ・ウインドウ (装飾のない小さなウインドウ).
 */
public class DefaultSplashWindow implements SplashWindow {

    private final String title;
    /**
     * Read and written only inside event-thread tasks.
     */
    private JWindow window = null;

    public DefaultSplashWindow(String appName, String version) {
        // The title places two spaces between the name and the version.
        this.title = appName + "  " + version; //$NON-NLS-1$
    }

    /**
     * コマンド・スレッドから呼ばれるので、表示は EDT で行う.
     */
    public void start() {
        SwingUtilities.invokeLater(() -> {
            window = new JWindow();
            JLabel label = new JLabel(title, SwingConstants.CENTER);
            label.setFont(GuiConstants.FONT_TITLE_20PT);
            label.setForeground(Color.WHITE);
            label.setOpaque(true);
            label.setBackground(new Color(0x20, 0x30, 0x48));
            label.setBorder(BorderFactory.createLineBorder(Color.GRAY));
            window.getContentPane().add(label, BorderLayout.CENTER);
            window.setSize(360, 160);
            // A null reference centres the window on the screen.
            window.setLocationRelativeTo(null);
            window.setVisible(true);
        });
    }

    public void stop() {
        SwingUtilities.invokeLater(() -> {
            // The null check makes stop a no-op if it runs before start's task or runs twice.
            if (window != null) {
                window.dispose();
                window = null;
            }
        });
    }
}
