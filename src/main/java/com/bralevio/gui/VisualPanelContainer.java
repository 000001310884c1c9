/*
 * A container that places a wrapped visual panel at a point, and removes it.
 */
package com.bralevio.gui;

import java.awt.Point;

public interface VisualPanelContainer {

  void addVisualPanel(VisualPanelWrapper vpWrapper, Point pt);

  void removeVisualPanel(VisualPanelWrapper vpWrapper);
  
}
