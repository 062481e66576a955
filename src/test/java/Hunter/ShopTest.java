/*
 * Tests the shop, the items' effects and the season's end by tapping buttons on a live canvas and
 * reading its fields. Phase 7 is the shop, 0 the hunt and 10 the season summary. In the shop,
 * menuCursor picks an item whose text must equal its ItemTable.descriptions entry. Money and
 * strength are set directly so that the exact prices and bonuses show up as round differences.
 * itemsActInTheHunt stops the game loop and calls recordHit and fire itself, so damage is measured
 * without timing. Stored slots are read back through SlotTest.stored.
 */
package Hunter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The shop, what its items do in the hunt, and the season's end.
 */
public class ShopTest
{
    @Test
    public void shopOpensShowsItemsAndWraps()
    {
        GameCanvas canvas = HuntTest.hunting();
        // POUND opens the shop on item 0 with that item's description as the text.
        Phone.press("POUND");
        Phone.waitUntil("the shop menu", () -> canvas.phase == 7);
        assertEquals(0, canvas.menuCursor);
        assertEquals(ItemTable.descriptions[0][1], canvas.text);
        // In the shop, 6 moves to the next item and 2 goes back one.
        Phone.press("6");
        Phone.waitUntil("the next item's description", () -> canvas.phase == 7 && canvas.menuCursor == 1);
        assertEquals(ItemTable.descriptions[1][1], canvas.text);
        Phone.press("2");
        Phone.waitUntil("item 0", () -> canvas.phase == 7 && canvas.menuCursor == 0);
        // From item 0, 4 wraps round to the last item, index 8.
        Phone.press("4");
        Phone.waitUntil("the wrap to the fruit", () -> canvas.phase == 7 && canvas.menuCursor == 8);
        assertEquals(ItemTable.descriptions[8][1], canvas.text);
        // SOFT2 returns to the hunt; 9 then reopens the shop on the item the cursor was left on,
        // still 8.
        Phone.press("SOFT2");
        Phone.waitUntil("the hunt", () -> canvas.phase == 0);
        Phone.press("9");
        Phone.waitUntil("the shop on the cursor's item", () -> canvas.phase == 7);
        assertEquals(8, canvas.menuCursor);
        assertEquals(ItemTable.descriptions[8][1], canvas.text);
    }

    @Test
    public void boughtBowHitsHarder()
    {
        GameCanvas canvas = HuntTest.targeted();
        // 3001 leaves exactly 1 after the purchase, which shows that the long bow costs 3000.
        GameCanvas.money = 3001;
        Phone.press("POUND");
        Phone.waitUntil("the shop menu", () -> canvas.phase == 7);
        // 8 also moves down to item 1 here, as 6 did in the first test.
        Phone.press("8");
        Phone.waitUntil("the long bow", () -> canvas.phase == 7 && canvas.menuCursor == 1);
        Phone.press("5");
        Phone.waitUntil("bought", () -> canvas.purchased > 0);
        assertEquals(1, GameCanvas.money);
        assertEquals(1, canvas.bows[1]);
        Phone.press("SOFT2");
        // The shot is made only after the hunt is back and shotState is 2.
        Phone.waitUntil("the hunt", () -> canvas.phase == 0 && canvas.shotState == 2);
        canvas.units[0].posY = 120;
        HuntTest.shoot(canvas);
        // The unit starts with 1000 blood, so a hit with the long bow takes 200.
        assertEquals("the long bow's power over ten", 1000 - 200, canvas.units[0].blood);
    }

    @Test
    public void buyingRefusesWhatCannotBeBoughtAndSellsTheFruitAgain()
    {
        GameCanvas canvas = HuntTest.hunting();
        GameCanvas.money = 1000;
        Phone.press("POUND");
        Phone.waitUntil("the shop menu", () -> canvas.phase == 7);
        // SOFT1 also buys. Item 0 is already owned at the start, so the game shows the owned note
        // instead.
        Phone.press("SOFT1");
        Phone.waitUntil("owned", () -> canvas.alreadyOwned > 0);
        Phone.press("6");
        Phone.waitUntil("the long bow", () -> canvas.phase == 7 && canvas.menuCursor == 1);
        // 1000 is below the long bow's 3000, so the game gives the no-money note and the bow stays
        // unowned.
        Phone.press("SOFT1");
        Phone.waitUntil("no money", () -> canvas.noMoney > 0);
        assertEquals(0, canvas.bows[1]);

        // Buying the fruit twice from 40001 leaves 1, so each fruit costs 20000; strength rises by
        // 1000 with each purchase, 2000 in all.
        GameCanvas.money = 40001;
        int strength = canvas.strength;
        Phone.press("4");
        Phone.waitUntil("item 0", () -> canvas.phase == 7 && canvas.menuCursor == 0);
        Phone.press("4");
        Phone.waitUntil("the fruit", () -> canvas.phase == 7 && canvas.menuCursor == 8);
        Phone.press("5");
        Phone.waitUntil("bought", () -> canvas.purchased > 0);
        // The first purchase note must clear first, so that the second purchase is seen as a new
        // note.
        Phone.waitUntil("the note to clear", () -> canvas.purchased == 0);
        Phone.press("5");
        Phone.waitUntil("bought again", () -> canvas.purchased > 0);
        assertEquals(strength + 2000, canvas.strength);
        assertEquals(1, GameCanvas.money);
    }

