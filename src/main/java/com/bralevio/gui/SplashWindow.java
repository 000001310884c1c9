/*
 * A splash window that can be started and stopped.
 */
package com.bralevio.gui;

public interface SplashWindow {

  void start();

  void stop();
}
