package com.pelnotra.MoRe;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.KeyStroke;

import matlabcontrol.MatlabProxy;

public class FrameUtils {

    /**
     * Binds a key with no modifiers, on press, for the whole window. keyString links the input map
     * entry to the action map entry, so reusing a name replaces the earlier binding.
     */
    public static void bindKeyStrokeInFrameToAction(JFrame frame, int keyEvent, String keyString, Action action) {
        KeyStroke keyStroke = KeyStroke.getKeyStroke(keyEvent, 0, false);
        frame.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(keyStroke, keyString);
        frame.getRootPane().getActionMap().put(keyString, action);
    }

    /**
     * Disconnects the proxy once the frame is disposed, however it is closed, so that no frame
     * leaves its connection to MATLAB open.
     */
    public static void disconnectProxyWhenFrameIsClosed(JFrame frame, final MatlabProxy proxy) {
        frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent e) {
                proxy.disconnect();
            }
        });
    }
}
