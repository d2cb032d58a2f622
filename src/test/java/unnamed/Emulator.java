/*
 * Boots GameMIDlet once per JVM in MicroEmulator's headless mode, with in-memory RMS, the
 * SmsNetwork extension and the JAD properties. It then drives the program through raw key events,
 * soft-key commands found by label, and bounded waits. Every action ends with sync, so assertions
 * see the display thread's work already done.
 */
package unnamed;

import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.device.j2se.J2SESoftButton;

// starts the program once in the headless emulator and sends keys as its keypad does
public class Emulator {

    private static GameMIDlet midlet;

    public static synchronized GameMIDlet midlet() throws Exception {
        if (midlet == null) {
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "--impl", "sms.SmsNetwork",
                "unnamed.GameMIDlet", "--propertiesjad", "src/main/jad/Program.jad"});
            // Headless.main returns before the MIDlet is current, so this polls for at most 200 ×
            // 50 ms = 10 s.
            for (int i = 0; i < 200 && !(MIDletBridge.getCurrentMIDlet() instanceof GameMIDlet); i++) {
                Thread.sleep(50);
            }
            midlet = (GameMIDlet) MIDletBridge.getCurrentMIDlet();
            sync();
        }
        return midlet;
    }

    public static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    // each key is held as long as a finger would, so that the key loop sees it
    public static void press(int... keys) throws Exception {
        for (int key : keys) {
            display().keyPressed(key);
            // 100 ms spans two passes of the 50 ms loop in GameMIDlet.run.
            Thread.sleep(100);
            display().keyReleased(key);
        }
        sync();
    }

    // presses the soft key that shows the command so labelled
    public static void command(String label) throws Exception {
        sync();
        J2SEInputMethod keypad = (J2SEInputMethod) DeviceFactory.getDevice().getInputMethod();
        Vector keys = DeviceFactory.getDevice().getSoftButtons();
        for (int i = 0; i < keys.size(); i++) {
            J2SESoftButton key = (J2SESoftButton) keys.elementAt(i);
            // Every soft button showing the label is pressed; a label shown nowhere presses
            // nothing and raises no error.
            if (key.getCommand() != null && key.getCommand().getLabel().equals(label)) {
                keypad.buttonPressed(key, '\0');
                keypad.buttonReleased(key, '\0');
            }
        }
        sync();
    }

    // waits until the display has handled every event sent before
    public static void sync() throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        // callSerially runs the task after the events already queued, so the latch opens only once
        // those are handled.
        Display.getDisplay(midlet).callSerially(new Runnable() {
            public void run() {
                done.countDown();
            }
        });
        // After 5 s the wait just returns, so a stuck display does not hang the test, though the
        // next assertion may fail.
        done.await(5, TimeUnit.SECONDS);
    }

    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        // Gives up quietly after 100 × 50 ms = 5 s, leaving the caller's assertion to report a
        // condition never met.
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(50);
        }
    }
}
