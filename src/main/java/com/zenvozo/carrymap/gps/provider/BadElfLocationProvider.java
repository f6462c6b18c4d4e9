/*
 * Streams fixes from a paired external receiver. A background thread opens a Bluetooth RFCOMM
 * socket, reads ASCII lines and parses NMEA sentences. Each fix is posted to the main looper and
 * passed on through deliverLocation. GGA sentences only store altitude and accuracy, which the
 * next valid RMC sentence copies into its fix. The base class's updateSource calls startUpdates
 * and stopUpdates, which create and retire the reader thread. When that thread ends, it sends a
 * disconnect broadcast and a location-lost notice.
 */
package com.zenvozo.carrymap.gps.provider;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.zenvozo.carrymap.gps.Settings;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Fixes of a Bad Elf receiver paired over Bluetooth. The receiver streams NMEA sentences over the
 * serial port profile; RMC gives position, speed and course, GGA altitude and dilution.
 */
public class BadElfLocationProvider extends DefaultLocationProvider {

    /**
     * These actions are broadcast only within this app's package. The first is sent when the
     * socket connects, the second when a connected socket ends.
     */
    public static final String ACTION_BAD_ELF_CONNECTED = "com.zenvozo.carrymap.gps.ACTION_BAD_ELF_CONNECTED";
    public static final String ACTION_BAD_ELF_DISCONNECTED = "com.zenvozo.carrymap.gps.ACTION_BAD_ELF_DISCONNECTED";

    public static final String PROVIDER_NAME = "bad_elf";
    public static final int PRIORITY = 0;

    /**
     * Service record UUID of the serial port profile, passed to createRfcommSocketToServiceRecord.
     */
    private static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /**
     * Metres of position error per unit of horizontal dilution.
     */
    private static final float UERE_METERS = 5f;

    private final BluetoothDevice device;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Written by the reader thread and closed by stopUpdates from another thread, hence volatile.
     */
    private volatile BluetoothSocket socket;
    private volatile boolean isConnected;
    /**
     * The current reader thread. When stopUpdates sets it to null, the running loop exits, and its
     * cleanup treats the end as a requested stop.
     */
    private Thread reader;

    /**
     * Set by parse from the latest GGA sentence that has a fix, and copied into each later RMC
     * fix.
     */
    private Double altitude;
    private Float accuracy;

    public BadElfLocationProvider(Context context, Settings settings, BluetoothDevice device) {
        super(context, settings);
        this.device = device;
    }

    @Override
    public Integer getPriority() {
        return PRIORITY;
    }

    /**
     * Ready while the receiver is paired; a lost connection hands over to the next provider.
     */
    @Override
    public boolean isReady() {
        // Before updates start, this needs only a device. While updating, it is true only once the
        // socket has connected, so it is false during a pending connect and after a failure.
        return device != null && (isConnected || !isUpdating());
    }

    @Override
    public boolean isGPSEnabled() {
        // Mirrors isReady, so a failed connection makes deliverLocationLost choose
        // PROVIDERS_DISABLED.
        return isReady();
    }

    @Override
    protected void startUpdates() {
        // A call made while a reader is set is ignored, so two calls in a row open only one
        // socket.
        if (reader != null) {
            return;
        }
        reader = new Thread(this::readLoop, "BadElfReader");
        reader.start();
    }

    @Override
    protected void stopUpdates() {
        // The reader is cleared before the socket closes, so the loop's cleanup sees a requested
        // stop. Closing the socket makes a blocked connect or readLine throw, which ends the
        // thread.
        Thread thread = reader;
        reader = null;
        closeSocket();
        if (thread != null) {
            thread.interrupt();
        }
    }

    @Override
    protected Location readLastKnownLocation() {
        // No fix is read from the device itself. Because getLastKnownLocation already returns the
        // stored fix when there is one, this path yields null.
        return location;
    }

