package Hunter;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Holds the game's state, turns key presses into the flags that GameThread reads, paints each
 * screen and carries the hunting rules that the loop calls.
 */
public class GameCanvas extends Canvas
{
    static final int SOFT_LEFT = -6;
    static final int SOFT_RIGHT = -7;
    static final int CLEAR = -8;

    static final int SEASON_TICKS = 1200;
    static final int FIELD_UNITS = 6;

    static final String[] MENU_ITEMS = {"开始游戏", "存档", "帮助", "设置", "关于", "退出"};
    static final String[] LABELS =
        {"帮助\n方向键或4/6选择，5或左软键确定。\n狩猎：左软键或7选定猎物，4/2/6/8调整瞄准，5开始瞄高度，再按5放箭。\n9或#进入商店，右软键返回。",
         "关于\n猎人\n弓箭狩猎游戏"};

    Display display;
    Random random = new Random();
    Hunter_2 midlet;
    ScoreStore scoreStore;
    Image bgImage = null;
    Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    // Cleared by Hunter_2.quit(); GameThread runs while it is set.
    boolean alive = true;

    // key flags: 1 from a press until the loop handles it or refresh() clears it
    int keyPressed = 0;
    int key2 = 0;
    int key3 = 0;
    int key4 = 0;
    int key5 = 0;
    int key6 = 0;
    int key7 = 0;
    int key8 = 0;
    int key9 = 0;
    int keyUp = 0;
    int keyDown = 0;
    int keyLeft = 0;
    int keyRight = 0;
    int keySelect = 0;
    int keyConfirm = 0;
    int keySkip = 0;
    int keyStart = 0;
    int keyBack = 0;

    // screens and their tick counters
    int mode = -33;
    int mode_s = 0;
    int mode_s1 = 0;
    int mode_sf = 0;
    int mode_sss = 0;
    int mode_s06 = 0;
    int mode_h = 0;
    int mode_7712 = 0;
    int menuSlide = 0;
    int menuLocked = 0;
    int nextMode = 0;
    int selected = 0;
    int fla = 0;
    boolean fl = false;
    static int animFrame = 0;
    static int frames = 0;

    // text box
    String text = "";
    int textX = 0;
    int textY = 0;
    int textWidth = 176;
    int textHeight = 220;
    int labelId = 0;
    int savedLabel = 1;

    // options
    int soundLevel = 0;
    int optionIndex = 0;
    int savedOption = 0;
    int optionMode = 0;
    int levelChoice = 0;

    // slots
    int lastSlot = -1;
    int slotPage = 0;
    int slot = 0;
    int dialogState = 0;
    int nameState = 0;
    int choiceIndex = 0;
    char[] nameChars = new char[5];
    int nameLength = 0;

    // the hunter: score, money, strength, owned bows and rings, records
    static int score = 0;
    static int money = 0;
    int coins = 0;
    int[] digits = new int[4];
    int[] altDigits = new int[4];
    int bestRecord = 0;
    int expGained = 0;
    int displayedScore = 0;
    int activeTicks = 0;

    // the season and the shop
    int phase = 0;
    int timeLeft = 0;
    int menuCursor = 0;
    int prevMenuCursor = 0;
    int menuOffset = 0;
    int activeFlag = 0;
    int afterAction = 0;
    int noMoney = 0;
    int alreadyOwned = 0;
    int purchased = 0;

    // the field, its units and the shot
    int screenWidth = 176;
    int mapEnd = 176;
    int targetA = 40;
    int targetB = 130;
    int targetC = 88;
    int cameraOffset = 0;
    Enemy[] units = new Enemy[9];
    int unitCount = 0;
    int unitIdx = -1;
    int targetIdx = -1;
    int lockIdx = -1;
    int shotState = 0;
    int lockX = 0;
    int lockY = 0;
    int powerX = 0;
    int powerY = 0;
    int offsetX = 0;
    int offsetY = 0;
    int powerBar = 0;
    int targetPower = 0;
    int missFlag = 0;
    int stateFrames = 0;
    int phaseAnim = 0;
    int arrowPos = 0;
    int arrowDir = 1;
    int arrowTicks = 0;
    int speedMs = 0;
    int swing = 0;
    int tiltA = 0;
    int tiltB = 0;
    int hintTimer = 0;
    int introPending = 0;
    int bulletCount = 0;
    int[] bulletX = new int[10];
    int[] bulletY = new int[10];
    int[] bulletSpeed = new int[10];

    public GameCanvas(Display display, Hunter_2 midlet)
    {
        this.display = display;
        this.midlet = midlet;
        setFullScreenMode(true);
        scoreStore = new ScoreStore();
    }

    public void start()
    {
        display.setCurrent(this);
    }

