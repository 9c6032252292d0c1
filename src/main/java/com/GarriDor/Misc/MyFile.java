/*
 * Fixed locations under the external storage root, held as File objects built once at class load.
 */
package com.GarriDor.Misc;

import android.os.Environment;

import java.io.File;

public class MyFile {
    /**
     * The other paths are built by concatenating this directory's path, and none of the
     * directories is created here.
     */
    public static final File External = Environment.getExternalStorageDirectory();
    public static final File GarriDor = new File(MyFile.External + "/GarriDor");
    public static final File DBData = new File(MyFile.External + "/GarriDor/DBData");
    public static final File NoMedia = new File(MyFile.External + "/GarriDor/.nomedia");
    public static final File WorkSpace = new File(MyFile.External + "/GarriDor/WorkSpace");
}
