/*
 * Persists 36 setting bytes under "arr_config". The bytes are read once at construction, and a
 * missing or wrong-length array is replaced with defaults. getInstance creates the shared instance
 * lazily. Every getter and setter indexes the array directly and rebuilds the defaults when an
 * access throws. Each setter writes the whole array back straight away.
 */
package app.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Application.ApplicationType;

public class ConfigStore
{
    private static ConfigStore instance;
    private byte data[];
    private int size;

    public ConfigStore()
    {
        size = 36;
        data = Storage.readBytes("arr_config");
        if (data == null || data.length != size)
            initDefaults();
    }

    private void initDefaults()
    {
        int i = size;
        byte abyte0[] = new byte[i];
        abyte0[0] = 1;
        abyte0[1] = 1;
        // Byte 2 defaults to 1 unless mode is 2 and variant is not 2, in which case it is 0.
        abyte0[2] = (byte)((Game.getInstance().mode != 2 || Game.getInstance().variant == 2) ? 1 : 0);
        abyte0[3] = 1;
        abyte0[4] = 0;
        abyte0[5] = 0;
        abyte0[6] = 1;
        abyte0[7] = 0;
        abyte0[8] = 1;
        // Byte 9 defaults to 2 on desktop and to 1 on every other platform.
        abyte0[9] = (byte)(Gdx.app.getType() != ApplicationType.Desktop ? 1 : 2);
        abyte0[10] = 0;
        abyte0[11] = 0;
        abyte0[12] = 0;
        abyte0[13] = 0;
        abyte0[14] = 0;
        abyte0[15] = 0;
        abyte0[16] = 0;
        abyte0[17] = 1;
        abyte0[18] = 0;
        abyte0[19] = 0;
        abyte0[20] = 0;
        abyte0[21] = 0;
        abyte0[22] = 0;
        abyte0[23] = 0;
        abyte0[24] = 0;
        abyte0[25] = 0;
        abyte0[26] = 0;
        abyte0[27] = 0;
        abyte0[28] = 0;
        abyte0[29] = 0;
        abyte0[30] = 1;
        abyte0[31] = 1;
        abyte0[32] = 1;
        abyte0[33] = 1;
        abyte0[34] = -1;
        abyte0[35] = 0;
        // Only a shorter saved array is merged, with its leading bytes kept over the defaults.
        // When called from an accessor's catch block, data already has 36 bytes, so every value is
        // reset to its default.
        if (data != null && data.length < i)
        {
            int j = 0;
            while (j < data.length)
            {
                abyte0[j] = data[j];
                j++;
            }
        }
        data = abyte0;
        Storage.writeBytes("arr_config", abyte0);
    }

    public static ConfigStore getInstance()
    {
        if (instance == null)
            instance = new Preferences();
        return instance;
    }

    /**
     * Reads byte 19 without creating the instance, so it returns false until getInstance has run.
     */
    public static boolean isDefaultEnabled()
    {
        try
        {
            if (instance != null && instance.data[19] == 1)
                return true;
        }
        catch (Exception exception)
        {
        }
        return false;
    }

    private void save()
    {
        Storage.writeBytes("arr_config", data);
    }

    public final boolean isMusicEnabled()
    {
        return isFlagSet(15);
    }

    /**
     * Only the value 1 counts as set. An out-of-range index rebuilds the defaults and returns
     * false.
     */
    public final boolean isFlagSet(int i)
    {
        try
        {
            if (data[i] == 1)
                return true;
        }
        catch (Exception exception)
        {
            initDefaults();
        }
        return false;
    }

    public final byte getByte(int i)
    {
        try
        {
            return data[i];
        }
        catch (Exception exception)
        {
            initDefaults();
        }
        return 0;
    }

    public final void setFlag(int i, boolean flag)
    {
        try
        {
            if (flag)
                data[i] = 1;
            else
                data[i] = 0;
            save();
        }
        catch (Exception exception)
        {
            initDefaults();
        }
    }

    public final void setByte(int i, int j)
    {
        try
        {
            if (data != null)
            {
                data[i] = (byte)j;
                save();
            }
        }
        catch (Exception exception)
        {
            initDefaults();
        }
    }
}
