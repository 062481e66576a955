/*
 * Tests the save-slot screens and ScoreStore, which keeps six slots. Modes 3, 201, 202 and 1 are
 * the menu, the slot page, the slot list and the hunt. slotPage, slot, nameState, dialogState and
 * choiceIndex track where the player is on those screens. fill writes values offset by the slot
 * index, so assertLoaded and the read-back checks can tell which slot was loaded. stored reads the
 * record store into a new ScoreStore, so checks see what was saved rather than the canvas's copy
 * in memory.
 */
package Hunter;

import static org.junit.Assert.assertEquals;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/**
 * The save slots: page, list, name entry, load, clear, continue, and the store under them.
 */
public class SlotTest
{
    @Test
    public void slotPageTurnsAndConfirmGoesBack()
    {
        GameCanvas canvas = Phone.menu();
        // From menu item 0, with no slot used yet, SOFT1 opens the slot page.
        Phone.press("SOFT1");
        Phone.waitUntil("the slot page from item 0 with no slot used", () -> canvas.mode == 201);
        Phone.press("6");
        Phone.waitUntil("page 2", () -> canvas.slotPage == 1);
        Phone.press("4");
        Phone.waitUntil("page 1", () -> canvas.slotPage == 0);
        Phone.press("6");
        Phone.waitUntil("page 2", () -> canvas.slotPage == 1);
        // SOFT2 returns to the menu and resets the page to 0.
        Phone.press("SOFT2");
        Phone.waitUntil("the menu", () -> canvas.mode == 3);
        assertEquals("the page seen before is restored", 0, canvas.slotPage);
    }

    @Test
    public void nameEntryStoresTheNameAndConfirmLeaves()
    {
        GameCanvas canvas = list();
        Phone.press("8");
        Phone.waitUntil("the second slot", () -> canvas.slot == 1);
        Phone.press("SOFT1");
        // Confirming an unused slot opens name entry instead of the load-or-clear dialog.
        Phone.waitUntil("name entry", () -> canvas.nameState == 3);
        // Pressing 2 twice chooses B. The wait for nameLength 1 lets that letter be placed, so the
        // following 3 starts a new letter, D, instead of changing B.
        Phone.press("2");
        Phone.press("2");
        Phone.waitUntil("the letter to be placed", () -> canvas.nameLength == 1);
        Phone.press("3");
        Phone.press("SOFT1");
        Phone.waitUntil("the list again", () -> canvas.nameState == 0);
        // Unused places in the four-character name are stored as underscores.
        assertEquals("BD__", stored().names[1]);

        Phone.press("8");
        Phone.waitUntil("the third slot", () -> canvas.slot == 2);
        Phone.press("SOFT1");
        Phone.waitUntil("name entry", () -> canvas.nameState == 3);
        Phone.press("9");
        // SOFT2 leaves name entry without storing, so the slot keeps the name NONE.
        Phone.press("SOFT2");
        Phone.waitUntil("the list again", () -> canvas.nameState == 0);
        assertEquals("NONE", stored().names[2]);
    }

    @Test
    public void dialogLoadsOrClearsAUsedSlot()
    {
        GameCanvas canvas = Phone.menu();
        fill(canvas.scoreStore, 0, "ANN");
        fill(canvas.scoreStore, 1, "BOB");
        // Saving makes slots 0 and 1 used, so confirming them opens the dialog instead of name
        // entry.
        canvas.scoreStore.saveAll();
        openList(canvas);
        Phone.press("8");
        Phone.waitUntil("the second slot", () -> canvas.slot == 1);
        Phone.press("SOFT1");
        Phone.waitUntil("the dialog", () -> canvas.dialogState == 3);
        // In the dialog, 8 moves to choice 1, clear, and 2 moves back to choice 0, load.
        Phone.press("8");
        Phone.waitUntil("clear", () -> canvas.choiceIndex == 1);
        Phone.press("SOFT1");
        Phone.waitUntil("the list again", () -> canvas.dialogState == 0);
        // Clearing resets the slot's name to NONE and its score to 0.
        assertEquals("NONE", stored().names[1]);
        assertEquals(0, stored().scores[1]);

        Phone.press("2");
        Phone.waitUntil("the first slot", () -> canvas.slot == 0);
        Phone.press("SOFT1");
        Phone.waitUntil("the dialog", () -> canvas.dialogState == 3);
        Phone.press("2");
        Phone.waitUntil("load", () -> canvas.choiceIndex == 0);
        Phone.press("SOFT1");
        Phone.waitUntil("hunting", () -> canvas.mode == 1);
        assertLoaded(canvas, 0);
    }

