/*
 * Runs as the MIDlet that owns the display, the main menu canvas and a battle canvas that is
 * created once and then reused. It also holds the level titles, the story text and the per-level
 * dialogue, along with the random and drawing helpers. startApp shows the menu. Starting or
 * resuming a game goes through loadLevel, which builds a fixed 10x10 grid and unit list and hands
 * them to the battle canvas. Both canvases get this object in their constructors, which gives them
 * a reference to these helpers and screen-switching methods.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class StarCraft extends MIDlet{
    
    /**
     * Obtained once in the constructor; every screen change in this class goes through its
     * setCurrent.
     */
    public Display display;
    /**
     * Stays null until the first loadLevel call, then keeps the same instance for all later
     * levels.
     */
    public BattleCanvas gameScreen;
    public MainMenuCanvas menuScreen;
    public Random random;
    public boolean ready;
    public int selection;
    /**
     * Five titles, indexed 0 to 4 like the level column of dialogues.
     */
    public String[] titles;
    public String[] storyLines;
    /**
     * Sized [7][5] as [line][level]; row 6 of each level column holds that level's goal text
     * rather than a spoken line.
     */
    public String[][] dialogues;
    
    public StarCraft()
    {
        random=new Random();
        display = Display.getDisplay(this);
        menuScreen = new MainMenuCanvas(this);
	ready = true;
        
        titles=new String[5];
        titles[0]="燃烧的天空";
        titles[1]="最佳搭档";
        titles[2]="弃    卒";
        titles[3]="热血情怀";
        titles[4]="血战母巢";
        
        storyLines=new String[7];
        int i=0;
        storyLines[0]="有人说机枪兵在战斗中期望存活时间的是6秒,我的6秒钟即将结束,我一定要继续活下去…    -刻在人类碉堡墙壁的一句话";
        storyLines[1]="太空总署颁布法令与个人冒险者签订合同,开发宇宙中最有价值的能源体-晶矿,这些人被称为'淘金者'。";
        storyLines[2]="太空开拓殖民法第121条,自然人是开采晶矿责权法人,太空总署可以与其交换各种装备...第542条,试管人不是人,仅仅是自然人的工具...";
        storyLines[3]="第1107条,在太空中所出现的任何危险,太空总署都有权利采取任何措施,所有人员必须无条件服从...";
        storyLines[4]="在这里采集晶矿,我是唯一的自然人.剩下都是试管人,没有痛感,可以承受巨大的压力劳动。他们没有母体，没有亲情，同样不能拥有感情，包括她。";
        storyLines[5]="她是这里的医疗护士，美丽可爱,勇敢坚强。她曾经在战场上数次挽救过我的生命,但是法律规定,我不能喜欢她,因为她是试管人!";
        storyLines[6]="她很美丽，完全按照人类最完美的基因设计的，但是她只有一年的生命，据说这样可以最大限度的节省成本，我ft...";
        
        
        //对话按[句子][关卡]存放
        dialogues=new String[7][5];
        // i picks the row and is reset before each level's block, so every column is filled from
        // row 0 through row 6.
        i=0;
        dialogues[i][0]="冰，太空总署的联络信号接通了么？";i++;
        dialogues[i][0]="是的，主人。";i++;
        dialogues[i][0]="在你面前我不是主人，我只是和你同生共死的伙伴。";i++;
        dialogues[i][0]="是的，主人，但是我没有任何战斗力...";i++;
        dialogues[i][0]="冰，我想我会永远保护你。";i++;
        dialogues[i][0]="是，但是难道你不知道我们试管人只有一年的生命么？";i++;
        dialogues[i][0]="【过关要求】开采1200单位的晶矿，消灭所有的虫子，机枪兵和护士不能阵亡。";i++;
        
        i=0;
        dialogues[i][1]="快走，冰，这里的虫子很危险。";i++;
        dialogues[i][1]="你为何救我，根据法律，危险情况下你随时可以放弃我";i++;
        dialogues[i][1]="我是人，不是变态的法律，做不到见死不救！";i++;
        dialogues[i][1]="你和很多自然人不一样，他们从来没有把我们当作人。";i++;
        dialogues[i][1]="因为我喜欢你，一直都是把你当作我同生共死的同伴。";i++;
        dialogues[i][1]="谢谢你...";i++;
        dialogues[i][1]="【过关要求】开采5000单位的晶矿，并且顺利的送到B基地，机枪兵和护士不能阵亡。";i++;
        
        i=0;
        dialogues[i][2]="总部命令我们撤离该地区，他们考虑彻底毁掉这块基地";i++;
        dialogues[i][2]="但是太空穿梭机仅有一个仓位，不要管我，你快走！";i++;
        dialogues[i][2]="可是你答应过我们同生共死的！";i++;
        dialogues[i][2]="你疯了，为什么要放空舱返回太空梭。";i++;
        dialogues[i][2]="我仅仅是希望我能和所爱的人死在一起，难道有错么？";i++;
        dialogues[i][2]="你没有错，错过的是你对我的爱。";i++;
        dialogues[i][2]="【过关要求】努力的到达太空穿梭机旁边，消灭沿途的虫子，机枪兵和护士不能阵亡。";i++;
        
        i=0;
        dialogues[i][3]="这些恶心的虫子越来越多,快,我快挡不住了,你快走";i++;
        dialogues[i][3]="不,我要和你在一起！";i++;
        dialogues[i][3]="别傻了,你是政府公物,我搞坏了你,可是要赔偿的！";i++;
        dialogues[i][3]="你！！！";i++;
        dialogues[i][3]="你别怪我,我只是想让你活下去。";i++;
        dialogues[i][3]="我知道,你是在骗我,就让我们最佳拍档，继续携手。";i++;
        dialogues[i][3]="【过关要求】坚持10分钟，在虫子的围攻下，存活下来，机枪兵和护士不能阵亡。";i++;
        
        i=0;
        dialogues[i][4]="牺牲很容易，但是要看是否值得。";i++;
        dialogues[i][4]="我想过很多种死法，唯独没有想过和所爱的人死在一起";i++;
        dialogues[i][4]="我们还没有走到绝境，总部的支援很快就到了！";i++;
        dialogues[i][4]="我恐怕不行了，多么回忆和你躺在荒原仰望星空的感觉";i++;
        dialogues[i][4]="等到出去，我一定陪你，永远都在一起。";i++;
        dialogues[i][4]="即使死在这里，我也要化为尘土和你永不分离！";i++;
        dialogues[i][4]="【过关要求】出现了终极的飞虫，情况万分危急，消灭掉所有的虫子，存活下来，机枪兵和护士不能阵亡。";i++;
    }

    /**
     * The platform also calls startApp when resuming from a pause, so each resume returns to the
     * menu.
     */
    public void startApp() {
        showMenu();
    }
    
    public void pauseApp() { }
    
    public void destroyApp(boolean u) { }
    
    /**
     * destroyApp runs before notifyDestroyed so any cleanup happens while the MIDlet is still
     * alive.
     */
    public void terminate()
    {
        destroyApp(true);
        notifyDestroyed();
    }
    
    public void exitGame() { terminate(); }
    
    /**
     * Always rebuilds the level from scratch through loadLevel and does not switch the display
     * itself.
     */
    public void startNewGame() { loadLevel(); }
    
    public void showMenu()
    {
        display.setCurrent(menuScreen);
    }
    
    /**
     * Builds a fresh level instead of restoring earlier state. After loadLevel returns normally,
     * gameScreen is non-null, so the canvas is then shown.
     */
    public void resumeGame()
    {
	startNewGame();
        if (gameScreen != null) 
            display.setCurrent(gameScreen); 
    }
    
    /**
     * Returns null on any failure, including a missing resource, so callers have to cope with a
     * null image.
     */
    public Image loadImage(String file)
    {
        try {
            return Image.createImage(file);
        }
        catch (Exception e)
        {
            System.out.println("No pic "+file);
            return null;
        }
    }
    
    public void showAlert(String text)
    {
        // An alert with no explicit next screen returns to the screen that was current before it,
        // once the user dismisses it.
        Alert alert = new Alert("信息：",text,null, AlertType.INFO);
        // FOREVER keeps the alert up until the user dismisses it.
        alert.setTimeout(Alert.FOREVER);
        display.setCurrent(alert);
    }
    
    public int randomInt(int r)
    {
        // Shifting right by one with >>> clears the sign bit, so the modulo gives 0 to r-1 for
        // positive r. For example, nextInt() = -7 gives 2147483644, and %10 gives 4. r == 0
        // returns 0 to avoid division by zero.
        return r==0 ? 0 : (random.nextInt()>>>1)%r;
    }
    
    /**
     * Draws three black copies offset one pixel down, right and diagonally, then the white text on
     * top; anchor 20 is TOP|LEFT.
     */
    public void drawShadowText(Graphics g, String text, int x, int y)
    {
        g.setColor(0);
        g.drawString(text, x, y+1, 20);
        g.drawString(text, x+1, y, 20);
        g.drawString(text, x+1, y+1, 20);
        g.setColor(255,255,255);
        g.drawString(text, x, y, 20);
    }
    
    /**
     * The light top and left edges with dark bottom and right edges make it look raised. The edge
     * lines reach x+w and y+h, one pixel past the filled area.
     */
    public void drawRaisedBox(Graphics g, int x, int y, int w, int h)
    {
        g.setColor(17,35,85);
        g.fillRect(x,y,w,h);
        g.setColor(84,102,154);
        g.drawLine(x,y,x+w,y);
        g.drawLine(x,y,x,y+h);
        g.setColor(19,21,29);
        g.drawLine(x,y+h,x+w,y+h);
        g.drawLine(x+w,y,x+w,y+h);
    }
    
    /**
     * Same as drawRaisedBox with the edge colours swapped, so the box looks pressed in.
     */
    public void drawSunkenBox(Graphics g, int x, int y, int w, int h)
    {
        g.setColor(17,35,85);
        g.fillRect(x,y,w,h);
        g.setColor(19,21,29);
        g.drawLine(x,y,x+w,y);
        g.drawLine(x,y,x,y+h);
        g.setColor(84,102,154);
        g.drawLine(x,y+h,x+w,y+h);
        g.drawLine(x+w,y,x+w,y+h);
    }
    
    /**
     * Black fill with the sunken edge colouring.
     */
    public void drawDarkBox(Graphics g, int x, int y, int w, int h)
    {
        g.setColor(0,0,0);
        g.fillRect(x,y,w,h);
        g.setColor(19,21,29);
        g.drawLine(x,y,x+w,y);
        g.drawLine(x,y,x,y+h);
        g.setColor(84,102,154);
        g.drawLine(x,y+h,x+w,y+h);
        g.drawLine(x+w,y,x+w,y+h);
    }
    
    
    /**
     * Panel height is cis.length*h+5. selected must be a valid index into cis. For example, with
     * top=10, h=15 and selected=2, the highlight bar starts at y=44 with height 13, and the text
     * sits at y=46.
     */
    public void drawMenu(Graphics g, String[] cis, int top, int lft, int width, int h, int selected)
    {
        g.setColor(0,0,0);
        g.fillRect(lft,top,width,cis.length*h+5);
        g.setColor(0,255,0);
        g.drawRect(lft,top,width,cis.length*h+5);
        g.setColor(255,255,255);
        g.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL));	
        for (int i=0;i<cis.length;i++)
        {
            // Anchor 0 is treated as TOP|LEFT.
            g.drawString(cis[i],lft+5,top+6+i*h,0);
        }
        g.setColor(0,0,200);
        g.fillRect(lft+3,top+4+selected*h,width-7,h-2);
        g.setColor(0,255,0);
        g.drawRect(lft+3,top+4+selected*h,width-7,h-2);
        g.setColor(255,255,255);
        // The selected item is drawn again after the highlight fill, which would otherwise cover
        // its text.
        g.drawString(cis[selected],lft+5,top+6+selected*h,0);
    }

    /**
     * Only subPage 0 to 4 fill the array. Any other value leaves cis entries null, and drawString
     * then throws NullPointerException.
     */
    public void drawHelpPage(Graphics g, int subPage)
    {
        g.setColor(0,0,156);
        g.fillRect(4,4,120,122);
        g.setColor(255,255,0);
        g.drawRect(4,4,120,122);
        g.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL));
        
        String cis[]=new String[8];
        int i=0;
        g.setColor(255,255,255);
        int left_space =0;
        int top_space =2;
        switch(subPage)
        {
            // Every page fills exactly eight entries, which matches the fixed eight-row loop
            // below.
            case 0 : cis[i]="【游戏简介】  ";i++;
                     cis[i]="2104年，人类进入太";i++;
                     cis[i]="空大冒险时代。新奇";i++;
                     cis[i]="刺激的宇宙冒险需要";i++;
                     cis[i]="面对荒凉的星球，巨";i++;
                     cis[i]="大的财富和残忍的虫";i++;
                     cis[i]="族唯一不变的就是两";i++;
                     cis[i]="个人的真情。";i++;
                     break;
            case 1 : cis[i]="【使用规则】  ";i++;
                     cis[i]="机枪兵可以攻击敌人";i++;
                     cis[i]="保护同伴和采矿基地";i++;
                     cis[i]="护士可以给同伴补给";i++;
                     cis[i]="同时自己可恢复兵力";i++;
                     cis[i]="修建矿场可采集矿石";i++;
                     cis[i]="可使用宇宙币在基地";i++;
                     cis[i]="换取更好的装备。";i++;
                     break;
            case 2 : cis[i]="【操作方法】  ";i++;
                     cis[i]="方向键可控制人移动";i++;
                     cis[i]="5键可以指挥人开火";i++;
                     cis[i]="*键可切换不同角色";i++;
                     cis[i]="0键可以安设核能雷";i++;
                     cis[i]="#键可打开雷达地图";i++;
                     cis[i]="配合不同角色完成";i++;
                     cis[i]="每一关不同的任务";i++;
                     break;
            case 3 : cis[i]="【关于发行】";i++;
                     cis[i]="";i++;
                     cis[i]="";i++;
                     cis[i]="";i++;
                     cis[i]="";i++;
                     cis[i]="";i++;
                     cis[i]="";i++;
                     cis[i]="";i++;
                     break;
            case 4 : cis[i]="【关于开发】";i++;
                     cis[i]="";i++;
                     cis[i]="";i++;
                     cis[i]="";i++;
                     cis[i]="";i++;
                     cis[i]="";i++;
                     cis[i]="";i++;
                     cis[i]="";i++;
                     break;
        }
        // Rows are 15 pixels apart, starting at x=8, y=7.
        for (int i2=0;i2<8;i2++)
            g.drawString(cis[i2],left_space+8,top_space+5+i2*15,0);
        
        g.setColor(255,255,255);
        g.drawRect(117,6,6,118);
        // The scrollbar thumb is 23 pixels tall and moves 23 per page. Page 4 puts it at y=100 to
        // 122, inside the track that ends at 124.
        g.fillRect(119,8+23*subPage,3,23);
       
    }
    
    /**
     * Builds the same grid and unit list on every call, whatever level was chosen.
     */
    public void loadLevel()
    {
        int mapWidth = 10;
        int mapHeight = 10;
        
        int i,j;
        // The first index runs to mapHeight and the second to mapWidth. Every cell gets its own
        // UnitState, so only the cells listed below differ from the constructor's defaults.
        UnitState[][] mapState = new UnitState[mapHeight][mapWidth];
        for (i=0;i<mapHeight;i++)
        {
            for (j=0;j<mapWidth;j++)
            {
                mapState[i][j] = new UnitState();
            }
        }
        mapState[1][1].type = 2;
        mapState[2][1].type = 2;
        mapState[5][1].type = 5;
        
        mapState[1][2].type = 1;
        mapState[2][2].type = 1;
        mapState[3][2].type = 4;
        mapState[4][2].type = 5;
        mapState[5][2].type = 5;
        mapState[7][2].type = 2;
        
        mapState[2][3].type = 3;
        mapState[3][3].type = 4;
        mapState[6][3].type = 2;
        mapState[7][3].type = 1;
        
        mapState[2][4].type = 3;
        mapState[3][4].type = 4;
        mapState[4][4].type = 2;
        mapState[5][4].type = 2;
        mapState[6][4].type = 1;
        
        mapState[2][5].type = 1;
        mapState[3][5].type = 3;
        mapState[4][5].type = 4;
        mapState[5][5].type = 1;
        mapState[6][5].type = 1;
        
        mapState[3][6].type = 3;
        mapState[4][6].type = 4;
        mapState[7][6].type = 1;
        
        mapState[2][7].type = 5;
        mapState[3][7].type = 3;
        mapState[4][7].type = 4;
        
        mapState[1][8].type = 5;
        mapState[4][8].type = 1;
        
        mapState[1][1].target = 0;
        mapState[8][1].target = 1;
        mapState[6][7].target = 1;
        
        Vector units = new Vector();
        units.addElement(new Unit(0,1,2,0,1));
        units.addElement(new Unit(1,2,1,0,1));
        
        units.addElement(new Unit(2,4,5,1,0));
        units.addElement(new Unit(2,7,1,1,0));
        units.addElement(new Unit(2,7,4,1,0));
        
        units.addElement(new Unit(3,2,8,1,0));
        units.addElement(new Unit(3,4,9,1,0));
        // Creating the canvas only once means restarts reuse it; startLevel must reset whatever
        // the previous level left behind.
        if (gameScreen==null) gameScreen = new BattleCanvas(this);
        
        // The canvas is not made current here; resumeGame does that after this returns.
        gameScreen.startLevel(mapWidth,mapHeight,mapState,units,1);
        
    }
}
