/*
 * Runs the game MIDlet in MicroEmulator's headless mode and acts the way the handset does. start
 * launches it once; later calls return the same MIDlet. shown and widget read the current screen
 * through MIDletBridge. key and command inject key and soft-button events, then call settle, which
 * waits on the display's serial queue so each call returns after the game has reacted. get and set
 * reach private fields by reflection, searching the object's class and then its superclasses.
 */
package ui;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.SoftButton;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Starts game.Warrior once per JVM in MicroEmulator headless, on a 128x128 screen with RMS in
 * memory, and presses its keys as the phone does.
 */
public final class Phone {

    private static MIDlet midlet;

    public static synchronized MIDlet start() throws Exception {
        if (midlet == null) {
            // Loading through the system class loader means the tests and the game share classes,
            // so casts such as to RhythmBoard hold.
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
                    "--resizableDevice", "128", "128", "game.Warrior"});
            // Polls up to 100 times at 100 ms until the game shows its Context, then records the
            // running MIDlet.
            for (int i = 0; i < 100 && !(shown() instanceof Context); i++) {
                Thread.sleep(100);
            }
            midlet = MIDletBridge.getCurrentMIDlet();
        }
        return midlet;
    }

    /** The running MIDlet's display; null while none runs, as after Exit. */
    private static DisplayAccess access() {
        MIDletAccess running = MIDletBridge.getMIDletAccess();
        return running == null ? null : running.getDisplayAccess();
    }

    public static Displayable shown() {
        DisplayAccess display = access();
        return display == null ? null : display.getCurrent();
    }

    public static Widget widget() {
        // Fails with a ClassCastException while the shown screen is not a Context, for example a
        // Form.
        return ((Context) shown()).getCurrentWidget();
    }

    public static void key(int... codes) throws Exception {
        for (int code : codes) {
            DisplayAccess display = access();
            // Each code is pressed and released, and the events settle before the next code, so
            // later keys see the effect of earlier ones.
            display.keyPressed(code);
            display.keyReleased(code);
            settle();
        }
    }

    /** Presses the soft key that holds the shown screen's command with this label. */
    public static void command(String label) throws Exception {
        Device device = DeviceFactory.getDevice();
        for (Object o : device.getSoftButtons()) {
            Command c = ((SoftButton) o).getCommand();
            if (c != null && c.getLabel().equals(label)) {
                J2SEInputMethod input = (J2SEInputMethod) device.getInputMethod();
                // The soft key is pressed with '\0' as its character; a label held by no soft key
                // ends in the AssertionError below.
                input.buttonPressed((J2SEButton) o, '\0');
                input.buttonReleased((J2SEButton) o, '\0');
                settle();
                return;
            }
        }
        throw new AssertionError("no soft key holds " + label);
    }

    /** Waits until the events queued so far, and the paints they asked for, have run. */
    public static void settle() throws Exception {
        // The wait runs twice, so that events queued by the first round of handling and painting
        // are also drained. While no MIDlet runs, a round just sleeps 200 ms.
        for (int i = 0; i < 2; i++) {
            DisplayAccess display = access();
            if (display == null) {
                Thread.sleep(200);
                continue;
            }
            final CountDownLatch done = new CountDownLatch(1);
            display.getDisplay().callSerially(new Runnable() {
                public void run() {
                    done.countDown();
                }
            });
            // A timeout after five seconds is not reported; settle simply goes on.
            done.await(5, TimeUnit.SECONDS);
            // Repaints are only serviced if the same display is still current, since Exit can
            // remove it while waiting.
            if (display == access()) {
                display.serviceRepaints();
            }
        }
    }

    public static Object get(Object o, String name) throws Exception {
        return field(o, name).get(o);
    }

    public static void set(Object o, String name, Object value) throws Exception {
        field(o, name).set(o, value);
    }

    private static Field field(Object o, String name) throws NoSuchFieldException {
        // Climbs from the object's class toward Object and rethrows the last NoSuchFieldException
        // once no superclass is left.
        for (Class<?> c = o.getClass(); ; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                // setAccessible lets the tests read and write private fields.
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                if (c.getSuperclass() == null) {
                    throw e;
                }
            }
        }
    }
}
