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
    static final int AIM_STEP = 5;

    static final String[] MENU_ITEMS = {"开始游戏", "存档", "帮助", "设置", "关于", "退出"};
    static final String[] LABELS =
        {"帮助\n方向键或4/6选择，5或左软键确定。\n狩猎：左软键或7选定猎物，4/2/6/8调整瞄准，5开始瞄高度，再按5放箭。\n9或#进入商店，右软键返回。",
         "关于\n猎人\n弓箭狩猎游戏"};
    static final String HINT = "灵兽出现！\n按7键选定它。";
    static final int[] UNIT_COLOURS = {0xC08040, 0xA06030, 0xE0E0E0, 0xB0B0B0, 0x806040, 0x604020, 0xE0C060, 0xF08080, 0x80F0F0};

    Display display;
    Random random = new Random();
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
    int splashTicks = 0;
    int mode_s1 = 0;
    int mode_sf = 0;
    int menuSlideLeft = 0;
    int savedSlotPage = 0;
    int mode_h = 0;
    int menuIndex = 0;
    int menuSlide = 0;
    int menuLocked = 0;
    int nextMode = 0;
    int selected = 0;
    int quitting = 0;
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
    int strength = 0;
    int[] bows = new int[4];
    int[] rings = new int[4];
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
    // the units are drawn against scroll, which nothing moves; cameraOffset, pushed by the tracked
    // target, pans the background only
    int scroll = 0;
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
    int resultTicks = 0;
    int magicTicks = 0;
    int spiritTicks = 0;
    int hintTimer = 0;
    int introPending = 0;
    int bulletCount = 0;
    int[] bulletX = new int[10];
    int[] bulletY = new int[10];
    int[] bulletSpeed = new int[10];
    // a season of wind and rain, which pushes the aim and brings the drops
    boolean rain = false;

    public GameCanvas(Display display, Hunter_2 midlet)
    {
        this.display = display;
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
        magicTicks = 0;
        spiritTicks = 0;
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
        resultTicks = 0;
        hintTimer = 0;
        introPending = 0;
        expGained = 0;
        displayedScore = 0;
        bulletCount = 0;
        powerX = 0;
        powerY = 0;
        rain = roll(2) == 0;
        if(rings[3] != 0)
            magicTicks = -1;
    }

    /**
     * Puts a new animal of a random type at units[i]. The last unit, brought back after its wait
     * (spiritTicks above 0), is the type 8 animal, which enters from the left edge and is moved
     * only by its drift.
     */
    void spawnUnit(int i)
    {
        int type = roll(8);
        int x = roll(mapEnd);
        int speed = 1 + roll(3);
        if(spiritTicks > 0 && i == unitCount - 1)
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
        units[i] = null;
    }

    /**
     * Closes the gaps that removeUnit left, keeping each unit's index its place in units.
     */
    void compactUnits()
    {
        int n = 0;
        for(int i = 0; i < unitCount; i++)
        {
            if(units[i] != null)
            {
                units[n] = units[i];
                units[n].index = n;
                n++;
            }
        }
        for(int i = n; i < unitCount; i++)
            units[i] = null;
        unitCount = n;
    }

    /**
     * Runs each live unit's attack move once a tick.
     */
    void updateUnits()
    {
        for(int i = 0; i < unitCount; i++)
        {
            if(units[i].phase != -1)
                units[i].updateAttack();
        }
    }

    /**
     * 0 to 3 move the aim left, up, right and down; 4 picks a target when there is none.
     */
    void setAction(int action)
    {
        if(action == 0)
            powerX -= AIM_STEP;
        else if(action == 1)
            powerY -= AIM_STEP;
        else if(action == 2)
            powerX += AIM_STEP;
        else if(action == 3)
            powerY += AIM_STEP;
        else if(targetIdx == -1)
            lockOn(0);
    }

    /**
     * Key 7: the next unit after the target becomes the target.
     */
    void selectNext()
    {
        lockOn(targetIdx + 1);
    }

    /**
     * Locks on the first live unit from index first on, wrapping, that stands inside the edges
     * where a target is kept.
     */
    void lockOn(int first)
    {
        for(int k = 0; k < unitCount; k++)
        {
            int i = (first + k) % unitCount;
            Enemy unit = units[i];
            if(unit.phase != -1 && (unit.type == 8 || (unit.posX > 22 && unit.posX < screenWidth - 22)))
            {
                lockIdx = i;
                targetIdx = i;
                shotState = 1;
                powerX = 0;
                powerY = 0;
                return;
            }
        }
    }

    /**
     * The wind and rain on a tracked target, each tick: the aim is pushed the way the drops fly,
     * unless the wind ring is owned.
     */
    void fire()
    {
        if(!rain || rings[1] != 0)
            return;
        if(frames % 4 == 0)
        {
            powerX += 2;
            powerY += 1;
        }
        if(bulletCount < bulletX.length)
        {
            bulletX[bulletCount] = roll(128) - 40;
            bulletY[bulletCount] = 0;
            bulletSpeed[bulletCount] = 2 + roll(3);
            bulletCount++;
        }
    }

    void dropBullet(int i)
    {
        for(int j = i; j < bulletCount - 1; j++)
        {
            bulletX[j] = bulletX[j + 1];
            bulletY[j] = bulletY[j + 1];
            bulletSpeed[j] = bulletSpeed[j + 1];
        }
        bulletCount--;
    }

    /**
     * A hit on units[unitIdx]. The damage is a tenth of the best owned bow's power and the
     * strength; fire arrows (fire ring, no rain) add a short bow's power, the power ring doubles
     * it and the magic ring kills at once while its time runs. A kill pays the unit's reward.
     */
    void recordHit()
    {
        Enemy unit = units[unitIdx];
        int power = strength;
        for(int i = 0; i < 4; i++)
        {
            if(bows[i] != 0)
                power = WeaponTable.prices[i][0] + strength;
        }
        if(rings[0] != 0 && !rain)
            power += WeaponTable.prices[0][0];
        if(rings[2] != 0)
            power *= 2;
        int damage = power / 10;
        if(rings[3] != 0 && magicTicks < 0)
            damage = unit.blood;
        unit.blood -= damage;
        if(unit.blood > 0)
        {
            SoundManager.playHitSound();
            return;
        }
        unit.blood = 0;
        SoundManager.playDeathSound();
        int reward = UnitTable.table[unit.type][3];
        score += reward;
        money += reward;
        expGained += reward;
    }

    /**
     * Key 9 while hunting: the shop opens on the cursor's item.
     */
    void openMenu()
    {
        phase = 3;
        mode_s1 = 0;
    }

    /**
     * Stores the season in the slot being played, bows and rings as four bows each, and leads
     * back to the menu.
     */
    void endSeason()
    {
        int index = lastSlot;
        if(slotPage == 1)
            index += 3;
        scoreStore.scores[index] = score;
        scoreStore.money[index] = money;
        scoreStore.strength[index] = strength;
        scoreStore.bows[index] = fourDigits(bows);
        scoreStore.rings[index] = fourDigits(rings);
        scoreStore.bestRecords[index] = bestRecord;
        scoreStore.saveAll();
        nextMode = 665;
        phase = 1;
    }

    /**
     * The four owned flags as the slot stores them, one decimal digit each.
     */
    int fourDigits(int[] d)
    {
        return d[0] * 1000 + d[1] * 100 + d[2] * 10 + d[3];
    }

    protected void paint(Graphics g)
    {
        int w = getWidth();
        int h = getHeight();
        g.setFont(font);
        g.setColor(0x103010);
        g.fillRect(0, 0, w, h);
        if(bgImage != null)
        {
            int iw = bgImage.getWidth();
            for(int x = -((cameraOffset % iw + iw) % iw); x < w; x += iw)
                g.drawImage(bgImage, x, 0, Graphics.TOP | Graphics.LEFT);
        }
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
            paintText(g, text, (w - textWidth) / 2, (h - textHeight) / 2, textWidth);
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
        if(mode == 1)
            paintHunt(g, w, h);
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
            if(i == menuIndex)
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

    void paintHunt(Graphics g, int w, int h)
    {
        g.setColor(0x306020);
        g.fillRect(0, 140, w, 40);
        for(int i = 0; i < unitCount; i++)
        {
            Enemy unit = units[i];
            if(unit.phase == -1)
                continue;
            int x = unit.posX - scroll - unit.range / 2;
            int y = unit.posY - unit.size / 2;
            g.setColor(UNIT_COLOURS[unit.type]);
            g.fillArc(x, y, unit.range, unit.size, 0, 360);
            g.setColor(0xFF0000);
            g.fillRect(x, y - 4, unit.range * unit.blood / unit.bloodMax, 2);
        }
        g.setColor(0x8080FF);
        for(int i = 0; i < bulletCount; i++)
            g.drawLine(bulletX[i], bulletY[i], bulletX[i] + 4, bulletY[i] + 2);
        g.setColor(0xFFFF00);
        if(targetIdx != -1 || shotState == 1)
        {
            int x = lockX - scroll + 20 * powerX / 50;
            int y = lockY + 20 * powerY / 50;
            g.drawArc(x - 6, y - 6, 12, 12, 0, 360);
            g.drawLine(x - 9, y, x + 9, y);
            g.drawLine(x, y - 9, x, y + 9);
        }
        if(shotState == 3 || shotState == 4)
        {
            g.setColor(0xFFFFFF);
            g.drawRect(w - 10, 40, 6, 150);
            int y = shotState == 3 ? 190 - arrowPos * 150 / 27 : powerBar;
            g.fillRect(w - 14, y - 1, 14, 3);
        }
        g.setColor(0xFFFFFF);
        if(shotState == 5 || resultTicks != 0)
            centre(g, (shotState == 5 ? missFlag == 0 : resultTicks > 0) ? "命中！" : "没射中", 4);
        g.drawString("分数 " + displayedScore + "  金钱 " + money, 2, h - 36, Graphics.TOP | Graphics.LEFT);
        g.drawString("力量 " + strength + "  时间 " + (timeLeft / 20), 2, h - 18, Graphics.TOP | Graphics.LEFT);
        if(introPending == 1 || hintTimer > 0)
            paintBox(g, w, HINT);
        if(phase >= 3 && phase <= 7)
            paintShop(g, w, h);
        else
        if(phase == 8 || phase == 10)
            paintBox(g, w, text);
    }

    void paintShop(Graphics g, int w, int h)
    {
        g.setColor(0x000000);
        g.fillRect(0, 0, w, h);
        g.setColor(0xFFFFFF);
        g.drawString("商店  金钱 " + money, 4, 2, Graphics.TOP | Graphics.LEFT);
        for(int i = 0; i < ItemTable.descriptions.length; i++)
        {
            boolean owned = (i < 4 && bows[i] != 0) || (i >= 4 && i < 8 && rings[i - 4] != 0);
            if(i == menuCursor)
            {
                g.setColor(0x806020);
                g.fillRect(2, 20 + i * 16, 58, 15);
                g.setColor(0xFFFFFF);
            }
            g.drawString((owned ? "*" : " ") + ItemTable.descriptions[i][0], 4, 20 + i * 16, Graphics.TOP | Graphics.LEFT);
        }
        if(phase == 5 || phase == 7)
            paintText(g, text, 64 + textX, 10 + textY, w - 66 - textX);
        String note = noMoney > 0 ? "钱不够" : alreadyOwned > 0 ? "已经拥有" : purchased > 0 ? "购买成功" : "";
        centre(g, note, h - 18);
    }

    void paintBox(Graphics g, int w, String s)
    {
        g.setColor(0x000000);
        g.fillRect(4, 40, w - 8, 100);
        g.setColor(0xFFFFFF);
        g.drawRect(4, 40, w - 8, 100);
        paintText(g, s, 10, 46, w - 20);
    }

    /**
     * Slot i of the page with its stored name; an empty slot ("NONE") shows no name.
     */
    String slotLine(int i)
    {
        int index = slotPage * 3 + i;
        String name = scoreStore.names[index];
        return "存档" + (index + 1) + "  " + (name.equals("NONE") ? "" : name);
    }

    void paintPage(Graphics g, int w, int h)
    {
        centre(g, "存档", 20);
        centre(g, "<  第" + (slotPage + 1) + "页  >", 50);
        for(int i = 0; i < 3; i++)
            g.drawString(slotLine(i), 30, 80 + i * 20, Graphics.TOP | Graphics.LEFT);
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
            g.drawString(slotLine(i), 30, 50 + i * 24, Graphics.TOP | Graphics.LEFT);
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
    void paintText(Graphics g, String text, int x, int y, int width)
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
