/*
 * Base BLE connection that runs a secure channel over a fragmenting transport, leaving frame,
 * command, disconnect and response handling to subclass hooks. connect starts the timers, creates
 * the channel from the factory and may write the channel's initial bytes. getOutgoingBytes takes
 * the transport's next frame while it is busy. onBytesReceived parses incoming bytes into a frame
 * and either ends the session on an end-of-transmission frame or feeds the assembler and sends the
 * next payload through the channel. The channel, device and MTU flag are set by connect, and
 * onBytesReceived and disconnect use the channel, so connect must run first.
 */
package app.ble;

import com.assaabloy.mobilekeys.api.ble.Device;
import com.assaabloy.mobilekeys.common.tools.HexUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractBleConnection implements Connection, Timers.Listener<Command> {

    private static final Logger logger = LoggerFactory.getLogger(AbstractBleConnection.class);

    private Device device;
    private SecureChannel channel;

    private final ApduFragmenter fragmenter;
    private final BleTransport bleTransport;
    private final ConnectionConfig config;
    private final FrameAssembler frameAssembler;
    private final EventSink eventSink;
    private final Timers timers;
    private final ChannelFactory channelFactory;
    /**
     * This flag is reloaded from the settings on each fresh connect, and updateMtu ignores MTU
     * reports while it is false.
     */
    private boolean mtuNegotiated = false;
    private final ConnectionSettings connectionConfig;

    public AbstractBleConnection(
            EventSink eventSink,
            ApduFragmenter fragmenter,
            ChannelFactory channelFactory,
            ConnectionConfig config,
            ConnectionSettings connectionConfig,
            FrameAssembler frameAssembler,
            BleTransport bleTransport,
            Timers timers) {
        this.eventSink = eventSink;
        this.fragmenter = fragmenter;
        this.channelFactory = channelFactory;
        this.config = config;
        this.connectionConfig = connectionConfig;
        this.frameAssembler = frameAssembler;
        this.bleTransport = bleTransport;
        this.timers = timers;
    }

    @Override
    public boolean isConnected() {
        return channel != null && channel.isOpen();
    }

    @Override
    public boolean isBusy() {
        return !bleTransport.isIdle();
    }

    @Override
    public boolean connect(Device device) {
        device.address();
        // On a fresh connect, the timers get the four configured timeouts before the channel is
        // created and are armed before any initial bytes are written.
        if (!isConnected()) {
            this.device = device;
            this.mtuNegotiated = connectionConfig.shouldNegotiateMtu();
            timers.start(
                    config,
                    this,
                    connectionConfig.getConnectionTimeout(),
                    connectionConfig.getDisconnectionTimeout(),
                    connectionConfig.getApduTimeout(),
                    connectionConfig.getApduFragmentTimeout());
            this.channel = channelFactory.create();
            timers.armTimers();
            // The initial bytes come from the newly created channel and are split by the shared
            // fragmenter onto the transport.
            if (shouldSendInitial()) {
                final byte[] initialBytes = channel.getPendingBytes();
                bleTransport.writeFrame(initialBytes, fragmenter);
            }
            return true;
        } else {
            /*
              Acknowledge connection if we receive another connect request from the same device
              that we are already connected to.
             */
            return this.device != null && this.device.address().equals(device.address()) && bleTransport.isReady();
        }
    }

    @Override
    public byte[] getOutgoingBytes() {
        // Returns null while the transport is idle. Otherwise the next frame goes to the subclass
        // hook, then is serialized, reported to the event sink and returned.
        if (isBusy()) {
            // Readiness is read before nextFrame, so the timeout restart depends on the transport
            // state before the frame is taken.
            boolean pending = bleTransport.isReady();
            Frame frame = bleTransport.nextFrame();
            onFrameReceived(frame);
            if(pending) {
                timers.restartTimeout();
            }

            byte[] frameBytes = frame.toBytes();
            getEventSink().onOutgoing(frameBytes);
            return frameBytes;
        }
        return null;
    }

    @Override
    public void onBytesReceived(byte[] bytes) {
        final Frame frame;
        // Before the channel is open, the bytes are dropped if the channel is encrypted, and are
        // processed otherwise.
        if (!channel.isOpen()) {
            if (channel.isEncrypted()) {
                HexUtils.toHex(bytes);
                return;
            }
            channel.getPendingBytes();
        }
        HexUtils.toHex(bytes);

        eventSink.onIncoming(bytes);
        // Any accepted bytes reset the timeout before parsing. parseFrame throws if the bytes
        // exceed the fragmenter's max length, which is the MTU minus 3.
        timers.resetTimeout();

        frame = fragmenter.parseFrame(bytes);
        // An end-of-transmission frame stops the APDU timer, runs the subclass disconnect hook and
        // clears the device before the sink receives the payload.
        if (frame.isEot()) {
            timers.stopApduTimer();
            new CommandEncoder(frame.getPayload()).write(connectionConfig.getEotPayload());
            this.onDisconnected();
            this.device = null;
            eventSink.onEot(frame.getPayload());

        } else {
            frameAssembler.addFrame(frame);
            // When the assembler reports pending data, the APDU timer stops and the next payload
            // is sent. Otherwise the APDU timer is started.
            if (frameAssembler.hasPending()) {
                timers.stopApduTimer();
                sendNext();
            } else {
                timers.startApduTimer();
            }
        }
    }

    public abstract void onFrameReceived(Frame frame);

    private void sendNext() {
        byte[] plainText = frameAssembler.nextPayload();
        byte[] bytes = channel.encrypt(plainText);
        // For an encrypted channel, the plain and encrypted bytes go to onResponse instead of the
        // transport. For an unencrypted channel, the encrypt result is written through the
        // fragmenter.
        if (channel.isEncrypted()) {
            onResponse(plainText, bytes);
        } else {
            bleTransport.writeFrame(bytes, getFragmenter());
        }
    }

    @Override
    public void stopTimers() {
        timers.stop();
    }

    @Override
    public void disconnect() {
        // Timers are cancelled before the channel closes and are released last, after the
        // assembler, transport and device are reset.
        timers.cancelAll();
        channel.close();
        frameAssembler.reset();
        bleTransport.reset();
        device = null;
        timers.release();
    }

    @Override
    public void updateMtu(int mtu) {
        // setMtu rejects values outside 23 to 517 and sets the max frame length to mtu minus 3.
        // For example, 185 gives 182, with a block size of 181.
        if(mtuNegotiated) {
            fragmenter.setMtu(mtu);
        }
    }

    @Override
    public void sendCommand(Command command, long timestamp) {
        String commandName = command.name;
        timers.cancelAll();
        onCommand();
        eventSink.onCommand(command, timestamp);
        channel.close();
    }

    public abstract void onCommand();

    public abstract void onDisconnected();

    public abstract void onResponse(byte[] plainText, byte[] encryptedText);

    public EventSink getEventSink() {
        return eventSink;
    }

    public SecureChannel getChannel() {
        return channel;
    }

    public Timers getTimers() {
        return timers;
    }

    public ApduFragmenter getFragmenter() {
        return fragmenter;
    }

    public BleTransport getBleTransport() {
        return bleTransport;
    }

    public ConnectionSettings getConnectionConfig() {
        return connectionConfig;
    }
}
