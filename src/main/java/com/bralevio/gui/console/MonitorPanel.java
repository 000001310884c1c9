/*
 * Paints a scrolling strip chart: a black background, a green grid, any number of line graphs and
 * straight lines, and a one-line text legend below. Callers create series with addLineGraph and
 * addStraightLine, set the vertical scale with setMaxValue, and call drawGraph() each tick. Each
 * tick moves the vertical grid lines by one pixel and requests a repaint. Every paint recomputes
 * the graph rectangle from the current size, then draws the grid, then the series, then the label,
 * so later layers sit on top. The series lists, maxVal and columnInc are shared between those
 * caller methods and the painting code.
 */
package com.bralevio.gui.console;

import com.bralevio.gui.misc.GuiConstants;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

/**
 * Panel for monitoring.
 */
@SuppressWarnings("serial")
public class MonitorPanel extends JPanel {

  /**
   * One legend entry per labelled graph: the label, its last value and a trailing space. For
   * example, label "In" with last value 42 gives "In42 ".
   */
  private static final String STR_LABEL_VALUE = "%s%d "; //$NON-NLS-1$
  private static final String STR_LABEL_UNIT = "%s"; //$NON-NLS-1$

  private static final int LEFT_MARGIN = 2;
  private static final int RIGHT_MARGIN = 2;
  private static final int TOP_MARGIN = 2;
  private static final int BOTTOM_MARGIN = 2;

  /**
   * Number of horizontal bands; the graph height is trimmed to a multiple of it.
   */
  private static final int GRAPH_ROWS = 10;
  /**
   * Pixel spacing between vertical grid lines, and also the value at which columnInc wraps back to
   * 0.
   */
  private static final int GRID_WIDTH = 10;

  private static final int LABEL_HGAP = 1;

  private static final Color CLR_RECT = new Color(20, 90, 50);
  private static final Color CLR_BACKGROUND = Color.BLACK;
  private static final Color CLR_STRING = new Color(160, 170, 170);

  // Data for rendering this component.
  private String measureLabel = null;
  /**
   * Legend line height, measured on the first paint as the 12pt text height plus TOP_MARGIN; 0
   * means it has not been measured yet.
   */
  private int fontHeight = 0;
  private int maxVal = 0;
  /**
   * Offset from 0 to GRID_WIDTH-1 subtracted from the right edge when placing vertical lines.
   * Raising it each tick makes the grid appear to move left.
   */
  private int columnInc = 0;
  private List<LineGraph> lsLineGraph = null;
  private List<StraightLine> lsStraightLine = null;

  /**
   * Constructor.
   */
  public MonitorPanel() {
    columnInc = 0;
    lsLineGraph = new ArrayList<>();
    lsStraightLine = new ArrayList<>();
  }

  // Add Line Graph.
  //
  public LineGraph addLineGraph() {
    LineGraph lineGraph = new LineGraph();
    lsLineGraph.add(lineGraph);
    return lineGraph;
  }

  // Delete Line Graph.
  //
  public void deleteLineGraph(LineGraph lineGraph) {
    lsLineGraph.remove(lineGraph);
  }

  // Add Straight Line.
  //
  public StraightLine addStraightLine() {
    StraightLine stLine = new StraightLine();
    lsStraightLine.add(stLine);
    return stLine;
  }

  // Delete Straight Line.
  //
  public void deleteStraightLine(StraightLine stLine) {
    lsStraightLine.remove(stLine);
  }

  // Clear.
  //
  public void clear() {
    for (LineGraph lineGraph : lsLineGraph) {
      lineGraph.clear();
    }
    for (StraightLine stLine : lsStraightLine) {
      stLine.clear();
    }
    // Only series data is reset; maxVal, the measure label and the grid offset keep their values.
    repaint();
  }

  // Set Max-Value.
  //
  public void setMaxValue(int maxVal) {
    this.maxVal = maxVal;
  }

  // Set Measure-Label.
  //
  public void setMeasureLabel(String measureLabel) {
    this.measureLabel = measureLabel;
  }

  // Draw Graph.
  //
  public void drawGraph() {
    // When the offset reaches 10 it wraps to 0. For example, 9 becomes 10 and then 0, so every 10
    // ticks the grid returns to its start.
    columnInc++;
    if (columnInc >= GRID_WIDTH) {
      columnInc = 0;
    }
    repaint();
  }

