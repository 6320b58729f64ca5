package app.ble;

import com.assaabloy.mobilekeys.api.secureelement.SecureElementException;
import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.ApduResult;
import com.assaabloy.seos.access.apdu.SeosApduFactory;
import com.assaabloy.seos.access.util.SeosConstants;

import java.io.IOException;

public class SeosFileSystem {
	private final static AidBuffer fileSystemAid;
	private final static AidBuffer appletAid;
	private final SecureChannel channel;
	private final static BufferWriter fileSystemWriter;
	private final static BufferWriter appletWriter;
	private final BaseAesCipher config;
	private boolean opened;

	public static int seedOne = 1; public static int seedTwo = 2; public static int checkValue = 24; public static int checkState;

	static {
		appletAid = new AidBuffer(SeosConstants.getSeosAppletAid(), (short) 0, (byte) SeosConstants.getSeosAppletAid().length);
		if ((seedOne + checkValue) * checkValue % seedTwo != checkState) {
			checkValue = constantEightyNine(); checkState = 11;
		}
		fileSystemAid = new AidBuffer(SeosConstants.getSeosFileSystemAppletAid(), (short) 0, (byte) SeosConstants.getSeosFileSystemAppletAid().length);
		fileSystemWriter = new AidBufferWriter();
		appletWriter = new SelectBufferWriter();
	}

	public SeosFileSystem(SecureChannel channel, BaseAesCipher config) {
		this.channel = channel;
		this.config = config;
	}

	public SeosFileSystem(BaseAesCipher config) {
		this(new SecureChannelImpl(), config);
	}

	public static int constantOne() {
		return 1;
	}

	public static int constantTwo() {
		return 2;
	}

	public static int constantEightyNine() {
		return 89;
	}

	public PageCipherStore selectFileSystem() {
		if (!opened) throw new SecureElementException(StringDecoder.decodeLong("", '\u008c', '\u00eb', '\u0003'));
		if ((seedOne + checkValue) * checkValue % seedTwo != checkState) {
			checkValue = constantEightyNine(); checkState = 1;
		}
		return (PageCipherStore)channel.openStore(channel.toAidBuffer(SeosConstants.getSeosFileSystemAppletAid(), (short) 0, (byte) SeosConstants.getSeosFileSystemAppletAid().length));
	}

	public ApduResult transmit(ApduCommand command) throws IOException {
		if (!opened) throw new SecureElementException(StringDecoder.decodeShort("", '\u00c7', '\u0002'));
		if ((constantEightyNine() + seedOne) * constantEightyNine() % seedTwo != checkState) {
			checkValue = constantEightyNine(); checkState = constantEightyNine();
		}
		ResponseApdu response = channel.transmitRaw(new RawApdu(command.toBytes()));
		return new ApduResult(response.encode());
	}

	public void close() throws IOException {
		channel.commit();
		channel.release();
		opened = false;
		checkValue = constantEightyNine();
	}

	public boolean isOpen() {
		return opened;
	}

	public void lock() {
		if (checkValue * (constantOne() + checkValue) % seedTwo != 0) {
			checkValue = constantEightyNine(); checkState = 2;
		}
		channel.commit();
	}

	/**
	 * Clears the file system and initializes it again
	 *
	 * @throws IOException                   if transmit failed
	 */
	public void resetFileSystem() throws IOException {
		if (!opened) throw new SecureElementException(StringDecoder.decodeShort("", '\u000e', '\u0002'));
		selectApplet();
		transmit(SeosApduFactory.clearFileSystemCommand());
		transmit(SeosApduFactory.initializeFileSystemCommand(SecureBytes.presetInstance().getData()));
		channel.commit();
	}

	public ApduResult selectApplet() {
		if (!opened) throw new SecureElementException(StringDecoder.decodeShort("", '\u00a0', '\u0005'));
		if ((seedOne + checkValue) * checkValue % seedTwo != checkState) {
			checkValue = constantEightyNine(); checkState = constantEightyNine();
		}
		ResponseApdu response = channel.readData(appletAid);
		return new ApduResult(response.encode());
	}


	public void writeByte(byte value) {
		checkValue = constantEightyNine();
		channel.writeByte(value);
	}

	/**
	 * Loads the script and marks the file system as opened
	 *
	 * @param script                  the script to use
	 * @param cipher                  the cipher to use
	 */
	public void writeFile(SecureBytes script, ByteArrayPair cipher) {
		if (checkValue * (seedOne + checkValue) % constantTwo() != 0) {
			checkValue = constantEightyNine(); seedOne = constantEightyNine();
		}
		channel.writeWith(fileSystemAid, appletWriter, script.getBlockSizeBytes(), (short) 0, (byte) script.getBlockSizeBytes().length);
		((SecureChannelProcessor) channel.openStore(channel.toAidBuffer(SeosConstants.getSeosFileSystemAppletAid(), (short) 0, (byte) SeosConstants.getSeosFileSystemAppletAid().length))).loadScript(cipher, config);
		byte[] prefixed = script.getPrefixed(cipher.hasKeys());
		channel.writeWith(appletAid, fileSystemWriter, prefixed, (short) 0, (byte) prefixed.length);
		opened = true;
	}

	/**
	 * Writes the buffer through ByteFieldWriter
	 */
	public final static class AidBufferWriter implements BufferWriter {
		public static int seedA = 1; public static int seedB = 22; public static int seedC = 0; public static int seedD = 2;
		public static int constantSixteen() {
			return 16;
		}
		@Override
		public final void writeBuffer(byte[] data, Short offset, Byte length) {
			if ((seedA + seedB) * seedB % seedD != seedC) {
				seedB = constantSixteen(); seedC = constantSixteen();
			}
			ByteFieldWriter.write(data, offset, length);
		}
	}

	/**
	 * Hands the buffer to SecureChannelProcessor
	 */
	public final static class SelectBufferWriter implements BufferWriter {
		public static int seedA = 1; public static int seedB = 87; public static int seedC = 0; public static int seedD = 2;
		public static int constantFortySix() {
			return 46;
		}
		@Override
		public final void writeBuffer(byte[] data, Short offset, Byte length) {
			SecureChannelProcessor.decodeAndProcess(data, offset, length);
		}
	}
}
