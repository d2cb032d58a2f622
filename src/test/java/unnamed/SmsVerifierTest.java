/*
 * Drives SmsVerifier through the emulator's SMS network. It covers the prompt that key -7 shows,
 * the VALIDATE message sent after OK, the reply checked against billing, a failed receive, a retry
 * by SmsSendThread and the back commands of the verifier's forms. Each test points the first
 * target at a port its own inbox listens on and resets the MIDlet's result fields. Afterwards it
 * restores the target, billing and the program's canvas.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.cv.sms.SmsApiMIDlet;

public class SmsVerifierTest {

    private static final String OK = "\u786E\u5B9A";
    private static final String BACK = "\u8FD4\u56DE";

    private GameMIDlet midlet;
    private SmsVerifier verifier;
    private String target;
    // the target number, reached through a port on this phone so that the test can read what it gets
    private MessageConnection inbox;

    @Before
    public void start() throws Exception {
        midlet = Emulator.midlet();
        verifier = midlet.verifier;
        target = verifier.targetAddresses[0];
        // SmsNetwork hands a message sent to an address with a port to the connection listening on
        // that port, so the inbox below receives what the verifier sends.
        verifier.targetAddresses[0] = "sms://5550100:6000";
        inbox = (MessageConnection) Connector.open("sms://:6000");
        // Sets successCode and errorCode back to -1, which the waits below read as nothing
        // reported yet.
        midlet.resetState();
    }

    @After
    public void restore() throws Exception {
        SmsApiMIDlet.setPaid(false);
        verifier.targetAddresses[0] = target;
        // Closing wakes any receive still blocked in the verifier and frees its port in SmsNetwork
        // for the next test.
        verifier.closeConnection();
        inbox.close();
        Display.getDisplay(midlet).setCurrent(midlet.canvas);
        Emulator.sync();
    }

    private Form shownForm() {
        return (Form) Emulator.display().getCurrent();
    }

    /**
     * Sends text to port 5000; while nothing listens there, SmsNetwork only prints it and the
     * message is lost.
     */
    private static void reply(String text) throws Exception {
        MessageConnection phone = (MessageConnection) Connector.open("sms://5550100:5000");
        TextMessage message = (TextMessage) phone.newMessage(MessageConnection.TEXT_MESSAGE);
        message.setPayloadText(text);
        phone.send(message);
        phone.close();
    }

    @Test
    public void okSendsTheSmsAndChecksTheReply() throws Exception {
        // The JAD target has no port; start has already swapped in the inbox address.
        assertEquals("sms://5550100", target);
        Emulator.press(-7);
        assertEquals("\u63D0\u793A", shownForm().getTitle());
        Emulator.command(OK);
        TextMessage sent = (TextMessage) inbox.receive();
        assertEquals("VALIDATE", sent.getPayloadText());
        assertEquals("sms://5550100:6000", sent.getAddress());
        Emulator.sync();
        // After the send the verifier returns to the program's canvas.
        assertSame(midlet.canvas, Emulator.display().getCurrent());

        // the reply port opens after the send: reply until it is heard
        for (int i = 0; i < 50 && midlet.errorCode == -1; i++) {
            reply("1234");
            Thread.sleep(100);
        }
        // Billing unpaid, a reply reports error 4.
        assertEquals(4, midlet.errorCode);

        SmsApiMIDlet.setPaid(true);
        reply("1234");
        Emulator.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return midlet.successCode != -1;
            }
        });
        // With billing paid, the same reply reports success code 1.
        assertEquals(1, midlet.successCode);
    }

    @Test
    public void aFailedReceiveReportsErrorThree() {
        verifier.closeConnection();
        // With its connection closed, run's receive fails and reports error 3; run is called
        // directly on the test thread.
        verifier.run();
        assertEquals(3, midlet.errorCode);
    }

    @Test
    public void retryResendsOnceToTheFirstTarget() throws Exception {
        SmsSendThread retry = new SmsSendThread(verifier);
        // With retryPending set, run sends once to targetAddresses[0], which is the inbox here.
        retry.retryPending = true;
        retry.run();
        assertEquals("VALIDATE", ((TextMessage) inbox.receive()).getPayloadText());
    }

    @Test
    public void backKeysOfTheForms() throws Exception {
        verifier.showError("x");
        // Back on the error form leads to the retry question, and back there sets waiting on the
        // MIDlet.
        Emulator.command(BACK);
        assertEquals("\u662F\u5426\u91CD\u8BD5\u4E00\u6B21\uFF1F", ((StringItem) shownForm().get(0)).getText());
        Emulator.command(BACK);
        assertTrue(midlet.waiting);

        verifier.showHint("y");
        // Back on a hint form returns straight to the canvas.
        Emulator.command(BACK);
        assertSame(midlet.canvas, Emulator.display().getCurrent());
    }
}
