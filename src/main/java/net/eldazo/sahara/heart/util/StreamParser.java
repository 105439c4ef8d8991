/*
 * Decodes a byte stream of framed packets and posts the values it finds to an Android Handler.
 * Bytes go one at a time to parseByte, a state machine that waits for two 0xAA sync bytes, reads a
 * length byte, collects that many payload bytes and then checks a checksum byte. Only a packet
 * that passes the check reaches parsePacketPayload. That method walks the payload as a series of
 * code and value rows and sends poor signal, heart rate and raw values to the handler. The parser
 * state lives in instance fields, so each instance must be fed a single stream in order.
 */
package net.eldazo.sahara.heart.util;

import android.os.Handler;
import android.util.Log;

public class StreamParser {

    private static final int PARSER_SYNC_BYTE = 0xAA;
    private static final int PARSER_STATE_SYNC = 1;
    private static final int PARSER_STATE_SYNC_CHECK = 2;
    private static final int PARSER_STATE_PAYLOAD_LENGTH = 3;
    private static final int PARSER_STATE_PAYLOAD = 4;
    private static final int PARSER_STATE_CHKSUM = 5;
    /**
     * Payload bytes equal to this are skipped as prefixes before each row's code is read.
     */
    private static final int PARSER_EXCODE_BYTE = 0x55;

    public static final int PARSER_CODE_POOR_SIGNAL = 0x2;
    public static final int PARSER_CODE_HEARTRATE = 0x3;
    public static final int PARSER_CODE_CONFIGURATION = 0x4;
    public static final int PARSER_CODE_RAW = 0x80;
    public static final int PARSER_CODE_DEBUG_ONE = 0x84;
    public static final int PARSER_CODE_DEBUG_TWO = 0x85;

    public static final int MESSAGE_READ_RAW_DATA_PACKET = 0x11;
    public static final int MESSAGE_READ_DIGEST_DATA_PACKET = 0x12;

    /**
     * Codes above this carry an explicit length byte after the code. Codes at or below it have a
     * single value byte.
     */
    private static final int MULTI_BYTE_CODE_THRESHOLD = 0x7F;
    private static final int RAW_DATA_BYTE_LENGTH = 2;
    private static final int EEG_DEBUG_ONE_BYTE_LENGTH = 05;
    private static final int EEG_DEBUG_TWO_BYTE_LENGTH = 03;

    int famen = 2;
    boolean needRemeberTime = true;

    private Handler mHandler;

    /**
     * Parsed just 1 data packet.
     */
    public static final int PST_PACKET_PARSED_SUCCESS = 1;
    /**
     * Not completely parsed yet. Need more bytes.
     */
    public static final int PST_NOT_YET_COMPLETE_PACKET = 0;
    /**
     * Check sum failed.
     */
    public static final int PST_PACKET_CHECKSUM_FAILED = -2;

    /**
     * 256 bytes covers every length an unsigned length byte can declare, which is 0 to 255.
     */
    private byte[] payload = new byte[256];
    private int checksum;
    private int payloadLength;
    private int payloadBytesReceived;
    private int payloadSum;
    /**
     * The current state of the byte-by-byte machine. Each checksum byte, whether it passes or
     * fails, sends the machine back to PARSER_STATE_SYNC.
     */
    private int parserStatus = PARSER_STATE_SYNC;

    public StreamParser() {

    }

    // rawDataEnable is not used.
    public StreamParser(Handler handler, boolean rawDataEnable) {
        mHandler = handler;
    }

    /**
     * This method can be used to parse incoming data byte by byte.
     * As soon as there is one complete packet, its values will be passed to the handler
     * given in the constructor.
     *
     * @param c the byte that will be added to the packet for processing
     * @return parsed result
     */
    public int parseByte(final byte c) {
        // Every byte that does not finish a packet returns PST_NOT_YET_COMPLETE_PACKET, including
        // bytes thrown away while hunting for sync.
        int returnValue = PST_NOT_YET_COMPLETE_PACKET;

        switch (parserStatus) {

            case PARSER_STATE_SYNC:
                if ((c & 0xFF) == PARSER_SYNC_BYTE) {
                    parserStatus = PARSER_STATE_SYNC_CHECK;
                }
                break;

            case PARSER_STATE_SYNC_CHECK:
                if ((c & 0xFF) == PARSER_SYNC_BYTE) {
                    parserStatus = PARSER_STATE_PAYLOAD_LENGTH;
                } else {
                    // A lone 0xAA followed by any other byte restarts the hunt, so sync needs two
                    // 0xAA bytes in a row.
                    parserStatus = PARSER_STATE_SYNC;
                }
                break;

            case PARSER_STATE_PAYLOAD_LENGTH:
                // The length is read as unsigned. A length of zero goes straight to the checksum,
                // where the empty sum of 0 expects 0xFF.
                payloadLength = c & 0xFF;
                payloadBytesReceived = 0;
                payloadSum = 0;
                parserStatus = payloadLength == 0 ? PARSER_STATE_CHKSUM : PARSER_STATE_PAYLOAD;
                break;

            case PARSER_STATE_PAYLOAD:
                payload[payloadBytesReceived++] = c;
                // The sum adds each byte's unsigned value and is not truncated here. Only its low
                // byte matters in the check.
                payloadSum += c & 0xFF;
                if (payloadBytesReceived >= payloadLength) {
                    parserStatus = PARSER_STATE_CHKSUM;
                }
                break;

            // Verify CheckSum
            case PARSER_STATE_CHKSUM:
                // The checksum byte must equal the inverted low byte of the payload sum. For
                // example, payload bytes 0x02 0x00 0x03 0x48 add up to 0x4D, so the checksum byte
                // must be 0xB2.
                checksum = c & 0xFF;
                // The state is reset before the check, so the next byte starts a new sync hunt
                // whether the packet passes or fails.
                parserStatus = PARSER_STATE_SYNC;

                // (1) check if the sum is correct
                if (checksum != ((~payloadSum) & 0xFF)) {
                    returnValue = PST_PACKET_CHECKSUM_FAILED;
                    Log.d("TGDevice", "CheckSum ERROR!!!!!");
                    break;
                }
                returnValue = PST_PACKET_PARSED_SUCCESS;

                // (2) if check successes, parse the payload:
                parsePacketPayload();

                break;

            default:
                break;
        }

        return returnValue;
    }

