package pribevan.marssdk.billing2;

/**
 * A set of int bit flags. Adding or removing a flag twice has no further effect.
 */
public class BitFlags
{
    /**
     * 狀態:0
     **/
    private int flags = 0;

    public boolean hasFlag32()
    {
        return hasFlag(32);
    }

    public void clear()
    {
        flags = 0;
    }

    public boolean hasFlag4()
    {
        return hasFlag(4);
    }

    public void removeFlag(int flagTemp)
    {
        if (hasFlag(flagTemp))
            flags &= ~flagTemp;
    }

    public boolean hasFlag8()
    {
        return hasFlag(8);
    }

    public boolean hasFlag2()
    {
        return hasFlag(2);
    }

    public int getFlags()
    {
        return flags;
    }

    public void addFlag(int flagTemp)
    {
        if ((this.flags & flagTemp) == flagTemp)
            return;
        this.flags |= flagTemp;
    }

    public boolean hasFlag(int flagTemp)
    {
        // True if any bit of the argument is set. With only 2 set, hasFlag(6) is true,
        // and removeFlag(6) clears both 2 and 4.
        return (flagTemp & flags) != 0;
    }

    public boolean isEmpty()
    {
        return this.getFlags() == 0;
    }
}
