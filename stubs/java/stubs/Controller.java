package stubs;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the vehicle's Bluetooth controller, a device, under Robolectric. Written from the
 * app's packet builders and parsers: it holds the vehicle's state, answers each request from that
 * state, changes it as the switch, generator, auto-generator and message commands ask, and its
 * public calls change the state and send the notification the app parses for it (battery, tanks,
 * warnings, faults, motor over-current, alarm inputs, disconnect...). It talks over the socket
 * that ControllerLink hands it, on its own threads, one packet at a time.
 */
public class Controller {

    private static final Map<String, Controller> IN_RANGE = new HashMap<>();
    /** Transaction byte of packets nobody asked for; the app never gives a request this number. */
    private static final int UNASKED = 0x7F;

    public final String name;
    public final String address;
    /** Switched off, the controller answers no connection. */
    public volatile boolean powered = true;
    public final BluetoothDevice device;

    public float volts = 12.6f;
    public float hours = 12.3f;
    /** Levels 0 (empty) to 3 (full) of tanks 0-8: fresh 1-2, black 1-2, gray 1-3, fuel station, generator fuel. */
    public final int[] tanks = {3, 2, 1, 0, 2, 1, 0, 3, 2};
    public boolean pump;
    /** 0 off, 1 propane, 2 electric, 3 both. */
    public int heater;
    public boolean interior;
    public boolean exterior;
    public boolean security;
    public boolean dimming;
    public final boolean[] lightGroups = new boolean[4];
    /** Bit n: trigger n + 1 on. */
    public int triggers;
    public boolean generatorRunning;
    public boolean generatorAuto;
    /** 0 off, 1 or 2 on. */
    public int travelLock;
    public boolean heaterWarning;
    public boolean hourMeterWarning;
    public boolean generatorWarning;
    /** 0 none, else the motor over current plus one. */
    public int motorOverCurrent;
    public int generatorFault;
    /** Bit n: alarm input n raised. */
    public int inputs;
    public byte[] firmware = {1, 2, 3};
    /** The floor plan's GUID; null for a controller that keeps none and leaves the request unanswered. */
    public String guid = "PLAN-0001";
    public final List<Item> plan = new ArrayList<>();
    /** Every packet the app sent, in order. */
    public final List<byte[]> received = Collections.synchronizedList(new ArrayList<>());

    private volatile Connection connection;

    /** One function of the vehicle's floor plan, as the plan packets carry it. */
    public static final class Item {
        final String name;
        final int id;
        final boolean rename;
        final int state;
        final int type;
        final boolean motor;
        final boolean setup;
        final int link;

        public Item(String name, int id, boolean rename, int state, int type, boolean motor, boolean setup, int link) {
            this.name = name;
            this.id = id;
            this.rename = rename;
            this.state = state;
            this.type = type;
            this.motor = motor;
            this.setup = setup;
            this.link = link;
        }
    }

    private Controller(String name, String address, BluetoothDevice device) {
        this.name = name;
        this.address = address;
        this.device = device;
        plan.add(new Item("Generator", 1, false, 3, 2, false, true, 0));
        plan.add(new Item("Fresh Water Tank 1", 3, false, 1, 1, false, false, 0));
        plan.add(new Item("Fresh Water Tank 2", 4, false, 1, 1, false, true, 0));
        plan.add(new Item("Black Water Tank 2", 6, false, 1, 1, false, true, 0));
        plan.add(new Item("Gray Water Tank 2", 8, false, 1, 1, false, true, 0));
        plan.add(new Item("Water Heater", 33, false, 8, 7, false, false, 0));
        plan.add(new Item("Awning 1", 10, true, 1, 1, true, true, 0));
        plan.add(new Item("Electric Slide 1", 13, true, 1, 1, true, true, 0));
        plan.add(new Item("Light Group 1", 18, true, 1, 1, false, true, 35));
        plan.add(new Item("Light Group 2", 19, true, 1, 1, false, true, 35));
        plan.add(new Item("Trigger 1", 23, true, 6, 5, false, true, 0));
        plan.add(new Item("Trigger 2", 24, true, 7, 5, false, true, 0));
        plan.add(new Item("Input 31Aa1Door Open", 25, true, 9, 5, false, true, 0));
        plan.add(new Item("Hitch", 31, false, 4, 3, true, true, 0));
        plan.add(new Item("Water Pump", 34, false, 1, 1, false, false, 0));
        plan.add(new Item("Interior Lights", 35, false, 1, 1, false, false, 0));
        plan.add(new Item("Exterior Lights", 36, false, 1, 1, false, false, 0));
        plan.add(new Item("Security Lights", 37, false, 1, 1, false, false, 0));
        plan.add(new Item("Auto Generator", 38, false, 1, 1, false, false, 0));
    }

