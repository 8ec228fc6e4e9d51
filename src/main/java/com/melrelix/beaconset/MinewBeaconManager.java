package com.melrelix.beaconset;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.melrelix.beaconset.scanner.OreoScanner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import bleutil.ByteCodec;
import listener.ScanResultListener;

/**
 * One per app. Scans through OreoScanner, keeps every beacon heard in one live list keyed by MAC,
 * and while its service runs reports the list once a second, new beacons as they appear and beacons
 * not heard for DISAPPEAR_MS as they go.
 * <p>
 * Advertisement parsing, the SDK's own choice: the iBeacon manufacturer element (0xFF, company 0x004C,
 * 02 15, 16 UUID bytes, major, minor, measured power) gives UUID, major, minor and tx power; the first
 * 16-bit service data element (0x16) is kept as upper-case hex with its UUID bytes first. Service
 * data "F0FF" marks a configurable, connectable beacon: battery percent, battery mV (2 bytes) and
 * device type follow. Sensor frames "E1FF" carry the battery percent in their fifth byte. The name
 * is the local name element (0x09 or 0x08), else the device's name.
 */
public class MinewBeaconManager
{
  private static final long RANGE_INTERVAL_MS = 1000;
  private static final long DISAPPEAR_MS = 10000;
  private static MinewBeaconManager instance;

  private final Context context;
  private final Handler handler = new Handler(Looper.getMainLooper());
  private final List<MinewBeacon> scannedBeacons = new ArrayList<>();
  private final Map<String, Long> lastHeard = new HashMap<>();
  private final List<MinewBeacon> appeared = new ArrayList<>();
  private MinewBeaconManagerListener listener;
  private ConnectService connectService;
  private boolean bleReceiverRegistered;

