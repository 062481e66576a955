/*
 * Drives a running game through the phone's keys and checks the hunt by polling the canvas, whose
 * loop runs on its own thread. Each test reaches the hunt through hunting(). frozen() then lines
 * the units up with known places, sizes and blood, so where a shot lands and what it does can be
 * predicted, and targeted() adds a lock on unit 0. shoot() waits for shotState to enter 4 or 5 and
 * then leave both before it reads missFlag, so shots can follow one another.
 */
package Hunter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * Hunting: the field, targeting, aiming, shooting, kills and rewards.
 */
public class HuntTest
{
    @Test
    public void fieldMovesTimeRunsAndScoreCountsUp()
    {
        GameCanvas canvas = hunting();
        // Each unit's starting x is recorded, so the test can show that the whole field moved
        // while the score counted up.
        int[] start = new int[canvas.unitCount];
        for(int i = 0; i < canvas.unitCount; i++)
            start[i] = canvas.units[i].posX;
        int time = canvas.timeLeft;
        // The real score jumps to 12 while displayedScore is still behind it. The wait below
        // passes only once the shown value has counted up to it.
        GameCanvas.score = 12;
        Phone.waitUntil("the shown score to reach the real one", () -> canvas.displayedScore == 12);
        assertTrue(canvas.timeLeft < time);
        int moved = 0;
        for(int i = 0; i < canvas.unitCount; i++)
        {
            if(canvas.units[i].posX != start[i])
                moved++;
        }
        assertEquals(canvas.unitCount, moved);
        // After another 200 ms the shown score must still be 12, so it stops at the real score and
        // does not run past it.
        Phone.pause(200);
        assertEquals(12, canvas.displayedScore);
    }

    @Test
    public void rareAnimalComesBackWithItsIntroAndHint()
    {
        GameCanvas canvas = hunting();
        Enemy last = canvas.units[canvas.unitCount - 1];
        // A negative spiritTicks, with the last unit hidden (phase -1), is the state a kill of
        // that unit leaves behind. Starting at -880 brings its return within the wait; the other
        // tests use -890 and -895 in the same way.
        canvas.spiritTicks = -880;
        last.phase = -1;
        Phone.waitUntil("the intro of the type 8 animal", () -> canvas.introPending == 1);
        assertEquals(8, canvas.units[canvas.unitCount - 1].type);
        // frames is static and is read once the intro is pending. An equal value after the hint
        // shows that no hunt frame ran in between.
        int frames = GameCanvas.frames;
        Phone.waitUntil("the hint", () -> canvas.hintTimer > 0);
        assertEquals("the hunt stands still during the intro", frames, GameCanvas.frames);
    }

    @Test
    public void selectAndKey7PickTargetsThatTheCrosshairFollows()
    {
        GameCanvas canvas = frozen();
        // The left soft key locks on from index 0. Unit 0 stands at x 40, which is inside the 22
        // to 154 band that lockOn accepts on a 176 wide field.
        Phone.press("SOFT1");
        Phone.waitUntil("the crosshair on the first unit", () -> canvas.shotState == 2);
        assertEquals(0, canvas.targetIdx);
        assertEquals(canvas.units[0].posX, canvas.lockX);
        // Key 7 locks on from targetIdx + 1, which here is unit 1.
        Phone.press("7");
        Phone.waitUntil("the crosshair on the next unit", () -> canvas.shotState == 2 && canvas.targetIdx == 1);
        assertEquals(canvas.units[1].posY, canvas.lockY);
        Enemy target = canvas.units[1];
        // The other units are moved down to y 100, so the pixels read below can only belong to the
        // target and the crosshair.
        for(int i = 2; i < canvas.unitCount; i++)
            canvas.units[i].posY = 100;
        // Phase 1 walks the target to the right; the wait below passes once that walk has panned
        // cameraOffset by more than 20.
        target.phase = 1;
        Phone.waitUntil("the camera to follow the walk", () -> Math.abs(canvas.cameraOffset) > 20);
        target.phase = 0;
        Phone.waitUntil("the crosshair to follow", () -> canvas.lockX == target.posX && canvas.lockY == target.posY);
        Image screen = Image.createImage(canvas.getWidth(), canvas.getHeight());
        canvas.paint(screen.getGraphics());
        int[] pixel = new int[1];
        // Units are drawn against scroll, not cameraOffset, so the target's 16 pixel disc covers
        // posX - 8 to posX + 8 even after the pan. The point (+3, +3) lies inside that disc.
        screen.getRGB(pixel, 0, 1, target.posX + 3, target.posY + 3, 1, 1);
        assertEquals("the target is drawn where it stands", GameCanvas.UNIT_COLOURS[target.type], pixel[0] & 0xFFFFFF);
        // With no aim offset the crosshair's cross runs from lockX - 9 to lockX + 9. It is painted
        // after the units, so x + 8 shows yellow even on the disc's edge.
        screen.getRGB(pixel, 0, 1, target.posX + 8, target.posY, 1, 1);
        assertEquals("the crosshair is drawn on it", 0xFFFF00, pixel[0] & 0xFFFFFF);
    }

