/*
 * Converts Chinese text between simplified and traditional script using ZHConverter. The target
 * script for ToLocal is fixed once from the device locale's country when the first instance is
 * created. ToSimplified and ToTraditional ignore that setting.
 */
package com.BelvaTix.Convertor;

import android.content.Context;
import android.content.res.Resources;

import com.BelvaTix.Misc.SoraText;
import com.spreada.utils.chinese.ZHConverter;

public class SoraConvertor {
    private static SoraConvertor Instance;
    // 简体标志
    private boolean IsSimplified;

    private SoraConvertor(Context mContext) {
        Resources Resource = mContext.getResources();
        String Country = Resource.getConfiguration().locale.getCountry();

        // The country code is upper-cased before it is compared, so only TW or HK selects
        // traditional script. Any other country, including an empty one, selects simplified.
        IsSimplified = !Country.toUpperCase().equals("TW") && !Country.toUpperCase().equals("HK");
    }

    /**
     * The context is used only on the first call, so the locale read then applies for the rest of
     * the process.
     */
    public static SoraConvertor GetInstance(Context mContext) {
        if (Instance == null) {
            Instance = new SoraConvertor(mContext);
        }
        return Instance;
    }

    // 自动转本地化
    public String ToLocal(String Text) {
        // Null or empty input returns "". Otherwise mode 1 (the one ToSimplified uses) or mode 0
        // (the one ToTraditional uses) is chosen from IsSimplified.
        return SoraText.IsEmpty(Text) ? "" : IsSimplified ? ZHConverter.convert(Text, 1) : ZHConverter.convert(Text, 0);
    }

    // 强制转简体
    public String ToSimplified(String Text) {
        return SoraText.IsEmpty(Text) ? "" : ZHConverter.convert(Text, 1);
    }

    // 强制转繁体
    public String ToTraditional(String Text) {
        return SoraText.IsEmpty(Text) ? "" : ZHConverter.convert(Text, 0);
    }
}