  // javax.swing.JComponent
  // protected void paintComponent(Graphics)
  //
  @Override
  public void paintComponent(Graphics g) {
    drawGraph((Graphics2D)g);
  }

  // Draw Graph.
  //
  private void drawGraph(Graphics2D g2d) {
    // Get font height.
    if (fontHeight == 0) {
      FontMetrics fm = g2d.getFontMetrics(GuiConstants.FONT_TEXT_12PT);
      // Measured through the Graphics' font metrics once, then reused on every later paint.
      fontHeight = fm.getHeight() + TOP_MARGIN;
    }
    // Get current component dimension.
    Dimension dimCur = this.getSize();
    // Nothing is drawn before layout has given the panel a size.
    if ((dimCur.height <= 0) || (dimCur.width <= 0)) {
      return;
    }
    // Calculate graph rectangle.
    int graphX = LEFT_MARGIN;
    int graphY = TOP_MARGIN;
    int graphW = dimCur.width - (LEFT_MARGIN + RIGHT_MARGIN);
    // Reserves the legend line and the bottom margin below the graph.
    int graphH = dimCur.height - (fontHeight + BOTTOM_MARGIN);
    // Trims to a multiple of GRAPH_ROWS so rows are whole pixels. For example, 181 becomes 180,
    // giving 10 rows of 18 pixels.
    graphH = graphH - (graphH % GRAPH_ROWS);
    Rectangle rect = new Rectangle(graphX, graphY, graphW, graphH);
    // Clear background.
    g2d.setBackground(CLR_BACKGROUND);
    // Clears the whole component, including margins and the legend area, before drawing.
    g2d.clearRect(0, 0, dimCur.width, dimCur.height);
    // Draw graph.
    drawGrid(g2d, rect);
    drawLines(g2d, rect);
    drawLabel(g2d, rect);
  }

  // Draw Grid.
  //
  private void drawGrid(Graphics2D g2d, Rectangle rect) {
    g2d.setColor(CLR_RECT);
    g2d.drawRect(rect.x, rect.y, rect.width, rect.height);
    // Draw Grid Row (skipped when the graph is too small to hold rows).
    int graphRow = rect.height / GRAPH_ROWS;
    if (graphRow > 0) {
      // Steps from the top edge to the bottom edge inclusive, so 10 rows give 11 lines, both
      // borders included.
      for (int y = rect.y; y <= (rect.height + rect.y); y += graphRow) {
        g2d.drawLine(rect.x, y, rect.x + rect.width, y);
      }
    }
    // Draw Grid Column.
    int width = rect.x + rect.width;
    int height = rect.y + rect.height;
    // Starts at the right edge minus the offset and steps left until the left edge. For example,
    // with the right edge at 102 and columnInc 3, lines fall at 99, 89 and so on down to 9.
    for (int x = width - columnInc; x > rect.x; x -= GRID_WIDTH) {
      g2d.drawLine(x, rect.y, x, height);
    }
  }

  // Draw Lines.
  //
  private void drawLines(Graphics2D g2d, Rectangle rect) {
    for (LineGraph graph : lsLineGraph) {
      // Every series receives the same rectangle and maxVal, so they all share one vertical scale.
      graph.drawLineGraph(g2d, rect, maxVal);
    }
    for (StraightLine line : lsStraightLine) {
      line.drawStraightLine(g2d, rect, maxVal);
    }
  }

  // Draw Label.
  //
  private void drawLabel(Graphics2D g2d, Rectangle rect) {
    // Build label string.
    StringBuilder sb = new StringBuilder();
    for (LineGraph lineGraph : lsLineGraph) {
      String label = lineGraph.getLabel();
      // Graphs without a label are left out of the legend.
      if (label != null) {
        sb.append(String.format(STR_LABEL_VALUE, label,
            lineGraph.getLastValue()));
      }
    }
    if (measureLabel != null) {
      sb.append(String.format(STR_LABEL_UNIT, measureLabel));
    }
    // The legend baseline sits one fontHeight below the graph bottom, less the 1-pixel LABEL_HGAP.
    float baseline = rect.y + rect.height + fontHeight - LABEL_HGAP;
    // Draw label string.
    g2d.setFont(GuiConstants.FONT_TEXT_12PT);
    g2d.setColor(CLR_STRING);
    g2d.drawString(sb.toString(), LEFT_MARGIN, baseline);
  }

}
