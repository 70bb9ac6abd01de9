/*
 * Keeps one random identifier for the process and persists it through ModuleDataProperties under
 * KEY_ANALYTICS_ID, so later launches get the same value back. The single instance is built
 * eagerly when the class loads. It reads the stored string, and only when none exists does it
 * create a new random UUID and write it back. toString renders the UUID as a compact Base64
 * string, and toDebugString logs the same bytes in three forms.
 */
package com.daldavel.module.manager;

import android.util.Base64;
import android.util.Log;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.UUID;

public class AnalyticsID {
    private static final AnalyticsID ourInstance = new AnalyticsID();

    public UUID uuid = null;
    public static final String KEY_ANALYTICS_ID = "common.analytics_id";

    private AnalyticsID() {
        loadFromProperty();

        if (uuid == null) {
            createNewUUID();
            saveToProperty();
        }
    }

    public static AnalyticsID getInstance() {
        return ourInstance;
    }

    private void createNewUUID() {
        uuid = UUID.randomUUID();
    }

    private void loadFromProperty() {
        ModuleDataProperties.loadProperties();

        String uuidString = ModuleDataProperties.getProperty(KEY_ANALYTICS_ID);
        if (uuidString != null) {
            uuid = UUID.fromString(uuidString);
        }

    }

    private void saveToProperty() {
        if (uuid != null) {
            ModuleDataProperties.setProperty(KEY_ANALYTICS_ID, uuid.toString());
            ModuleDataProperties.storeProperties();
        }
    }

    public void toDebugString() {
        // Bytes are laid out exactly as in toString. The decimal line reads those 16 bytes as a
        // big-endian two's-complement number, so it can print negative.
        ByteBuffer bb = ByteBuffer.wrap(new byte[16]);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        bb.putLong(uuid.getLeastSignificantBits());
        bb.putLong(uuid.getMostSignificantBits());
        String bs64str = Base64.encodeToString(bb.array(), Base64.NO_WRAP);
        BigInteger bi = new BigInteger(bb.array());

        Log.e("TEST", "\n UUID (HEX) = " + uuid.toString() +" [Size:"+uuid.toString().length()+"]");
        Log.e("TEST", "\n UUID (DEC) = " + bi.toString() +" [Size:"+bi.toString().length()+"]");
        Log.e("TEST", "\n UUID (Base64) = " + bs64str +" [Size:"+bs64str.length()+"]");
    }

    @Override
    public String toString() {
        if (uuid != null) {

            // Packs the low 64 bits first, then the high 64 bits, each little-endian. The 16 bytes
            // encode to 24 Base64 characters ending in "==" padding, since NO_WRAP only drops line
            // breaks.
            ByteBuffer bb = ByteBuffer.wrap(new byte[16]);
            bb.order(ByteOrder.LITTLE_ENDIAN);
            bb.putLong(uuid.getLeastSignificantBits());
            bb.putLong(uuid.getMostSignificantBits());

            String base64string = Base64.encodeToString(bb.array(), Base64.NO_WRAP);
            return base64string;
        } else {
            return super.toString();
        }
    }
}
