package com.pelnotra.MoRe;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Drives the dialogs in tests as a user does: every step runs on the event dispatch thread, and
 * when a step returns, the events it posted have been handled.
 */
final class SwingDriver {

    /**
     * This class holds only static steps and is never instantiated.
     */
    private SwingDriver() {
    }

    /**
     * An Error thrown by the step, such as an AssertionError, is rethrown unchanged, so the test
     * fails with its own message. Other failures are wrapped unchecked.
     */
    static void onEdt(Runnable step) {
        try {
            SwingUtilities.invokeAndWait(step);
            // Handles what the step posted, such as windowOpened after setVisible.
            SwingUtilities.invokeAndWait(() -> { });
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof Error)
                throw (Error) e.getCause();
            throw new IllegalStateException(e.getCause());
        }
    }

    static void show(Window window) {
        onEdt(() -> window.setVisible(true));
    }

    /**
     * This includes hidden windows and warnings left open by earlier steps.
     */
    static void disposeAllWindows() {
        onEdt(() -> {
            for (Window window : Window.getWindows())
                window.dispose();
        });
    }

    static void clearPreferences(Class<?> dialogClass) throws BackingStoreException {
        // The node is named by the full class name under the user root. clear removes its keys but
        // not its child nodes.
        Preferences.userRoot().node(dialogClass.getName()).clear();
    }

    /**
     * The components of the type, in the order of the component tree, whose button text or name
     * is textOrName; null matches any.
     */
    static <T extends Component> List<T> findAll(Container root, Class<T> type, String textOrName) {
        List<T> found = new ArrayList<>();
        for (Component child : root.getComponents()) {
            // The component name is matched for every component, the text only for buttons. With
            // null, every instance of the type matches.
            if (type.isInstance(child) && (textOrName == null || textOrName.equals(child.getName())
                    || child instanceof AbstractButton && textOrName.equals(((AbstractButton) child).getText())))
                found.add(type.cast(child));
            // The search descends into every container, including the children of a match.
            if (child instanceof Container)
                found.addAll(findAll((Container) child, type, textOrName));
        }
        return found;
    }

    static <T extends Component> T find(Container root, Class<T> type, String textOrName) {
        List<T> found = findAll(root, type, textOrName);
        // When nothing matches this returns null, and a later click then fails with a
        // NullPointerException.
        return found.isEmpty() ? null : found.get(0);
    }

    /** The modal dialog with the title, waited for while another step shows it; null if none shows. */
    static JDialog showingDialog(String title) throws InterruptedException {
        // It tries 50 times, 100 ms apart, about 5 seconds in all.
        for (int wait = 0; wait < 50; wait++) {
            for (Window window : Window.getWindows()) {
                // Only showing dialogs count, so warnings already disposed are skipped.
                if (window instanceof JDialog && window.isShowing() && title.equals(((JDialog) window).getTitle()))
                    return (JDialog) window;
            }
            Thread.sleep(100);
        }
        return null;
    }

    static void click(Container root, String text) {
        AbstractButton button = find(root, AbstractButton.class, text);
        // doClick fires the action listeners as a user's click does.
        onEdt(button::doClick);
    }

    /** Replaces the text through the document, then releases a key as typing does. */
    static void type(JTextComponent field, String text) {
        onEdt(() -> {
            field.setText(text);
            // setText fires document listeners. The KEY_RELEASED with an undefined key and char
            // reaches listeners that react on key release.
            field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0,
                KeyEvent.VK_UNDEFINED, KeyEvent.CHAR_UNDEFINED));
        });
    }

    static void press(Component component, int keyCode) {
        // Only KEY_PRESSED is sent, with no typed or released event. That is enough for bindings
        // that act on the press.
        onEdt(() -> component.dispatchEvent(new KeyEvent(component, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0,
            keyCode, KeyEvent.CHAR_UNDEFINED)));
    }
}
