/*
 * Runs the game MIDlet under MicroEmulator's headless runner inside the JUnit JVM and drives it
 * like a user would. start launches a new MIDlet, waits until a fresh instance shows a GameCanvas
 * and keeps that canvas in the static current. menu also waits for the main menu (mode 3). press
 * taps a named device button and then sleeps briefly. waitUntil polls a condition and fails the
 * test on timeout.
 */
package Hunter;

import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Display;

import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Test helper: starts the MIDlet headless in MicroEmulator, in this JVM, and presses the phone's
 * buttons by their names in the device description ("5", "SOFT1", "LEFT", "POUND", ...).
 */
class Phone
{
    /**
     * A condition that waitUntil polls; tests pass lambdas that read the canvas's fields.
     */
    interface Check
    {
        boolean holds();
    }

    static GameCanvas current = null;

    static GameCanvas start()
    {
        // Marks the canvas from an earlier start as no longer alive before another MIDlet is
        // launched.
        if(current != null)
            current.alive = false;
        // The instance from before the launch is kept so the wait below passes only once Headless
        // has made a new one, not on one a previous test left.
        Hunter_2 before = Hunter_2.getInstance();
        // Keeps record stores in memory and loads the MIDlet with the system class loader, so
        // tests share the game's classes and static fields.
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "Hunter.Hunter_2"});
        waitUntil("the MIDlet shows its canvas", () -> Hunter_2.getInstance() != before
                && Display.getDisplay(Hunter_2.getInstance()).getCurrent() instanceof GameCanvas);
        current = (GameCanvas) Display.getDisplay(Hunter_2.getInstance()).getCurrent();
        return current;
    }

    /** Starts the MIDlet and waits for the main menu. */
    static GameCanvas menu()
    {
        GameCanvas canvas = start();
        waitUntil("the main menu", () -> canvas.mode == 3);
        return canvas;
    }

    static void press(String name)
    {
        Vector buttons = DeviceFactory.getDevice().getButtons();
        for(int i = 0; i < buttons.size(); i++)
        {
            J2SEButton button = (J2SEButton) buttons.elementAt(i);
            if(button.getName().equals(name))
            {
                J2SEInputMethod input = (J2SEInputMethod) DeviceFactory.getDevice().getInputMethod();
                // A press followed by a release with no character is one key tap; the 120 ms pause
                // gives the game time to handle it before the next tap.
                input.buttonPressed(button, '\0');
                input.buttonReleased(button, '\0');
                pause(120);
                return;
            }
        }
        // A misspelt button name fails at once instead of pressing nothing.
        throw new IllegalArgumentException("no button " + name);
    }

    static void waitUntil(String what, Check check)
    {
        long end = System.currentTimeMillis() + 20000;
        while(!check.holds())
        {
            // After the 20-second deadline this assertion fails and names what was awaited.
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            pause(20);
        }
    }

    static void pause(long ms)
    {
        try
        {
            Thread.sleep(ms);
        }
        catch(InterruptedException e)
        {
            // Restores the interrupt flag so callers can still see it; the sleep just ends early.
            Thread.currentThread().interrupt();
        }
    }
}
