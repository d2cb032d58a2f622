/*
 * Stand-in for the phone's SMS network, a device that is not rebuilt here.
 * A MicroEmulator extension, loaded with --impl sms.SmsNetwork: it serves
 * the "sms" scheme. A message sent to an address with a port that a
 * connection on this phone listens on (sms://:port) is delivered to that
 * connection; any other message leaves the phone with one printed line.
 */
package sms;

import java.io.IOException;
import java.util.Date;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.ImplementationInitialization;
import org.microemu.microedition.io.ConnectorAdapter;

public class SmsNetwork extends ConnectorAdapter implements ImplementationInitialization {

    // the connections listening on this phone, by port
    private static final Hashtable listening = new Hashtable();

    public void registerImplementation(Map parameters) {
        ImplFactory.registerGCF("sms", this);
    }

    public void notifyMIDletStart() {
    }

    public void notifyMIDletDestroyed() {
    }

    public Connection open(String name, int mode, boolean timeouts) throws IOException {
        return new SmsConnection(name);
    }

    // the port of sms://number:port or sms://:port, or null
    private static String portOf(String address) {
        int colon = address.indexOf(':', "sms://".length());
        return colon < 0 ? null : address.substring(colon + 1);
    }

    static class SmsConnection implements MessageConnection {

        private final String address;
        // the port it listens on, or null for a connection to a number
        private String port;
        private final Vector inbox = new Vector();
        private MessageListener listener;
        private boolean open = true;

        SmsConnection(String address) {
            this.address = address;
            if (address.startsWith("sms://:")) {
                port = portOf(address);
                listening.put(port, this);
            }
        }

        /**
         * The type is ignored and a text message always comes back. WMA gives a BinaryMessage for
         * BINARY_MESSAGE and throws IllegalArgumentException for any other type.
         */
        public Message newMessage(String type) {
            return newMessage(type, address);
        }

        public Message newMessage(String type, String to) {
            SmsMessage message = new SmsMessage();
            message.setAddress(to);
            return message;
        }

        /**
         * Fixed at 1 here. WMA counts the segments the payload needs and answers 0 for a message
         * that cannot be sent.
         */
        public int numberOfSegments(Message message) {
            return 1;
        }

        public void send(Message message) throws IOException {
            String port = portOf(message.getAddress());
            SmsConnection to = port == null ? null : (SmsConnection) listening.get(port);
            if (to == null) {
                System.out.println("SmsNetwork stand-in: to " + message.getAddress() + " off the phone: "
                        + ((TextMessage) message).getPayloadText());
            } else {
                to.deliver(message);
            }
        }

        private void deliver(Message message) {
            MessageListener notified;
            synchronized (this) {
                inbox.addElement(message);
                notifyAll();
                notified = listener;
            }
            if (notified != null) {
                notified.notifyIncomingMessage(this);
            }
        }

        public synchronized Message receive() throws IOException {
            while (open && inbox.isEmpty()) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    throw new IOException("interrupted");
                }
            }
            if (!open) {
                throw new IOException("connection closed");
            }
            Message message = (Message) inbox.elementAt(0);
            inbox.removeElementAt(0);
            return message;
        }

        public synchronized void setMessageListener(MessageListener listener) {
            this.listener = listener;
        }

        public synchronized void close() {
            open = false;
            notifyAll();
            if (port != null && listening.get(port) == this) {
                listening.remove(port);
            }
        }
    }

    static class SmsMessage implements TextMessage {

        private String address;
        private String text;
        private final Date timestamp = new Date();

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public Date getTimestamp() {
            return timestamp;
        }

        public String getPayloadText() {
            return text;
        }

        public void setPayloadText(String text) {
            this.text = text;
        }
    }
}