    @Test
    public void aimKeysMoveTheAimAndFiveShoots()
    {
        GameCanvas canvas = targeted();
        // Keys 4 and 2 each move the aim by AIM_STEP (5), giving -5 and -5; keys 6 and 8 then
        // return it to 0, 0.
        Phone.press("4");
        Phone.press("2");
        Phone.waitUntil("the aim to move left and up", () -> canvas.powerX == -5 && canvas.powerY == -5);
        Phone.press("6");
        Phone.press("8");
        Phone.waitUntil("the aim back", () -> canvas.powerX == 0 && canvas.powerY == 0);
        Phone.press("5");
        Phone.waitUntil("the height marker", () -> canvas.shotState == 3 && canvas.arrowPos > 0);
        Phone.press("5");
        Phone.waitUntil("the shot", () -> canvas.shotState >= 4);
        Phone.waitUntil("hit or miss", () -> canvas.resultTicks != 0);
    }

    @Test
    public void hitNeedsTheHeightAndBothOffsets()
    {
        // The marker shoots by itself after 50 ticks at position 8, height 146.
        GameCanvas canvas = targeted();
        // At y 120 the animal stands close to the marker's height, so this shot must hit. At y 40
        // below, it is too far away to be hit.
        canvas.units[0].posY = 120;
        assertEquals(0, shoot(canvas));
        assertTrue("a hit takes blood", canvas.units[0].blood < canvas.units[0].bloodMax);

        // With range 16 this puts the aim 24 units to the side. powerY gets the same 24 from size
        // 16 two lines down.
        canvas.powerX = 3 * canvas.units[0].range / 2;
        assertEquals("aim off to the side", 1, shoot(canvas));
        canvas.powerX = 0;
        canvas.powerY = 3 * canvas.units[0].size / 2;
        assertEquals("aim off in height", 1, shoot(canvas));
        canvas.powerY = 0;
        canvas.units[0].posY = 40;
        assertEquals("marker far from the animal", 1, shoot(canvas));
    }

    @Test
    public void killRemovesTheUnitAndPaysItsReward()
    {
        GameCanvas canvas = targeted();
        canvas.units[0].posY = 120;
        // A single point of blood, so one hit is enough to kill.
        canvas.units[0].blood = 1;
        // The second unit is kept so the test can show that removing the kill shifts it down into
        // slot 0.
        Enemy second = canvas.units[1];
        int count = canvas.unitCount;
        int score = GameCanvas.score;
        int money = GameCanvas.money;
        int reward = UnitTable.table[canvas.units[0].type][3];
        shoot(canvas);
        Phone.waitUntil("the kill to be taken off", () -> canvas.unitCount == count - 1);
        assertEquals(score + reward, GameCanvas.score);
        assertEquals(money + reward, GameCanvas.money);
        assertEquals(reward, canvas.expGained);
        // Once the gap is closed, each unit's index must match its place in units, and the dead
        // target must be cleared.
        assertEquals(second, canvas.units[0]);
        for(int i = 0; i < canvas.unitCount; i++)
            assertEquals(i, canvas.units[i].index);
        assertEquals(-1, canvas.targetIdx);
    }

