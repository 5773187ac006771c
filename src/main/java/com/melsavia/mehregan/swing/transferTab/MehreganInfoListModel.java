/*
 * Runs a Bluetooth device and service search in the background and shows each matching device as a
 * list entry. startDiscovery clears the list, starts a DiscoveryWorker and notifies scan
 * listeners. The worker runs an inquiry, then a serial-port service search for each candidate
 * device, and between steps it blocks on the shared lock until that step's completion callback
 * notifies it. Found services are appended on the event thread. stopDiscovery cancels the running
 * inquiry and search from a separate worker.
 */
package com.melsavia.mehregan.swing.transferTab;

import com.melsavia.mehregan.scan.IScanListener;
import com.melsavia.mehregan.scan.ScanNotifier;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;
import javax.swing.AbstractListModel;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

public class MehreganInfoListModel extends AbstractListModel<MehreganInfo> {

    final long MAX_DISCOVERY_TIME_MILLIS = 60_000l;
    protected final ScanNotifier scanNotifier = new ScanNotifier();
    private final List<MehreganInfo> list = new ArrayList<>();
    /**
     * The worker waits on this monitor and the discoverer callbacks notify it, which turns the
     * asynchronous Bluetooth searches into sequential steps.
     */
    private final Object lock = new Object();
    /**
     * Set under lock by the completion callbacks, so a completion that comes before the worker
     * waits is not lost; the worker clears it after each wait.
     */
    private boolean completed = false;
    /**
     * Non-null only while a discovery runs; done resets it.
     */
    private DiscoveryWorker worker = null;

    @Override
    public int getSize() {
        return list.size();
    }

    @Override
    public MehreganInfo getElementAt(int index) {
        return list.get(index);
    }

    public void addListener(IScanListener listener) {
        scanNotifier.addListener(listener);
    }

    public void startDiscovery() {
        assert worker == null;

        int size = list.size();

        // With three old entries the removed interval is 0 to 2; an empty list fires no event.
        if (size > 0) {
            list.clear();

            fireIntervalRemoved(this, 0, size - 1);
        }

        worker = new DiscoveryWorker();
        worker.execute();

        scanNotifier.fireScanStarted();
    }

    /**
     * Blocks until a completion callback has called complete, also when that came before this
     * call, and then clears the flag for the next step.
     */
    private void awaitCompletion() throws InterruptedException {
        synchronized (lock) {
            while (!completed) {
                lock.wait();
            }
            completed = false;
        }
    }

    private void complete() {
        synchronized (lock) {
            completed = true;
            lock.notify();
        }
    }

    /**
     * Stop discovering of Mehregan devices.
     *
     */
    public void stopDiscovery() {
        new SwingWorker<Void, Void>() {

            @Override
            protected Void doInBackground() throws Exception {
                // The flag stops the worker from starting further service searches. The two cancel
                // calls end whichever inquiry or search is in progress, so its completion callback
                // wakes the waiting worker.
                worker.cancelFlag = true;

                DiscoveryAgent agent = LocalDevice.getLocalDevice().getDiscoveryAgent();
                agent.cancelInquiry(worker.deviceDiscoverer);
                agent.cancelServiceSearch(worker.currentTransactionId);

                return null;
            }
        }.execute();
    }

    private class DiscoveryWorker extends SwingWorker<Map<RemoteDevice, String>, Void> {

        private final DeviceDiscoverer deviceDiscoverer = new DeviceDiscoverer();
        private final ServiceDiscoverer serviceDiscoverer = new ServiceDiscoverer();
        private volatile int currentTransactionId;
        private volatile boolean cancelFlag = false;

        @Override
        protected Map<RemoteDevice, String> doInBackground() throws Exception {
            final DiscoveryAgent agent = LocalDevice.getLocalDevice().getDiscoveryAgent();

            // The worker waits only if the inquiry actually started; inquiryCompleted in
            // DeviceDiscoverer wakes it.
            if (agent.startInquiry(DiscoveryAgent.GIAC, deviceDiscoverer)) {
                awaitCompletion();
            }

            // Devices are searched one at a time, each search waiting for serviceSearchCompleted.
            // currentTransactionId holds the id that stopDiscovery needs to cancel the current
            // search.
            for (RemoteDevice device : deviceDiscoverer.devices) {
                if (!cancelFlag) {
                    // A null attribute set asks for the default attributes only, and the serial
                    // port profile is the only UUID searched for.
                    currentTransactionId = agent.searchServices(null,
                            new UUID[]{BluetoothConstants.SERIAL_PORT_PROFILE},
                            device,
                            serviceDiscoverer);
                    awaitCompletion();
                }
            }

            return serviceDiscoverer.services;
        }

        @Override
        protected void done() {
            // Runs on the event thread after the background work ends, clearing worker so a new
            // discovery can start.
            worker = null;

            scanNotifier.fireScanStopped();
        }
    }

    private class DeviceDiscoverer extends DiscoveryAdapter {

        private final Collection<RemoteDevice> devices = new ArrayList<>();

        @Override
        public void deviceDiscovered(RemoteDevice candidate, DeviceClass cod) {
            // Only devices whose major class equals the uncategorized value are kept as candidates
            // for the service search.
            if (cod.getMajorDeviceClass() == BluetoothConstants.MAJOR_DEVICE_CLASS_UNCATEGORIZED) {
                devices.add(candidate);
            }
        }

        @Override
        public void inquiryCompleted(int discType) {
            complete();
        }
    }

    /*
     * For example,
     * if you have devices A, B, C, D, E and F,
     * but only A, C, E and F are Mehrgans
     * then four MehreganInfo objects will have been added this list.
     */
    private class ServiceDiscoverer extends DiscoveryAdapter {

        private final Map<RemoteDevice, String> services = new HashMap<>();

        @Override
        public void servicesDiscovered(int transId, ServiceRecord[] records) {
            if (records != null) {
                // Only the first record of each callback is used, keyed by its host device.
                ServiceRecord record = records[0];
                RemoteDevice device = record.getHostDevice();
                String connectionUrl = record.getConnectionURL(ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false);

                services.put(device, connectionUrl);

                try {
                    // Built on the discovery callback thread, because MehreganInfo reads the
                    // friendly name remotely and must not run on the event thread.
                    final MehreganInfo info = new MehreganInfo(device, connectionUrl);

                    // The list is changed only on the event thread, where Swing reads the model;
                    // after the add, the new entry's index is size - 1.
                    SwingUtilities.invokeLater(new Runnable() {

                        @Override
                        public void run() {
                            list.add(info);

                            fireIntervalAdded(MehreganInfoListModel.this, list.size() - 1, list.size() - 1);
                        }
                    });
                } catch (IOException ex) {
                    // A device whose name cannot be read is still recorded in services but is
                    // never shown in the list.
                    Logger.getLogger(MehreganInfoListModel.class.getName())
                            .log(Level.SEVERE, null, ex);
                }
            }
        }

        @Override
        public void serviceSearchCompleted(int transId, int respCode) {
            complete();
        }
    }
}
