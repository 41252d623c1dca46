/*
 * Stands in for the Bluetooth answer-sheet reader (a device; not rebuilt; a plain stand-in). It is
 * paired with Robolectric's default BluetoothAdapter under a name that CommonUtil.isCRMachine
 * accepts, serves each RFCOMM socket the app opens to it (ShadowReaderDevice, ShadowReaderSocket),
 * records the commands the app writes, answers the connection check, and turns a given sheet into
 * the frame the app's BluetoothHelper and Parse61x16Util read.
 *
 * Frames as BluetoothHelper reads them: 0x0B, 0x01, length L, L bytes, 0x0E (size L + 4).
 *   - L == 3 is a heartbeat and is ignored. The app's commands are such frames
 *     (BluetoothCommand: FORWARD opcode 0xD3, BACKWARD 0xD4, DETECTION_MACHINE 0xD6, each
 *     0x0B 0x01 0x03 op 0x00 op 0x0E). The app sends DETECTION_MACHINE each second once no frame
 *     came for 20 s and drops the link after 30 s: the reader answers it with the same 7 bytes.
 *   - Otherwise L/2 picks the sheet: 58 (56x16 grid), 63 (61x16), 42 (40x16), else "not found";
 *     a frame whose size is not L + 4 is a failed read. The grid is the L-4 bytes after the length
 *     byte (the last 4 bytes before 0x0E are not read; sent here as 0x00): two bytes a row, most
 *     significant bit first, a 0 bit is a mark.
 * This reader sends 61x16 sheets (L = 126, 130 bytes). Grid of Parse61x16Util, rows and columns
 * from 0: student number in columns 3..12 (one digit each, the digit is the marked row 0..9);
 * paper type A at row 11 and B at row 12 of column 3; question q = 1..50 at row 10+q, columns 6..9
 * for A..D; q = 51..100 at row q-40, columns 12..15. So: up to 10 digits and 100 questions, A to D.
 */
