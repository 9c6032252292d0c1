/*
 * File helpers: existence checks, recursive cleanup, size totals, writing bytes or streams to a
 * file, and reading a file as text or bytes. Reads delegate to SoraMisc's stream converters. Each
 * write and read method catches every Throwable and prints it, so a failure never reaches the
 * caller.
 */
package com.BelvaTix.Misc;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

public class SoraFile {
    // 判断文件是否存在
    public static final boolean IsExist(File mFile) {
        return mFile != null && mFile.exists();
    }

    // 清理文件
    public static final void CleanUp(File mFile) {
        if (IsExist(mFile)) {
            if (mFile.isDirectory()) {
                File[] FileArray = mFile.listFiles();
                for (File Value : FileArray) {
                    if (Value.isDirectory()) {
                        CleanUp(Value);
                    } else {
                        Value.delete();
                    }
                }
            }
            if (mFile.isFile()) {
                mFile.delete();
            }
        }
    }

    // 获取文件大小
    public static final long GetSize(File mFile) {
        long TotalSize = 0;

        if (mFile != null && mFile.isDirectory()) {
            File[] FileArray = mFile.listFiles();
            for (File Value : FileArray) {
                if (Value.isDirectory()) {
                    TotalSize += GetSize(Value);
                } else {
                    TotalSize += Value.length();
                }
            }
        }
        if (mFile != null && mFile.isFile()) {
            TotalSize = mFile.length();
        }
        return TotalSize;
    }

    // 将数据写入文件
    public static final void Write2File(byte[] Data, File mFile) {
        try {
            // Parent directories are created first so that FileOutputStream can open a file in a
            // folder that does not exist yet.
            File ParentDir = new File(mFile.getParent());
            ParentDir.mkdirs();

            FileOutputStream FileOS = new FileOutputStream(mFile);
            BufferedInputStream BinaryIS = new BufferedInputStream(new ByteArrayInputStream(Data));

            int Length = 0;
            byte[] Buffer = new byte[4096];

            // Copies in 4096-byte chunks, writing only the Length bytes each read returned.
            while ((Length = BinaryIS.read(Buffer)) != -1) {
                FileOS.write(Buffer, 0, Length);
            }
            FileOS.flush();
            FileOS.close();
            BinaryIS.close();
        } catch (Throwable Error) {
            Error.printStackTrace();
        }
    }

    // 将数据流写入文件
    public static final void Write2File(InputStream IS, File mFile) {
        try {
            File ParentDir = new File(mFile.getParent());
            ParentDir.mkdirs();

            BufferedInputStream BinaryIS = new BufferedInputStream(IS);
            FileOutputStream FileOS = new FileOutputStream(mFile);

            int Length = 0;
            byte[] Buffer = new byte[4096];

            while ((Length = BinaryIS.read(Buffer)) != -1) {
                FileOS.write(Buffer, 0, Length);
            }
            FileOS.flush();
            FileOS.close();
            BinaryIS.close();
        } catch (Throwable Error) {
            Error.printStackTrace();
        }
    }

    // 加载文件字符串
    public static final String Load4String(File mFile) {
        String Data = "";

        try {
            Data = SoraMisc.IS2String(new FileInputStream(mFile));
        } catch (Throwable Error) {
            Error.printStackTrace();
        }
        return Data;
    }

    // 加载文件二进制字节数组
    public static final byte[] Load4Binary(File mFile) {
        byte[] Data = null;

        try {
            Data = SoraMisc.IS2Binary(new FileInputStream(mFile));
        } catch (Throwable Error) {
            Error.printStackTrace();
        }
        return Data;
    }
}