    @Test
    public void itemsActInTheHunt()
    {
        GameCanvas canvas = Phone.start();
        // With alive false and a short pause, the game loop no longer changes the canvas while
        // recordHit and fire are called directly.
        canvas.alive = false;
        Phone.pause(200);
        canvas.prepareSlot();
        canvas.unitIdx = 0;
        canvas.bows[0] = 1;
        assertEquals("short bow", 100, damage(canvas));
        canvas.bows[3] = 1;
        // The best owned bow sets the damage: with bows 0 and 3 owned, a hit takes 400, not 100
        // plus 400.
        assertEquals("the best bow counts", 400, damage(canvas));
        canvas.strength = 1000;
        // 1000 strength adds 100 to the hit, making 500.
        assertEquals("with the fruit's strength", 500, damage(canvas));
        canvas.rings[2] = 1;
        // The power ring doubles the hit, from 500 to 1000.
        assertEquals("power ring", 1000, damage(canvas));
        canvas.rings[0] = 1;
        canvas.rain = true;
        assertEquals("no fire arrows in the rain", 1000, damage(canvas));
        canvas.rain = false;
        // Fire arrows add 200 (1000 to 1200), but only when it is not raining.
        assertEquals("fire arrows", 1200, damage(canvas));
        canvas.rings[3] = 1;
        // A negative magicTicks with the magic ring owned makes the next hit take all 5000 blood.
        canvas.magicTicks = -5;
        canvas.units[0].blood = 5000;
        canvas.recordHit();
        assertEquals("magic ring kills at once", 0, canvas.units[0].blood);

        canvas.rain = true;
        GameCanvas.frames = 0;
        canvas.fire();
        // In the rain one shot sets powerX to 2 and puts at least one bullet in flight.
        assertEquals("the wind pushes the aim", 2, canvas.powerX);
        assertTrue(canvas.bulletCount > 0);
        canvas.rings[1] = 1;
        // With rings[1] owned, a second shot must leave powerX at 2.
        canvas.fire();
        assertEquals("not with the wind ring", 2, canvas.powerX);
    }

    @Test
    public void seasonEndsGoesOnOrIsStored()
    {
        GameCanvas canvas = HuntTest.hunting();
        canvas.expGained = 90;
        // With timeLeft at 1, the next tick ends the season and shows a summary that contains the
        // 90 experience gained.
        canvas.timeLeft = 1;
        Phone.waitUntil("the summary", () -> canvas.phase == 10);
        assertTrue(canvas.text.indexOf("90") > 0);
        Phone.press("5");
        Phone.waitUntil("a new season", () -> canvas.phase == 0);
        // 5 starts another season; the delta of 20 allows for the ticks that pass before the
        // check.
        assertEquals(GameCanvas.SEASON_TICKS, canvas.timeLeft, 20);

        GameCanvas.score = 321;
        GameCanvas.money = 4321;
        canvas.strength = 2000;
        canvas.bows[2] = 1;
        canvas.rings[1] = 1;
        canvas.timeLeft = 1;
        Phone.waitUntil("the summary", () -> canvas.phase == 10);
        // SOFT2 on the summary goes back to the menu and stores the slot in play, slot 0.
        Phone.press("SOFT2");
        Phone.waitUntil("the menu", () -> canvas.mode == 3);
        ScoreStore stored = SlotTest.stored();
        assertEquals(321, stored.scores[0]);
        assertEquals(4321, stored.money[0]);
        assertEquals(2000, stored.strength[0]);
        // Owned items are stored as one decimal digit each, item 0 first: bows 1,0,1,0 are stored
        // as 1010 and rings 0,1,0,0 as 100.
        assertEquals(1010, stored.bows[0]);
        assertEquals(100, stored.rings[0]);
        assertEquals(canvas.bestRecord, stored.bestRecords[0]);
    }

    /** What one hit takes from a unit with blood to spare. */
    static int damage(GameCanvas canvas)
    {
        // 5000 blood is more than any non-magic hit here takes, so the drop in blood is the full
        // damage of one hit.
        canvas.units[0].blood = 5000;
        canvas.recordHit();
        return 5000 - canvas.units[0].blood;
    }
}