    /** A controller within range of the phone, not paired with it. */
    public static synchronized Controller inRange(String name, String address) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setName(name);
        Controller controller = new Controller(name, address, device);
        IN_RANGE.put(address, controller);
        return controller;
    }

    /** Pairs a controller with this phone: the adapter lists it among its bonded devices. */
    public static Controller pair(String name, String address) {
        Controller controller = inRange(name, address);
        controller.bond(true);
        return controller;
    }

    /** The system pairs the phone with this controller, or unpairs it, and says so to the apps. */
    synchronized void bond(boolean bonded) {
        shadowOf(device).setBondState(bonded ? BluetoothDevice.BOND_BONDED : BluetoothDevice.BOND_NONE);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> all = new HashSet<>(adapter.getBondedDevices());
        all.removeIf(d -> d.getAddress().equals(address));
        if (bonded) {
            all.add(device);
        }
        shadowOf(adapter).setBondedDevices(all);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device));
    }

    /** Answers the phone's discovery, when it is looking for devices. */
    public void announce() {
        if (BluetoothAdapter.getDefaultAdapter().isDiscovering()) {
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                    .putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        }
    }

    public static synchronized Controller at(String address) {
        return IN_RANGE.get(address);
    }

    /** Takes every controller out of range. */
    public static synchronized void removeAll() {
        for (Controller c : IN_RANGE.values()) {
            c.drop();
        }
        IN_RANGE.clear();
    }

    public boolean isConnected() {
        Connection c = connection;
        return c != null && c.open && c.socket.isConnected();
    }

    /** The link drops (the controller goes out of range or loses power), without a word to the app. */
    public void drop() {
        Connection c = connection;
        if (c != null) {
            c.open = false;
        }
    }

    synchronized void attach(BluetoothSocket socket) {
        if (!powered) {
            return;
        }
        drop();
        connection = new Connection(socket);
    }

    // ---- what the app asks ----

    private synchronized void handle(byte[] p) {
        received.add(p);
        int trans = p[3];
        if (p[0] == 0x33) {
            if (p[2] == 0x7F) {
                if (guid == null) {
                    return;
                }
                byte[] id = guid.getBytes(StandardCharsets.US_ASCII);
                ByteArrayOutputStream b = new ByteArrayOutputStream();
                b.write(id.length);
                b.write(id, 0, id.length);
                send(packet(0x33, 0x7F, b.toByteArray()));
            } else {
                send(planPacket(p[2] == 0x01));
            }
            return;
        }
        switch (p[2]) {
            case 0x05: // QueryDeviceStatus
                send(status(trans));
                break;
            case 0x03: // QueryFirmwareVersion
                send(packet(0x55, 0x04, trans, firmware[0], firmware[1], firmware[2]));
                break;
            case 0x0A: // SetSwitchStatus
                setSwitch(p[4], p[5]);
                send(packet(0x55, 0x00, trans, 0x0A, 0, p[4], p[5]));
                break;
            case 0x17: // DCMessage: the app closed a warning
                close(p[4] & 0xFF);
                send(packet(0x55, 0x00, trans, 0x17, p[4]));
                break;
            case 0x42: // AutoGenerator
                generatorAuto = p[4] == 1;
                send(packet(0x55, 0x00, trans, 0x42, generatorAuto ? 1 : 0));
                break;
            case 0x16: // TriggerGeneratorActivity: type, pressed
                if (p[5] == 1 && (p[4] == 2 && !generatorRunning || p[4] == 3 && generatorRunning)) {
                    generatorRunning = p[4] == 2;
                    send(packet(0x55, 0x15, UNASKED, generatorRunning ? 0x00 : 0x01));
                }
                break;
            case 0x12: // StopMotorActivity, taken
                send(packet(0x55, 0x00, trans, 0x12, 0));
                break;
            default: // TriggerMotorActivity and the rest: taken, nothing moves here
                break;
        }
    }

    private void setSwitch(int sw, int value) {
        boolean on = value == 1;
        if (sw == 0) {
            pump = on;
        } else if (sw <= 3) {
            heater = on ? sw : 0;
        } else if (sw == 4) {
            interior = on;
            java.util.Arrays.fill(lightGroups, on);
        } else if (sw == 5) {
            exterior = on;
        } else if (sw == 6) {
            security = on;
        } else if (sw == 7) {
            dimming = on;
        } else if (sw <= 11) {
            lightGroups[sw - 8] = on;
            interior = lightGroups[0] || lightGroups[1] || lightGroups[2] || lightGroups[3];
        } else if (sw <= 19) {
            triggers = on ? triggers | 1 << (sw - 12) : triggers & ~(1 << (sw - 12));
        }
    }

    /** The warning the app's close code names is over. */
    private void close(int code) {
        if (code == 1 || code == 2) {
            motorOverCurrent = 0;
        } else if (code == 3) {
            heaterWarning = false;
        } else if (code == 5) {
            hourMeterWarning = false;
        } else if (code == 6) {
            generatorWarning = false;
        } else if (code == 7) {
            generatorFault = 0;
        } else if (code >= 0x20 && code < 0x28) {
            inputs &= ~(1 << (code - 0x20));
        } else if (code == 0) {
            travelLock = 0;
        }
    }

    private byte[] status(int trans) {
        int whole = (int) hours;
        return packet(0x55, 0x06, trans,
                tanks[0] | tanks[1] << 2 | tanks[2] << 4 | tanks[3] << 6,
                tanks[4] | tanks[5] << 2 | tanks[6] << 4,
                tanks[7] | tanks[8] << 2,
                (int) volts, Math.round(volts * 10) % 10,
                whole >> 16, whole >> 8, whole, Math.round(hours * 10) % 10,
                bit(pump, 0) | heater << 1 | bit(interior, 3) | bit(exterior, 4) | bit(security, 5)
                        | bit(generatorRunning, 6) | bit(generatorAuto, 7),
                bit(lightGroups[0], 0) | bit(lightGroups[1], 1) | bit(lightGroups[2], 2) | bit(lightGroups[3], 3)
                        | bit(dimming, 5) | travelLock << 6,
                triggers, 0,
                bit(heaterWarning, 0) | bit(hourMeterWarning, 2) | bit(generatorWarning, 3) | motorOverCurrent << 4,
                generatorFault);
    }

    /** The floor plan: the old layout (0x02, six header bytes an item) or the new one (0x12, eight). */
    private byte[] planPacket(boolean old) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int count = 0;
        for (Item item : plan) {
            // The old layout has no pump and light items: the app adds them itself.
            if (old && item.id >= 34 && item.id <= 37) {
                continue;
            }
            count++;
            byte[] itemName = item.name.getBytes(StandardCharsets.US_ASCII);
            b.write(itemName.length);
            b.write(item.id);
            b.write(item.rename ? 1 : 0);
            b.write(item.state);
            b.write(item.type);
            b.write(item.motor ? 1 : 0);
            if (!old) {
                b.write(item.setup ? 1 : 0);
                b.write(item.link);
            }
            b.write(itemName, 0, itemName.length);
        }
        byte[] items = b.toByteArray();
        byte[] body = new byte[items.length + 1];
        body[0] = (byte) count;
        System.arraycopy(items, 0, body, 1, items.length);
        return packet(0x33, old ? 0x02 : 0x12, body);
    }

    // ---- what a run or a test makes happen ----

    public synchronized void setBattery(float volts) {
        this.volts = volts;
        send(packet(0x55, 0x08, UNASKED, (int) volts, Math.round(volts * 10) % 10));
    }

    public synchronized void setTank(int tank, int level) {
        tanks[tank] = level;
        send(packet(0x55, 0x07, UNASKED, tank, level));
    }

    public synchronized void setGeneratorHours(float hours) {
        this.hours = hours;
        int whole = (int) hours;
        send(packet(0x55, 0x09, UNASKED, whole >> 16, whole >> 8, whole, Math.round(hours * 10) % 10));
    }

    /** A warning message (generator state, hour meter, generator, water heater, travel lock, auto generator). */
    public synchronized void warn(int code) {
        if (code == 0x07 || code == 0x08) {
            travelLock = 1;
        }
        send(packet(0x55, 0x15, UNASKED, code));
    }

    public synchronized void generatorFault(boolean second, int code) {
        generatorFault = code;
        send(packet(0x55, second ? 0x34 : 0x32, UNASKED, code));
    }

    /** Motor over current (or its end) of an awning (0, 1) or a slide or jack (2-8). */
    public synchronized void motorOverCurrent(int motor, boolean on) {
        motorOverCurrent = on ? motor + 1 : 0;
        send(packet(0x55, motor < 2 ? 0x13 : 0x14, UNASKED, motor, on ? 1 : 0));
    }

    public synchronized void raiseInputs(int bits) {
        inputs |= bits;
        send(packet(0x55, 0x40, UNASKED, inputs));
    }

    public synchronized void batteryOverCurrent() {
        send(packet(0x55, 0x39, UNASKED, 0, 1));
    }

    /** The controller tells the app it is switching off. */
    public synchronized void disconnecting() {
        send(packet(0x33, 0x10, UNASKED));
    }

    /** The controller's own link to its power module is lost. */
    public synchronized void moduleLost() {
        send(packet(0x33, 0x03, UNASKED));
    }

    public synchronized void busy() {
        send(packet(0x33, 0x06, UNASKED));
    }

    /** A trigger's setup does not match the wiring. */
    public synchronized void typeMismatch() {
        send(packet(0x33, 0x04, 1));
    }

    /** Sends the whole status, as after the warning flags of the state changed. */
    public synchronized void sendStatus() {
        send(status(UNASKED));
    }

    // ---- the link ----

    private static int bit(boolean on, int n) {
        return on ? 1 << n : 0;
    }

    private static byte[] packet(int sync, int command, int trans, int... data) {
        byte[] p = new byte[4 + data.length];
        p[0] = (byte) sync;
        p[1] = (byte) (2 + data.length);
        p[2] = (byte) command;
        p[3] = (byte) trans;
        for (int i = 0; i < data.length; i++) {
            p[4 + i] = (byte) data[i];
        }
        return p;
    }

    /** A 0x33 packet: sync, length, command, then the body; a length past 127 is sent as 0. */
    private static byte[] packet(int sync, int command, byte[] body) {
        byte[] p = new byte[3 + body.length];
        p[0] = (byte) sync;
        p[1] = (byte) (1 + body.length > 127 ? 0 : 1 + body.length);
        p[2] = (byte) command;
        System.arraycopy(body, 0, p, 3, body.length);
        return p;
    }

    private void send(byte[] p) {
        Connection c = connection;
        if (c != null && c.open) {
            c.out.add(p);
        }
    }

    /** One connection: a reader and a writer thread that live as long as it does. */
    private final class Connection {
        final BluetoothSocket socket;
        final ShadowBluetoothSocket shadow;
        final BlockingQueue<byte[]> out = new LinkedBlockingQueue<>();
        volatile boolean open = true;
        volatile boolean connected;

        Connection(BluetoothSocket socket) {
            this.socket = socket;
            this.shadow = shadowOf(socket);
            new Thread(this::write, "controller-out").start();
            new Thread(this::read, "controller-in").start();
        }

        private boolean alive() {
            return open && (!connected || socket.isConnected());
        }

        private void write() {
            try {
                long end = System.currentTimeMillis() + 10000;
                while (open && !socket.isConnected() && System.currentTimeMillis() < end) {
                    Thread.sleep(10);
                }
                connected = open && socket.isConnected();
                OutputStream feeder = shadow.getInputStreamFeeder();
                if (connected) {
                    feeder.write("Connected".getBytes(StandardCharsets.US_ASCII));
                    feeder.flush();
                }
                while (connected && alive()) {
                    byte[] p = out.poll(20, TimeUnit.MILLISECONDS);
                    if (p != null) {
                        awaitTaken();
                        feeder.write(p);
                        feeder.flush();
                    }
                }
            } catch (IOException | InterruptedException e) {
                // the link is gone
            }
            // The thread ends without closing the stream, having written to it (if only nothing): the
            // app's read then fails, as on a lost link.
            try {
                shadow.getInputStreamFeeder().write(new byte[0]);
            } catch (IOException e) {
                // the app no longer reads
            }
            open = false;
        }

        /** The app reads one packet at a time: waits until it took the last one off the link and handled it. */
        private void awaitTaken() throws IOException, InterruptedException {
            InputStream appSide = socket.getInputStream();
            long end = System.currentTimeMillis() + 5000;
            while (System.currentTimeMillis() < end && (appSide.available() > 0 || !shadowOf(Looper.getMainLooper()).isIdle())) {
                Thread.sleep(10);
            }
            Thread.sleep(20);
        }

        private void read() {
            InputStream sink = shadow.getOutputStreamSink();
            ByteArrayOutputStream pending = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            try {
                while (alive()) {
                    int n = sink.available() > 0 ? sink.read(buf) : 0;
                    if (n <= 0) {
                        Thread.sleep(10);
                        continue;
                    }
                    pending.write(buf, 0, n);
                    byte[] data = pending.toByteArray();
                    int at = 0;
                    while (data.length - at >= 4 && data.length - at >= 2 + data[at + 1]) {
                        byte[] p = new byte[2 + data[at + 1]];
                        System.arraycopy(data, at, p, 0, p.length);
                        at += p.length;
                        handle(p);
                    }
                    pending.reset();
                    pending.write(data, at, data.length - at);
                }
            } catch (IOException | InterruptedException e) {
                // the link is gone
            }
        }
    }
}
