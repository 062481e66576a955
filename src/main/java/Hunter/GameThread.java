/*
 * Runs the game as a polling loop on its own thread. Each pass sleeps 50 ms, advances one step of
 * a state machine held in the shared GameCanvas (mode, phase, the mode_s1 pass counter, key flags
 * and many game values), then repaints. Screens are integer mode values. Timed screens count
 * mode_s1 up to a fixed number of passes and then set the next mode, often through mode 403, which
 * waits and then jumps to whatever nextMode holds. Mode 1 runs the hunt: units, bullets, the
 * aim-and-shoot sequence in shotState, and sub-phases for the season end and a shop. Save slots
 * are read and written through scoreStore, and the loop ends when alive turns false or mode 555
 * calls exitHandler.quit().
 */
package Hunter;

import java.util.Random;

import javax.microedition.lcdui.Display;

/**
 * Game state lives in the canvas. This thread keeps only the sound idle counter and the name-entry
 * countdown, and its run method is the only reader and writer of those.
 */
public class GameThread extends Thread
{
    /**
     * Canvas whose public fields form the state machine; every branch of run reads and writes it,
     * so it must be set before the thread starts.
     */
    private GameCanvas state = null;
    /**
     * Receives quit() when the loop reaches mode 555, just before the loop marks the canvas dead
     * and returns.
     */
    private Hunter_2 exitHandler = null;
    private boolean running = true;
    private boolean started = false;
    private boolean ready = true;
    private boolean stopRequested = false;
    /**
     * Step length in milliseconds for waitFrames, repaintFrames and animateFrames. A duration of i
     * seconds becomes i*1000/frameDelay steps, so with 100 a 2-second wait is 20 steps; a value of
     * 0 would make that division throw ArithmeticException.
     */
    static int frameDelay = 100;
    Random random = new Random();
    /**
     * Counts passes in a row in modes 1 or 3 where hitSound.getState() is not 0; a state of 0
     * resets it.
     */
    private int idleTicks = 0;
    /**
     * Starts true, is cleared on every pass in mode 1 or 3, and is set again on the pass where
     * idleTicks becomes exactly 5, so each true lasts until the next such pass.
     */
    private boolean wasIdle = true;
    /**
     * Multi-tap timer for name entry in mode 202: set to 10 after a letter key, and when it
     * reaches 1 the letter being edited is committed and nameLength moves on.
     */
    int countdown = 0;
    private Display display = null;
    private boolean paused = false;

    /**
     * Only stores the references; run begins once the caller starts this thread.
     */
    public GameThread(Display display, GameCanvas gamecanvas, Hunter_2 midlet)
    {
        this.display = display;
        state = gamecanvas;
        exitHandler = midlet;
    }

    /**
     * Thread.sleep is static, so this pauses whichever thread calls it (the loop thread when
     * called from run). Any exception, such as an interrupt, ends the pause early and is ignored;
     * the currentThread() result is discarded.
     */
    protected void pause(long l)
    {
        try
        {
            currentThread();
            sleep(l);
        }
        catch(Exception exception)
        {
            return;
        }
    }

    /**
     * Waits i seconds in frameDelay steps, ending early on a key. With i = 3 and frameDelay 100
     * that is 30 steps of 100 ms after a first 100 ms pause. With i of 0 or less it waits until a
     * key is pressed.
     */
    private void waitFrames(int i)
    {
        int j = i * 1000 / frameDelay;
        pause(100L);
        // Clearing keyPressed after the first pause means only a press made during the wait ends
        // it, not one left over from before.
        state.keyPressed = 0;
        if(i > 0)
        {
            for(int k = 0; k < j; k++)
            {
                pause(frameDelay);
                if(state.keyPressed != 0)
                    break;
            }

        } else
        {
            // There is no time limit here: the loop only ends when something sets keyPressed.
            do
                pause(frameDelay);
            while(state.keyPressed == 0);
        }
        // The wait always ends with a refresh, whichever way it finished.
        state.refresh();
    }

    /**
     * Repaints once per frameDelay step for i seconds (3 s gives 30 repaints at 100 ms), ignoring
     * keys. With i of 0 or less it only clears keyPressed and refreshes.
     */
    private void repaintFrames(int i)
    {
        int j = i * 1000 / frameDelay;
        state.keyPressed = 0;
        if(i > 0)
        {
            for(int k = 0; k < j; k++)
            {
                pause(frameDelay);
                state.repaint();
            }

        }
        state.refresh();
    }

    /**
     * Follows exactly the same steps as repaintFrames: clear keyPressed, repaint every frameDelay
     * for i seconds, then refresh.
     */
    private void animateFrames(int i)
    {
        int j = i * 1000 / frameDelay;
        state.keyPressed = 0;
        if(i > 0)
        {
            for(int k = 0; k < j; k++)
            {
                pause(frameDelay);
                state.repaint();
            }

        }
        state.refresh();
    }

