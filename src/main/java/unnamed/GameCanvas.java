/*
 * A fixed 128x159 full-screen canvas that draws into an off-screen image and turns raw key events
 * into one bitmask that game code polls. Drawing goes onto the Graphics from getBufferGraphics,
 * and paint only copies that image to the screen. keyPressed and keyReleased map each key twice,
 * once by game action and once by key code, to counters in keyCounts, and set or clear bits in
 * keyState. consumeKeyState hands out the mask and drops the soft-key bits. paintCommandBar draws
 * the soft labels set by setSoftLabel and can hide them once the startTimer deadline passes.
 * keyPressed also watches for a four-key sequence that sets cheatUnlocked.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas {

    /**
     * Fixed in the constructor rather than read from the device; it sizes the back buffer and the
     * command bar.
     */
    public final int screenWidth;

    public final int screenHeight;

    /**
     * Raw key codes that the game-action pass of updateKeyState compares against; the key-code
     * pass tests the same -6 and -7 as literals.
     */
    public final int leftSoftKey;
    public final int rightSoftKey;

    public Font font;
    public int fontHeight;
    // height of the soft-label bar: font height plus 2px padding
    public int barHeight;

    /**
     * When true, every real change of a soft label restarts the bar timer with startTimer(5000,
     * 14).
     */
    public boolean commandTimerEnabled;

    // key slot indices
    public final int keySlotZero = 0;
    public final int keySlotUp = 1;
    public final int keySlotZeroAlt = 0;
    public final int keySlotOneAlt = 1;
    public final int keySlotDown = 2;
    public final int keySlotLeft = 3;
    public final int keySlotRight = 4;
    public final int keySlotFire = 5;
    public final int keySlotNum0 = 6;
    public final int keySlotNum1 = 7;
    public final int keySlotNum2 = 8;
    public final int keySlotNum3 = 9;
    public final int keySlotNum4 = 10;
    public final int keySlotNum5 = 11;
    /**
     * Slots 12 to 15 have no named constant; mapKeyToSlot returns them as literals for keys 6 to
     * 9, and every slot it returns stays below keyCounts' length of 20.
     */
    public final int keySlotStar = 16;
    public final int keySlotSeventeen = 17;
    public final int keySlotEighteen = 18;
    public final int keySlotNineteen = 19;
    public final int keySlotTwenty = 20;
    public final int keySlotTwentyOne = 21;
    public final int keySlotTwentyTwo = 22;
    public final int keySlotNone = 0;
    public final int keySlotOneB = 1;

    public Command leftCommand;

    public Command rightCommand;

    /**
     * Bit layout: 0x1 key 0, 0x4 key 2, 0x10 keys 1 and 4, 0x20 key 5, 0x40 keys 3 and 6, 0x80 to
     * 0x200 keys 7 to 9, 0x400 star, 0x800 pound; 0x10000 to 0x100000 LEFT, UP, RIGHT, DOWN, FIRE;
     * 0x200000 left soft key, 0x400000 right soft key.
     */
    public int keyState;

    // key counters, one per key slot
    public int[] keyCounts;

    public boolean pending;

    // off-screen back buffer
    public Image buffer;

    // command-bar timer state
    public long timerDeadline;
    /**
     * Number of paintCommandBar calls after the deadline that still draw the bar; the default is
     * 1, and startTimer replaces it only with a positive limit.
     */
    public int timeoutLimit;
    /**
     * Counts paintCommandBar calls made after the deadline; startTimer and setTimerEnabled reset
     * it to 0.
     */
    public int timeoutCount;

    // bottom-left soft label x offset
    public int leftLabelX;
    // bottom-right soft label x offset
    public int rightLabelX;

    // key-sequence unlock state
    public boolean cheatUnlocked;

    public boolean flagUnused;
    /**
     * Holds keys at the index sequenceIndex so they can be compared with unlockSequence; its
     * length of 4 matches that array.
     */
    public int[] inputHistory;
    public int[] inputBuffer;
    /**
     * Index in unlockSequence of the next expected key; it returns to 0 on any mismatch and after
     * a full match.
     */
    public int sequenceIndex;
    public int counterUnused;
    public int[] unlockSequence;
    public int[] digitCodes;

    /**
     * A press of the same code as the previous press skips the sequence check entirely, so it
     * neither advances nor resets it; keyReleased never clears this value.
     */
    public int lastKey;

    public GameCanvas() {
        lastKey = 0;
        screenWidth = 128;
        screenHeight = 159;
        leftSoftKey = -6;
        rightSoftKey = -7;
        leftCommand = null;
        rightCommand = null;
        keyCounts = new int[20];
        pending = false;
        buffer = null;
        timerDeadline = 0L;
        setFullScreenMode(true);
        font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        fontHeight = font.getHeight();
        // Labels are drawn at barY + 2, so the 2px here leaves room above the text inside the bar.
        barHeight = fontHeight + 2;
        commandTimerEnabled = false;
        timeoutLimit = 1;
        timeoutCount = 0;
        leftLabelX = 2;
        rightLabelX = 2;
        cheatUnlocked = false;
        flagUnused = false;
        inputHistory = new int[4];
        inputBuffer = new int[8];
        sequenceIndex = 0;
        counterUnused = 0;
        // The unlock order, as Canvas key codes, is star, 5, 6, pound.
        unlockSequence = (new int[]{
                KEY_STAR, KEY_NUM5, KEY_NUM6, KEY_POUND
        });
        digitCodes = (new int[]{
                49, 57, 55, 55, 48, 56, 49, 53
        });
        // buffer was set to null a few lines above, so the image is always created here;
        // getBufferGraphics repeats the check.
        if (buffer == null) {
            buffer = Image.createImage(screenWidth, screenHeight);
        }
    }

    /**
     * Index 0 is the left label and 1 the right, and other indices are ignored. A null label
     * removes the Command. A new Command is built only when the text differs from the current
     * label, so the timer restarts only on a real change.
     */
    public void setSoftLabel(int i, String s) {
        if (i == 0) {
            if (s == null) {
                leftCommand = null;
            } else if (leftCommand == null) {
                leftCommand = new Command(s, Command.SCREEN, 1);
                if (commandTimerEnabled) {
                    startTimer(5000L, 14);
                }
            } else if (!leftCommand.getLabel().equals(s)) {
                leftCommand = new Command(s, Command.SCREEN, 1);
                if (commandTimerEnabled) {
                    startTimer(5000L, 14);
                }
            }
        } else if (i == 1) {
            if (s == null) {
                rightCommand = null;
            } else if (rightCommand == null) {
                rightCommand = new Command(s, Command.SCREEN, 2);
                if (commandTimerEnabled) {
                    startTimer(5000L, 14);
                }
            } else if (!rightCommand.getLabel().equals(s)) {
                rightCommand = new Command(s, Command.SCREEN, 2);
                if (commandTimerEnabled) {
                    startTimer(5000L, 14);
                }
            }
        }
    }

    /**
     * Clearing the deadline makes paintCommandBar draw the bar on every call until the next label
     * change starts a timer.
     */
    public void setTimerEnabled(boolean flag) {
        commandTimerEnabled = flag;
        timerDeadline = 0L;
        timeoutLimit = 1;
        timeoutCount = 0;
    }

    /**
     * Returns the mask as it was, then clears only the two soft-key bits so a soft-key press is
     * reported once even while it is held; other bits stay until release. Example: 0x200010 is
     * returned and 0x10 remains.
     */
    public int consumeKeyState() {
        try {
            int i = keyState;
            if ((keyState & 0x200000) != 0) {
                keyState &= 0xffdfffff;
            }
            if ((keyState & 0x400000) != 0) {
                keyState &= 0xffbfffff;
            }
            return i;
        } catch (Exception e) {
            return 0;
        }
    }

    public void resetKeys() {
        keyState = 0;
        for (int i = 0; i < keyCounts.length; i++) {
            keyCounts[i] = 0;
        }
    }

    /**
     * Each call gets a fresh Graphics on the buffer with the small font set; what is drawn shows
     * up once paint copies the buffer.
     */
    public Graphics getBufferGraphics() {
        if (buffer == null) {
            buffer = Image.createImage(screenWidth, screenHeight);
        }
        Graphics g = buffer.getGraphics();
        g.setFont(font);
        return g;
    }

    public void paint(Graphics g) {
        try {
            g.drawImage(buffer, 0, 0, Graphics.LEFT | Graphics.TOP);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void paintCommandBar(Graphics g) {
        if (leftCommand == null && rightCommand == null) {
            return;
        }
        // reset translation
        g.translate(0 - g.getTranslateX(), 0 - g.getTranslateY());
        // A clip left by an earlier caller would otherwise cut off the bar.
        g.setClip(0, 0, screenWidth, screenHeight);

        // A deadline of 0 means no timer, and the bar is then always drawn. After the deadline,
        // each call raises timeoutCount, and the bar keeps drawing while the count is at most
        // timeoutLimit; with limit 14 it draws 14 more times and then stops.
        if (timerDeadline != 0L && System.currentTimeMillis() > timerDeadline) {
            timeoutCount++;
            if (timeoutCount > timeoutLimit) {
                return;
            }
        }

        // The bar takes the bottom barHeight rows; for example, a font height of 12 gives
        // barHeight 14 and barY 145.
        int barY = screenHeight - barHeight;
        g.setColor(rgbColor(255, 255, 255));
        g.fillRect(0, barY, screenWidth, barHeight);
        g.setColor(rgbColor(0, 0, 0));
        g.drawLine(0, barY, screenWidth, barY);
        paintSoftLabels(g, barY);
    }

    /**
     * The left label is anchored at its left edge, at leftLabelX. The right label is anchored at
     * its right edge, at screenWidth - rightLabelX, which is 126 by default. Both tops sit 2px
     * below barY.
     */
    public void paintSoftLabels(Graphics g, int barY) {
        g.setColor(rgbColor(0, 0, 0));
        if (leftCommand != null) {
            g.drawString(leftCommand.getLabel(),
                    leftLabelX, barY + 2, Graphics.LEFT | Graphics.TOP);
        }
        if (rightCommand != null) {
            g.drawString(rightCommand.getLabel(),
                    screenWidth - rightLabelX, barY + 2, Graphics.RIGHT | Graphics.TOP);
        }
    }

    /**
     * A limit of zero or less keeps the previous timeoutLimit; the count always restarts from 0.
     */
    public void startTimer(long offsetMs, int limit) {
        timerDeadline = System.currentTimeMillis() + offsetMs;
        if (limit > 0) {
            timeoutLimit = limit;
        }
        timeoutCount = 0;
    }

    public void keyPressed(int i) {
        try {
            if (lastKey != i) {
                lastKey = i;
                inputHistory[sequenceIndex] = i;
                // A mismatch resets to 0 without testing the key as a fresh start. For example,
                // star, 5, star, 5, 6, pound fails at the second star (index 2 expects 6), and the
                // later keys then fail at index 0.
                if (inputHistory[sequenceIndex] == unlockSequence[sequenceIndex]) {
                    sequenceIndex++;
                    if (sequenceIndex >= unlockSequence.length) {
                        cheatUnlocked = true;
                        sequenceIndex = 0;
                    }
                } else {
                    sequenceIndex = 0;
                }
            }
            // Each press counts in both its game-action slot and its key-code slot; a key unmapped
            // in either pass falls into slot 0.
            keyCounts[mapKeyToSlot(i, true)]++;
            keyCounts[mapKeyToSlot(i, false)]++;
            // slot 0 takes every unmapped key, so it is not counted
            keyCounts[keySlotNone] = 0;
            // Both passes run, so a key with both a digit code and a game action sets both its
            // digit bit and its direction bit.
            updateKeyState(i, true, false);
            updateKeyState(i, true, true);
        } catch (Exception e) {
        }
    }

    /**
     * A bit is cleared only when releases balance the presses for its slot, and the count is
     * clamped to 0. Because keyPressed keeps slot 0 at zero, soft keys and other unmapped keys go
     * to -1 on release and clear their bits on the first release.
     */
    public void keyReleased(int i) {
        try {
            int actionSlot = mapKeyToSlot(i, true);
            int keySlot = mapKeyToSlot(i, false);
            keyCounts[actionSlot]--;
            keyCounts[keySlot]--;
            if (keyCounts[actionSlot] <= 0) {
                updateKeyState(i, false, true);
                keyCounts[actionSlot] = 0;
            }
            if (keyCounts[keySlot] <= 0) {
                updateKeyState(i, false, false);
                keyCounts[keySlot] = 0;
            }
        } catch (Exception e) {
        }
    }

    private void updateKeyState(int i, boolean pressed, boolean byGameAction) {
        if (byGameAction) {
            try {
                // getGameAction throws IllegalArgumentException for codes it does not know, such
                // as some soft keys; that is swallowed here, so only the key-code pass sets their
                // bits.
                switch (getGameAction(i)) {
                    case LEFT:
                        if (pressed) {
                            keyState |= 0x10000;
                        } else {
                            keyState &= 0xfffeffff;
                        }
                        return;

                    case UP:
                        if (pressed) {
                            keyState |= 0x20000;
                        } else {
                            keyState &= 0xfffdffff;
                        }
                        return;

                    case RIGHT:
                        if (pressed) {
                            keyState |= 0x40000;
                        } else {
                            keyState &= 0xfffbffff;
                        }
                        return;

                    case DOWN:
                        if (pressed) {
                            keyState |= 0x80000;
                        } else {
                            keyState &= 0xfff7ffff;
                        }
                        return;

                    case FIRE:
                        if (pressed) {
                            keyState |= 0x100000;
                        } else {
                            keyState &= 0xffefffff;
                        }
                        return;

                    default:
                        // The soft keys are checked only when the key has no game action; the
                        // key-code pass below sets the same bits, so both passes agree.
                        if (i == leftSoftKey) {
                            if (pressed) {
                                keyState |= 0x200000;
                            } else {
                                keyState &= 0xffdfffff;
                            }
                            return;
                        }
                        if (i == rightSoftKey) {
                            if (pressed) {
                                keyState |= 0x400000;
                            } else {
                                keyState &= 0xffbfffff;
                            }
                            return;
                        }
                        break;
                }
            } catch (Exception e) {
            }
        } else {
            // Key codes not listed in this switch leave the mask unchanged.
            switch (i) {
                case -7:
                    if (pressed) {
                        keyState |= 0x400000;
                    } else {
                        keyState &= 0xffbfffff;
                    }
                    return;

                case -6:
                    if (pressed) {
                        keyState |= 0x200000;
                    } else {
                        keyState &= 0xffdfffff;
                    }
                    return;

                case KEY_NUM0:
                    if (pressed) {
                        keyState |= 1;
                    } else {
                        keyState &= 0xfffffffe;
                    }
                    return;

                case KEY_NUM1:
                    // in diagonal mode keys 1 and 3 also press key 2
                    if (pressed) {
                        if (KeyConfig.diagonalUp) {
                            keyState |= 4;
                        }
                        keyState |= 0x10;
                    } else {
                        if (KeyConfig.diagonalUp) {
                            keyState &= 0xfffffffb;
                        }
                        keyState &= 0xffffffef;
                    }
                    return;

                case KEY_NUM2:
                    if (pressed) {
                        keyState |= 4;
                    } else {
                        keyState &= 0xfffffffb;
                    }
                    return;

                case KEY_NUM3:
                    if (pressed) {
                        if (KeyConfig.diagonalUp) {
                            keyState |= 4;
                        }
                        keyState |= 0x40;
                    } else {
                        if (KeyConfig.diagonalUp) {
                            keyState &= 0xfffffffb;
                        }
                        keyState &= 0xffffffbf;
                    }
                    return;

                case KEY_NUM4:
                    if (pressed) {
                        keyState |= 0x10;
                    } else {
                        keyState &= 0xffffffef;
                    }
                    return;

                case KEY_NUM5:
                    if (pressed) {
                        keyState |= 0x20;
                    } else {
                        keyState &= 0xffffffdf;
                    }
                    return;

                case KEY_NUM6:
                    if (pressed) {
                        keyState |= 0x40;
                    } else {
                        keyState &= 0xffffffbf;
                    }
                    return;

                case KEY_NUM7:
                    if (pressed) {
                        keyState |= 0x80;
                    } else {
                        keyState &= 0xffffff7f;
                    }
                    return;

                case KEY_NUM8:
                    if (pressed) {
                        keyState |= 0x100;
                    } else {
                        keyState &= 0xfffffeff;
                    }
                    return;

                case KEY_NUM9:
                    if (pressed) {
                        keyState |= 0x200;
                    } else {
                        keyState &= 0xfffffdff;
                    }
                    return;

                case KEY_STAR:
                    if (pressed) {
                        keyState |= 0x400;
                    } else {
                        keyState &= 0xfffffbff;
                    }
                    return;

                case KEY_POUND:
                    if (pressed) {
                        keyState |= 0x800;
                    } else {
                        keyState &= 0xfffff7ff;
                    }
                    return;

            }
        }
    }

    /**
     * Returns keySlotNone (0) whenever a key has no mapping in the chosen pass, including when
     * getGameAction throws.
     */
    private int mapKeyToSlot(int i, boolean byGameAction) {
        if (byGameAction) {
            try {
                switch (getGameAction(i)) {
                    case FIRE:
                        return keySlotFire;

                    case LEFT:
                        return keySlotLeft;

                    case RIGHT:
                        return keySlotRight;

                    case DOWN:
                        return keySlotDown;

                    case UP:
                        return keySlotUp;
                }
            } catch (Exception e) {
            }
        } else {
            switch (i) {
                case KEY_NUM0:
                    return keySlotNum0;

                case KEY_NUM1:
                    return keySlotNum1;

                case KEY_NUM2:
                    return keySlotNum2;

                case KEY_NUM3:
                    return keySlotNum3;

                case KEY_NUM4:
                    return keySlotNum4;

                case KEY_NUM5:
                    return keySlotNum5;

                case KEY_NUM6:
                    return 12;

                case KEY_NUM7:
                    return 13;

                case KEY_NUM8:
                    return 14;

                case KEY_NUM9:
                    return 15;

                case KEY_STAR:
                    return keySlotStar;

                // Raw codes 11, 21 and 22 are matched as literals and map to slots 17 to 19.
                case 11:
                    return keySlotSeventeen;

                case 21:
                    return keySlotEighteen;

                case 22:
                    return keySlotNineteen;
            }
        }
        return keySlotNone;
    }

    public static int rgbColor(int i, int j, int k) {
        // Packs the components as 0xRRGGBB, each masked to 8 bits so that 256 wraps to 0; for
        // example, (255, 0, 0) gives 0xFF0000.
        return ((i & 0xff) << 16) + ((j & 0xff) << 8) + (k & 0xff);
    }
}
