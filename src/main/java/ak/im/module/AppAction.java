/*
 * Gives each logged user action its fixed number for the log entry.
 */
package ak.im.module;

/**
 * The user actions the app logs (AkeyChatUtils.logNormalAppAction and the translate IQs): each is
 * sent as its number, the "t" value of the log entry.
 */
public enum AppAction {
    APP_ACTION_0(0),
    APP_ACTION_3(3),
    APP_ACTION_9(9),
    APP_ACTION_10(10),
    APP_ACTION_11(11),
    APP_ACTION_13(13),
    APP_ACTION_14(14),
    APP_ACTION_15(15),
    APP_ACTION_16(16),
    APP_ACTION_17(17),
    APP_ACTION_18(18),
    APP_ACTION_19(19),
    APP_ACTION_20(20),
    APP_ACTION_21(21),
    APP_ACTION_22(22),
    APP_ACTION_23(23),
    APP_ACTION_24(24),
    APP_ACTION_25(25),
    APP_ACTION_27(27),
    APP_ACTION_40(40),
    APP_ACTION_41(41),
    APP_ACTION_42(42),
    APP_ACTION_51(51),
    APP_ACTION_70(70),
    APP_ACTION_71(71),
    APP_ACTION_72(72),
    APP_ACTION_82(82),
    APP_ACTION_83(83),
    APP_ACTION_84(84),
    APP_ACTION_85(85);

    /**
     * Callers send getValue(), not ordinal(): the numbers have gaps, so APP_ACTION_27 has ordinal
     * 18 but value 27, and reordering or inserting constants leaves every value unchanged.
     */
    private final int value;

    AppAction(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
