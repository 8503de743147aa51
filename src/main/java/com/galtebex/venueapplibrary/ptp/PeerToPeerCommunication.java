package com.galtebex.venueapplibrary.ptp;

import android.app.Activity;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.util.Date;

import com.galtebex.venueapplibrary.core.util.NetUtils;

import timber.log.Timber;

/**
 * Holds one message, target address and port. setClientServerCommunication then starts either a
 * listening thread or a one-shot sending thread.
 */
public class PeerToPeerCommunication {
    private static final String TAG = PeerToPeerCommunication.class.getSimpleName();
    /**
     * Receive buffer size on both sides. A longer datagram is cut to 5120 bytes and the excess is
     * discarded.
     */
    public final int byteArrayLength=5120;
    /**
     * The datagram packets are used to implement a connectionless packet delivery service
     */
    private DatagramPacket packet;
    /**
     * This class represents a socket for sending and receiving datagram packets.
     * Hence, sending and receiving is done using a DatagramSocket.
     */
    private DatagramSocket socket;
    private int iServerPort;
    private String sIPAddress;
    private String sData;
    private String message="";
    private TextView consoleTextView;
    private Activity context;

    public PeerToPeerCommunication(Activity context, TextView consoleTextView) {
        this.consoleTextView=consoleTextView;
        this.context=context;
    }

    public void sendMessage(String sData){
        this.sData=sData;
    }

    /**
     * Method to Set Server IP Address
     * @param sIPAddress
     */
    public void setServerIPAddress(String sIPAddress){
        this.sIPAddress=sIPAddress;
    }
    public void setServerPort(int iServerPort){
        this.iServerPort=iServerPort;
    }

    /**
     * Method to Start Client or Server
     * @param clientServer
     */
    public void setClientServerCommunication(String clientServer){
        // Matched case-insensitively. Every other string takes the client branch.
        if(clientServer.equalsIgnoreCase("Server")) {
            ClientDataListener clientDataListener=new ClientDataListener();
            clientDataListener.start();
        } else {
            // The client copies the address and data now, so later setter calls do not affect it.
            // The port is read from the outer field when sending.
            Client client = new Client(sIPAddress, sData);
            client.start();
        }
    }
    /**
     * There are many classes like DatagramPacket and DatagramSocket in java.net package
     * DatagramPacket is used to implement a connectionless packet delivery service.
     * Each message is routed from one machine to another based on information contained within that packet.
     * Multiple packets sent from one machine to another might be routed differently, and might arrive in any order.
     * DatagramPacket handles UDP Operations i.e, Receiving and sending Datagram packet over UDP,
     * save the address of sender of packet and port number, and much more...
     * <p>
     * DatagramSocket is a connection-less socket that sends or receives packets.
     */
    private class ClientDataListener extends Thread {
        public void run() {
            try {
                Timber.d(TAG, "Starting UDP Server");
                //Keep a socket open to listen to all the UDP trafic that is destined for this port
                socket = new DatagramSocket(iServerPort);
                // Loops until a SocketException ends it, and the socket is closed in finally. Each
                // pass gets a fresh buffer.
                while (true) {
                    byte[] buf = new byte[byteArrayLength];
                    packet = new DatagramPacket(buf, buf.length);
                    if (packet.getData() != null)
                        receiveDatagramPacketFromClient();
                }
            } catch (SocketException ex) {
                Timber.e(TAG, "SocketException: %s", ex.getMessage());
            } finally {
                if (socket != null) {
                    socket.close();
                    Timber.e(TAG, "socket.closed()");
                }
            }
        }

