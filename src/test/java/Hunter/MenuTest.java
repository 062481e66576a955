/*
 * Starts the MIDlet through Phone and checks the splash chain and each main menu entry: the
 * cursor, help, about, options and exit. Keys are pressed and canvas fields polled, because the
 * game loop changes them on its own thread. open() moves the cursor one step at a time with key 6,
 * waiting for each move, before the left soft key opens the item.
 */
package Hunter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * Start-up, the main menu, help, about, options and exit, each driven by the phone's keys.
 */
public class MenuTest
{
    @Test
    public void startRunsTheSplashChainToTheMenu()
    {
        // Vector is synchronized, so the watcher thread can add to it while the test thread reads
        // it afterwards.
        final Vector seen = new Vector();
        final GameCanvas canvas = Phone.start();
        Thread watch = new Thread()
        {
            public void run()
            {
                while(canvas.mode != 3)
                {
                    Integer mode = new Integer(canvas.mode);
                    // Only a change of mode is added, so the list records the order of screens
                    // rather than how long each lasted.
                    if(seen.isEmpty() || !seen.lastElement().equals(mode))
                        seen.addElement(mode);
                    Phone.pause(2);
                }
            }
        };
        watch.start();
        Phone.waitUntil("the splash of -1", () -> canvas.mode == -1);
        long pressed = System.currentTimeMillis();
        Phone.press("5");
        Phone.waitUntil("a key to end -1", () -> canvas.mode != -1);
        // A key press must end screen -1 within a second instead of letting it run out.
        assertTrue("a key ends -1 early", System.currentTimeMillis() - pressed < 1000);
        Phone.waitUntil("the main menu", () -> canvas.mode == 3);
        assertEquals("[-33, -32, -1, -2, -3, 401]", seen.toString());
        assertNotNull(canvas.bgImage);
    }

    @Test
    public void menuCursorMovesAndWraps()
    {
        GameCanvas canvas = Phone.menu();
        // Key 4 on the first of the six items wraps to the last, exit (5); RIGHT then wraps back
        // to 0.
        Phone.press("4");
        Phone.waitUntil("the cursor to wrap to exit", () -> canvas.menuIndex == 5);
        Phone.press("RIGHT");
        Phone.waitUntil("the cursor to wrap to start", () -> canvas.menuIndex == 0);
        Phone.press("6");
        Phone.waitUntil("the cursor on slots", () -> canvas.menuIndex == 1);
        Phone.press("LEFT");
        Phone.waitUntil("the cursor back on start", () -> canvas.menuIndex == 0);
    }

    @Test
    public void helpAndAboutShowTheirTextAndGoBack()
    {
        GameCanvas canvas = Phone.menu();
        open(canvas, 2);
        Phone.waitUntil("the help text", () -> canvas.mode == 409 && canvas.mode_s1 == 10);
        // Help shows the label chosen by labelId, and about shows the one chosen by savedLabel.
        assertEquals(GameCanvas.LABELS[canvas.labelId], canvas.text);
        Phone.press("5");
        Phone.waitUntil("the menu", () -> canvas.mode == 3);
        open(canvas, 4);
        Phone.waitUntil("the about text", () -> canvas.mode == 409 && canvas.mode_s1 == 10);
        assertEquals(GameCanvas.LABELS[canvas.savedLabel], canvas.text);
        Phone.press("ASTERISK");
        Phone.waitUntil("the menu", () -> canvas.mode == 3);
    }

    @Test
    public void optionsKeepOrDropTheirValues()
    {
        GameCanvas canvas = Phone.menu();
        int volume = SoundManager.volume;
        open(canvas, 3);
        Phone.waitUntil("the options", () -> canvas.mode == 10);
        // Key 4 on the mode row wraps optionIndex round to 2.
        Phone.press("4");
        Phone.waitUntil("the option to wrap", () -> canvas.optionIndex == 2);
        Phone.press("DOWN");
        Phone.waitUntil("the sound row", () -> canvas.optionMode == 1);
        // Twelve presses of key 6 still leave the sound level at 10, the most the ten boxes on the
        // options screen can show.
        for(int i = 0; i < 12; i++)
            Phone.press("6");
        Phone.waitUntil("the loudest level", () -> canvas.soundLevel == 10);
        // The right soft key leaves without saving, so SoundManager.volume keeps the value it had
        // before.
        Phone.press("SOFT2");
        Phone.waitUntil("the menu", () -> canvas.mode == 3);
        assertEquals(volume, SoundManager.volume);

        open(canvas, 3);
        Phone.waitUntil("the options", () -> canvas.mode == 10);
        // The row chosen last time is kept when the options are opened again.
        assertEquals("the sound row stays chosen", 1, canvas.optionMode);
        Phone.press("LEFT");
        Phone.press("LEFT");
        Phone.waitUntil("the quietest level", () -> canvas.soundLevel == 0);
        // The left soft key saves the options, so volume becomes the chosen level, 0.
        Phone.press("SOFT1");
        Phone.waitUntil("the menu", () -> canvas.mode == 3);
        assertEquals(0, SoundManager.volume);
        // volume is static, so it is put back to keep later tests from seeing 0.
        SoundManager.volume = volume;
    }

    @Test
    public void exitEndsTheMidlet()
    {
        GameCanvas canvas = Phone.menu();
        Hunter_2 midlet = Hunter_2.getInstance();
        open(canvas, 5);
        // Exit first clears alive, which ends the game loop, and then the emulator's current
        // MIDlet changes.
        Phone.waitUntil("the game loop to end", () -> !canvas.alive);
        Phone.waitUntil("the emulator to drop the MIDlet", () -> MIDletBridge.getCurrentMIDlet() != midlet);
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }

    /** Moves the menu cursor to item with key 6 and opens it with the left soft key. */
    static void open(GameCanvas canvas, int item)
    {
        while(canvas.menuIndex != item)
        {
            // The old index is kept, so each press is waited for before the next one; otherwise
            // fast presses could skip past the item.
            int at = canvas.menuIndex;
            Phone.press("6");
            Phone.waitUntil("the cursor to move", () -> canvas.menuIndex != at);
        }
        Phone.press("SOFT1");
    }
}
