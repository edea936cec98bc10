/*
 * Receives brush size and opacity changes, and the brush panel closing.
 */
package com.quasator.storyhighlightmaker.listener;

public interface BrushEditCallback {
  void setBrushSize(int size);
  void setOpacity(int opacity);
  void onBrushPanleHide();
}
