/*
 * Checks GameCanvas inside the emulator: paint copies the off-screen buffer, key events set and
 * clear bits in keyState, the diagonal key option works, the *56# sequence unlocks, and the
 * soft-label bar times out. Each test shows a fresh canvas of its own. Afterwards it puts back the
 * program's canvas and the default key option, since the MIDlet and KeyConfig are shared by every
 * test in the JVM.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class GameCanvasTest {

    private GameMIDlet midlet;
    private GameCanvas canvas;

    // a canvas of the test's own, shown as the program shows its own, so that its key loop does not consume the keys
    @Before
    public void showCanvas() throws Exception {
        midlet = Emulator.midlet();
        canvas = new GameCanvas();
        Display.getDisplay(midlet).setCurrent(canvas);
        Emulator.sync();
    }

    @After
    public void showProgram() throws Exception {
        KeyConfig.diagonalUp = false;
        Display.getDisplay(midlet).setCurrent(midlet.canvas);
        Emulator.sync();
    }

    private static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // Masking drops the alpha byte so a pixel compares with a plain 0xRRGGBB colour.
        return rgb[0] & 0xffffff;
    }

    @Test
    public void paintShowsTheBuffer() {
        Graphics g = canvas.getBufferGraphics();
        g.setColor(0xff0000);
        g.fillRect(10, 10, 5, 5);
        Image screen = Image.createImage(canvas.screenWidth, canvas.screenHeight);
        canvas.paint(screen.getGraphics());
        assertEquals(0xff0000, pixel(screen, 12, 12));
        // The test never drew at (0, 0), so that pixel must match whatever the buffer already
        // held.
        assertEquals(pixel(canvas.buffer, 0, 0), pixel(screen, 0, 0));
    }

    @Test
    public void keysSetAndClearTheirBits() throws Exception {
        Emulator.display().keyPressed(-1);
        Emulator.display().keyPressed('5');
        Emulator.display().keyPressed(-6);
        Emulator.sync();
        // Three keys held together each set their own bit: -1 sets 0x20000, '5' sets 0x20 and -6
        // sets 0x200000.
        assertEquals(0x20000 | 0x20 | 0x200000, canvas.keyState & (0x20000 | 0x20 | 0x200000));
        // Consuming clears 0x200000 while -6 is still held; only the releases below clear the
        // rest.
        assertEquals(0x200000, canvas.consumeKeyState() & 0x200000);
        assertEquals(0, canvas.keyState & 0x200000);
        Emulator.display().keyReleased(-1);
        Emulator.display().keyReleased('5');
        Emulator.display().keyReleased(-6);
        Emulator.sync();
        assertEquals(0, canvas.keyState);
    }

    @Test
    public void diagonalUpMakesOneAndThreePressTwo() throws Exception {
        Emulator.display().keyPressed('1');
        Emulator.sync();
        // Bit 4 is the one key '2' sets; '1' leaves it alone while the option is off.
        assertEquals(0, canvas.keyState & 4);
        Emulator.display().keyReleased('1');
        KeyConfig.diagonalUp = true;
        Emulator.display().keyPressed('3');
        Emulator.sync();
        // With the option on, '3' sets its own bit 0x40 and bit 4 together, and releasing it
        // clears both.
        assertEquals(4 | 0x40, canvas.keyState & (4 | 0x40));
        Emulator.display().keyReleased('3');
        Emulator.sync();
        assertEquals(0, canvas.keyState & (4 | 0x40));
    }

    @Test
    public void starFiveSixPoundUnlocks() throws Exception {
        // A wrong digit in between, as in *576#, leaves it locked; only an uninterrupted *56#
        // unlocks.
        Emulator.press('*', '5', '7', '6', '#');
        assertFalse(canvas.cheatUnlocked);
        Emulator.press('*', '5', '6', '#');
        assertTrue(canvas.cheatUnlocked);
    }

    @Test
    public void softLabelBarIsDrawnUntilItsTimerRunsOut() throws Exception {
        int barY = canvas.screenHeight - canvas.barHeight;
        canvas.setTimerEnabled(true);
        canvas.setSoftLabel(0, "A");
        canvas.paintCommandBar(canvas.getBufferGraphics());
        // While the label is fresh, the bar's top row is black mid-screen.
        assertEquals(0, pixel(canvas.buffer, canvas.screenWidth / 2, barY));
        // After more than 5 s and more paints, drawing the bar leaves the white fill beneath
        // untouched.
        Thread.sleep(5100);
        for (int i = 0; i < 15; i++) {
            canvas.paintCommandBar(canvas.getBufferGraphics());
        }
        Graphics g = canvas.getBufferGraphics();
        g.setColor(0xffffff);
        g.fillRect(0, 0, canvas.screenWidth, canvas.screenHeight);
        canvas.paintCommandBar(g);
        assertEquals(0xffffff, pixel(canvas.buffer, canvas.screenWidth / 2, barY));
    }
}
