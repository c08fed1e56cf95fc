/*
 * Lists raw resource ids as int constants, one per raw file name, rising by one in name order from
 * 2131755008 to 2131755015, eight in all.
 */
package app.res;

/**
 * Raw resource ids.
 */
public final class RawIds {

    public static final int audio_start_record = 2131755008;
    public static final int audio_stop_record = 2131755009;
    public static final int beep = 2131755010;
    public static final int call_ringtone = 2131755011;
    public static final int hungup = 2131755012;
    public static final int keep = 2131755013;
    public static final int noise = 2131755014;
    public static final int trusted = 2131755015;
}
