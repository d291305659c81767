/*
 * Stand-in for the Nokia UI API's FullCanvas, which no package registry serves. It is not the
 * vendor's class: just a MIDP Canvas that takes the whole screen, which is all the game uses of it.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {

   protected FullCanvas() {
      setFullScreenMode(true);
   }
}