    protected void keyPressed(int keyCode)
    {
        keyPressed = 1;
        if(keyCode == KEY_NUM2)
            key2 = 1;
        else if(keyCode == KEY_NUM3)
            key3 = 1;
        else if(keyCode == KEY_NUM4)
            key4 = 1;
        else if(keyCode == KEY_NUM5)
            key5 = 1;
        else if(keyCode == KEY_NUM6)
            key6 = 1;
        else if(keyCode == KEY_NUM7)
            key7 = 1;
        else if(keyCode == KEY_NUM8)
            key8 = 1;
        else if(keyCode == KEY_NUM9)
            key9 = 1;
        else if(keyCode == KEY_STAR)
            keySkip = 1;
        else if(keyCode == KEY_POUND)
            keyStart = 1;
        else if(keyCode == SOFT_LEFT)
            keySelect = 1;
        else if(keyCode == SOFT_RIGHT)
            keyConfirm = 1;
        else if(keyCode == CLEAR)
            keyBack = 1;
        else
        {
            int action = getGameAction(keyCode);
            if(action == UP)
            {
                keyUp = 1;
                key2 = 1;
            }
            else if(action == DOWN)
            {
                keyDown = 1;
                key8 = 1;
            }
            else if(action == LEFT)
            {
                keyLeft = 1;
                key4 = 1;
            }
            else if(action == RIGHT)
            {
                keyRight = 1;
                key6 = 1;
            }
            else if(action == FIRE)
                key5 = 1;
        }
    }

    /**
     * The press has been handled: every key flag is cleared and the screen repainted.
     */
    void refresh()
    {
        keyPressed = 0;
        key2 = key3 = key4 = key5 = key6 = key7 = key8 = key9 = 0;
        keyUp = keyDown = keyLeft = keyRight = 0;
        keySelect = keyConfirm = keySkip = keyStart = keyBack = 0;
        repaint();
    }

