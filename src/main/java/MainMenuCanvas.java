/*
 * Runs a full-screen front end with a title menu, five help pages, an intro story, a stage list
 * and a pre-stage dialogue. paint stacks these layers by their boolean flags and dialogStep.
 * keyPressed sends each key to one mode in a fixed priority, updates flags and cursors, then
 * repaints at once. typeText writes text one character per forced repaint, and needsBackground
 * makes each new text's background draw only on its first paint. Choosing the first stage plays
 * six dialogue steps, then hands control back through the game's resumeGame.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MainMenuCanvas extends FullCanvas {
   
   
   public StarCraft game;

   
   public int phase;

   
   /**
    * When false, the next key press only makes it true and shows the menu; that key is not
    * otherwise handled.
    */
   public boolean active;

   
   public Image itemIcon;

   
   /**
    * Whether the four-item menu is drawn over the title screen; the -6 key opens it and FIRE, -6
    * or -7 closes it.
    */
   public boolean showSubmenu;

   
   public boolean showMenu;

   
   public boolean showPanel;

   
   public boolean showStages;

   
   public String[] menuItems;

   
   public int menuTop;

   
   public int menuLeft;

   
   public int menuWidth;

   
   public int menuSpacing;

   
   /**
    * Index into menuItems, kept in 0 to 3 by wrapping in keyPressed.
    */
   public int menuCursor;

   
   public int screenWidth;

   
   public int screenHeight;

   
   /**
    * Help page index passed to the game's drawHelpPage, kept in 0 to 4 by wrapping.
    */
   public int panelCursor;

   
   public int listOffset;

   
   public String[] buttonLabels;

   
   public String[] optionLabels;

   
   public String[] helpLines;

   
   public int loadProgress;

   
   public int frameCount;

   
   public int tick;

   
   public String[] levelNames;

   
   /**
    * Index into the game's titles; drawStageList sets it to -1 when there are none.
    */
   public int listCursor;

   
   public int dialogStep;

   
   public boolean showIntro;

   
   /**
    * Only the single character typed most recently, painted at messageX, messageY.
    */
   public String message;

   
   public int messageX;

   
   public int messageY;

   
   /**
    * Set by typeText and cleared after one paint, so later paints in the same run draw only the
    * newest character.
    */
   public boolean needsBackground;

   
   /**
    * Index into the game's storyLines, reset to 0 when the intro ends or is skipped.
    */
   public int introLine;

   
   public MainMenuCanvas(StarCraft starcraft) {
      this.menuItems = new String[4];
      this.menuTop = 40;
      this.menuLeft = 2;
      this.menuWidth = 60;
      this.loadProgress = 0;
      this.dialogStep = -1;
      this.showIntro = false;
      this.message = "";
      this.needsBackground = true;
      this.introLine = 0;
      this.levelNames = new String[5];
      this.listCursor = 0;
      this.game = starcraft;
      this.itemIcon = this.game.loadImage("/item1.png");
      this.phase = 0;
      this.active = true;
      this.showPanel = false;
      this.showStages = false;
      this.showMenu = true;
      this.showSubmenu = false;
      this.menuItems[0] = "开始游戏";
      this.menuItems[1] = "加载进度";
      this.menuItems[2] = "游戏说明";
      this.menuItems[3] = "退出游戏";
      this.menuSpacing = 20;
      this.menuCursor = 0;
      // Screen size is read once here and used by drawMainMenu.
      this.screenWidth = this.getWidth();
      this.screenHeight = this.getHeight();
      this.panelCursor = 0;
      this.listOffset = 0;
      this.buttonLabels = new String[5];
      this.optionLabels = new String[4];
      this.helpLines = new String[3];
      this.frameCount = 0;
      this.tick = 0;
   }

   
   /**
    * Layers paint in order, so later ones cover earlier ones. The stage list is drawn after the
    * intro because showIntro can still be true when the stage list opens.
    */
   public void paint(Graphics graphics) {
      if(this.showIntro) {
         this.drawIntro(graphics);
      }

      if(this.showMenu) {
         this.drawMainMenu(graphics);
      }

      if(this.showPanel) {
         this.game.drawHelpPage(graphics, this.panelCursor);
      }

      if(this.showStages) {
         this.drawStageList(graphics);
      }

      // dialogStep -1 means no dialog; 0 to 5 index the dialogue being typed.
      if(this.dialogStep != -1) {
         this.drawDialog(graphics);
      }

   }

   public void drawMainMenu(Graphics graphics) {
      graphics.setColor(0, 0, 0);
      // Font.getFont(0, 0, 8) is the small plain system font, and 16 | 4 anchors images and text
      // at their top-left corner.
      graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
      Image image = this.game.loadImage("/firstP.png");
      graphics.drawImage(image, 34, 34, 16 | 4);
      graphics.setFont(Font.getFont(0, 0, 8));
      graphics.setColor(255, 255, 0);
      graphics.drawString("宇宙冒险史", 6, 6, 16 | 4);
      graphics.setColor(255, 255, 255);
      graphics.drawString("菜单", 8, 110, 16 | 4);
      graphics.setColor(0, 0, 255);
      graphics.drawRect(4, 4, 120, 120);
      graphics.setFont(Font.getFont(0, 1, 16));
      graphics.setColor(255, 90, 90);
      // Drawing the title twice, one pixel apart, thickens the bold large font.
      graphics.drawString("星际世纪", 31, 90, 16 | 4);
      graphics.drawString("星际世纪", 32, 90, 16 | 4);
      if(this.showSubmenu) {
         this.drawSubmenu(graphics);
      }

   }

   public void drawSubmenu(Graphics graphics) {
      this.game.drawMenu(graphics, this.menuItems, this.menuTop, this.menuLeft, this.menuWidth, this.menuSpacing, this.menuCursor);
   }

   
   /**
    * Rows are 20 px apart; for listCursor 2 the blue bar spans y 43 to 60 and the name sits at y
    * 45.
    */
   public void drawStageList(Graphics graphics) {
      graphics.setColor(0, 0, 0);
      graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
      if(this.game.titles.length > 0) {
         this.drawStageNames(graphics);
         // The bar is drawn after the white names so the chosen row shows black on blue, and the
         // icons come after both so they stay on top.
         this.drawStageHighlight(graphics);

         for(int i = 0; i < this.game.titles.length; ++i) {
            graphics.drawImage(this.itemIcon, 4, 2 + 20 * i, 0);
         }
      } else {
         graphics.drawString("无数据!", 10, 50, 0);
         // With no titles there is nothing to select.
         this.listCursor = -1;
      }

      graphics.setFont(Font.getFont(0, 0, 8));
      graphics.setColor(255, 255, 255);
      graphics.drawString("开始", 6, 110, 0);
      graphics.setColor(255, 255, 255);
      graphics.drawString("返回", 98, 110, 0);
   }

   
   public void drawStageNames(Graphics graphics) {
      graphics.setFont(Font.getFont(0, 0, 8));
      graphics.setColor(255, 255, 255);

      for(int i = 0; i < this.game.titles.length; ++i) {
         graphics.drawString(this.game.titles[i], 32, 5 + 20 * i, 0);
      }

   }

   
   public void drawStageHighlight(Graphics graphics) {
      graphics.setFont(Font.getFont(0, 0, 8));
      graphics.setColor(67, 151, 214);
      graphics.fillRect(2, 3 + 20 * this.listCursor, 124, 17);
      graphics.setColor(0, 0, 0);
      graphics.drawString(this.game.titles[this.listCursor], 32, 5 + 20 * this.listCursor, 0);
   }

   /**
    * The codes -6 and -7 act as the left and right soft keys, matching the labels drawn at the
    * bottom corners.
    */
   public void keyPressed(int keycode) {
      if(!this.active) {
         this.active = true;
         this.showMenu = true;
         this.repaint();
         this.serviceRepaints();
      } else {
         int action = this.getGameAction(keycode);
         // The menu takes keys only when no other mode is open; later branches are tried in the
         // order panel, stages, intro, dialogue.
         if(!this.showPanel && !this.showStages && !this.showIntro && this.dialogStep == -1) {
            // Wraps over four items: DOWN at 3 gives 0 and UP at 0 gives 3.
            if(action == DOWN) {
               ++this.menuCursor;
               if(this.menuCursor == 4) {
                  this.menuCursor = 0;
               }
            }

            if(action == UP) {
               --this.menuCursor;
               if(this.menuCursor == -1) {
                  this.menuCursor = 3;
               }
            }

            // FIRE activates the item under menuCursor whether or not the submenu is shown.
            if(action == FIRE) {
               this.activateMenuItem();
               this.showSubmenu = false;
            }

            // A first press opens the submenu at item 0; a second press activates the highlighted
            // item.
            if(keycode == -6) {
               if(!this.showSubmenu) {
                  this.showSubmenu = true;
                  this.menuCursor = 0;
               } else {
                  this.activateMenuItem();
                  this.showSubmenu = false;
               }
            }

            if(keycode == -7) {
               this.showSubmenu = false;
            }
         } else if(this.showPanel) {
            if(action == UP) {
               --this.panelCursor;
               if(this.panelCursor == -1) {
                  this.panelCursor = 4;
               }
            }

            if(action == DOWN) {
               ++this.panelCursor;
               if(this.panelCursor == 5) {
                  this.panelCursor = 0;
               }
            }

            if(keycode == -7 || keycode == -6 || action == FIRE) {
               this.showPanel = false;
            }
         } else if(this.showStages) {
            if(action == UP) {
               --this.listCursor;
               if(this.listCursor == -1) {
                  this.listCursor = this.game.titles.length - 1;
               }
            }

            if(action == DOWN) {
               ++this.listCursor;
               if(this.listCursor == this.game.titles.length) {
                  this.listCursor = 0;
               }
            }

            if(keycode == -7) {
               this.showStages = false;
               this.showMenu = true;
               this.showIntro = false;
            }

            if(keycode == -6) {
               // Only index 0 starts the game; any other row shows an alert.
               if(this.listCursor == 0) {
                  this.showIntro = false;
                  this.showStages = false;
                  this.dialogStep = 0;
                  this.game.selection = this.listCursor;
                  // Step 0 writes in the upper box, six characters per line, its first character
                  // landing at (40, 5).
                  this.typeText(this.game.dialogues[this.dialogStep][this.game.selection], 40, -8, 6);
               } else {
                  this.game.showAlert("试玩版只提供第一关！");
               }
            }
         } else if(this.showIntro) {
            if(keycode == -6 || action == FIRE) {
               // Each press types the next story line until the last one has been shown.
               if(this.introLine < this.game.storyLines.length - 1) {
                  ++this.introLine;
                  this.showIntro = true;
                  this.showMenu = false;
                  this.typeText(this.game.storyLines[this.introLine], 4, -8, 9);
               } else {
                  // showIntro stays true. Since showStages is tested first above, the stage
                  // list now takes the keys.
                  this.introLine = 0;
                  this.showStages = true;
               }
            }

            if(keycode == -7) {
               this.showStages = true;
               this.introLine = 0;
            }
         } else if(this.dialogStep != -1) {
            if(keycode == -6 || action == FIRE) {
               ++this.dialogStep;
               if(this.dialogStep < 6) {
                  // Even steps write at (42, -6) in the upper box and odd steps at (6, 54), so
                  // their first characters fall at y 7 and y 67, inside the upper and lower
                  // frames.
                  this.typeText(this.game.dialogues[this.dialogStep][this.game.selection], 40 - this.dialogStep % 2 * 36 + 2, -8 + this.dialogStep % 2 * 60 + 2, 6);
               } else {
                  // After step 5 the count reaches 6, the dialogue closes and play resumes.
                  this.game.resumeGame();
                  this.dialogStep = -1;
               }
            }

            // Skips the remaining dialogue.
            if(keycode == -7) {
               this.game.resumeGame();
               this.dialogStep = -1;
            }
         }

         // Every key handled in active mode ends with a forced repaint.
         this.repaint();
         this.serviceRepaints();
      }
   }

   public void activateMenuItem() {
      switch(this.menuCursor) {
      case 0:
         this.showIntro = true;
         this.showMenu = false;
         // Resumes the intro at the current introLine, which is reset to 0 when the intro
         // finishes or is skipped.
         this.typeText(this.game.storyLines[this.introLine], 4, -8, 9);
         break;
      case 1:
         this.game.showAlert("试玩版不提供游戏保存！");
         break;
      case 2:
         // The forced repaint shows the help panel before keyPressed repaints again.
         this.showPanel = true;
         this.repaint();
         this.serviceRepaints();
         break;
      case 3:
         this.game.exitGame();
      }

   }

   
   /**
    * The upper frame spans y 2 to 62 and the lower y 64 to 124, matching the two places the
    * dialogue is typed.
    */
   public void drawDialog(Graphics graphics) {
      if(this.needsBackground) {
         Image image = this.game.loadImage("/x1.png");
         Image image2 = this.game.loadImage("/y1.png");
         graphics.setColor(0, 0, 0);
         graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
         graphics.setColor(0, 0, 255);
         graphics.drawRect(2, 2, 124, 60);
         graphics.drawRect(2, 64, 124, 60);
         graphics.drawImage(image, 4, 4, 16 | 4);
         graphics.drawImage(image2, 90, 90, 16 | 4);
         graphics.setFont(Font.getFont(0, 0, 8));
         graphics.setColor(255, 255, 255);
         graphics.drawString("继续", 2, 115, 0);
         graphics.drawString("跳过", 102, 115, 0);
         this.needsBackground = false;
      }

      graphics.setFont(Font.getFont(0, 0, 8));
      this.game.drawShadowText(graphics, this.message, this.messageX, this.messageY);
   }

   /**
    * The background image is painted only on a text's first paint; after that only the newest
    * character is drawn.
    */
   public void drawIntro(Graphics graphics) {
      if(this.needsBackground) {
         Image image = this.game.loadImage("/back.png");
         graphics.drawImage(image, 0, 0, 16 | 4);
         this.needsBackground = false;
         graphics.setFont(Font.getFont(0, 0, 8));
         graphics.setColor(255, 255, 255);
      }

      graphics.setFont(Font.getFont(0, 0, 8));
      this.game.drawShadowText(graphics, this.message, this.messageX, this.messageY);
   }

   
   // Paints src one character per repaint, starting a new line every maxLength characters.
   public void typeText(String src, int startX, int startY, int maxLength) {
      // Makes the next paint draw the background before any character.
      this.needsBackground = true;
      int len = 13;
      this.messageX = startX;
      this.messageY = startY;

      for(int i = 0; i < src.length(); ++i) {
         this.message = src.substring(i, i + 1);
         // Each character moves 13 px right of the one before.
         this.messageX += len;
         // This also holds at i 0, so the first character starts one line down at startX; with
         // startY -8 and maxLength 6, characters 0 to 5 sit at y 5 and character 6 starts y 18.
         if(i % maxLength == 0) {
            this.messageY += len;
            this.messageX = startX;
         }

         // The loop runs in the caller's thread, so the caller, such as keyPressed, waits until
         // the whole string is typed.
         this.repaint();
         this.serviceRepaints();
         this.delay(6);
      }

   }

   
   /**
    * Any exception thrown during the sleep, including an interrupt, is ignored.
    */
   private void delay(int ms) {
      try {
         Thread.sleep(ms);
      } catch (Exception e) {
      }

   }
}