    @Test
    public void lastUnitHidesWhenKilledAndComesBack()
    {
        GameCanvas canvas = frozen();
        int last = canvas.unitCount - 1;
        canvas.units[last].posY = 120;
        canvas.units[last].blood = 1;
        // At x 0 these units fail lockOn's x > 22 test. The last unit, at x 140, is then the only
        // one that can be picked.
        for(int i = 0; i < last; i++)
            canvas.units[i].posX = 0;
        Phone.press("SOFT1");
        Phone.waitUntil("the crosshair on the last unit", () -> canvas.shotState == 2);
        assertEquals(last, canvas.targetIdx);
        shoot(canvas);
        Phone.waitUntil("the last unit to hide", () -> canvas.units[last].phase == -1 && canvas.spiritTicks < 0);
        // The count does not change, because the last unit is hidden rather than removed.
        assertEquals(last + 1, canvas.unitCount);
        canvas.spiritTicks = -890;
        Phone.waitUntil("the last unit to come back", () -> canvas.units[last].phase != -1);
        assertEquals(8, canvas.units[last].type);
    }

    @Test
    public void theHuntRunsEveryMovementOfEnemy()
    {
        GameCanvas canvas = frozen();
        Enemy walker = canvas.units[1];
        // Speed 3 in phase 1 takes the walker from x 60 past 120; phase 2 then brings it back to
        // 60 or less.
        walker.speed = 3;
        walker.phase = 1;
        Phone.waitUntil("walk and dash to the right", () -> walker.posX >= 120);
        walker.phase = 2;
        Phone.waitUntil("walk and dash to the left", () -> walker.posX <= 60);
        walker.phase = 0;

        Enemy diver = canvas.units[0];
        diver.type = 4;
        diver.speed = 4;
        // The diver starts 3 short of targetC (88). The assertions below need it to stop exactly
        // on targetC and to come down to y 70.
        diver.posX = canvas.targetC - 3;
        Phone.press("SOFT1");
        Phone.waitUntil("the target to reach its mark and come down", () -> diver.moveState == 2);
        assertEquals(canvas.targetC, diver.posX);
        assertEquals(70, diver.posY);

        int last = canvas.unitCount - 1;
        canvas.units[last].phase = -1;
        canvas.spiritTicks = -895;
        Phone.waitUntil("the type 8 animal to come back", () -> canvas.units[last].type == 8);
        // spawnUnit brings back the type 8 animal at x 0 with speed 0, so any gain in posX comes
        // from its drift alone.
        int x = canvas.units[last].posX;
        Phone.waitUntil("its drift", () -> canvas.units[last].posX > x);
    }

    /** Starts the MIDlet and hunts with the first slot. */
    static GameCanvas hunting()
    {
        GameCanvas canvas = SlotTest.list();
        // The right soft key on the slot list from SlotTest starts the hunt with the first slot.
        Phone.press("SOFT2");
        Phone.waitUntil("hunting", () -> canvas.mode == 1);
        return canvas;
    }

    /** Hunting with the animals standing in a row, y 40, no rain, and the short bow from the slot. */
    static GameCanvas frozen()
    {
        GameCanvas canvas = hunting();
        // The hunt's mode is left for 150 ms while the units are rewritten, then mode 1 is set
        // again.
        canvas.mode = 19;
        Phone.pause(150);
        // With no rain, fire() neither pushes the aim nor adds drops.
        canvas.rain = false;
        for(int i = 0; i < canvas.unitCount; i++)
        {
            Enemy unit = canvas.units[i];
            unit.phase = 0;
            unit.speed = 0;
            unit.type = 4;
            // With a size of 16 and 1000 blood, shots land where the tests predict and a hit does
            // not kill unless a test lowers blood.
            unit.range = unit.size = 16;
            unit.blood = unit.bloodMax = 1000;
            // The units stand at x 40, 60, ... 140, each inside lockOn's band, so lock order
            // follows their index.
            unit.posX = 40 + 20 * i;
            unit.posY = 40;
        }
        canvas.mode = 1;
        return canvas;
    }

    /** Frozen, with the crosshair on unit 0. */
    static GameCanvas targeted()
    {
        GameCanvas canvas = frozen();
        Phone.press("SOFT1");
        Phone.waitUntil("the crosshair on the target", () -> canvas.shotState == 2);
        return canvas;
    }

    /** Key 5 starts the marker, which shoots by itself; gives missFlag once the shot is done. */
    static int shoot(GameCanvas canvas)
    {
        Phone.press("5");
        // First wait for the shot to be under way (4 or 5), then for it to finish; only then is
        // missFlag final.
        Phone.waitUntil("the shot", () -> canvas.shotState == 4 || canvas.shotState == 5);
        Phone.waitUntil("the result", () -> canvas.shotState != 4 && canvas.shotState != 5);
        return canvas.missFlag;
    }
}
