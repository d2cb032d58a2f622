/*
 * Redraws the canvas's off-screen buffer as a status screen and asks for a repaint. It paints a
 * white fill, the pending upload score on the first line, the last upload result one bar height
 * lower, then the soft-key bar. Both show methods set the result line and redraw, so canvas must
 * be set first.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// the menu screen drawn on the canvas: pending points and the last upload outcome
public class MenuScreens {

    public static GameCanvas canvas;

    /**
     * Stays empty until the first upload ends; tests clear it so they can wait for the next
     * result.
     */
    static String statusLine = "";

    public static void showUploadSuccess() {
        statusLine = "\u4E0A\u4F20\u6210\u529F";
        refreshPendingPoints();
    }

    public static void showUploadFail() {
        statusLine = "\u4E0A\u4F20\u5931\u8D25";
        refreshPendingPoints();
    }

    public static void refreshPendingPoints() {
        Graphics g = canvas.getBufferGraphics();
        g.setColor(GameCanvas.rgbColor(255, 255, 255));
        g.fillRect(0, 0, canvas.screenWidth, canvas.screenHeight);
        g.setColor(GameCanvas.rgbColor(0, 0, 0));
        g.drawString((new StringBuffer()).append("\u5F85\u4E0A\u4F20\u79EF\u5206\uFF1A")
                .append(ScoreManager.upScore).toString(), 2, 2, Graphics.LEFT | Graphics.TOP);
        g.drawString(statusLine, 2, 2 + canvas.barHeight, Graphics.LEFT | Graphics.TOP);
        canvas.paintCommandBar(g);
        canvas.repaint();
    }
}
