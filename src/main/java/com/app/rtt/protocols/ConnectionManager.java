/*
 * Base class for the protocol clients: it holds one TCP connection to the configured server and
 * gives blocking open, write, read and close on it, plus an HDOP estimate built from location
 * accuracy. openConnection must run first, because writeData and readData do nothing while their
 * stream fields are null. I/O errors are logged and turned into a null socket, a false result or
 * an empty string, and none are thrown to the caller.
 */
package com.app.rtt.protocols;

import com.app.rtt.location.LocationData;
import com.lib.logger.Logger;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;

public class ConnectionManager {
    /**
     * The four protocol codes are not used inside this class itself.
     */
    public static final int WIALON = 0;
    public static final int MT60 = 1;
    public static final int TK102 = 2;
    public static final int GL200 = 3;

    private static final String Tag = "ConnectionManager";
    private final String server;
    private final int port;
    private Socket socket;
    private DataOutputStream dataOutputStream;
    private DataInputStream dataInputStream;

    public ConnectionManager(String server, int port) {
        this.server = server;
        this.port = port;
    }

    /**
     * Returns the connected socket, or null on failure. The 10 000 ms timeout covers only connect;
     * the name lookup in getByName runs before it and has no such limit.
     */
    public Socket openConnection() {
        try {
            Logger.i(Tag, "Open socket connection. Server: " + server + ", port: " + port, true);
            socket = new Socket();
            SocketAddress socketAddress = new InetSocketAddress(InetAddress.getByName(server), port);
            socket.connect(socketAddress, 1000 * 10);
            dataOutputStream = new DataOutputStream(socket.getOutputStream());
            dataInputStream = new DataInputStream(socket.getInputStream());
        } catch (IOException e) {
            e.printStackTrace();
            Logger.e(Tag, "Socket connection error. Server: " + server + ", port: " + port + "error: " + e.getMessage(), true);
            socket = null;
        }
        return socket;
    }

    /**
     * Returns true only when the streams exist, data is non-null and the write did not throw; it
     * does not flush.
     */
    public boolean writeData(byte[] data) {
        boolean val = false;
        try {
            Logger.i(Tag, "Write data to socket", true);
            if (dataOutputStream != null && data != null) {
                dataOutputStream.write(data);
                val = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
            Logger.e(Tag, "Socket data write error " + e.getMessage(), true);
        }
        return val;
    }

    /**
     * Polls up to three times, one second apart. The first time available() reports pending bytes,
     * it does one read of at most 1024 bytes and stops. If nothing arrives, it returns "" after
     * about three seconds.
     */
    public String readData() {
        Logger.i(Tag, "Read data from socket", true);

        String returnedBytes = "";

        if (dataInputStream != null) {
            byte[] data = new byte[1024];

            int countOfBytes = -1;

            int i = 0;
            do {
                Logger.i(Tag, "Wait for server answer", false);
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                    Logger.e(Tag, "", e, true);
                }

                try {
                    countOfBytes = dataInputStream.available();
                } catch (IOException e) {
                    Logger.e(Tag, "", e, true);
                }

                if (countOfBytes > 0) {
                    try {
                        countOfBytes = dataInputStream.read(data);
                    } catch (IOException e) {
                        Logger.e(Tag, "", e, true);
                        countOfBytes = 0;
                    }
                    String buffer = new String(data, StandardCharsets.UTF_8);

                    if (countOfBytes > 0) {
                        // The reply is cut at the first CR LF. A reply with no CR LF, or one that
                        // starts with it (pos 0), is kept whole.
                        int pos = buffer.indexOf("\r\n");
                        if (pos > 0) {
                            returnedBytes = buffer.substring(0, pos); //отбросили лишние символы
                        } else {
                            returnedBytes = buffer; //возвращаем ответ сервера
                        }
                    } else if (countOfBytes == -1) {
                        // A read result of -1 means the server closed its side, so the streams are
                        // closed and the socket is dropped before returning.
                        closeConnection();
                        socket = null;
                    }
                    Logger.i(Tag, returnedBytes.trim(), false);
                    break;
                }

                i++;
            } while (i < 3);
        }

        return returnedBytes;
    }

    public void closeConnection() {
        // Does nothing when openConnection failed or was never called, because socket is null
        // then.
        if (socket != null) {
            try {
                Logger.i(Tag, "Close socket connection", true);
                if (dataOutputStream != null) {
                    dataOutputStream.flush();
                    dataOutputStream.close();
                }

                if (dataInputStream != null) {
                    dataInputStream.close();
                }

                if (socket != null) {
                    socket.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                Logger.e(Tag, "Close socket connection error " + e.getMessage(), true);
            }
        }
    }

    /**
     * Estimates HDOP as reported accuracy in metres divided by 8, rounded up to two decimals. For
     * example, 10 m gives "1.25" and 5 m gives 0.625, which rounds up to "0.63". A location with
     * no fix or no accuracy gives "NA".
     */
    protected String getHDOP(LocationData locationData) {
        double accuracy = 0;

        if (locationData.getLocation() != null && locationData.getLocation().hasAccuracy()) {
            try {
                double value = locationData.getLocation().getAccuracy() / 8D;
                accuracy = new BigDecimal(value).setScale(2, RoundingMode.UP).doubleValue();
            } catch (NumberFormatException e) {
                Logger.e(Tag, "getHDOP", e, true);
            } catch (NullPointerException e) {
                Logger.e(Tag, "getHDOP", e, true);
            }
            return String.valueOf(accuracy);
        }
        return "NA";
    }
}
