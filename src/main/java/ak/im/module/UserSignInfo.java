package ak.im.module;

import com.asim.protobuf.Akeychat;

/**
 * Pairs a protobuf Akeychat.UserMucSignInInfo with an int position; both can be replaced through
 * setters.
 */
public class UserSignInfo
{
    private Akeychat.UserMucSignInInfo userMucSignInInfo;
    /**
     * Holds whatever index the creator passes, with no bounds check.
     */
    private int position;

    public UserSignInfo(Akeychat.UserMucSignInInfo userMucSignInInfo,int position)
    {
        this.userMucSignInInfo = userMucSignInInfo;
        this.position = position;
    }

    public int getPosition()
    {
        return position;
    }

    public Akeychat.UserMucSignInInfo getUserMucSignInInfo()
    {
        return userMucSignInInfo;
    }

    public void setPosition(int position)
    {
        this.position = position;
    }

    public void setUserMucSignInInfo(Akeychat.UserMucSignInInfo userMucSignInInfo)
    {
        this.userMucSignInInfo = userMucSignInInfo;
    }
}
