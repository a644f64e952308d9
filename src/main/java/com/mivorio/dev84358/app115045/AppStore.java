/*
 * Defines the app stores, each with a numeric code, and picks the current store as the first
 * constant whose code is 0, falling back to GOOGLE_PLAY when none is 0.
 */
package com.mivorio.dev84358.app115045;

public enum AppStore
{
    GOOGLE_PLAY(0),
    AMAZON_APP_STORE(1),
    SAMSUNG_APP_STORE(2);

    private final int code;

    AppStore(int code)
    {
        this.code = code;
    }

    public static AppStore currentStore()
    {
        if (GOOGLE_PLAY.code == 0)
        {
            return GOOGLE_PLAY;
        } else if (AMAZON_APP_STORE.code == 0)
        {
            return AMAZON_APP_STORE;
        } else if (SAMSUNG_APP_STORE.code == 0)
        {
            return SAMSUNG_APP_STORE;
        } else
        {
            return GOOGLE_PLAY;
        }
    }
}
