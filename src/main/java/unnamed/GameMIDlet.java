/*
 * Builds everything on the first startApp: the canvas, both saved scores, the score uploader, and
 * the SMS verifier with the JAD's text and first target. It then starts a thread that polls the
 * canvas's key bits every 50 ms. Later calls only show the canvas again. The loop starts an upload
 * on the bit that key -6 sets, shows the SMS prompt on bit 0x400000, and ends once destroyApp
 * clears running.
 */
package unnamed;

import com.cv.sms.SmsApiMIDlet;
import com.cv.sms.SmsFeeApi;

import javax.microedition.lcdui.Display;

// the start: shows the canvas and runs the key loop
public class GameMIDlet extends SmsApiMIDlet implements Runnable {

    public GameCanvas canvas;
    public ScoreManager scoreManager;
    public SmsVerifier verifier;
    private volatile boolean running;

    protected void startApp() {
        // The null check keeps a later startApp from building a second canvas and starting a
        // second key loop.
        if (canvas == null) {
            canvas = new GameCanvas();
            // MenuScreens.canvas must be set before refreshPendingPoints draws into it.
            MenuScreens.canvas = canvas;
            ScoreManager.loadPlayScore();
            ScoreManager.loadUpScore();
            scoreManager = new ScoreManager(new SmsFeeApi());
            verifier = new SmsVerifier(this);
            verifier.currentScreen = canvas;
            verifier.smsText = getAppProperty(ScoreManager.TEXT_KEY);
            verifier.targetAddresses[0] = getAppProperty(ScoreManager.ADDRESS_KEY);
            canvas.setSoftLabel(0, "\u4E0A\u4F20");
            canvas.setSoftLabel(1, "\u77ED\u4FE1");
            MenuScreens.refreshPendingPoints();
            running = true;
            new Thread(this).start();
        }
        Display.getDisplay(this).setCurrent(canvas);
    }

    public void run() {
        while (running) {
            // Reading clears the upload bit even while its key is held (see GameCanvasTest), so
            // one press starts one upload rather than one every 50 ms.
            int keys = canvas.consumeKeyState();
            if ((keys & 0x200000) != 0) {
                scoreManager.startWorker();
            }
            if ((keys & 0x400000) != 0) {
                verifier.showPrompt("\u5C06\u53D1\u9001\u4E00\u6761\u77ED\u4FE1\uFF0C\u662F\u5426\u7EE7\u7EED\uFF1F");
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
            }
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        running = false;
    }
}
