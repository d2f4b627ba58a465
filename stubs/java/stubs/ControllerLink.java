package stubs;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.UUID;

/**
 * Stand-in for the radio link under Robolectric: each RFCOMM socket the app opens on a device gets
 * a new socket (Robolectric's own shares one across all devices), handed to the controller that
 * is in range under that device's address, and pairing and unpairing reach that controller. Use it with {@code @Config(shadows = ControllerLink.class)}.
 */
@Implements(BluetoothDevice.class)
public class ControllerLink extends ShadowBluetoothDevice {

    @RealObject
    private BluetoothDevice device;

    @Implementation
    @Override
    protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) {
        BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
        Controller controller = Controller.at(device.getAddress());
        if (controller != null) {
            controller.attach(socket);
        }
        return socket;
    }

    /** Pairing succeeds with a controller in range that is switched on. */
    @Implementation
    @Override
    protected boolean createBond() {
        Controller controller = Controller.at(device.getAddress());
        if (controller == null || !controller.powered) {
            return false;
        }
        controller.bond(true);
        return true;
    }

    @Implementation
    @Override
    protected boolean removeBond() {
        Controller controller = Controller.at(device.getAddress());
        if (controller != null) {
            controller.bond(false);
        }
        return controller != null;
    }
}