    /**
     * Each pass handles one mode and ends with a repaint. The base tick is the 50 ms sleep, and
     * branches that sleep again make their pass longer. Key flags are read as 1 for pressed, and
     * branches that clear a flag make sure a single press acts only once.
     */
    public void run()
    {
        // alive is read once per pass, so clearing it elsewhere ends the loop after the current
        // pass finishes.
        while(state.alive)
        {
            pause(50L);
            // activeTicks counts every pass in any positive mode, including menus and screens
            // above 100; phase 1 of the hunt resets it to 0.
            if(state.mode > 0)
                state.activeTicks++;
            // Only the hunt (mode 1) and the main menu (mode 3) watch the hit sound's player
            // state.
            if(state.mode == 1 || state.mode == 3)
            {
                if(wasIdle)
                    wasIdle = false;
                int soundState = SoundManager.hitSound.getState();
                if(soundState == 0)
                {
                    idleTicks = 0;
                } else
                {
                    idleTicks++;
                    // The test is ==, not >=, so the flag is raised once per stretch of nonzero
                    // states even though idleTicks keeps growing.
                    if(idleTicks == 5)
                        wasIdle = true;
                }
            }
            // -33 and -32 each hold for 21 ticks, with splashTicks running to 21, before the next
            // screen; -32 leaves splashTicks at 21.
            if(state.mode == -33)
            {
                state.splashTicks++;
                if(state.splashTicks > 20)
                {
                    state.mode = -32;
                    state.splashTicks = 0;
                    state.refresh();
                }
            } else
            if(state.mode == -32)
            {
                state.splashTicks++;
                if(state.splashTicks > 20)
                {
                    state.mode = -1;
                    state.refresh();
                }
            } else
            {
                // Mode 555 is set by main menu item 5. The 100 ms pause comes before quit(), and
                // returning here skips the final repaint.
                if(state.mode == 555)
                {
                    pause(100L);
                    exitHandler.quit();
                    state.alive = false;
                    return;
                }
                // Holds this screen for up to 20 × 100 ms = 2 s on top of the base tick. Only
                // keyPressed equal to 1 cuts it short; any other nonzero value does not.
                if(state.mode == -1)
                {
                    for(int i = 0; i < 20; i++)
                    {
                        pause(100L);
                        if(state.keyPressed == 1)
                            break;
                    }

                    state.refresh();
                    // keyPressed is cleared so the press that skipped this screen is not seen by
                    // mode -2.
                    state.keyPressed = 0;
                    state.mode = -2;
                } else
                if(state.mode == -2)
                {
                    // Mode -2 lasts 11 passes when mode_s1 starts at 0, then goes to -3 and resets
                    // the counter for the next timed screen.
                    state.mode_s1++;
                    if(state.mode_s1 == 11)
                    {
                        state.refresh();
                        state.keyPressed = 0;
                        state.mode = -3;
                        // These console markers ("11", "22", "33", "44") tell apart the paths that
                        // lead into mode -3.
                        System.out.println("11");
                        state.mode_s1 = 0;
                    }
                } else
                if(state.mode == 0)
                {
                    // Mode 0 runs an animation inside one pass: up to 320 steps of 100 ms (32 s),
                    // each advancing animFrame and mode_sf and repainting. Back, skip, select or
                    // confirm ends it early, and either way it goes to -3.
                    state.keyPressed = 0;
                    for(int i = 0; i < 320; i++)
                    {
                        pause(100L);
                        GameCanvas.animFrame++;
                        state.mode_sf++;
                        state.repaint();
                        if(state.keyBack == 1 || state.keySkip == 1 || state.keySelect == 1 || state.keyConfirm == 1)
                            break;
                    }

                    state.refresh();
                    state.mode = -3;
                    System.out.println("22");
                } else
                if(state.mode == 2)
                {
                    // Mode 2 goes to -3 at once, clearing keyPressed first so the press does not
                    // reach the menu.
                    state.keyPressed = 0;
                    state.refresh();
                    state.mode = -3;
                    System.out.println("33");
                } else
                if(state.mode == -3)
                {
                    // Mode -3 repaints, then loads images only when bgImage is still null, so a
                    // return to the menu does not load them again. It enters the 401 transition
                    // with menuLocked set to 1.
                    state.repaint();
                    if(state.bgImage == null)
                        state.loadImages();
                    state.refresh();
                    state.mode = 401;
                    state.menuLocked = 1;
                } else
                if(state.mode == -4)
                {
                    // Same as -3 (paint, load images if missing) but continues to mode 11.
                    state.repaint();
                    if(state.bgImage == null)
                        state.loadImages();
                    state.refresh();
                    state.mode = 11;
                } else
                if(state.mode == -5)
                {
                    // Mode -5 resets mode_s1 so that mode 101 counts its 6 passes from 0 before
                    // the hunt starts.
                    state.repaint();
                    state.refresh();
                    state.mode = 101;
                    state.mode_s1 = 0;
                } else
                if(state.mode == 401)
                {
                    // The 401 transition moves to the main menu (mode 3) when mode_s1 equals 15,
                    // which is 15 passes when it starts from 0.
                    state.mode_s1++;
                    if(state.mode_s1 == 15)
                    {
                        state.mode = 3;
                        state.mode_s1 = 0;
                    }
                    state.refresh();
                } else
                if(state.mode == 403)
                {
                    // 403 runs for 9 ticks and then enters nextMode, so every path into 403 sets
                    // nextMode first. savedSlotPage keeps the slotPage seen during 403, and 201
                    // restores it when the slot screen is cancelled.
                    state.savedSlotPage = state.slotPage;
                    // For example, after main menu item 3 sets nextMode 410, this counts passes 1
                    // to 9 and then switches to 410, resetting mode_s1 for the next timed screen.
                    state.mode_s1++;
                    if(state.mode_s1 == 9)
                    {
                        state.mode = state.nextMode;
                        state.mode_s1 = 0;
                    }
                    state.refresh();
                } else
                if(state.mode == 404)
                {
                    // Transition of 6 passes into the slot page screen, mode 201.
                    state.mode_s1++;
                    if(state.mode_s1 == 6)
                    {
                        state.mode = 201;
                        state.mode_s1 = 0;
                    }
                    state.refresh();
                } else
                if(state.mode == 504)
                {
                    // Leaving the slot page screen: after 5 passes it returns to the 401 menu
                    // transition and clears menuLocked.
                    state.mode_s1++;
                    if(state.mode_s1 == 5)
                    {
                        state.mode = 401;
                        state.menuLocked = 0;
                        state.mode_s1 = 0;
                    }
                    state.refresh();
                } else
                if(state.mode == 510)
                {
                    // Leaving the options screen: the same 5-pass return to 401 with menuLocked
                    // cleared.
                    state.mode_s1++;
                    if(state.mode_s1 == 5)
                    {
                        state.mode = 401;
                        state.menuLocked = 0;
                        state.mode_s1 = 0;
                    }
                    state.refresh();
                } else
                if(state.mode == 409)
                {
                    // mode_s1 climbs to 9, is pinned at 10 and refreshed once, and waits there.
                    // Skip or 5 moves it to 11, after which it climbs again, and at 20 the screen
                    // returns to 401. That is 9 passes after the key.
                    if(state.mode_s1 != 10)
                        state.mode_s1++;
                    if(state.mode_s1 == 9)
                    {
                        state.mode_s1 = 10;
                        state.refresh();
                    }
                    if((state.keySkip == 1 || state.key5 == 1) && state.mode_s1 == 10)
                        state.mode_s1 = 11;
                    if(state.mode_s1 > 19)
                    {
                        state.mode = 401;
                        state.menuLocked = 0;
                        state.mode_s1 = 0;
                    }
                    state.refresh();
                } else
                if(state.mode == 410)
                {
                    // Transition of 20 passes into the options screen, mode 10.
                    state.mode_s1++;
                    if(state.mode_s1 == 20)
                    {
                        state.mode = 10;
                        state.mode_s1 = 0;
                    }
                    state.refresh();
                } else
                if(state.mode == 3)
                {
                    // menuIndex is the menu cursor over 0..5. It may step to -1 or 6 here, and is
                    // wrapped at the end of this branch before the repaint.
                    if(state.key4 == 1)
                    {
                        // Clearing key4 and key6 here stops one press from moving the cursor again
                        // on the next pass.
                        state.key4 = 0;
                        state.menuIndex--;
                        state.menuSlideLeft = -2;
                    } else
                    if(state.key6 == 1)
                    {
                        state.key6 = 0;
                        state.menuIndex++;
                        state.menuSlide = 2;
                    } else
                    if(state.keySelect == 1 || state.key5 == 1)
                    {
                        state.keySelect = 0;
                        state.key5 = 0;
                        // lastSlot holds the slot last loaded, which modes 202 and 505 set. -1
                        // sends the player to the slot screen (404). Otherwise the slot is
                        // prepared and the game starts through -5. In both cases the wait in 403
                        // comes first.
                        if(state.menuIndex == 0)
                        {
                            state.selected = 0;
                            if(state.lastSlot == -1)
                            {
                                state.nextMode = 404;
                            } else
                            {
                                state.prepareSlot();
                                state.nextMode = -5;
                            }
                            state.mode = 403;
                            // Scores are loaded when the choice is made, before the 403 wait, so
                            // the next screen reads fresh data.
                            state.scoreStore.loadScores();
                            state.mode_s1 = 0;
                        } else
                        if(state.menuIndex == 2)
                        {
                            // Items 2 and 4 both reset the round and open the 409 screen through
                            // 403. They differ only in which label is shown (labelId or
                            // savedLabel), and item 4 also resets mode_s1.
                            state.mode = 403;
                            state.nextMode = 409;
                            state.mode_h = 0;
                            state.resetRound();
                            state.showLabel(state.labelId);
                            state.showLabelAt(150, 70);
                        } else
                        if(state.menuIndex == 4)
                        {
                            state.mode = 403;
                            state.nextMode = 409;
                            state.mode_h = 0;
                            state.resetRound();
                            state.showLabel(state.savedLabel);
                            state.showLabelAt(150, 70);
                            state.mode_s1 = 0;
                        } else
                        if(state.menuIndex == 3)
                        {
                            // The options screen edits copies, soundLevel and optionIndex, taken
                            // from the current volume and savedOption. They are written back only
                            // when that screen is left with back or select.
                            state.mode = 403;
                            state.nextMode = 410;
                            state.soundLevel = SoundManager.volume;
                            state.optionIndex = state.savedOption;
                            state.mode_s1 = 0;
                        } else
                        if(state.menuIndex == 1)
                        {
                            // Item 1 opens the slot screen (404) through 403, after reloading
                            // scores and copying the volume into soundLevel.
                            state.mode = 403;
                            state.nextMode = 404;
                            state.mode_s1 = 0;
                            state.scoreStore.loadScores();
                            state.soundLevel = SoundManager.volume;
                        } else
                        if(state.menuIndex == 5)
                        {
                            // quitting is raised along with mode 555, which exits on the next
                            // pass.
                            state.mode = 555;
                            state.quitting = 1;
                        }
                        state.refresh();
                    } else
                    if(state.keyConfirm == 1 && state.selected == 1)
                    {
                        // Confirm acts here only when selected is 1. It starts the hunt through
                        // 403 and -5 and sets fl.
                        state.keyConfirm = 0;
                        state.nextMode = -5;
                        state.mode = 403;
                        state.mode_s1 = 0;
                        state.fl = true;
                    }
                    // This wrap runs on every pass in mode 3, so a step to 6 shows as item 0 and a
                    // step to -1 as item 5 before anything is drawn.
                    if(state.menuIndex >= 6)
                        state.menuIndex = 0;
                    if(state.menuIndex <= -1)
                        state.menuIndex = 5;
                } else
                if(state.mode == 201)
                {
                    // mode_s1 counts up on every pass in 201 but nothing here tests it; each exit
                    // below resets it.
                    state.mode_s1++;
                    if(state.key4 == 1)
                    {
                        state.key4 = 0;
                        state.slotPage = 0;
                    } else
                    if(state.key6 == 1)
                    {
                        // Paging right also sets the first bow flag to 1.
                        state.bows[0] = 1;
                        state.key6 = 0;
                        state.slotPage = 1;
                    } else
                    if(state.keySelect == 1 || state.key5 == 1)
                    {
                        // Select moves on to the 405 transition and then to the slot list, mode
                        // 202.
                        state.mode = 405;
                        state.refresh();
                        state.mode_s1 = 0;
                    } else
                    if(state.keyConfirm == 1)
                    {
                        // Cancelling restores the page captured in savedSlotPage during 403.
                        state.slotPage = state.savedSlotPage;
                        state.mode = 504;
                        state.refresh();
                        state.mode_s1 = 0;
                    }
                } else
                if(state.mode == 405)
                {
                    // Transition of 13 passes into mode 202.
                    state.mode_s1++;
                    if(state.mode_s1 == 13)
                    {
                        state.mode_s1 = 0;
                        state.mode = 202;
                        state.refresh();
                    }
                } else
                if(state.mode == 101)
                {
                    // Mode 101 lasts 6 passes and then starts the hunt in mode 1.
                    state.mode_s1++;
                    if(state.mode_s1 == 6)
                    {
                        state.mode_s1 = 0;
                        state.mode = 1;
                        state.refresh();
                    }
                } else
                if(state.mode == 202)
                {
                    // This runs on every pass in 202. In name entry countdown is also decremented
                    // a second time, so from 10 it goes 8, 6, 4, 2 and then reaches 1 here on the
                    // fifth pass, which commits the letter.
                    if(countdown > 0)
                        countdown--;
                    if(countdown == 1)
                    {
                        countdown = 0;
                        // nameLength stops at 4, the number of name characters.
                        if(state.nameLength < 4)
                            state.nameLength++;
                    }
                    // dialogState is tested before nameState, so the name list and name entry run
                    // only while dialogState is 0 or another unlisted value.
                    if(state.dialogState == 1)
                    {
                        // State 1 is the 5-pass opening of the load/clear dialog, which then waits
                        // for input in state 3.
                        state.mode_s1++;
                        if(state.mode_s1 == 5)
                        {
                            state.mode_s1 = 0;
                            state.dialogState = 3;
                            state.refresh();
                        }
                    } else
                    if(state.dialogState == 2)
                    {
                        // State 2 closes the dialog over 5 passes. When nextMode is 1, meaning
                        // load, it then reads the slot into the game.
                        state.mode_s1++;
                        if(state.mode_s1 == 5)
                        {
                            state.mode_s1 = 0;
                            state.dialogState = 0;
                            state.refresh();
                            if(state.nextMode == 1)
                            {
                                state.mode = 505;
                                state.nextMode = -5;
                                state.prepareSlot();
                                // The store index is the slot (0 to 2) plus 3 on page 1, giving 0
                                // to 5; slot 1 on page 1 is index 4.
                                int index = state.slot;
                                if(state.slotPage == 1)
                                    index += 3;
                                // score and money are static on GameCanvas; strength, bows, rings
                                // and bestRecord are per canvas.
                                GameCanvas.score = state.scoreStore.scores[index];
                                GameCanvas.money = state.scoreStore.money[index];
                                state.strength = state.scoreStore.strength[index];
                                int bows = state.scoreStore.bows[index];
                                // Stored values are split into four decimal digits, so 1234
                                // gives 1, 2, 3, 4. A value of 10000 or more puts more than 9 in
                                // the first entry.
                                state.bows[0] = bows / 1000;
                                state.bows[1] = bows / 100 % 10;
                                state.bows[2] = bows / 10 % 10;
                                state.bows[3] = bows % 10;
                                int rings = state.scoreStore.rings[index];
                                state.rings[0] = rings / 1000;
                                state.rings[1] = rings / 100 % 10;
                                state.rings[2] = rings / 10 % 10;
                                state.rings[3] = rings % 10;
                                state.bestRecord = state.scoreStore.bestRecords[index];
                                // lastSlot records this slot so that main menu item 0 can start it
                                // again without the slot screen.
                                state.lastSlot = state.slot;
                            }
                        }
                    } else
                    if(state.dialogState == 3)
                    {
                        // Up and down toggle choiceIndex between 0 and 1, wrapping in both
                        // directions.
                        if(state.key2 == 1)
                        {
                            state.key2 = 0;
                            state.choiceIndex--;
                            if(state.choiceIndex < 0)
                                state.choiceIndex = 1;
                        } else
                        if(state.key8 == 1)
                        {
                            state.key8 = 0;
                            state.choiceIndex++;
                            if(state.choiceIndex > 1)
                                state.choiceIndex = 0;
                        } else
                        if(state.keyConfirm == 1)
                        {
                            // Confirm closes the dialog with nextMode 0, so state 2 closes without
                            // loading anything.
                            state.dialogState = 2;
                            state.nextMode = 0;
                            state.mode_s1 = 0;
                            state.refresh();
                        } else
                        if(state.keySelect == 1)
                        {
                            // Choice 0 means load, carried out when state 2 finishes. Choice 1
                            // wipes the slot now and closes with nextMode 0.
                            state.dialogState = 2;
                            if(state.choiceIndex == 0)
                            {
                                state.nextMode = 1;
                            } else
                            {
                                // clear the chosen save slot
                                int index = state.slot;
                                if(state.slotPage == 1)
                                    index += 3;
                                state.nextMode = 0;
                                state.scoreStore.money[index] = 0;
                                state.scoreStore.rings[index] = 0;
                                state.scoreStore.bows[index] = 0;
                                state.scoreStore.strength[index] = 0;
                                state.scoreStore.bestRecords[index] = 0;
                                // "NONE" is the name that marks a slot as empty. Selecting such a
                                // slot opens name entry instead of the dialog.
                                state.scoreStore.names[index] = "NONE";
                                state.scoreStore.scores[index] = 0;
                                // saveAll writes the wiped slot to the store right away, before
                                // the dialog finishes closing.
                                state.scoreStore.saveAll();
                            }
                            state.mode_s1 = 0;
                            state.refresh();
                        }
                    } else
                    if(state.nameState == 1)
                    {
                        // nameState 1 opens name entry over 5 passes; state 3 then takes the keys.
                        state.mode_s1++;
                        if(state.mode_s1 == 5)
                        {
                            state.mode_s1 = 0;
                            state.nameState = 3;
                            state.refresh();
                        }
                    } else
                    if(state.nameState == 2)
                    {
                        // nameState 2 closes name entry over 5 passes and returns to the slot list
                        // (state 0).
                        state.mode_s1++;
                        if(state.mode_s1 == 5)
                        {
                            state.mode_s1 = 0;
                            state.nameState = 0;
                            state.refresh();
                        }
                    } else
                    if(state.nameState == 0)
                    {
                        // Up and down move through slots 0 to 2 with wraparound; paging is done
                        // earlier, in mode 201.
                        if(state.key2 == 1)
                        {
                            state.key2 = 0;
                            state.slot--;
                            if(state.slot < 0)
                                state.slot = 2;
                        } else
                        if(state.key8 == 1)
                        {
                            state.key8 = 0;
                            state.slot++;
                            if(state.slot > 2)
                                state.slot = 0;
                        } else
                        if(state.keyConfirm == 1)
                        {
                            // Confirm leaves through mode 505. Although nextMode is set to 404
                            // here, 505 overwrites it with -5 when its 10 passes end.
                            state.mode_s1 = 0;
                            state.mode = 505;
                            state.nextMode = 404;
                            state.refresh();
                        } else
                        if(state.keySelect == 1)
                        {
                            state.mode_s1 = 0;
                            int index = state.slot;
                            if(state.slotPage == 1)
                                index += 3;
                            // An empty slot opens name entry. A named slot opens the load/clear
                            // dialog, unless dialogState is already nonzero.
                            if(state.scoreStore.names[index].equals("NONE") || state.dialogState != 0)
                            {
                                state.nameState = 1;
                                state.mode_s1 = 0;
                                // Every position starts as '_', which stays in the saved name for
                                // any position never typed.
                                state.nameChars[0] = '_';
                                state.nameChars[1] = '_';
                                state.nameChars[2] = '_';
                                state.nameChars[3] = '_';
                                state.nameLength = 0;
                            } else
                            {
                                // dialogState 1 starts the dialog's 5-pass opening.
                                state.dialogState = 1;
                                state.mode_s1 = 0;
                            }
                            state.refresh();
                        }
                    } else
                    if(state.nameState == 3)
                    {
                        // keypad text entry: repeated presses cycle through the key's letters
                        if(countdown > 0)
                            countdown--;
                        // Letter keys act only while fewer than 4 characters are committed;
                        // confirm and select below still work when the name is full.
                        if(state.nameLength < 4)
                        {
                            // While countdown is running, the key that was just used cycles its
                            // letters in place, and a different key moves to the next position.
                            if(countdown > 0)
                            {
                                if(state.key2 == 1)
                                {
                                    state.refresh();
                                    // Key 2 cycles A, B, C, A. If the current character is not one
                                    // of its letters, because another key was used last,
                                    // nameLength goes up first and A is written at the new
                                    // position.
                                    if(state.nameChars[state.nameLength] == 'A')
                                        state.nameChars[state.nameLength] = 'B';
                                    else
                                    if(state.nameChars[state.nameLength] == 'B')
                                        state.nameChars[state.nameLength] = 'C';
                                    else
                                    if(state.nameChars[state.nameLength] == 'C')
                                        state.nameChars[state.nameLength] = 'A';
                                    else
                                        state.nameChars[++state.nameLength] = 'A';
                                    // Restarting the countdown at 10 gives five passes before this
                                    // letter is committed and the next key starts a fresh
                                    // position.
                                    countdown = 10;
                                } else
                                if(state.key3 == 1)
                                {
                                    state.refresh();
                                    if(state.nameChars[state.nameLength] == 'D')
                                        state.nameChars[state.nameLength] = 'E';
                                    else
                                    if(state.nameChars[state.nameLength] == 'E')
                                        state.nameChars[state.nameLength] = 'F';
                                    else
                                    if(state.nameChars[state.nameLength] == 'F')
                                        state.nameChars[state.nameLength] = 'D';
                                    else
                                        state.nameChars[++state.nameLength] = 'D';
                                    countdown = 10;
                                } else
                                if(state.key4 == 1)
                                {
                                    state.refresh();
                                    if(state.nameChars[state.nameLength] == 'G')
                                        state.nameChars[state.nameLength] = 'H';
                                    else
                                    if(state.nameChars[state.nameLength] == 'H')
                                        state.nameChars[state.nameLength] = 'I';
                                    else
                                    if(state.nameChars[state.nameLength] == 'I')
                                        state.nameChars[state.nameLength] = 'G';
                                    else
                                        state.nameChars[++state.nameLength] = 'G';
                                    countdown = 10;
                                } else
                                if(state.key5 == 1)
                                {
                                    state.refresh();
                                    if(state.nameChars[state.nameLength] == 'J')
                                        state.nameChars[state.nameLength] = 'K';
                                    else
                                    if(state.nameChars[state.nameLength] == 'K')
                                        state.nameChars[state.nameLength] = 'L';
                                    else
                                    if(state.nameChars[state.nameLength] == 'L')
                                        state.nameChars[state.nameLength] = 'J';
                                    else
                                        state.nameChars[++state.nameLength] = 'J';
                                    countdown = 10;
                                } else
                                if(state.key6 == 1)
                                {
                                    state.refresh();
                                    if(state.nameChars[state.nameLength] == 'M')
                                        state.nameChars[state.nameLength] = 'N';
                                    else
                                    if(state.nameChars[state.nameLength] == 'N')
                                        state.nameChars[state.nameLength] = 'O';
                                    else
                                    if(state.nameChars[state.nameLength] == 'O')
                                        state.nameChars[state.nameLength] = 'M';
                                    else
                                        state.nameChars[++state.nameLength] = 'M';
                                    countdown = 10;
                                } else
                                if(state.key7 == 1)
                                {
                                    state.refresh();
                                    // Key 7 cycles four letters, P to S, and the same is true of
                                    // key 9, W to Z; the other keys cycle three.
                                    if(state.nameChars[state.nameLength] == 'P')
                                        state.nameChars[state.nameLength] = 'Q';
                                    else
                                    if(state.nameChars[state.nameLength] == 'Q')
                                        state.nameChars[state.nameLength] = 'R';
                                    else
                                    if(state.nameChars[state.nameLength] == 'R')
                                        state.nameChars[state.nameLength] = 'S';
                                    else
                                    if(state.nameChars[state.nameLength] == 'S')
                                        state.nameChars[state.nameLength] = 'P';
                                    else
                                        state.nameChars[++state.nameLength] = 'P';
                                    countdown = 10;
                                } else
                                if(state.key8 == 1)
                                {
                                    state.refresh();
                                    if(state.nameChars[state.nameLength] == 'T')
                                        state.nameChars[state.nameLength] = 'U';
                                    else
                                    if(state.nameChars[state.nameLength] == 'U')
                                        state.nameChars[state.nameLength] = 'V';
                                    else
                                    if(state.nameChars[state.nameLength] == 'V')
                                        state.nameChars[state.nameLength] = 'T';
                                    else
                                        state.nameChars[++state.nameLength] = 'T';
                                    countdown = 10;
                                } else
                                if(state.key9 == 1)
                                {
                                    state.refresh();
                                    if(state.nameChars[state.nameLength] == 'W')
                                        state.nameChars[state.nameLength] = 'X';
                                    else
                                    if(state.nameChars[state.nameLength] == 'X')
                                        state.nameChars[state.nameLength] = 'Y';
                                    else
                                    if(state.nameChars[state.nameLength] == 'Y')
                                        state.nameChars[state.nameLength] = 'Z';
                                    else
                                    if(state.nameChars[state.nameLength] == 'Z')
                                        state.nameChars[state.nameLength] = 'W';
                                    else
                                        state.nameChars[++state.nameLength] = 'W';
                                    countdown = 10;
                                }
                                // When the count left after this block's own decrement is exactly
                                // 1, the letter is committed here too: countdown goes to 0 and
                                // nameLength moves on.
                                if(countdown == 1)
                                {
                                    countdown = 0;
                                    state.nameLength++;
                                }
                            } else
                            if(state.key2 == 1)
                            {
                                // With no countdown running, the key writes its first letter at
                                // the current position without advancing, and starts the
                                // countdown.
                                state.refresh();
                                state.nameChars[state.nameLength] = 'A';
                                countdown = 10;
                            } else
                            if(state.key3 == 1)
                            {
                                state.refresh();
                                state.nameChars[state.nameLength] = 'D';
                                countdown = 10;
                            } else
                            if(state.key4 == 1)
                            {
                                state.refresh();
                                state.nameChars[state.nameLength] = 'G';
                                countdown = 10;
                            } else
                            if(state.key5 == 1)
                            {
                                state.refresh();
                                state.nameChars[state.nameLength] = 'J';
                                countdown = 10;
                            } else
                            if(state.key6 == 1)
                            {
                                state.refresh();
                                state.nameChars[state.nameLength] = 'M';
                                countdown = 10;
                            } else
                            if(state.key7 == 1)
                            {
                                state.refresh();
                                state.nameChars[state.nameLength] = 'P';
                                countdown = 10;
                            } else
                            if(state.key8 == 1)
                            {
                                state.refresh();
                                state.nameChars[state.nameLength] = 'T';
                                countdown = 10;
                            } else
                            if(state.key9 == 1)
                            {
                                state.refresh();
                                state.nameChars[state.nameLength] = 'W';
                                countdown = 10;
                            }
                        }
                        // Confirm leaves name entry without saving, through the 5-pass close in
                        // nameState 2.
                        if(state.keyConfirm == 1)
                        {
                            state.mode_s1 = 0;
                            state.nameState = 2;
                            state.refresh();
                        } else
                        if(state.keySelect == 1)
                        {
                            // Select saves the typed name into the chosen slot and resets that
                            // slot's score to 0.
                            state.mode_s1 = 0;
                            int index = state.slot;
                            if(state.slotPage == 1)
                                index += 3;
                            state.scoreStore.scores[index] = 0;
                            // The name is built as a space followed by four characters and then
                            // trimmed. If all four are '_' it becomes "NONE", so the slot stays
                            // empty; a partial name keeps its underscores, for example "AB__".
                            String name = " " + state.nameChars[0] + state.nameChars[1] + state.nameChars[2] + state.nameChars[3];
                            if(name.trim().equals("____"))
                                name = "NONE";
                            state.scoreStore.names[index] = name.trim();
                            // The store is written before the 5-pass close starts.
                            state.scoreStore.saveAll();
                            state.nameState = 2;
                            state.refresh();
                        }
                    }
                } else
                if(state.mode == 505)
                {
                    // Mode 505 waits 10 passes, then starts the hunt through -5, whatever nextMode
                    // was before, and loads the chosen slot.
                    state.mode_s1++;
                    if(state.mode_s1 == 10)
                    {
                        state.mode_s1 = 0;
                        if(state.slotPage == 1)
                            state.lastSlot += 3;
                        state.nextMode = -5;
                        state.mode = state.nextMode;
                        state.dialogState = 0;
                        state.nameState = 0;
                        state.refresh();
                        // prepareSlot runs before the stored values are copied in, so these copies
                        // are what the hunt starts with.
                        state.prepareSlot();
                        int index = state.slot;
                        if(state.slotPage == 1)
                            index += 3;
                        GameCanvas.score = state.scoreStore.scores[index];
                        GameCanvas.money = state.scoreStore.money[index];
                        state.strength = state.scoreStore.strength[index];
                        int bows = state.scoreStore.bows[index];
                        // Here the first bow flag is set to 1 instead of taken from the stored
                        // digit. The other three come from the digits, so stored bows 110 gives 1,
                        // 1, 1, 0.
                        state.bows[0] = 1;
                        state.bows[1] = bows / 100 % 10;
                        state.bows[2] = bows / 10 % 10;
                        state.bows[3] = bows % 10;
                        int rings = state.scoreStore.rings[index];
                        state.rings[0] = rings / 1000;
                        state.rings[1] = rings / 100 % 10;
                        state.rings[2] = rings / 10 % 10;
                        state.rings[3] = rings % 10;
                        state.bestRecord = state.scoreStore.bestRecords[index];
                        state.lastSlot = state.slot;
                    }
                } else
                if(state.mode == 8)
                {
                    // The level choice stays within 0 to 5 without wrapping, and each press is
                    // cleared once used.
                    if(state.key2 == 1)
                    {
                        state.key2 = 0;
                        if(state.levelChoice > 0)
                            state.levelChoice--;
                    } else
                    if(state.key8 == 1)
                    {
                        state.key8 = 0;
                        if(state.levelChoice < 5)
                            state.levelChoice++;
                    } else
                    if(state.keySelect == 1 || state.keyConfirm == 1)
                    {
                        // Select or confirm clears all pending keys with keyPressed and returns to
                        // the main menu.
                        state.keyPressed = 0;
                        state.refresh();
                        state.mode = 3;
                    }
                } else
                if(state.mode == 10)
                {
                    // animFrame advances on every pass in the options screen so its animation
                    // keeps running.
                    GameCanvas.animFrame++;
                    if(state.keyBack == 1 || state.keySelect == 1)
                    {
                        // Back or select applies the edits: the sound level becomes the global
                        // volume and the player's gain, the option choice is kept in savedOption,
                        // and the screen closes through 510.
                        SoundManager.volume = state.soundLevel;
                        state.savedOption = state.optionIndex;
                        SoundManager.hitSound.setGain(SoundManager.volume * SoundManager.gainScale);
                        state.keySelect = 0;
                        state.mode = 510;
                        state.mode_s1 = 0;
                    } else
                    if(state.keySkip == 1 || state.keyConfirm == 1)
                    {
                        // Skip or confirm close without applying. The next entry from the main
                        // menu copies volume and savedOption again, so these edits are dropped.
                        state.mode = 510;
                        state.keyConfirm = 0;
                    } else
                    if(state.keyUp == 1 || state.key2 == 1)
                    {
                        // There are two rows, so up and down each just toggle optionMode between 0
                        // and 1.
                        if(state.optionMode == 1)
                            state.optionMode = 0;
                        else
                            state.optionMode = 1;
                        state.key2 = 0;
                    } else
                    if(state.keyDown == 1 || state.key8 == 1)
                    {
                        if(state.optionMode == 1)
                            state.optionMode = 0;
                        else
                            state.optionMode = 1;
                        state.key8 = 0;
                    } else
                    if(state.keyRight == 1 || state.key6 == 1)
                    {
                        // In row 0, right cycles optionIndex 0, 1, 2, 0. In row 1 it raises
                        // soundLevel up to 10. Left below mirrors this, wrapping 0 to 2 and
                        // stopping soundLevel at 0.
                        if(state.optionMode == 0)
                        {
                            if(state.optionIndex < 2)
                                state.optionIndex++;
                            else
                                state.optionIndex = 0;
                        } else
                        if(state.optionMode == 1 && state.soundLevel < 10)
                        {
                            state.soundLevel++;
                        }
                        state.key6 = 0;
                        // The shoot sound plays at the edited level as a preview, even when the
                        // level was already at its limit.
                        SoundManager.playShootSound(state.soundLevel);
                    } else
                    if(state.keyLeft == 1 || state.key4 == 1)
                    {
                        if(state.optionMode == 0)
                        {
                            if(state.optionIndex > 0)
                                state.optionIndex--;
                            else
                                state.optionIndex = 2;
                        } else
                        if(state.optionMode == 1 && state.soundLevel > 0)
                        {
                            state.soundLevel--;
                        }
                        state.key4 = 0;
                        SoundManager.playShootSound(state.soundLevel);
                    }
                    state.refresh();
                } else
                {
                    // Mode 19 skips the rest of the pass, including the repaint, so the loop only
                    // sleeps and counts activeTicks and the sound state.
                    if(state.mode == 19)
                        continue;
                    // The intro hold keeps the hunt frozen for 20 passes. It then starts hintTimer
                    // at 1, which stops introPending from being set again until hintTimer ends.
                    if(state.mode == 1 && state.introPending == 1)
                    {
                        state.mode_s1++;
                        if(state.mode_s1 == 20)
                        {
                            state.hintTimer = 1;
                            state.introPending = 0;
                            state.mode_s1 = 0;
                        }
                        state.refresh();
                    } else
                    if(state.mode == 1)
                    {
                        // A hunt pass: units update, frames advance, and the clock runs down only
                        // in phase 0, so the shop and result screens stop it.
                        state.updateUnits();
                        GameCanvas.frames++;
                        if(state.phase == 0)
                            state.timeLeft--;
                        // resultTicks, magicTicks and hintTimer are tick counters where 0 means
                        // idle. Once started at 1 or -1, resultTicks runs to 101 or -101 and drops
                        // back to 0. magicTicks counts only on the negative side, to -401.
                        // hintTimer runs from 1 to 301.
                        if(state.resultTicks > 0)
                            state.resultTicks++;
                        if(state.resultTicks > 100)
                            state.resultTicks = 0;
                        if(state.resultTicks < 0)
                            state.resultTicks--;
                        if(state.resultTicks < -100)
                            state.resultTicks = 0;
                        if(state.magicTicks < 0)
                            state.magicTicks--;
                        if(state.magicTicks < -400)
                            state.magicTicks = 0;
                        if(state.spiritTicks > 0)
                            state.spiritTicks++;
                        if(state.spiritTicks < 0)
                            state.spiritTicks--;
                        // While below 0, spiritTicks counts down one per tick. Past -900 it becomes
                        // 1 and the last unit is spawned again. From -1 that takes 900 ticks, at
                        // least 45 s at the 50 ms base sleep. While positive, spiritTicks counts
                        // up without limit and lets type 8 units drift.
                        if(state.spiritTicks < -900)
                        {
                            state.spiritTicks = 1;
                            // The last unit, hidden when it was killed, is spawned again once the
                            // negative count passes -900.
                            state.spawnUnit(state.unitCount - 1);
                        }
                        if(state.hintTimer > 0)
                            state.hintTimer++;
                        if(state.hintTimer > 300)
                            state.hintTimer = 0;
                        // When time runs out in normal play, phase 1 clears the units on screen
                        // and then ends the season, because nextMode is 667.
                        if(state.timeLeft <= 0 && state.phase == 0)
                        {
                            state.phase = 1;
                            state.nextMode = 667;
                        }
                        if(state.phase == 1)
                        {
                            // The shop cursor, menuOffset and activeFlag are reset on every pass
                            // of phase 1.
                            state.menuCursor = 0;
                            state.menuOffset = 0;
                            state.activeFlag = 0;
                            int visible = 0;
                            // Phase 1 resets every unit inside the window -range/2 < posX - scroll
                            // < screenWidth + range/2 + 10 on every tick. It moves on only once a
                            // tick finds no unit in that window.
                            for(int i = 0; i < state.unitCount; i++)
                            {
                                if(state.units[i].posX - state.scroll > -state.units[i].range / 2 &&
                                        state.units[i].posX - state.scroll < state.screenWidth + state.units[i].range / 2 + 10)
                                {
                                    state.units[i].reset();
                                    visible = 1;
                                }
                            }
                            // mode_s1 counts the passes spent clearing units and is reset once the
                            // screen is empty.
                            state.mode_s1++;
                            if(visible == 0)
                            {
                                state.activeTicks = 0;
                                state.mode_s1 = 0;
                                // nextMode 665 leads to phase 2 and then the menu. 667 opens the
                                // season result. Any other value returns to phase 0 and switches
                                // to that mode.
                                if(state.nextMode == 665)
                                    state.phase = 2;
                                else
                                if(state.nextMode == 667)
                                {
                                    state.phase = 8;
                                    state.mode_s1 = 0;
                                    state.afterAction = 1;
                                    // gained copies expGained before bestRecord is updated, so the
                                    // result text shows that value twice, first as experience and
                                    // then as the money line.
                                    int gained = state.expGained;
                                    if(state.expGained > state.bestRecord)
                                        state.bestRecord = state.expGained;
                                    // The text is fixed escaped strings around three numbers, one
                                    // per line, shown with showText at 0, 10.
                                    String s = "\u730E\u5B63\u7ED3\u675F\uFF01"
                                            + "\n\u83B7\u5F97\u7ECF\u9A8C" +
                                            state.expGained + "\n\u6700\u9AD8\u8BB0\u5F55" +
                                            state.bestRecord + "\n\u83B7\u5F97\u91D1\u94B1" +
                                            gained + "\n\u662F\u5426\u7EE7\u7EED\uFF1F";
                                    state.showText(s, 0, 10);
                                } else
                                {
                                    // Leaving phase 1 for a different mode puts phase back to 0 so
                                    // the next hunt starts in normal play.
                                    state.phase = 0;
                                    state.mode = state.nextMode;
                                }
                                state.refresh();
                            }
                        } else
                        if(state.phase == 2)
                        {
                            // Phase 2 waits 7 passes and then returns to the menu through -3.
                            state.mode_s1++;
                            if(state.mode_s1 == 7)
                            {
                                state.mode = -3;
                                System.out.println("44");
                                state.mode_s1 = 0;
                                state.phase = 0;
                                state.refresh();
                            }
                        } else
                        if(state.phase == 3)
                        {
                            // Phase 3 waits 8 passes and then shows column 1 of the description
                            // for the item under menuCursor, in phase 5.
                            state.mode_s1++;
                            if(state.mode_s1 == 8)
                            {
                                state.mode_s1 = 0;
                                state.phase = 5;
                                state.showText(ItemTable.descriptions[state.menuCursor][1], 0, 10);
                                state.refresh();
                            }
                        } else
                        if(state.phase == 5)
                        {
                            // Phase 5 keeps the description up for 7 passes and then opens the
                            // shop, phase 7.
                            state.mode_s1++;
                            if(state.mode_s1 == 7)
                            {
                                state.mode_s1 = 0;
                                state.phase = 7;
                                state.refresh();
                            }
                        } else
                        if(state.phase == 6)
                        {
                            // After 7 passes, afterAction 0 means the cursor moved, so the new
                            // item's description is shown again through phase 5. Any other value
                            // leaves the shop for normal play.
                            state.mode_s1++;
                            if(state.mode_s1 == 7)
                            {
                                if(state.afterAction == 0)
                                {
                                    state.mode_s1 = 0;
                                    state.phase = 5;
                                    state.refresh();
                                    state.showText(ItemTable.descriptions[state.menuCursor][1], 0, 10);
                                } else
                                {
                                    state.afterAction = 0;
                                    state.mode_s1 = 0;
                                    state.phase = 0;
                                }
                            }
                        } else
                        if(state.phase == 7)
                        {
                            // shop menu
                            state.mode_s1++;
                            // Each message counter is started at 1 by a purchase attempt and
                            // counts up one per pass; at 10 it goes back to 0, so a message stays
                            // for about 9 passes.
                            if(state.noMoney > 0)
                                state.noMoney++;
                            if(state.alreadyOwned > 0)
                                state.alreadyOwned++;
                            if(state.purchased > 0)
                                state.purchased++;
                            if(state.noMoney == 10)
                                state.noMoney = 0;
                            if(state.alreadyOwned == 10)
                                state.alreadyOwned = 0;
                            if(state.purchased == 10)
                                state.purchased = 0;
                            // Confirm or start leaves the shop through phase 6 with afterAction 2,
                            // which then ends in phase 0.
                            if(state.keyConfirm == 1 || state.keyStart == 1)
                            {
                                System.out.println("8");
                                state.mode_s1 = 0;
                                state.phase = 6;
                                state.afterAction = 2;
                                state.refresh();
                                state.prevMenuCursor = state.menuCursor;
                            } else
                            if(state.key5 == 1 || state.keySelect == 1)
                            {
                                // bows[0..3] and rings[0..3] are the owned flags.
                                // Items 0 to 3 use bows[menuCursor], items 4 to 7 use
                                // rings[menuCursor - 4], and 0 means not owned. Loading a slot
                                // fills them from the stored digits.
                                if(state.menuCursor < 4)
                                {
                                    // A bow is bought only if not owned. Money must be strictly
                                    // greater than the price, so 300 money against a price of 300
                                    // shows noMoney, while 301 buys it and leaves 1.
                                    if(state.bows[state.menuCursor] == 0)
                                    {
                                        if(GameCanvas.money > ItemTable.prices[state.menuCursor][0])
                                        {
                                            GameCanvas.money -= ItemTable.prices[state.menuCursor][0];
                                            // Console trace of the balance after a bow purchase;
                                            // the two traces below do the same for rings and
                                            // strength.
                                            System.out.println("mca.money1111=" + GameCanvas.money);
                                            state.bows[state.menuCursor] = 1;
                                            state.purchased = 1;
                                        } else
                                        {
                                            state.noMoney = 1;
                                        }
                                    } else
                                    {
                                        state.alreadyOwned = 1;
                                    }
                                } else
                                if(state.menuCursor < 8)
                                {
                                    // Items 4 to 7 follow the same rules as the bows but use the
                                    // ring flags.
                                    if(state.rings[state.menuCursor - 4] == 0)
                                    {
                                        if(GameCanvas.money > ItemTable.prices[state.menuCursor][0])
                                        {
                                            GameCanvas.money -= ItemTable.prices[state.menuCursor][0];
                                            System.out.println("mca.money2222=" + GameCanvas.money);
                                            state.rings[state.menuCursor - 4] = 1;
                                            state.purchased = 1;
                                        } else
                                        {
                                            state.noMoney = 1;
                                        }
                                    } else
                                    {
                                        state.alreadyOwned = 1;
                                    }
                                } else
                                if(state.menuCursor == 8)
                                {
                                    // Item 8 has no owned flag, so it can be bought repeatedly;
                                    // each purchase adds 1000 strength.
                                    if(GameCanvas.money > ItemTable.prices[state.menuCursor][0])
                                    {
                                        GameCanvas.money -= ItemTable.prices[state.menuCursor][0];
                                        System.out.println("mca.money3333=" + GameCanvas.money);
                                        state.strength += 1000;
                                        state.purchased = 1;
                                    } else
                                    {
                                        state.noMoney = 1;
                                    }
                                }
                                state.refresh();
                            } else
                            if(state.keyPressed > 0)
                            {
                                // Any other key except 7 and 9 returns through phase 6 with
                                // afterAction 0, which shows the current item's description again.
                                if(state.key9 != 1 && state.key7 != 1)
                                {
                                    state.afterAction = 0;
                                    System.out.println("mca.key9one=" + state.key9);
                                    state.mode_s1 = 0;
                                    state.phase = 6;
                                }
                                // 6 or 8 moves forward and 4 or 2 back over items 0 to 8, wrapping
                                // at both ends; prevMenuCursor keeps the item left behind.
                                if(state.key6 == 1 || state.key8 == 1)
                                {
                                    state.prevMenuCursor = state.menuCursor;
                                    state.menuCursor++;
                                } else
                                if(state.key4 == 1 || state.key2 == 1)
                                {
                                    state.prevMenuCursor = state.menuCursor;
                                    state.menuCursor--;
                                }
                                if(state.menuCursor > 8)
                                    state.menuCursor = 0;
                                if(state.menuCursor < 0)
                                    state.menuCursor = 8;
                                // Any key press here clears the three purchase messages at once.
                                state.noMoney = 0;
                                state.alreadyOwned = 0;
                                state.purchased = 0;
                                state.refresh();
                            }
                        } else
                        if(state.phase == 8)
                        {
                            // Phase 8 shows the season result for 9 passes and then waits for an
                            // answer in phase 10.
                            state.mode_s1++;
                            if(state.mode_s1 == 9)
                            {
                                state.mode_s1 = 0;
                                state.phase = 10;
                                state.refresh();
                            }
                        } else
                        if(state.phase == 9)
                        {
                            state.mode_s1++;
                            if(state.mode_s1 == 9)
                            {
                                // afterAction 1 returns straight to normal play. afterAction 2
                                // first calls endSeason.
                                if(state.afterAction == 1)
                                {
                                    state.afterAction = 0;
                                    state.mode_s1 = 0;
                                    state.phase = 0;
                                    state.refresh();
                                } else
                                if(state.afterAction == 2)
                                {
                                    state.afterAction = 0;
                                    state.mode_s1 = 0;
                                    state.phase = 0;
                                    state.endSeason();
                                    state.refresh();
                                }
                            }
                        } else
                        if(state.phase == 10)
                        {
                            state.mode_s1++;
                            // With nextMode 667, only confirm counts, and start alone just
                            // refreshes. Otherwise either key ends the season through phase 9 with
                            // afterAction 2.
                            if(state.keyConfirm == 1 || state.keyStart == 1)
                            {
                                System.out.println("9");
                                if(state.nextMode != 667 || state.keyConfirm == 1)
                                {
                                    System.out.println("10");
                                    state.mode_s1 = 0;
                                    state.phase = 9;
                                    state.afterAction = 2;
                                    state.selected = 0;
                                    System.out.println("\u7b2c4\u6b21");
                                    // prepareSlot runs when the answer is taken, before the 9-pass
                                    // wait in phase 9.
                                    state.prepareSlot();
                                }
                                state.refresh();
                            } else
                            if(state.key5 == 1 || state.keySelect == 1)
                            {
                                // Select or 5 continues: phase 9 with afterAction 1 returns to
                                // play without endSeason.
                                state.mode_s1 = 0;
                                state.phase = 9;
                                state.afterAction = 1;
                                state.prepareSlot();
                                state.refresh();
                            }
                        } else
                        if(state.phase == 4)
                        {
                            // Phase 4 waits 8 passes and returns to normal play.
                            state.mode_s1++;
                            if(state.mode_s1 == 8)
                            {
                                state.mode_s1 = 0;
                                state.phase = 0;
                                state.refresh();
                            }
                        } else
                        {
                            // Normal play: bullets, score display, unit movement, the shot
                            // sequence and the action keys, in that order on each pass.
                            state.mode_s1++;
                            for(int i = 0; i < state.bulletCount; i++)
                            {
                                // A bullet at x 128 or more is passed to dropBullet, and then the
                                // same index is still moved on this pass. Each move adds speed to
                                // y and twice speed to x, so speed 3 gives y+3 and x+6.
                                if(state.bulletX[i] >= 128)
                                    state.dropBullet(i);
                                state.bulletY[i] += state.bulletSpeed[i];
                                state.bulletX[i] += 2 * state.bulletSpeed[i];
                            }

                            // count the displayed score up towards the real one
                            if(state.displayedScore < GameCanvas.score)
                            {
                                // The shown score climbs 5 per pass and stops at the real one: 90
                                // towards 102 goes 95, 100, 102.
                                state.displayedScore += 5;
                                if(state.displayedScore > GameCanvas.score)
                                    state.displayedScore = GameCanvas.score;
                            }
                            for(int i = 0; i < state.unitCount; i++)
                            {
                                // Hidden units (phase -1) are skipped. So is the target while a
                                // hit plays out (shotState 5 with missFlag 0), which holds it
                                // still and also exempts it from the edge check below.
                                if(state.units[i].phase == -1 || i == state.targetIdx && state.shotState == 5 && state.missFlag == 0)
                                    continue;
                                // Every unit type except 8 moves with updateMovement. Type 8 moves
                                // only through updateNudge, and only while spiritTicks is
                                // positive.
                                if(state.units[i].type != 8)
                                {
                                    state.units[i].updateMovement();
                                } else
                                {
                                    if(state.spiritTicks > 0)
                                        state.units[i].updateNudge();
                                    // The distance is taken from the last unit in the array, not
                                    // from unit i, and is measured against the current scroll.
                                    int distance = state.units[state.unitCount - 1].posX - state.scroll;
                                    // When the last unit is strictly between 50 and 80 to the
                                    // right of the scroll, the intro hold starts on the next pass.
                                    // hintTimer blocks this for the roughly 300 passes after each
                                    // hold.
                                    if(distance < 80 && distance > 50 && state.hintTimer == 0 && state.spiritTicks > 0)
                                    {
                                        state.introPending = 1;
                                        state.mode_s1 = 0;
                                    }
                                }
                                // A target within 22 of either edge (posX <= 22 or >= screenWidth
                                // - 22) drops the lock and the shot state, except for type 8
                                // units.
                                if(i == state.targetIdx && (state.units[i].posX <= 22 || state.units[i].posX >= state.screenWidth - 22) && state.units[i].type != 8)
                                {
                                    state.lockIdx = -1;
                                    state.targetIdx = -1;
                                    state.shotState = 0;
                                }
                            }

                            if(state.shotState == 5)
                            {
                                // The result holds for 10 ticks, or 20 when the shot killed the
                                // unit (a hit with blood 0). shotState then returns to 2 if a
                                // target is still set, or to 0 otherwise.
                                int frameLimit = 10;
                                if(state.missFlag == 0 && state.units[state.unitIdx].blood == 0)
                                    frameLimit = 20;
                                state.stateFrames++;
                                if(state.stateFrames == frameLimit)
                                {
                                    if(state.targetIdx != -1)
                                        state.shotState = 2;
                                    else
                                        state.shotState = 0;
                                    if(state.missFlag == 0 && state.units[state.unitIdx].blood == 0)
                                    {
                                        // Only the last unit stays in the array. It is hidden with
                                        // phase -1, and spiritTicks is set to -1, which starts the
                                        // respawn count in mode 1. Any other killed unit is
                                        // removed and compacted out, and targetIdx is cleared.
                                        if(state.unitIdx != state.unitCount - 1)
                                        {
                                            // removeUnit and compactUnits run before the type 7
                                            // check, so that check looks at whichever unit sits at
                                            // unitIdx after compaction.
                                            state.removeUnit(state.unitIdx);
                                            state.compactUnits();
                                            state.targetIdx = -1;
                                            state.shotState = 0;
                                            if(state.units[state.unitIdx].type == 7)
                                                state.units[state.unitIdx].flag = 1;
                                        } else
                                        {
                                            state.spiritTicks = -1;
                                            state.units[state.unitIdx].phase = -1;
                                            state.targetIdx = -1;
                                            state.shotState = 0;
                                        }
                                    }
                                    // resultTicks starts at 1 for a hit or -1 for a miss, and the
                                    // mode 1 counters then run it out.
                                    if(state.missFlag == 0)
                                        state.resultTicks = 1;
                                    else
                                        state.resultTicks = -1;
                                }
                            }
                            if(state.shotState == 1)
                            {
                                // move the crosshair towards the locked unit
                                if(state.lockIdx != -1)
                                {
                                    // The crosshair moves 15 per axis per pass and snaps once
                                    // within 15. For example lockX 10 towards 50 goes 25, 40, 50.
                                    // Each axis moves on its own, and when both match, shotState
                                    // becomes 2 and the lock is released.
                                    int targetX = state.units[state.lockIdx].posX;
                                    int targetY = state.units[state.lockIdx].posY;
                                    if(Math.abs(targetX - state.lockX) >= 15)
                                    {
                                        if(targetX < state.lockX)
                                            state.lockX -= 15;
                                        else
                                        if(targetX > state.lockX)
                                            state.lockX += 15;
                                    } else
                                    {
                                        state.lockX = targetX;
                                    }
                                    if(Math.abs(targetY - state.lockY) >= 15)
                                    {
                                        if(targetY < state.lockY)
                                            state.lockY -= 15;
                                        else
                                        if(targetY > state.lockY)
                                            state.lockY += 15;
                                    } else
                                    {
                                        state.lockY = targetY;
                                    }
                                    if(state.lockX == targetX && state.lockY == targetY)
                                    {
                                        state.shotState = 2;
                                        state.lockIdx = -1;
                                    }
                                } else
                                {
                                    // Without a lock target the crosshair stops moving and the
                                    // shot sequence returns to idle.
                                    state.shotState = 0;
                                }
                            } else
                            if(state.shotState == 2)
                            {
                                // While locked, and during aiming (3) and the power bar (4), the
                                // crosshair follows the target unit as it moves.
                                state.lockX = state.units[state.targetIdx].posX;
                                state.lockY = state.units[state.targetIdx].posY;
                            } else
                            if(state.shotState == 3 || state.shotState == 4)
                            {
                                state.lockX = state.units[state.targetIdx].posX;
                                state.lockY = state.units[state.targetIdx].posY;
                            }
                            if(state.shotState == 4)
                            {
                                // The bar drops 10 per pass from 190 until it reaches targetPower
                                // + offsetY. With 120 and 10 it goes 180, 170, 160, 150, 140, 130
                                // and stops after 6 passes, then is set 1000 lower (-870) as the
                                // result plays out in shotState 5.
                                state.powerBar -= 10;
                                if(state.powerBar <= state.targetPower + state.offsetY)
                                {
                                    state.powerBar = (state.targetPower + state.offsetY) - 1000;
                                    state.phaseAnim = 4;
                                    state.shotState = 5;
                                    state.stateFrames = 0;
                                    state.arrowPos = 0;
                                }
                            }
                            // Direction and menu keys act only before aiming begins (shotState 0
                            // to 2). Only the first of them in this order is taken on each pass.
                            if(state.shotState < 3)
                            {
                                if(state.key4 != 0)
                                {
                                    // Keys 4, 2, 6 and 8 map to actions 0 to 3 in that order.
                                    state.setAction(0);
                                    state.refresh();
                                } else
                                if(state.key2 != 0)
                                {
                                    state.setAction(1);
                                    state.refresh();
                                } else
                                if(state.key6 != 0)
                                {
                                    state.setAction(2);
                                    state.refresh();
                                } else
                                if(state.key8 != 0)
                                {
                                    state.setAction(3);
                                    state.refresh();
                                } else
                                if(state.key7 != 0)
                                {
                                    state.selectNext();
                                    state.refresh();
                                } else
                                if(state.key9 != 0)
                                {
                                    // The menu opens only in phase 0, but the screen is refreshed
                                    // on any key 9 press.
                                    if(state.phase == 0)
                                    {
                                        state.openMenu();
                                        System.out.println("KKKKK");
                                    }
                                    state.refresh();
                                } else
                                if(state.keyStart != 0)
                                {
                                    // Start opens the shop through phase 5 with item 0's
                                    // description, and afterAction 1 is set.
                                    state.phase = 5;
                                    state.afterAction = 1;
                                    state.showText(ItemTable.descriptions[0][1], 0, 10);
                                    state.menuCursor = 0;
                                    state.mode_s1 = 0;
                                    state.refresh();
                                }
                            }
                            if(state.shotState == 0 && state.keySelect == 1)
                            {
                                // Select triggers action 4 only when no shot is in progress.
                                state.setAction(4);
                                state.refresh();
                            }
                            if(state.shotState == 2)
                            {
                                // While locked, key 5 starts aiming and any other pass calls
                                // fire() instead.
                                if(state.key5 == 1)
                                {
                                    state.shotState = 3;
                                    // The offsets are scaled by 20/50 with integer division:
                                    // powerX 25 gives 10, -30 gives -12, and 2 gives 0.
                                    state.offsetX = 20 * state.powerX / 50;
                                    state.offsetY = 20 * state.powerY / 50;
                                    state.refresh();
                                    state.arrowPos = 0;
                                    state.arrowDir = 1;
                                    state.arrowTicks = 0;
                                } else
                                {
                                    state.fire();
                                }
                            } else
                            if(state.shotState == 3)
                            {
                                // Aiming ends at 50 passes, about 2.5 s at the 50 ms base tick, or
                                // earlier when 5 is pressed.
                                state.arrowTicks++;
                                if(state.arrowTicks == 50 || state.key5 == 1)
                                {
                                    state.shotState = 4;
                                    state.powerBar = 190;
                                    int position = state.arrowPos;
                                    // The marker position maps to a height of 190 -
                                    // position*150/27: position 0 gives 190, 27 gives 40 and 9
                                    // gives 140. The shot counts as on height when that value is
                                    // within 40 of the unit's posY, so posY 120 against 140
                                    // passes. A hit also needs both offsets within half the unit's
                                    // size and hitCount == 0; anything else sets missFlag to 1.
                                    if(Math.abs(-state.units[state.unitIdx].posY + (190 - (position * 150) / 27)) <= 40)
                                    {
                                        // On height, targetPower is the unit's posY. The offset
                                        // and hit-count test then decides hit or miss.
                                        state.targetPower = state.units[state.unitIdx].posY;
                                        if(Math.abs(state.offsetX) <= state.units[state.unitIdx].range / 2 && Math.abs(state.offsetY) <= state.units[state.unitIdx].size / 2 && state.units[state.unitIdx].hitCount == 0)
                                        {
                                            state.missFlag = 0;
                                            // recordHit runs only for a hit. With missFlag at 0,
                                            // shotState 5 later checks blood to see whether the
                                            // unit died.
                                            state.recordHit();
                                        } else
                                        {
                                            state.missFlag = 1;
                                        }
                                    } else
                                    {
                                        state.missFlag = 1;
                                        // A miss off height sets the bar target with a 100/27
                                        // scale: position 9 gives 190 - 33 = 157 and position 27
                                        // gives 90.
                                        state.targetPower = 190 - 100 * position / 27;
                                    }
                                    state.refresh();
                                } else
                                {
                                    // the aiming marker gets faster as speedMs grows
                                    int step = 8 - state.speedMs / 1000;
                                    if(step < 2)
                                        step = 2;
                                    // The marker bounces between 0 and 27. With step 8 it goes 8,
                                    // 16, 24, then 27 where it turns, then 19, 11, 3, then 0 where
                                    // it turns again.
                                    if(state.arrowDir == 1)
                                    {
                                        state.arrowPos += step;
                                        if(state.arrowPos >= 27)
                                        {
                                            state.arrowDir = 2;
                                            state.arrowPos = 27;
                                        }
                                    } else
                                    {
                                        state.arrowPos -= step;
                                        if(state.arrowPos <= 0)
                                        {
                                            state.arrowDir = 1;
                                            state.arrowPos = 0;
                                        }
                                    }
                                }
                            }
                            // unitIdx follows targetIdx at the end of every normal-play pass, so
                            // the shot checks on the next pass use the current target.
                            if(state.unitIdx != state.targetIdx)
                                state.unitIdx = state.targetIdx;
                        }
                    }
                }
            }
            // Every pass that gets this far ends with one repaint request, which is then serviced
            // before the next sleep.
            state.repaint();
            state.serviceRepaints();
        }
    }
}
