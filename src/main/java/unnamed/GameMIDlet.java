package unnamed;

import com.cv.sms.SmsApiMIDlet;
import com.cv.sms.SmsFeeApi;

import javax.microedition.lcdui.Display;

// the start: shows the canvas and runs the key loop
public class GameMIDlet extends SmsApiMIDlet implements Runnable {

    public GameCanvas canvas;
    public ScoreManager scoreManager;
    private volatile boolean running;

    protected void startApp() {
        if (canvas == null) {
            canvas = new GameCanvas();
            MenuScreens.canvas = canvas;
            ScoreManager.loadPlayScore();
            ScoreManager.loadUpScore();
            scoreManager = new ScoreManager(new SmsFeeApi());
            canvas.setSoftLabel(0, "\u4E0A\u4F20");
            MenuScreens.refreshPendingPoints();
        }
        Display.getDisplay(this).setCurrent(canvas);
        if (!running) {
            running = true;
            new Thread(this).start();
        }
    }

    public void run() {
        while (running) {
            int keys = canvas.consumeKeyState();
            if ((keys & 0x200000) != 0) {
                scoreManager.startWorker();
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
            }
        }
    }

    protected void pauseApp() {
        running = false;
    }

    protected void destroyApp(boolean unconditional) {
        running = false;
    }
}
