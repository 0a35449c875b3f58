/*
 * Loads a fixed list of native libraries from a folder picked by JVM bitness when the class is
 * first initialized, then exposes three static native face-cropping calls that take a config
 * buffer, an input and output buffer, or nothing, and return int codes.
 */
package com.quanetia.biometric;

import com.zk.common.util.ClassUtil;

public class ZKCropFace {
    static {
        // The folder is the class path plus "dll/" plus the data model, such as "64", giving
        // ".../dll/64/".
        String ZKIPBASE_DLL_PATH = ClassUtil.getClassPath() + "dll/" + System.getProperty("sun.arch.data.model") + "/";
        System.load(ZKIPBASE_DLL_PATH + "simage.dll");
        System.load(ZKIPBASE_DLL_PATH + "zkipbase.dll");
        String sunArchDataModel = System.getProperty("sun.arch.data.model");
        // Only the value "32" loads the dw2 runtime; any other value takes the sjlj one.
        if (sunArchDataModel.equals("32")) {
            System.load(ZKIPBASE_DLL_PATH + "vcomp140.dll");
            System.load(ZKIPBASE_DLL_PATH + "libgcc_s_dw2-1.dll");
        } else {
            System.load(ZKIPBASE_DLL_PATH + "libgcc_s_sjlj-1.dll");
        }
        System.load(ZKIPBASE_DLL_PATH + "libquadmath-0.dll");
        System.load(ZKIPBASE_DLL_PATH + "libgfortran-3.dll");
        System.load(ZKIPBASE_DLL_PATH + "libopenblas.dll");
        System.load(ZKIPBASE_DLL_PATH + "zkdnnapi.dll");
        System.load(ZKIPBASE_DLL_PATH + "zkcropface.dll");
        // The JNI bridge library is loaded last, after all the others.
        System.load(ZKIPBASE_DLL_PATH + "zkcropfacejni.dll");
    }

    public static native int zkCropFaceInit(byte[] config);

    public static native int zkCropFaceCrop(byte[] input,
                                            byte[] output);

    public static native int zkCropFaceFinal();
}