    void loadImages()
    {
        try
        {
            bgImage = Image.createImage("/bg.png");
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
    }

    void resetRound()
    {
        text = "";
        textX = 0;
        textY = 0;
        textWidth = screenWidth;
        textHeight = 220;
    }

    void showLabel(int id)
    {
        text = LABELS[id];
    }

    void showLabelAt(int width, int height)
    {
        textWidth = width;
        textHeight = height;
    }

    void showText(String s, int x, int y)
    {
        text = s;
        textX = x;
        textY = y;
    }

    /**
     * Lays out a new season: a fresh field of units, the season's time, no target and the
     * season's counters cleared. The phase is left to the caller.
     */
    void prepareSlot()
    {
        tiltA = 0;
        tiltB = 0;
        unitCount = FIELD_UNITS;
        for(int i = 0; i < unitCount; i++)
            spawnUnit(i);
        timeLeft = SEASON_TICKS;
        cameraOffset = 0;
        targetIdx = -1;
        lockIdx = -1;
        unitIdx = -1;
        shotState = 0;
        missFlag = 0;
        swing = 0;
        hintTimer = 0;
        introPending = 0;
        expGained = 0;
        displayedScore = 0;
        bulletCount = 0;
        powerX = 0;
        powerY = 0;
    }

    /**
     * Puts a new animal of a random type at units[i]. The last unit, brought back after its wait
     * (tiltB above 0), is the type 8 animal, which enters from the left edge and is moved only by
     * its drift.
     */
    void spawnUnit(int i)
    {
        int type = roll(8);
        int x = roll(mapEnd);
        int speed = 1 + roll(3);
        if(tiltB > 0 && i == unitCount - 1)
        {
            type = 8;
            x = 0;
            speed = 0;
        }
        units[i] = new Enemy(this, x, 10 + roll(61), 1 + roll(2), speed, type, i);
    }

    int roll(int n)
    {
        return Math.abs(random.nextInt() % n);
    }

    void removeUnit(int i)
    {
    }

    void compactUnits()
    {
    }

    void updateUnits()
    {
    }

    void setAction(int action)
    {
    }

    void selectNext()
    {
    }

    void fire()
    {
    }

    void dropBullet(int i)
    {
    }

    void recordHit()
    {
    }

    void openMenu()
    {
    }

    /**
     * Stores the season in the slot being played, bows and rings as four digits each, and leads
     * back to the menu.
     */
    void endSeason()
    {
        int index = lastSlot;
        if(slotPage == 1)
            index += 3;
        scoreStore.scores[index] = score;
        scoreStore.levels[index] = money;
        scoreStore.coins[index] = coins;
        scoreStore.times[index] = digits[0] * 1000 + digits[1] * 100 + digits[2] * 10 + digits[3];
        scoreStore.kills[index] = altDigits[0] * 1000 + altDigits[1] * 100 + altDigits[2] * 10 + altDigits[3];
        scoreStore.bonuses[index] = bestRecord;
        scoreStore.saveAll();
        nextMode = 665;
        phase = 1;
    }

    protected void paint(Graphics g)
    {
        int w = getWidth();
        int h = getHeight();
        g.setFont(font);
        g.setColor(0x103010);
        g.fillRect(0, 0, w, h);
        if(bgImage != null)
            g.drawImage(bgImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        g.setColor(0xFFFFFF);
        if(mode == -33 || mode == -32 || mode == 401)
        {
            centre(g, "猎 人", h / 2 - 20);
            centre(g, mode == -32 ? "弓箭狩猎" : "HUNTER", h / 2);
        } else
        if(mode == -1)
            centre(g, "按任意键继续", h / 2);
        else
        if(mode == -2 || mode == -3)
            centre(g, "载入中...", h / 2);
        else
        if(mode == 3)
            paintMenu(g, w, h);
        else
        if(mode == 409)
            paintText(g, (w - textWidth) / 2, 20, textWidth);
        else
        if(mode == 10)
            paintOptions(g, w, h);
        else
        if(mode == 404 || mode == 201)
            paintPage(g, w, h);
        else
        if(mode == 202)
            paintSlots(g, w, h);
        else
        if(mode == 505 || mode == -5 || mode == 101)
            centre(g, "狩猎季开始", h / 2);
        else
        if(mode == 555)
            centre(g, "再见", h / 2);
        else
            centre(g, "...", h / 2);
    }

    void centre(Graphics g, String s, int y)
    {
        g.drawString(s, getWidth() / 2, y, Graphics.TOP | Graphics.HCENTER);
    }

    void paintMenu(Graphics g, int w, int h)
    {
        int top = (h - MENU_ITEMS.length * 20) / 2;
        for(int i = 0; i < MENU_ITEMS.length; i++)
        {
            String item = MENU_ITEMS[i];
            if(i == 0 && lastSlot != -1)
                item = "继续游戏";
            if(i == mode_7712)
            {
                g.setColor(0x806020);
                g.fillRect(30, top + i * 20 - 2, w - 60, 18);
            }
            g.setColor(0xFFFFFF);
            centre(g, item, top + i * 20);
        }
    }

    void paintOptions(Graphics g, int w, int h)
    {
        g.setColor(0x806020);
        g.fillRect(10, 58 + optionMode * 40, w - 20, 30);
        g.setColor(0xFFFFFF);
        centre(g, "设置", 20);
        g.drawString("模式：< " + (optionIndex + 1) + " >", 20, 64, Graphics.TOP | Graphics.LEFT);
        g.drawString("音量：" + soundLevel, 20, 104, Graphics.TOP | Graphics.LEFT);
        for(int i = 0; i < 10; i++)
        {
            if(i < soundLevel)
                g.fillRect(80 + i * 8, 106, 6, 10);
            else
                g.drawRect(80 + i * 8, 106, 5, 9);
        }
    }

    String slotName(int index)
    {
        String name = scoreStore.names[index];
        return name.equals("NONE") ? "" : name;
    }

    void paintPage(Graphics g, int w, int h)
    {
        centre(g, "存档", 20);
        centre(g, "<  第" + (slotPage + 1) + "页  >", 50);
        for(int i = 0; i < 3; i++)
            g.drawString("存档" + (slotPage * 3 + i + 1) + "  " + slotName(slotPage * 3 + i), 30, 80 + i * 20, Graphics.TOP | Graphics.LEFT);
    }

    void paintSlots(Graphics g, int w, int h)
    {
        centre(g, "第" + (slotPage + 1) + "页", 20);
        for(int i = 0; i < 3; i++)
        {
            if(i == slot)
            {
                g.setColor(0x806020);
                g.fillRect(20, 48 + i * 24, w - 40, 20);
                g.setColor(0xFFFFFF);
            }
            g.drawString("存档" + (slotPage * 3 + i + 1) + "  " + slotName(slotPage * 3 + i), 30, 50 + i * 24, Graphics.TOP | Graphics.LEFT);
        }
        if(dialogState == 3 || nameState == 3)
        {
            g.setColor(0x000000);
            g.fillRect(20, 130, w - 40, 56);
            g.setColor(0xFFFFFF);
            g.drawRect(20, 130, w - 40, 56);
        }
        if(dialogState == 3)
        {
            g.drawString((choiceIndex == 0 ? "> " : "  ") + "读取", 40, 136, Graphics.TOP | Graphics.LEFT);
            g.drawString((choiceIndex == 1 ? "> " : "  ") + "清除", 40, 160, Graphics.TOP | Graphics.LEFT);
        } else
        if(nameState == 3)
        {
            centre(g, "输入名字", 136);
            for(int i = 0; i < 4; i++)
            {
                g.drawChar(nameChars[i], 58 + i * 16, 160, Graphics.TOP | Graphics.LEFT);
                if(i == nameLength)
                    g.drawLine(56 + i * 16, 176, 68 + i * 16, 176);
            }
        }
    }

    /**
     * Draws the text box, breaking each line of text where it would pass width.
     */
    void paintText(Graphics g, int x, int y, int width)
    {
        int lineHeight = font.getHeight() + 2;
        int start = 0;
        for(int i = 0; i <= text.length(); i++)
        {
            if(i == text.length() || text.charAt(i) == '\n' || font.substringWidth(text, start, i - start + 1) > width)
            {
                g.drawString(text.substring(start, i), x, y, Graphics.TOP | Graphics.LEFT);
                y += lineHeight;
                start = (i < text.length() && text.charAt(i) == '\n') ? i + 1 : i;
            }
        }
    }
}
