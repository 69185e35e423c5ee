// Stand-in for the Alipay SDK: com.alipay.sdk.app.EnvUtils, the online / sandbox switch.
// It only remembers the choice; the PayTask stand-in takes no payment either way.
package com.alipay.sdk.app;

public class EnvUtils {

    public enum EnvEnum { ONLINE, SANDBOX }

    private static volatile EnvEnum env = EnvEnum.ONLINE;

    public static void setEnv(EnvEnum value) {
        env = value;
    }
}