package com.lanrimex.yeah100.reader;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.lanrimex.yeah100.utils.bluetooth.BluetoothCommand;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class ReaderStandIn {

    /** A name the app lists: CommonUtil.isCRMachine takes names starting with "CR". */
    public static final String NAME = "CR1300";
    public static final String ADDRESS = "00:15:83:13:00:01";

    /** Limits of the 61x16 sheet this reader sends. */
    public static final int DIGITS = 10;
    public static final int QUESTIONS = 100;

    private static final int ROWS = 61;
    private static final int COLUMNS = 16;
    private static final Map<String, ReaderStandIn> READERS = new ConcurrentHashMap<String, ReaderStandIn>();

    private final BluetoothDevice device;
    private final String address;
    /** Frames for the app, in order; they wait here until the app reads. */
    private final LinkedBlockingQueue<byte[]> toApp = new LinkedBlockingQueue<byte[]>();
    private final List<byte[]> commands = new ArrayList<byte[]>();
    private final List<Link> links = new ArrayList<Link>();
    private volatile boolean switchedOff;

    public ReaderStandIn() {
        this(NAME, ADDRESS);
    }

    /**
     * Pairs a reader with the default adapter. The address must be upper-case, e.g.
     * "00:15:83:13:00:01". The test turns the adapter on itself.
     */
    public ReaderStandIn(String name, String address) {
        this.address = address;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        device = adapter.getRemoteDevice(address);
        if (!(Shadow.extract(device) instanceof ShadowReaderDevice)) {
            throw new IllegalStateException("the test needs @Config(shadows = {ShadowReaderDevice.class, "
                    + "ShadowReaderSocket.class})");
        }
        ShadowBluetoothDevice shadowDevice = Shadow.extract(device);
        shadowDevice.setName(name);
        shadowDevice.setBondState(BluetoothDevice.BOND_BONDED);
        Set<BluetoothDevice> bonded = new HashSet<BluetoothDevice>();
        if (adapter.getBondedDevices() != null) {
            bonded.addAll(adapter.getBondedDevices());
        }
        bonded.add(device);
        ((ShadowBluetoothAdapter) Shadow.extract(adapter)).setBondedDevices(bonded);
        READERS.put(address, this);
    }

    static ReaderStandIn at(String address) {
        return READERS.get(address);
    }

    public BluetoothDevice device() {
        return device;
    }

    /** One sheet with no paper type: answers[0] is question 1, each "" or letters of A..D. */
    public void feed(String studentNumber, String... answers) {
        send(sheetFrame("", studentNumber, answers));
    }

    /** One sheet of an A/B paper: paperType "A", "B", "AB" or "". */
    public void feedPaper(String paperType, String studentNumber, String... answers) {
        send(sheetFrame(paperType, studentNumber, answers));
    }

    /** A sheet frame with bytes lost on the way: the app's "读取答题卡失败" (readFailure). */
    public void feedGarbled() {
        send(garbledFrame());
    }

    /** The frame of feedGarbled: a sheet frame that lost 10 bytes, its length byte now wrong. */
    public static byte[] garbledFrame() {
        byte[] whole = sheetFrame("", "");
        byte[] cut = Arrays.copyOf(whole, whole.length - 10);
        cut[cut.length - 1] = 0x0E;
        return cut;
    }

    /** A whole frame of a 30-row sheet the app has no parser for: its notFoundSheet. */
    public void feedUnknownSheet() {
        byte[] grid = new byte[30 * 2];
        Arrays.fill(grid, (byte) 0xFF);
        send(frame(grid));
    }

    /** Every command frame the app wrote, in order (compare with BluetoothCommand's arrays). */
    public List<byte[]> commands() {
        synchronized (commands) {
            return new ArrayList<byte[]>(commands);
        }
    }

    /** Whether a socket the app opened to this reader is still open. */
    public boolean connected() {
        synchronized (links) {
            for (Link link : links) {
                if (!link.closed && !switchedOff) {
                    return true;
                }
            }
            return false;
        }
    }

    /** Switches the reader off: it is no longer reachable, and open sockets fail as on a lost link. */
    public void close() {
        switchedOff = true;
        READERS.remove(address, this);
    }

    private void send(byte[] frame) {
        toApp.offer(frame);
    }

    /**
     * The frame this reader sends for one 61x16 sheet; Parse61x16Util gives back studentNumber
     * (digits, "*" for an empty column inside it, "[37]" for a column with 3 and 7 marked), the
     * paper type, and for each question 1..100 its letters in A..D order ("" past the last answer).
     */
    public static byte[] sheetFrame(String paperType, String studentNumber, String... answers) {
        boolean[][] mark = new boolean[ROWS][COLUMNS];
        int column = 3;
        for (int i = 0; i < studentNumber.length(); i++, column++) {
            if (column >= 3 + DIGITS) {
                throw new IllegalArgumentException("at most " + DIGITS + " digits: " + studentNumber);
            }
            char c = studentNumber.charAt(i);
            if (c == '[') {
                int end = studentNumber.indexOf(']', i);
                for (i++; i < end; i++) {
                    mark[digit(studentNumber.charAt(i))][column] = true;
                }
            } else if (c != '*') {
                mark[digit(c)][column] = true;
            }
        }
        mark[11][3] = paperType.contains("A");
        mark[12][3] = paperType.contains("B");
        if (answers.length > QUESTIONS) {
            throw new IllegalArgumentException("at most " + QUESTIONS + " questions");
        }
        for (int q = 1; q <= answers.length; q++) {
            int row = q <= 50 ? 10 + q : q - 40;
            int first = q <= 50 ? 6 : 12;
            for (char letter : answers[q - 1].toCharArray()) {
                if (letter < 'A' || letter > 'D') {
                    throw new IllegalArgumentException("question " + q + ": " + answers[q - 1]);
                }
                mark[row][first + letter - 'A'] = true;
            }
        }
        byte[] grid = new byte[ROWS * 2];
        for (int r = 0; r < ROWS; r++) {
            for (int c = 0; c < COLUMNS; c++) {
                if (!mark[r][c]) {
                    grid[r * 2 + c / 8] |= (byte) (0x80 >> (c % 8));
                }
            }
        }
        return frame(grid);
    }

    private static int digit(char c) {
        if (c < '0' || c > '9') {
            throw new IllegalArgumentException("not a digit: " + c);
        }
        return c - '0';
    }

    private static byte[] frame(byte[] grid) {
        byte[] frame = new byte[grid.length + 8];
        frame[0] = 0x0B;
        frame[1] = 0x01;
        frame[2] = (byte) (grid.length + 4);
        System.arraycopy(grid, 0, frame, 3, grid.length);
        frame[frame.length - 1] = 0x0E;
        return frame;
    }

    Link newLink() {
        Link link = new Link();
        synchronized (links) {
            links.add(link);
        }
        return link;
    }

    /** One socket's two streams as the app sees them. */
    final class Link {
        volatile boolean closed;
        private final ByteArrayOutputStream command = new ByteArrayOutputStream();

        void close() {
            closed = true;
        }

        /** Hands over one frame per read, as the reader sends them; throws once closed. */
        final InputStream in = new InputStream() {
            private byte[] frame;
            private int pos;

            @Override
            public int read() throws IOException {
                byte[] one = new byte[1];
                return read(one, 0, 1) < 0 ? -1 : one[0] & 0xff;
            }

            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                if (len == 0) {
                    return 0;
                }
                while (frame == null || pos == frame.length) {
                    if (closed || switchedOff) {
                        throw new IOException("socket closed");
                    }
                    try {
                        frame = toApp.poll(20, TimeUnit.MILLISECONDS);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        throw new InterruptedIOException();
                    }
                    pos = 0;
                }
                int n = Math.min(len, frame.length - pos);
                System.arraycopy(frame, pos, b, off, n);
                pos += n;
                return n;
            }

            @Override
            public int available() {
                return frame == null ? 0 : frame.length - pos;
            }

            @Override
            public void close() {
                Link.this.close();
            }
        };

        /** Takes the app's command frames (0x0B, 0x01, L, ..., 0x0E) and records them. */
        final OutputStream out = new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                if (closed || switchedOff) {
                    throw new IOException("socket closed");
                }
                byte[] done = null;
                synchronized (command) {
                    if (command.size() == 0 && b != 0x0B) {
                        return;
                    }
                    command.write(b);
                    byte[] c = command.toByteArray();
                    if (c.length >= 3 && c.length == (c[2] & 0xff) + 4) {
                        command.reset();
                        done = c;
                    }
                }
                if (done != null) {
                    synchronized (commands) {
                        commands.add(done);
                    }
                    if (Arrays.equals(done, BluetoothCommand.DETECTION_MACHINE)) {
                        toApp.offer(done.clone());
                    }
                }
            }

            @Override
            public void close() {
                Link.this.close();
            }
        };
    }
}
