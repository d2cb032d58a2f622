/*
 * Keeps two scores that persist through RmsScoreStore under the record names "PlayScore" and
 * "UpScore": the raw play score and a scaled, capped upload score. recordPlayScore is the main
 * entry point. It stores the raw value, scales it by scoreNumerator / scoreDenominator, caps it at
 * 5000, stores that, and rebuilds reportMessage. startWorker runs run() on a new thread and waits
 * for it to finish. run sends the encoded upload score through the static feeApi, and on success
 * zeroes both scores and updates the menu screens. All score state is static and shared.
 */
package unnamed;

import com.cv.sms.SmsFeeApi;

public class ScoreManager
    implements Runnable
{

    /**
     * Called from run's finally block so that worker is cleared whether the send succeeds or
     * fails.
     */
    public synchronized void stopWorker()
    {
        if(worker != null)
            worker = null;
    }

    public ScoreManager(SmsFeeApi smsfeeapi)
    {
        // The field is static, so the instance built last decides which api every instance uses.
        feeApi = smsfeeapi;
    }

    public static void buildReport()
    {
        reportMessage = null;
        // The text is "544,", the phone number, ",1,", the app code, "UPS" and then the encoded
        // upload score; for example, an upload score of 120 ends the text with "UPSamg".
        reportMessage = (new StringBuffer()).append("544,").append(phoneNumber).append(",1,").append(appCode).append("UPS").append(encodeDigits(String.valueOf(upScore))).toString();
    }

    public static void setScoreRatio(int i, int j)
    {
        scoreNumerator = i;
        scoreDenominator = j;
    }

    public static int scaleScore(int i)
    {
        // Integer arithmetic truncates: with a ratio of 3/2, a score of 7 gives 21 / 2 = 10. A
        // denominator of 0 throws ArithmeticException.
        return (i * scoreNumerator) / scoreDenominator;
    }

    public static void recordPlayScore(int i)
    {
        playScore = i;
        savePlayScore();
        upScore = scaleScore(i);
        // The 5000 cap applies after scaling, so the raw score stored above is never capped.
        if(upScore > 5000)
            upScore = 5000;
        saveUpScore();
        buildReport();
    }

    public static void savePlayScore()
    {
        RmsScoreStore.saveScore(String.valueOf(playScore), "PlayScore");
    }

    public static void saveUpScore()
    {
        RmsScoreStore.saveScore(String.valueOf(upScore), "UpScore");
    }

    public static int loadUpScore()
    {
        String s = RmsScoreStore.loadScore("UpScore");
        // A missing record is written back as 0, so the next load finds it.
        if(s == null)
        {
            upScore = 0;
            saveUpScore();
        } else
        {
            // Stored text that is not a number makes parseInt throw NumberFormatException, and
            // nothing here catches it.
            upScore = Integer.parseInt(s);
        }
        return upScore;
    }

    public static int loadPlayScore()
    {
        String s = RmsScoreStore.loadScore("PlayScore");
        if(s == null)
        {
            playScore = 0;
            savePlayScore();
        } else
        {
            playScore = Integer.parseInt(s);
        }
        return playScore;
    }

    public static void resetScores()
    {
        upScore = 0;
        playScore = 0;
        // The report is rebuilt before saving so that it matches the zeroed score.
        buildReport();
        savePlayScore();
        saveUpScore();
    }

    public boolean startWorker()
    {
        Thread thread = new Thread(this);
        worker = thread;
        thread.start();
        try
        {
            // join makes the caller block until run ends; if it is interrupted, the method returns
            // whatever sendSucceeded holds at that moment.
            thread.join();
        }
        catch(InterruptedException interruptedexception) { }
        return sendSucceeded;
    }

    /**
     * Maps each digit to one letter and drops every other character, so a minus sign is lost. Both
     * '0' and '9' become 'g', so the text cannot be turned back into an exact number; for example,
     * 5000 gives "oggg".
     */
    public static String encodeDigits(String s)
    {
        StringBuffer stringbuffer = new StringBuffer();
        for(int i = 0; i < s.length(); i++)
            switch(s.charAt(i))
            {
            default:
                break;

            case '1':
                stringbuffer.append("a");
                break;

            case '2':
                stringbuffer.append("m");
                break;

            case '3':
                stringbuffer.append("e");
                break;

            case '4':
                stringbuffer.append("p");
                break;

            case '5':
                stringbuffer.append("o");
                break;

            case '6':
                stringbuffer.append("i");
                break;

            case '7':
                stringbuffer.append("n");
                break;

            case '8':
                stringbuffer.append("s");
                break;

            case '0':
            case '9':
                stringbuffer.append("g");
                break;
            }

        return stringbuffer.toString();
    }

    public void run()
    {
        sendSucceeded = false;
        try
        {
            // This sends the encoded upload score directly; reportMessage from buildReport is not
            // used here.
            feeApi.sendSms("0000", "UPS", encodeDigits(String.valueOf(upScore)), 0);
            sendSucceeded = true;
            // Scores are cleared only after sendSms returns without an exception, so a failed send
            // keeps them for another try.
            resetScores();
            MenuScreens.showUploadSuccess();
            MenuScreens.refreshPendingPoints();
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
            sendSucceeded = false;
            MenuScreens.showUploadFail();
        }
        finally
        {
            stopWorker();
        }
    }

    private volatile Thread worker;
    public static boolean sendSucceeded = false;
    public static boolean enabled = false;
    public static int upScore;
    public static int playScore;
    public static String phoneNumber = "";
    public static String appCode = "";
    public static String reportMessage;
    public static SmsFeeApi feeApi = null;
    public static int scoreNumerator = 1;
    public static int scoreDenominator = 1;
    static final String ADDRESS_KEY = "Message-Address";
    private static final String PORT_KEY = "SMS_Port";
    static final String TEXT_KEY = "Message-Text-Body";
    private static final String BINARY_FILE_KEY = "Binary-Message-Body-File";

}