  private final ScanResultListener scanResultListener = new ScanResultListener()
  {
    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord)
    {
      onScanResult(device, rssi, scanRecord);
    }
  };

  private final Runnable rangingTask = new Runnable()
  {
    @Override
    public void run()
    {
      rangeOnce();
      handler.postDelayed(this, RANGE_INTERVAL_MS);
    }
  };

  private final BroadcastReceiver bleStateReceiver = new BroadcastReceiver()
  {
    @Override
    public void onReceive(Context context, Intent intent)
    {
      if (listener != null) {
        listener.onUpdateBluetoothState(checkBluetoothState());
      }
    }
  };

  private MinewBeaconManager(Context context)
  {
    this.context = context.getApplicationContext();
  }

  public static synchronized MinewBeaconManager getInstance(Context context)
  {
    if (instance == null) {
      instance = new MinewBeaconManager(context);
    }
    return instance;
  }

  /** The live list itself: callers sort, filter and clear it. */
  public List<MinewBeacon> getScannedBeacons()
  {
    return this.scannedBeacons;
  }

  public void setMinewbeaconManagerListener(MinewBeaconManagerListener listener)
  {
    this.listener = listener;
  }

  public ConnectService getConnectService()
  {
    if (this.connectService == null) {
      this.connectService = new ConnectService(this.context);
    }
    return this.connectService;
  }

  public BluetoothState checkBluetoothState()
  {
    BluetoothManager manager = (BluetoothManager) this.context.getSystemService(Context.BLUETOOTH_SERVICE);
    BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
    if (adapter == null || !this.context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
      return BluetoothState.BluetoothStateNotSupported;
    }
    return adapter.isEnabled() ? BluetoothState.BluetoothStatePowerOn : BluetoothState.BluetoothStatePowerOff;
  }

  public void startScan()
  {
    OreoScanner.getInstance().startScan(this.context, this.scanResultListener);
  }

  public void stopScan()
  {
    OreoScanner.getInstance().stopScan(this.context);
  }

  public void startService()
  {
    this.appeared.clear();
    this.handler.removeCallbacks(this.rangingTask);
    this.handler.postDelayed(this.rangingTask, RANGE_INTERVAL_MS);
  }

  public void stopService()
  {
    this.handler.removeCallbacks(this.rangingTask);
  }

  public void registerBleChangeBroadcast()
  {
    if (!this.bleReceiverRegistered) {
      this.context.registerReceiver(this.bleStateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
      this.bleReceiverRegistered = true;
    }
  }

  public void unRegisterBleChangeBroadcast()
  {
    if (this.bleReceiverRegistered) {
      this.context.unregisterReceiver(this.bleStateReceiver);
      this.bleReceiverRegistered = false;
    }
  }

  private void rangeOnce()
  {
    long now = SystemClock.elapsedRealtime();
    List<MinewBeacon> gone = new ArrayList<>();
    for (Iterator<MinewBeacon> iterator = this.scannedBeacons.iterator(); iterator.hasNext(); ) {
      MinewBeacon beacon = iterator.next();
      Long heard = this.lastHeard.get(beacon.getMacAddress());
      if (heard == null || now - heard > DISAPPEAR_MS) {
        beacon.setInRange(false);
        iterator.remove();
        gone.add(beacon);
      }
    }
    if (this.listener == null) {
      return;
    }
    // A beacon cleared from the list before its first report has not appeared.
    this.appeared.retainAll(this.scannedBeacons);
    if (!this.appeared.isEmpty()) {
      this.listener.onAppearBeacons(new ArrayList<>(this.appeared));
      this.appeared.clear();
    }
    if (!gone.isEmpty()) {
      this.listener.onDisappearBeacons(gone);
    }
    this.listener.onRangeBeacons(new ArrayList<>(this.scannedBeacons));
  }

  private void onScanResult(BluetoothDevice device, int rssi, byte[] scanRecord)
  {
    String mac = device.getAddress();
    MinewBeacon beacon = null;
    for (MinewBeacon scanned : this.scannedBeacons) {
      if (mac.equals(scanned.getMacAddress())) {
        beacon = scanned;
        break;
      }
    }
    if (beacon == null) {
      beacon = new MinewBeacon();
      beacon.setMacAddress(mac);
      beacon.setAddTime(System.currentTimeMillis());
      this.scannedBeacons.add(beacon);
      this.appeared.add(beacon);
    }
    this.lastHeard.put(mac, SystemClock.elapsedRealtime());
    beacon.setInRange(true);
    beacon.setRssi(rssi);
    parse(beacon, device, scanRecord);
  }

  private static void parse(MinewBeacon beacon, BluetoothDevice device, byte[] record)
  {
    byte[] name = ByteCodec.adElement(record, 0x09);
    if (name == null) {
      name = ByteCodec.adElement(record, 0x08);
    }
    byte[] data = ByteCodec.adElement(record, 0xFF);
    if (data != null && data.length >= 25 && data[0] == 0x4C && data[1] == 0 && data[2] == 2 && data[3] == 0x15) {
      String uuid = ByteCodec.bytesToHex(Arrays.copyOfRange(data, 4, 20));
      beacon.setUuid(uuid.substring(0, 8) + "-" + uuid.substring(8, 12) + "-" + uuid.substring(12, 16) + "-" + uuid.substring(16, 20) + "-" + uuid.substring(20));
      beacon.setMajor(String.valueOf(((data[20] & 0xFF) << 8) | (data[21] & 0xFF)));
      beacon.setMinor(String.valueOf(((data[22] & 0xFF) << 8) | (data[23] & 0xFF)));
      beacon.setTxpower(String.valueOf(data[24]));
    }
    data = ByteCodec.adElement(record, 0x16);
    String serviceData = data != null && data.length >= 2 ? ByteCodec.bytesToHex(data) : null;
    if (serviceData != null && serviceData.startsWith("F0FF") && data.length >= 6) {
      beacon.setBattery(data[2] & 0xFF);
      beacon.setBatteryVoltage(((data[3] & 0xFF) << 8) | (data[4] & 0xFF));
      beacon.setDeviceType(Minew.values()[Math.min(data[5] & 0xFF, Minew.values().length - 1)]);
      beacon.setConnectable(true);
    } else if (serviceData != null && serviceData.startsWith("E1FF") && data.length >= 5) {
      beacon.setBattery(data[4] & 0xFF);
    }
    beacon.setName(name != null ? new String(name, StandardCharsets.UTF_8) : device.getName());
    beacon.setServiceData(serviceData);
  }
}
