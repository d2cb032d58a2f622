/*
 * A worker thread that sends one text SMS through the wireless messaging API to the addresses an
 * SmsVerifier holds. In retry mode it sends once to target 0 and stops. Otherwise it checks that
 * the text, port and at least one target are set and restores the verifier's screen. It then sends
 * to targets 0 and 1, as many times as firstSendCount and secondSendCount say. Finally it opens
 * the verifier's reply listener or reports success at once. Each send opens and closes its own
 * connection.
 */
package unnamed;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public class SmsSendThread extends Thread {

    public SmsSendThread(SmsVerifier smsverifier) {
        retryPending = false;
        controller = smsverifier;
    }

    public void run() {
        // Retry mode: re-send once to the first target
        if (retryPending) {
            // The flag is cleared before sending so retry mode runs once; a failure is swallowed,
            // and no listener is opened in this path.
            retryPending = false;
            try {
                sendSms(0);
            } catch (Exception exception) {
            }
            return;
        }

        // Validate: need a message body, a port, and at least one target
        if (controller.smsText == null || controller.port == null
                || controller.targetAddresses == null
                || controller.targetAddresses[0] == null
                && controller.targetAddresses[1] == null) {
            return;
        }

        // Closes any listening connection and shows currentScreen before sending; openConnection
        // reopens the listener afterwards.
        controller.returnToScreen(true);

        // Send to each configured target address
        int targetCount = controller.targetAddresses.length;
        // Only indices 0 and 1 send anything. An exception ends the remaining attempts for that
        // target, but the loop goes on to the next target.
        for (int idx = 0; idx < targetCount; idx++) {
            if (controller.targetAddresses[idx] == null) {
                continue;
            }
            try {
                switch (idx) {
                    case 0:
                        for (int attempt = 0; attempt < controller.firstSendCount; attempt++) {
                            sendSms(idx);
                        }
                        break;

                    case 1:
                        for (int attempt = 0; attempt < controller.secondSendCount; attempt++) {
                            sendSms(idx);
                        }
                        break;
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }

        // Either listen for the reply or report back right away
        if (controller.midlet.isReady()) {
            System.out.println("Start Receive Waitint...");
            controller.openConnection();
        } else {
            controller.midlet.reportSuccess(0);
        }
    }

    public void sendSms(int i) throws Exception {
        MessageConnection connection = null;
        try {
            // create & open a client MessageConnection
            connection = (MessageConnection) Connector.open(controller.targetAddresses[i]);

            // build a new TextMessage
            TextMessage textMessage = (TextMessage) connection
                    .newMessage(MessageConnection.TEXT_MESSAGE);
            textMessage.setAddress(controller.targetAddresses[i]);
            textMessage.setPayloadText(controller.smsText);

            // send the message
            connection.send(textMessage);

            // housekeeping: close the MessageConnection
            closeQuietly(connection);

            System.out.println((new StringBuffer()).append("openport=").
                    append(controller.targetAddresses[i]).
                    append(" sendAddress=").
                    append(controller.targetAddresses[i]).
                    append(" smsMsg=").append(controller.smsText).toString());
        } catch (Exception exception) {
            // The connection is closed on failure too; the rethrow keeps only the text of the
            // original exception, not its type.
            closeQuietly(connection);
            throw new Exception(exception.toString());
        }
    }

    public void closeQuietly(MessageConnection messageconnection) {
        if (messageconnection != null) {
            try {
                messageconnection.close();
                messageconnection = null;
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }
    private SmsVerifier controller;
    /**
     * When true, the next run does only the single send to target 0.
     */
    public boolean retryPending;
}
