package com.telmeno.clone.helper;

import android.os.Parcel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves and loads one file as a Parcel: magic, version, then the subclass's data.
 */
public abstract class ParcelWriter {
    private final File file;

    protected ParcelWriter(File file) {
        this.file = file;
    }

    public abstract void writeMagic(Parcel p);

    public abstract boolean verifyMagic(Parcel p);

    public abstract void onLoadFailed();

    public abstract int getCurrentVersion();

    public abstract boolean onVersionMismatch(int oldVersion, int newVersion);

    public abstract boolean isEnabled();

    public abstract void writeData(Parcel p);

    public abstract void readData(Parcel p);

    public void save() {
        if (!isEnabled()) {
            return;
        }
        Parcel p = Parcel.obtain();
        try {
            writeMagic(p);
            p.writeInt(getCurrentVersion());
            writeData(p);
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(p.marshall());
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            p.recycle();
        }
    }

    /**
     * A missing file loads nothing; a bad magic, an unreadable file or a refused version calls
     * onLoadFailed.
     */
    public void load() {
        if (!isEnabled() || !file.exists()) {
            return;
        }
        Parcel p = Parcel.obtain();
        try {
            byte[] bytes = new byte[(int) file.length()];
            FileInputStream in = new FileInputStream(file);
            try {
                int off = 0;
                while (off < bytes.length) {
                    int n = in.read(bytes, off, bytes.length - off);
                    if (n < 0) {
                        break;
                    }
                    off += n;
                }
            } finally {
                in.close();
            }
            p.unmarshall(bytes, 0, bytes.length);
            p.setDataPosition(0);
            if (!verifyMagic(p)) {
                onLoadFailed();
                return;
            }
            int version = p.readInt();
            if (version != getCurrentVersion() && !onVersionMismatch(version, getCurrentVersion())) {
                onLoadFailed();
                return;
            }
            readData(p);
        } catch (Exception e) {
            e.printStackTrace();
            onLoadFailed();
        } finally {
            p.recycle();
        }
    }
}