    @Test
    public void confirmOnTheListHuntsWithThatSlot()
    {
        GameCanvas canvas = Phone.menu();
        fill(canvas.scoreStore, 5, "EVE");
        canvas.scoreStore.saveAll();
        // 6 moves the menu to item 1, which also leads to the slot page.
        Phone.press("6");
        Phone.waitUntil("the slots item", () -> canvas.menuIndex == 1);
        Phone.press("SOFT1");
        Phone.waitUntil("the slot page", () -> canvas.mode == 201);
        Phone.press("6");
        Phone.waitUntil("page 2", () -> canvas.slotPage == 1);
        // Each page shows three slots, so the third slot on page 2 is slot 1×3+2 = 5, the one that
        // was filled.
        Phone.press("5");
        Phone.waitUntil("the slot list", () -> canvas.mode == 202);
        // From the first slot, 2 wraps round to the third.
        Phone.press("2");
        Phone.waitUntil("the third slot", () -> canvas.slot == 2);
        Phone.press("SOFT2");
        // Before hunting, the game goes through mode -5 or 101; this waits for either one.
        Phone.waitUntil("-5", () -> canvas.mode == -5 || canvas.mode == 101);
        Phone.waitUntil("hunting", () -> canvas.mode == 1);
        assertLoaded(canvas, 5);
    }

    @Test
    public void continueGoesBackToTheSlotInPlay()
    {
        GameCanvas canvas = list();
        // SOFT2 on the list starts hunting with slot 0.
        Phone.press("SOFT2");
        Phone.waitUntil("hunting", () -> canvas.mode == 1);
        canvas.timeLeft = 1;
        Phone.waitUntil("the season summary", () -> canvas.phase == 10);
        Phone.press("SOFT2");
        Phone.waitUntil("the menu", () -> canvas.mode == 3);
        // Once a season has been played, SOFT1 on menu item 0 goes straight back to hunting.
        Phone.press("SOFT1");
        Phone.waitUntil("hunting", () -> canvas.mode == 1);
        assertEquals(0, canvas.lastSlot);
    }

    @Test
    public void storeKeepsSixSlotsByIndex()
    {
        GameCanvas canvas = Phone.start();
        ScoreStore store = canvas.scoreStore;
        for(int i = 0; i < 6; i++)
            fill(store, i, "P" + i);
        store.saveAll();
        ScoreStore read = stored();
        for(int i = 0; i < 6; i++)
        {
            assertEquals("P" + i, read.names[i]);
            assertEquals(100 + i, read.scores[i]);
            assertEquals(2000 + i, read.money[i]);
            assertEquals(3000 + i, read.strength[i]);
            assertEquals(1001, read.bows[i]);
            assertEquals(110, read.rings[i]);
            assertEquals(400 + i, read.bestRecords[i]);
        }
        store.scores[2] = 700;
        // saveScores alone must write the scores in the form loadScores reads, and must leave the
        // names as they are.
        store.saveScores();
        read = stored();
        assertEquals("saveScores stores what loadScores reads", 700, read.scores[2]);
        assertEquals("P2", read.names[2]);
    }

    @Test
    public void aSlotStoredAgainComesBackWithTheLaterValuesAfterARestart() throws Exception
    {
        ScoreStore store = Phone.start().scoreStore;
        fill(store, 0, "ANN");
        store.saveAll();
        store.names[0] = "BOB";
        store.money[0] = 2240;
        store.saveAll();
        ScoreStore read = stored();
        assertEquals("BOB", read.names[0]);
        assertEquals(2240, read.money[0]);
        // Saving slot 0 a second time must still leave exactly six records in huntersave.
        assertEquals(6, RecordStore.openRecordStore("huntersave", false).getNumRecords());
    }

    /** Starts the MIDlet and opens the slot list on page 1. */
    static GameCanvas list()
    {
        GameCanvas canvas = Phone.menu();
        openList(canvas);
        return canvas;
    }

    static void openList(GameCanvas canvas)
    {
        Phone.press("SOFT1");
        Phone.waitUntil("the slot page", () -> canvas.mode == 201);
        Phone.press("SOFT1");
        Phone.waitUntil("the slot list", () -> canvas.mode == 202);
    }

    static void fill(ScoreStore store, int index, String name)
    {
        store.names[index] = name;
        store.scores[index] = 100 + index;
        store.money[index] = 2000 + index;
        store.strength[index] = 3000 + index;
        // Packed one decimal digit per item, 1001 means bows 0 and 3 and 110 means rings 1 and 2,
        // as assertLoaded expects.
        store.bows[index] = 1001;
        store.rings[index] = 110;
        store.bestRecords[index] = 400 + index;
    }

    static void assertLoaded(GameCanvas canvas, int index)
    {
        assertEquals(100 + index, GameCanvas.score);
        assertEquals(2000 + index, GameCanvas.money);
        assertEquals(3000 + index, canvas.strength);
        assertEquals("[1, 0, 0, 1]", java.util.Arrays.toString(canvas.bows));
        assertEquals("[0, 1, 1, 0]", java.util.Arrays.toString(canvas.rings));
        assertEquals(400 + index, canvas.bestRecord);
    }

    /** What a new ScoreStore reads back from the record store. */
    static ScoreStore stored()
    {
        // A new ScoreStore starts with nothing from the canvas, so everything it holds comes from
        // loadScores.
        ScoreStore store = new ScoreStore();
        store.loadScores();
        return store;
    }
}