        // Receive information from client
        private void receiveDatagramPacketFromClient() {
            try {
                // Blocks until a datagram arrives, then sets the packet length to the bytes
                // received.
                socket.receive(packet);
                String sourceAddress = packet.getAddress().getHostAddress();
                // Only the received length is decoded, using the platform default charset.
                String packetData = new String(packet.getData(),0, packet.getLength());
                message = packetData+" from "+sourceAddress;
                final String toast = message+"   :"+packet.getLength();
                // Display message on the screen
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
                    }
                });
                // Must run after the sender is read. The reply reuses the packet's address and
                // port and then replaces the packet field.
                sendDatagramPacketToClient();
            } catch (SocketException e) {
                Timber.e(TAG, "SocketException: %s", e.getMessage());
            } catch (IOException e) {
                Timber.e(TAG, "IOException: %s", e.getMessage());
            }
        }

        // Send information to client
        private void sendDatagramPacketToClient() {
            try {
                String message = "ACK received from  " + NetUtils.getIPAddress(true);
                // The length is a byte count, not a character count.
                packet = new DatagramPacket(message.getBytes(), message.getBytes().length,
                        packet.getAddress(), packet.getPort());
                socket.send(packet);
            } catch (SocketException ex) {
                Timber.e(TAG, "SocketException: %s", ex.getMessage());
            } catch (IOException ex) {
                Timber.e(TAG, "IOException: %s", ex.getMessage());
            }
        }
    }

    /**
     * Sends the message to the given address if it is reachable and shows the reply on the console
     */
    private class Client extends Thread {
        private String sIPAddress;
        private String sData;
        // its own socket: a server started on the same instance keeps listening on the outer one
        private DatagramSocket socket;

        public Client(String sIPAddress, String sData) {
            this.sIPAddress = sIPAddress;
            this.sData = sData;
        }

        public void run() {
            try {
                // Bound to an ephemeral port. The server's ACK is sent back to this port.
                socket = new DatagramSocket();
                sendDataToLAM(sIPAddress, sData);
            } catch (SocketException ex) {
                Timber.e(TAG, "Client:SocketException: %s", ex.getMessage());
            } finally {
                if (socket != null) {
                    socket.close();
                }
            }
        }


        private void sendDataToLAM(String sIPAddress, String sData) {
            try {
                InetAddress host = InetAddress.getByName(sIPAddress);
                byte[] buffer = sData.getBytes();

                // Waits up to 1000 ms for a reachability check. If it fails, nothing is sent and
                // only a console note is added.
                if(host.isReachable(1000)){
                    DatagramPacket packet = new DatagramPacket(buffer, buffer.length, host, iServerPort);
                    socket.send(packet);
                    // Called only after a send. It has no receive timeout, so the thread and
                    // socket stay open until a reply arrives.
                    receiveDataFromLAM();
                } else {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Appends to the console text with a date-time stamp and separator,
                            // keeping earlier output.
                            consoleTextView.setText(consoleTextView.getText().toString() + " "
                                    + "\n" + "Given IP address is not reachable " + " "
                                    + DateFormat.getDateTimeInstance().format(new Date()) + "\n********************************************");
                        }
                    });
                }
            } catch (SocketException ex) {
                Timber.e(TAG, "Client:SocketException: %s", ex.getMessage());
            } catch (UnknownHostException ex) {
                Timber.e(TAG, "Client:UnknownHostException: %s", ex.getMessage());
            } catch (IOException ex) {
                Timber.e(TAG, "Client:IOException: %s", ex.getMessage());
            }
        }

        private void receiveDataFromLAM() {
            try {
                // A reply longer than 5120 bytes is truncated.
                byte[] buffer = new byte[byteArrayLength];
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                final String message=new String(packet.getData(),0,packet.getLength());
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        consoleTextView.setText(consoleTextView.getText().toString()+" "
                                +"\n"+message+"  "+ DateFormat.getDateTimeInstance().format(new Date()) + "\n********************************************");
                    }
                });
            } catch (SocketException ex) {
                Timber.e(TAG, "Client:SocketException: %s", ex.getMessage());
            } catch (UnknownHostException ex) {
                Timber.e(TAG, "ClientReceiveDataFromLAM :UnknownHostException: %s", ex.getMessage());
            } catch (IOException ex) {
                Timber.e(TAG, "Client:IOException: %s", ex.getMessage());
            }
        }
    }

}
