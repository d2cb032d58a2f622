/*
 * Checks how ScoreManager scales, caps and saves scores in RMS, the report message it builds, and
 * the upload that key -6 starts with billing unpaid and paid. It runs in the shared emulator.
 * Afterwards it restores ratio 1:1 and unpaid billing, so the next test starts from the defaults.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.Callable;

import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.cv.sms.SmsFeeApi;

public class ScoreManagerTest {

    @Before
    public void start() throws Exception {
        Emulator.midlet();
    }

    @After
    public void restore() {
        ScoreManager.setScoreRatio(1, 1);
        SmsFeeApi.setPaid(false);
    }

    @Test
    public void recordPlayScoreSavesTheScaledCappedScore() {
        // With ratio 3:2, a score of 100 saves 100 as play score and 100 × 3 / 2 = 150 as upload
        // score. For 4000 the scaled 6000 comes back as 5000, the cap.
        ScoreManager.setScoreRatio(3, 2);
        ScoreManager.recordPlayScore(100);
        assertEquals(100, ScoreManager.loadPlayScore());
        assertEquals(150, ScoreManager.loadUpScore());
        assertEquals("544,,1,UPSaog", ScoreManager.reportMessage);
        ScoreManager.recordPlayScore(4000);
        assertEquals(4000, ScoreManager.loadPlayScore());
        assertEquals(5000, ScoreManager.loadUpScore());
    }

    @Test
    public void loadWithNothingSavedGivesZeroAndSavesIt() throws Exception {
        ScoreManager.recordPlayScore(7);
        // recordPlayScore first makes sure both stores exist, since deleteRecordStore throws for a
        // store that is missing.
        RecordStore.deleteRecordStore("PlayScore");
        RecordStore.deleteRecordStore("UpScore");
        assertEquals(0, ScoreManager.loadPlayScore());
        assertEquals(0, ScoreManager.loadUpScore());
        assertEquals("0", RmsScoreStore.loadScore("PlayScore"));
        assertEquals("0", RmsScoreStore.loadScore("UpScore"));
    }

    @Test
    public void resetScoresSavesZeros() {
        ScoreManager.recordPlayScore(30);
        ScoreManager.resetScores();
        assertEquals(0, ScoreManager.loadPlayScore());
        assertEquals(0, ScoreManager.loadUpScore());
        assertEquals("544,,1,UPSg", ScoreManager.reportMessage);
    }

    @Test
    public void leftSoftKeyUploadsTheScore() throws Exception {
        ScoreManager.recordPlayScore(40);
        // Cleared so that statusIsSet waits for this upload's result and not an earlier one.
        MenuScreens.statusLine = "";
        Emulator.press(-6);
        // The upload runs on ScoreManager's worker thread, so the result has to be waited for.
        Emulator.waitUntil(statusIsSet());
        assertEquals("\u4E0A\u4F20\u5931\u8D25", MenuScreens.statusLine);
        // Unpaid, sendSms throws; the fail line shows and the upload score stays 40.
        assertEquals(40, ScoreManager.loadUpScore());

        // Paid, the same key reports success and both saved scores drop to 0.
        SmsFeeApi.setPaid(true);
        MenuScreens.statusLine = "";
        Emulator.press(-6);
        Emulator.waitUntil(statusIsSet());
        assertEquals("\u4E0A\u4F20\u6210\u529F", MenuScreens.statusLine);
        assertEquals(0, ScoreManager.loadPlayScore());
        assertEquals(0, ScoreManager.loadUpScore());
    }

    private static Callable<Boolean> statusIsSet() {
        return new Callable<Boolean>() {
            public Boolean call() {
                return MenuScreens.statusLine.length() > 0;
            }
        };
    }
}
