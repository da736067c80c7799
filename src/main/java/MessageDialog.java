/*
 * Shows a modal AWT message box with one left-aligned label per carriage-return-separated line and
 * a centered button under them. showMessage lazily creates one shared parent frame, sizes that
 * frame to the dialog and centers the dialog on the screen before showing it. Pressing the button
 * disposes the dialog and hides the parent frame.
 */
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;

public class MessageDialog extends Dialog {

    public Button okButton;

    /**
     * Shared by every dialog and created on first use, so later messages reuse the same frame.
     */
    public static Frame parentFrame;

    public MessageDialog(Frame parentFrame, String message) {
        super(parentFrame, true);
        GridBagLayout g = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        okButton = new Button(revealString(""));
        this.setLayout(g);
        int p = 0;
        int p2;
        // One label per carriage-return separated line
        do {
            String line;
            // For "a\rb", the first pass finds the separator at 1, adds label "a" and moves p to
            // 2; the second finds none, adds "b" and ends the loop. An empty message still yields
            // one empty label.
            p2 = message.indexOf("\r", p);
            if (p2 >= 0) {
                line = message.substring(p, p2);
                p = p2 + 1;
            } else {
                line = message.substring(p);
            }
            Label label = new Label(revealString("") + line);
            gbc.fill = GridBagConstraints.NONE;
            gbc.anchor = GridBagConstraints.WEST;
            gbc.gridx = 20;
            gbc.ipadx = 5;
            gbc.ipady = 0;
            gbc.weightx = 0;
            gbc.weighty = 0;
            gbc.gridwidth = GridBagConstraints.REMAINDER;
            if (p2 >= 0) {
                gbc.gridheight = 11;
            } else {
                // The last label takes RELATIVE height so that the button, which uses REMAINDER,
                // fills the final row below it.
                gbc.gridheight = GridBagConstraints.RELATIVE;
            }
            g.setConstraints(label, gbc);
            add(label);
        } while (p2 >= 0);
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.gridx = 20;
        gbc.ipadx = 0;
        gbc.ipady = 0;
        gbc.weightx = 0;
        gbc.weighty = 0;
        gbc.gridwidth = 1;
        gbc.gridheight = GridBagConstraints.REMAINDER;
        gbc.insets = new Insets(5, 0, 10, 0);
        g.setConstraints(okButton, gbc);
        this.add(okButton);
        this.pack();
    }

    public boolean action(Event e, Object object) {
        if (e.target == okButton) {
            dispose();
            if (parentFrame != null) {
                parentFrame.hide();
            }
        }
        // Returns true for every event, so all actions are treated as handled, not only the
        // button.
        return true;
    }

    public static void showMessage(String message) {
        if (parentFrame == null) {
            parentFrame = new Frame(revealString(""));
        }
        MessageDialog d = new MessageDialog(parentFrame, message);
        parentFrame.resize(d.size().width, d.size().height);
        Dimension dDim = d.getSize();
        Dimension scrDim = d.getToolkit().getScreenSize();
        // Integer division happens before rounding: a 1024-pixel screen and a 301-pixel dialog
        // give x = 361.
        d.setLocation(Math.round(((scrDim.width - dDim.width) / 2)),
                Math.round(((scrDim.height - dDim.height) / 2)));
        d.pack();
        d.toFront();
        d.show();
    }

    // XORs each character with a rotating five-value key
    private static String revealString(String s) {
        char[] carray = s.toCharArray();
        int len = carray.length;

        for (int i = 0; i < len; i++) {
            // The five key values cycle by position, so applying the method twice returns the
            // original text.
            carray[i] = (char) (carray[i] ^ ((i % 5 == 0) ? '\177' :
                    ((i % 5 == 1) ? 'P' : ((i % 5 == 2) ? 'c' :
                            ((i % 5 == 3) ? '\003' : '\030')))));
        }
        return new String(carray);
    }
}