    /**
     * Parses packet payload.
     */
    private void parsePacketPayload() {
        // Rows are read until the index reaches payloadLength. A row that would run past the end
        // stops parsing, and the rest of the payload is dropped.
        int currentPayloadIndex = 0;

        while (true) {
            if (currentPayloadIndex >= payloadLength) {
                break;
            }

            // skip extended code bytes
            while (currentPayloadIndex < payloadLength
                    && payload[currentPayloadIndex] == PARSER_EXCODE_BYTE) {
                currentPayloadIndex++;
            }

            if (currentPayloadIndex >= payloadLength) {
                break;
            }

            // For the payload 0x02 0x00 0x03 0x48, code 0x02 takes one value byte (poor signal 0)
            // and code 0x03 takes one value byte (heart rate 72).
            int code = payload[currentPayloadIndex++] & 0xFF;

            int length;
            if (code > MULTI_BYTE_CODE_THRESHOLD) {
                // A multi-byte code with no length byte left after it ends parsing.
                if (currentPayloadIndex >= payloadLength) {
                    break;
                }
                length = payload[currentPayloadIndex++] & 0xFF;
            } else {
                length = 1;
            }

            // For example, a raw row 0x80 0x02 needs two more bytes. With only one byte left, the
            // loop ends without sending anything.
            if (currentPayloadIndex + length > payloadLength) {
                break;
            }

            switch (code) {
                case PARSER_CODE_POOR_SIGNAL:
                    int poorSignal = payload[currentPayloadIndex] & 0xFF;

                    currentPayloadIndex += length;

                    // Sends message 83 with the poor-signal byte as arg1 and 0 as arg2. These
                    // sends need the handler passed to the two-argument constructor.
                    mHandler.obtainMessage(83, poorSignal, 0).sendToTarget();
                    break;
                case PARSER_CODE_HEARTRATE:
                    int heartrate = payload[currentPayloadIndex] & 0xFF;

                    currentPayloadIndex += length;

                    // Message 85 carries the unsigned heart-rate byte as arg1.
                    mHandler.obtainMessage(85, heartrate, 0).sendToTarget();
                    break;
                case PARSER_CODE_CONFIGURATION:
                    // Configuration rows are stepped over without being reported.
                    currentPayloadIndex += length;
                    break;
                case PARSER_CODE_RAW: // raw data will have length of 2
                    // A raw row of any other length is skipped without sending a message.
                    if (length == RAW_DATA_BYTE_LENGTH) {
                        byte dataHigh = payload[currentPayloadIndex];
                        byte dataLow = payload[currentPayloadIndex + 1];
                        int rawWaveData = PaserUtil.getRawWaveValue(dataHigh, dataLow);
                        // Reinterprets the 16-bit value as signed: 65535 becomes -1 and 32768
                        // becomes -32768.
                        if (rawWaveData >= 32768) {
                            rawWaveData = (rawWaveData - 65536);
                        }
                        // Message 80 carries the signed raw sample as arg1.
                        mHandler.obtainMessage(80, rawWaveData, 0).sendToTarget();
                    }
                    currentPayloadIndex += length;
                    break;
                case PARSER_CODE_DEBUG_ONE: // EEG debug message
                    // Debug rows move past their data only when the length matches the expected 5
                    // bytes here, or 3 bytes for the second debug code.
                    if (length == EEG_DEBUG_ONE_BYTE_LENGTH) {
                        currentPayloadIndex += length;
                    }
                    break;
                case PARSER_CODE_DEBUG_TWO:
                    if (length == EEG_DEBUG_TWO_BYTE_LENGTH) {
                        currentPayloadIndex += length;
                    }
                    break;
                default:
                    // Unknown codes are skipped by their length: one byte for codes up to 0x7F,
                    // otherwise the value given in the length byte.
                    currentPayloadIndex += length;
                    break;
            }
        }

        // Leaves the parser waiting for the next sync byte once the payload has been walked.
        parserStatus = PARSER_STATE_SYNC;
    }
}
