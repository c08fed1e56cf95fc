package ak.im.blue.intface;

import ak.im.module.BaseABKey.NotAccessException;
import ak.im.module.ConnectionDisconnectedException;
import ak.im.module.FirmwareInfo;
import ak.im.module.ResetLog;
import ak.im.module.ResponseFrame;

import java.util.List;

/**
 * The Bluetooth key's own commands: access authentication, configuration (name, sound, lights,
 * battery warning), log collection, firmware update, reset log and the pass-through commands.
 */
public interface AbKeyDevice {
    boolean StopControl() throws NotAccessException;

    boolean accessAuthentication();

    byte[] getAccessPassword();

    boolean getConfigParameter() throws NotAccessException;

    String getDeviceName();

    boolean isKeySoundEnable();

    int getLowBatteryWarningLimit();

    boolean setDivceName(String displayName) throws Exception;

    boolean setKeySoundSwitch(boolean isKeySoundEnable) throws NotAccessException;

    boolean setLightDisplayModeAndWayAndFrequency(String sondef, int existingModel, int workWay, int frequency, int durationForFrequency) throws Exception;

    boolean setLowBatteryWarningLimit(int warningLimit) throws Exception;

    boolean setVoiceModeAndShortSoundWayAndFrequency(int mode, int way, int frequency, int isskip) throws NotAccessException;

    boolean startLogCollect(int isEnabled, int logMode, int logCategoryCount, int logSwitch) throws NotAccessException;

    boolean stopLogCollect() throws NotAccessException;

    boolean firmwareUpdate(FirmwareInfo info) throws NotAccessException;

    List<ResetLog> queryResetLog() throws NotAccessException;

    boolean sendPassthroughATInstruction(String instruction);

    ResponseFrame sendPassthroughCommand(byte[] cds, byte commandNum) throws NotAccessException, ConnectionDisconnectedException;

    ResponseFrame sendMcuReadWriteCommand(byte readWriteCommand, byte dataLength, byte[] data, byte[] crcData) throws NotAccessException, ConnectionDisconnectedException;
}
