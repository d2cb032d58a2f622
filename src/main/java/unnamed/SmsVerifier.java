/*
 * Runs the SMS verification flow for an SmsApiMIDlet. It shows prompt, error and hint forms, and
 * starts an SmsSendThread when OK is chosen on the prompt. It then listens on a port-only sms
 * address for a text reply. When a reply arrives, notifyIncomingMessage starts run on a new
 * thread, which receives it and asks the midlet whether the payload is allowed. It reports success
 * 1, error 4 for a wrong code, or error 3 when receiving fails. The connection field is shared by
 * openConnection, closeConnection and that receiving thread.
 */
package unnamed;

import com.cv.sms.SmsApiMIDlet;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

public class SmsVerifier
    implements CommandListener, Runnable, MessageListener
{

    public SmsVerifier(SmsApiMIDlet smsapimidlet)
    {
        // With these defaults, only target 0 gets a message, and only once.
        firstSendCount = 1;
        secondSendCount = 0;
        midlet = smsapimidlet;
        display = Display.getDisplay(smsapimidlet);
        initFields();
    }

    private void initFields()
    {
        port = ":5000";
        // An sms address with a port but no host opens a server connection that receives on port
        // 5000.
        address = (new StringBuffer()).append("sms://").append(port).toString();
        // Two slots, filled by other code; SmsSendThread sends only if at least one is non-null.
        targetAddresses = new String[2];
        okCommand = new Command("\u786E\u5B9A", Command.OK, 1);
        backCommand = new Command("\u8FD4\u56DE", Command.BACK, 1);
    }

    public void openConnection()
    {
        try
        {
            // Any earlier connection is closed first so that only one listener is registered at a
            // time.
            if(connection != null)
                closeConnection();
            connection = (MessageConnection)Connector.open(address);
            connection.setMessageListener(this);
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    public void closeConnection()
    {
        if(connection != null)
            try
            {
                connection.close();
            }
            catch(Exception exception)
            {
                exception.printStackTrace();
            }
        // The field is cleared even when close throws.
        connection = null;
    }

    private void clearForms()
    {
        midlet.setActive(true);
        // All form references are dropped before the collector is asked to run.
        errorForm = null;
        hintForm = null;
        exitForm = null;
        confirmForm = null;
        System.gc();
    }

    public void showPrompt(String s)
    {
        // The old form is dropped before a new one is built; showError and showHint follow the
        // same pattern.
        if(confirmForm != null)
        {
            confirmForm = null;
            System.gc();
        }
        confirmForm = new Form("\u63D0\u793A");
        confirmForm.append(s);
        confirmForm.addCommand(okCommand);
        confirmForm.addCommand(backCommand);
        confirmForm.setCommandListener(this);
        display.setCurrent(confirmForm);
    }

    public void showError(String s)
    {
        if(errorForm != null)
        {
            errorForm = null;
            System.gc();
        }
        errorForm = new Form("\u9519\u8BEF");
        errorForm.append(s);
        errorForm.addCommand(backCommand);
        errorForm.setCommandListener(this);
        display.setCurrent(errorForm);
    }

    public void showHint(String s)
    {
        if(hintForm != null)
        {
            hintForm = null;
            System.gc();
        }
        hintForm = new Form("\u63D0\u793A");
        hintForm.append(s);
        hintForm.addCommand(backCommand);
        hintForm.setCommandListener(this);
        display.setCurrent(hintForm);
    }

    public void returnToScreen(boolean disconnect)
    {
        if(disconnect)
            closeConnection();
        display.setCurrent(currentScreen);
        clearForms();
    }

    public void commandAction(Command command, Displayable displayable)
    {
        if(displayable.equals(confirmForm))
        {
            // OK starts a full send, since a new SmsSendThread starts with retryPending false; any
            // other command calls midlet.beginWaiting.
            if(command.equals(okCommand))
            {
                (new SmsSendThread(this)).start();
            } else
            {
                midlet.beginWaiting();
            }
        } else
        if(displayable.equals(errorForm))
        {
            // Back on the error form shows a retry prompt, so OK there starts another full send.
            if(command.equals(backCommand))
                showPrompt("\u662F\u5426\u91CD\u8BD5\u4E00\u6B21\uFF1F");
        } else
        if(displayable.equals(exitForm))
        {
            if(command.equals(backCommand))
                midlet.resetState();
        } else
        if(displayable.equals(hintForm) && command.equals(backCommand))
            returnToScreen(true);
    }

    public void notifyIncomingMessage(MessageConnection messageconnection)
    {
        // Notifications from other connections are ignored. The blocking receive runs on a new
        // thread instead of inside this callback.
        if(messageconnection == connection)
        {
            System.out.println("Get Receive Msg!");
            (new Thread(this)).start();
        }
    }

    public void run()
    {
        try
        {
            // receive blocks until a message arrives; if the connection was closed or nulled
            // meanwhile, the exception is caught below and reported as error 3.
            incomingMessage = connection.receive();
            // A message that is not text, or a null one, is ignored without any report.
            if(incomingMessage != null && (incomingMessage instanceof TextMessage))
            {
                if(midlet.isAllowed(((TextMessage)incomingMessage).getPayloadText()))
                {
                    System.out.println("Right ValidateCode!");
                    midlet.reportSuccess(1);
                } else
                {
                    System.out.println("Wrong ValidateCode!");
                    midlet.reportError(4);
                }
            }
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
            midlet.reportError(3);
        }
    }

    public SmsApiMIDlet midlet;
    public Display display;
    /**
     * The screen that returnToScreen shows again; other code sets it.
     */
    public Displayable currentScreen;
    private MessageConnection connection;
    private Message incomingMessage;
    private Form confirmForm;
    private Form exitForm;
    private Form hintForm;
    private Form errorForm;
    private Command okCommand;
    private Command backCommand;
    public String targetAddresses[];
    public String port;
    public String address;
    public String smsText;
    public int firstSendCount;
    public int secondSendCount;
}
