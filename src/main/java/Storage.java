/*
 * Static helpers over MIDP record stores, each opening and closing the store per call and turning
 * any exception into a return value, plus big-endian int conversion and resource opening.
 */
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

public class Storage {
     public static boolean createStore(String recordName) {
        try {
            RecordStore recordStore = RecordStore.openRecordStore(recordName,true);
            recordStore.closeRecordStore();
            return true;
        } catch (Exception e) {
            return false;
        }
    }


    public static boolean exists(String recordName) {
        try {
            // Opened without create, so a missing store throws and yields false.
            RecordStore recordStore = RecordStore.openRecordStore(recordName,false);
            recordStore.closeRecordStore();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

     /**
      * Returns the new record's id, or -1 on any failure.
      */
     public static int addRecord(String recordName, byte data[]) {
        int recordId = -1;
        try {
            RecordStore recordStore = RecordStore.openRecordStore(recordName,false);
            recordId = recordStore.addRecord(data, 0, data.length);
            recordStore.closeRecordStore();
            return recordId;
        } catch (Exception exception) {
        }
        return recordId;
    }


    public static boolean writeRecord(String recordName, int recordId, byte newRecord[]) {
        try {
            RecordStore recordStore = RecordStore.openRecordStore(recordName, false);
            recordStore.setRecord(recordId, newRecord, 0, newRecord.length);
            recordStore.closeRecordStore();
            return true;
        } catch (Exception exception) {
        }
        return false;
    }


    public static byte[] readRecord(String recordName, int recordId) {
        try {
            RecordStore recordStore = RecordStore.openRecordStore(recordName, false);
            byte readRecord[] = new byte[recordStore.getRecordSize(recordId)];
            recordStore.getRecord(recordId, readRecord, 0);
            recordStore.closeRecordStore();
            return readRecord;
        } catch (Exception exception) {
        }
        // On failure callers get a one-byte record holding -1 rather than null.
        byte errRecord[] = new byte[1];
        errRecord[0] = -1;
        return errRecord;
    }

    public static int bytesToInt(byte byte1, byte byte2, byte byte3, byte byte4) {
        // Big-endian: bytes 0, 0, 1, 2 give 258; masking with 0xff stops negative bytes from
        // sign-extending.
        return (byte1 & 0xff) << 24 | (byte2 & 0xff) << 16 | (byte3 & 0xff) << 8 | byte4 & 0xff;
    }

    public static byte[] intToBytes(int value) {
        // Inverse of bytesToInt, most significant byte first.
        byte bytes[] = new byte[4];
        bytes[0] = (byte)(value >> 24 & 0xff);
        bytes[1] = (byte)(value >> 16 & 0xff);
        bytes[2] = (byte)(value >> 8 & 0xff);
        bytes[3] = (byte)(value & 0xff);
        return bytes;
    }

    public static DataInputStream openResource(String resourcePath) {
        try {
            // The path is resolved through the String class, so a leading "/" keeps it from being
            // taken relative to java.lang; an exception while opening gives null.
            return new DataInputStream(resourcePath.getClass().getResourceAsStream(resourcePath));
        } catch (Exception exception) {
        }
        return null;
    }
}