    @SuppressLint("MissingPermission")
    private void readLoop() {
        BluetoothSocket s = null;
        try {
            s = device.createRfcommSocketToServiceRecord(SERIAL_PORT);
            // The socket is published before connect, so stopUpdates can close one that is still
            // connecting.
            socket = s;
            s.connect();
            setConnected(true);
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.US_ASCII));
            String line;
            // The loop ends when this thread is no longer the reader, the stream ends, or readLine
            // throws after the socket is closed.
            while (reader == Thread.currentThread() && (line = in.readLine()) != null) {
                final Location fix = parse(line.trim());
                if (fix != null) {
                    // Parsing runs on the reader thread, while delivery, and so all base-class
                    // state changes, runs on the main thread.
                    handler.post(() -> deliverLocation(fix));
                }
            }
        } catch (Exception ignored) {
        } finally {
            // The shared field is cleared only if it still holds this thread's socket, because a
            // newer reader may already have stored its own.
            if (socket == s) {
                socket = null;
            }
            if (s != null) {
                try {
                    s.close();
                } catch (Exception ignored) {
                }
            }
            // A thread that a newer reader has replaced stays silent. Only the current reader, or
            // a thread whose stop was requested, reports the end.
            Thread current = reader;
            if (current == null || current == Thread.currentThread()) {
                // A connection that had been made sends the disconnect broadcast, a provider
                // change and a location-lost notice, on a requested stop as well.
                if (isConnected) {
                    setConnected(false);
                    handler.post(this::deliverLocationLost);
                } else if (current != null) {
                    handler.post(() -> deliverProviderChange(PROVIDER_NAME));
                    handler.post(this::deliverLocationLost);
                }
            }
        }
    }

    /**
     * Called on the reader thread; the broadcast goes out directly, and the provider change is
     * posted to the main thread.
     */
    private void setConnected(boolean connected) {
        isConnected = connected;
        Intent intent = new Intent(connected ? ACTION_BAD_ELF_CONNECTED : ACTION_BAD_ELF_DISCONNECTED);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
        handler.post(() -> deliverProviderChange(PROVIDER_NAME));
    }

    private void closeSocket() {
        BluetoothSocket s = socket;
        socket = null;
        if (s != null) {
            try {
                s.close();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * @return a fix for a valid RMC sentence; GGA only updates altitude and accuracy.
     */
    Location parse(String sentence) {
        // The shortest sentence accepted is seven characters, such as "$GPRMC,", meaning the
        // dollar sign, a five-letter address and a comma.
        if (!sentence.startsWith("$") || sentence.length() < 7) {
            return null;
        }
        int star = sentence.indexOf('*');
        // The checksum is checked only when a '*' follows the first character. A sentence without
        // one is accepted unchecked.
        if (star > 0 && !checksumValid(sentence, star)) {
            return null;
        }
        // A limit of -1 keeps trailing empty fields, so field positions stay fixed even when the
        // sentence ends in blanks.
        String[] f = sentence.substring(1, star > 0 ? star : sentence.length()).split(",", -1);
        // The two-letter talker is dropped, so GPRMC and GNRMC both yield RMC.
        String type = f[0].length() >= 5 ? f[0].substring(2) : f[0];
        try {
            if ("GGA".equals(type) && f.length > 9) {
                // Field 6 is the fix quality, and empty or zero means no fix. Field 8 is
                // horizontal dilution: for example, 1.2 gives an accuracy of 6.0 m.
                if (!f[6].isEmpty() && !"0".equals(f[6])) {
                    if (!f[8].isEmpty()) {
                        accuracy = Float.parseFloat(f[8]) * UERE_METERS;
                    }
                    // An empty altitude field clears the stored altitude, so later fixes carry
                    // none.
                    altitude = f[9].isEmpty() ? null : Double.parseDouble(f[9]);
                }
                return null;
            }
            // Field 2 must be "A" for a valid fix. Fields 3 to 6 are latitude and longitude with
            // their hemispheres, 7 is speed in knots, 8 is course, 1 is the time and 9 the date.
            // For example, 10 knots becomes 5.14444 m/s.
            if ("RMC".equals(type) && f.length > 9 && "A".equals(f[2])) {
                Location fix = new Location(PROVIDER_NAME);
                fix.setLatitude(coordinate(f[3], f[4]));
                fix.setLongitude(coordinate(f[5], f[6]));
                if (!f[7].isEmpty()) {
                    // Knots to metres per second.
                    fix.setSpeed(Float.parseFloat(f[7]) * 0.514444f);
                }
                if (!f[8].isEmpty()) {
                    fix.setBearing(Float.parseFloat(f[8]));
                }
                if (altitude != null) {
                    fix.setAltitude(altitude);
                }
                if (accuracy != null) {
                    fix.setAccuracy(accuracy);
                }
                fix.setTime(time(f[1], f[9]));
                // The time comes from the sentence, while the elapsed clock is read from the phone
                // at parse time.
                fix.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
                return fix;
            }
        } catch (RuntimeException ignored) {
        }
        // Reached for other sentence types, RMC with a void status, short field lists, and any
        // field that fails to parse.
        return null;
    }

    private static boolean checksumValid(String sentence, int star) {
        int sum = 0;
        // XORs every character between '$' and '*'. The total must equal the hex digits after '*',
        // where parseInt accepts either letter case. If no digit follows, the parse fails and the
        // result is false.
        for (int i = 1; i < star; i++) {
            sum ^= sentence.charAt(i);
        }
        try {
            return sum == Integer.parseInt(sentence.substring(star + 1, Math.min(star + 3, sentence.length())), 16);
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * ddmm.mmmm or dddmm.mmmm with a hemisphere letter to signed degrees.
     */
    private static double coordinate(String value, String hemisphere) {
        // Example: "4807.038" with "N" gives 48 degrees plus 7.038/60, which is about 48.1173. The
        // same value with "W" or "S" is negated.
        double raw = Double.parseDouble(value);
        double degrees = Math.floor(raw / 100);
        double result = degrees + (raw - degrees * 100) / 60.0;
        return "S".equals(hemisphere) || "W".equals(hemisphere) ? -result : result;
    }

    private static long time(String hhmmss, String ddmmyy) {
        // A time or date field shorter than six characters falls back to the phone's clock.
        if (hhmmss.length() < 6 || ddmmyy.length() < 6) {
            return System.currentTimeMillis();
        }
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.clear();
        // Years are two digits after 2000. Calendar months count from zero, so one is subtracted.
        // clear() beforehand leaves no stray milliseconds.
        calendar.set(2000 + Integer.parseInt(ddmmyy.substring(4, 6)),
                Integer.parseInt(ddmmyy.substring(2, 4)) - 1,
                Integer.parseInt(ddmmyy.substring(0, 2)),
                Integer.parseInt(hhmmss.substring(0, 2)),
                Integer.parseInt(hhmmss.substring(2, 4)),
                Integer.parseInt(hhmmss.substring(4, 6)));
        long millis = calendar.getTimeInMillis();
        int dot = hhmmss.indexOf('.');
        // Adds the fractional seconds. For example, "123519.50" yields 12:35:19 plus 500 ms.
        if (dot > 0 && dot + 1 < hhmmss.length()) {
            millis += (long) (Double.parseDouble("0" + hhmmss.substring(dot)) * 1000);
        }
        return millis;
    }
}
